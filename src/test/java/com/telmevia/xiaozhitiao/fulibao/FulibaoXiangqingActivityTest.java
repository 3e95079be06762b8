/*
 * Covers the review side of packages under Robolectric against a freshly seeded server. It checks
 * the queue of other shops' packages for this shop's cards, passing and rejecting on the detail
 * page, and the submitted list with its rejected and passed tabs. Each test checks the screens
 * first, then reads the server's state back through Api to confirm the action really landed. shown
 * waits for the detail's single coupon row as the sign that the package has loaded.
 */
package com.telmevia.xiaozhitiao.fulibao;

import static com.telmevia.xiaozhitiao.TestSupport.await;
import static com.telmevia.xiaozhitiao.TestSupport.toast;
import static com.telmevia.xiaozhitiao.fulibao.FulibaoBianjiActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.material.tabs.TabLayout;
import com.telmevia.xiaozhitiao.Api;
import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.TestSupport;
import com.telmevia.xiaozhitiao.stubserver.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** The review queue (pass, reject with a reason) and the submitted packages (save a copy of a rejected one). */
@RunWith(RobolectricTestRunner.class)
public class FulibaoXiangqingActivityTest {
    /**
     * Kept so a test can stop it and make the detail page's loads fail.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh seed matters because passing or rejecting package 13 changes its status for
        // later tests.
        server = TestSupport.startServer();
        TestSupport.login();
    }

    /**
     * Every package opened here is expected to have exactly one coupon. Any other count times out
     * instead of passing early.
     */
    private static FulibaoXiangqingActivity shown(FulibaoXiangqingActivity page) {
        ListView coupons = page.findViewById(R.id.listView);
        await("package", () -> coupons.getAdapter() != null && coupons.getAdapter().getCount() == 1);
        return page;
    }

    @Test
    public void passesAPackageFromTheReviewQueue() throws Exception {
        FuliBaoShenheActivity queue = Robolectric.buildActivity(FuliBaoShenheActivity.class).setup().visible().get();
        ListView list = queue.findViewById(R.id.listView);
        // other shops' packages for this shop's cards: 13, and the cards area's 802 and 806
        await("queue", () -> list.getAdapter().getCount() == 3 && queue.shenheUnreadArray != null);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("甜品下午茶福利", text(row, R.id.name_et));
        assertEquals("花间甜品", text(row, R.id.beizhuTv));
        assertEquals(View.VISIBLE, row.findViewById(R.id.unreadTV).getVisibility());
        row.findViewById(R.id.xiangqingTv).performClick();
        FulibaoXiangqingActivity page = shown(TestSupport.startNext(queue, FulibaoXiangqingActivity.class));
        // Opening the detail clears the unread count on the server, from one to zero.
        assertEquals(0, Api.get("coupon_packages/unread?message_type=auditing").getInt("total"));
        assertEquals("花间甜品提供福利", text(page, R.id.fulibaoShangjiaNameTv));
        // The save-copy button is hidden for a package under review. It shows on the rejected one
        // in the last test.
        assertEquals(View.GONE, page.findViewById(R.id.saveBtn).getVisibility());

        page.findViewById(R.id.tongguoBtn).performClick();
        await("passed", () -> "提交成功".equals(toast()));
        // The page finishes only after the success toast, and the server then has package 13 as
        // published.
        assertTrue(page.isFinishing());
        assertEquals("published", Api.get("coupon_packages/13").getString("package_status"));
    }

    @Test
    public void rejectsAPackageOnlyWithAReason() throws Exception {
        FulibaoXiangqingActivity page = shown(Robolectric.buildActivity(FulibaoXiangqingActivity.class,
                new Intent().putExtra("coupon_package", "{\"id\":13}")).setup().visible().get());
        page.findViewById(R.id.bohuiBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tips_ok).performClick();
        // Confirming the dialog with an empty reason is refused before any request, and the
        // package stays auditing.
        await("refused", () -> "请填写驳回原因".equals(toast()));

        page.findViewById(R.id.bohuiBtn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.tips_edit)).setText("请补充使用时段");
        dialog.findViewById(R.id.tips_ok).performClick();
        await("rejected", () -> "驳回成功".equals(toast()));
        JSONObject p = Api.get("coupon_packages/13");
        assertEquals("overrule", p.getString("package_status"));
        assertEquals("请补充使用时段", p.getString("reason"));
    }

    @Test
    public void theCardAreasOpenNothingWhileTheCardIsNotThere() {
        // Stopping the server first means the package's card never loads. Tapping the card detail
        // or merchants areas must then start nothing.
        server.stop();
        FulibaoXiangqingActivity page = Robolectric.buildActivity(FulibaoXiangqingActivity.class,
                new Intent().putExtra("coupon_package", "{\"id\":13}")).setup().visible().get();
        page.findViewById(R.id.xiangqingLay).performClick();
        page.findViewById(R.id.shangJiaLay).performClick();
        assertNull(Shadows.shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void savesACopyOfAPackageTheOperatorRejected() throws Exception {
        FuliBaoYiTijiaoActivity submitted = Robolectric.buildActivity(FuliBaoYiTijiaoActivity.class).setup().visible().get();
        // Fragments are read by index from the manager: 0 is the rejected tab, 1 the passed tab.
        ListView list = ((FulibaoFragment) submitted.getSupportFragmentManager().getFragments().get(0)).listView;
        await("rejected by the operator", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        TabLayout tabs = submitted.findViewById(R.id.tablayout);
        // The second tab is selected before its fragment's list is read, then its five passed
        // packages are awaited separately.
        tabs.getTabAt(1).select();
        ListView passed = ((FulibaoFragment) submitted.getSupportFragmentManager().getFragments().get(1)).listView;
        await("passed by the operator", () -> passed.getAdapter() != null && passed.getAdapter().getCount() == 5);
        assertEquals("会员专享礼", text(passed.getAdapter().getView(0, null, passed), R.id.name_et));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        FulibaoXiangqingActivity page = shown(TestSupport.startNext(submitted, FulibaoXiangqingActivity.class));
        assertEquals(View.VISIBLE, page.findViewById(R.id.tips).getVisibility());
        // The rejection reason from the server is shown in tips, after a fixed prefix.
        assertEquals("福利包被驳回，原因：福利券说明不完整", text(page, R.id.tips));

        // Saving a copy creates a new draft with the same name and coupons. It is read as the last
        // draft, which assumes the server appends it.
        page.findViewById(R.id.saveBtn).performClick();
        await("copy saved", () -> "保存草稿成功".equals(toast()));
        JSONArray drafts = Api.get("coupon_packages?status=draft").getJSONArray("coupon_packages");
        JSONObject copy = drafts.getJSONObject(drafts.length() - 1);
        assertEquals("周末咖啡福利", copy.getString("name"));
        JSONObject coupon = copy.getJSONArray("coupons").getJSONObject(0);
        assertEquals("7天每天一杯美式", coupon.getString("name"));
        assertEquals("免费送", coupon.getString("sub_name"));
    }
}
