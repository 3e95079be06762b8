/*
 * Drives the package editor FulibaoBianjiActivity under Robolectric against a freshly seeded stub
 * server, logged in before each test. The first test walks the commit button's checks in the order
 * they fire. After each refusal it fills only what the toast asked for. Merchant and card picks
 * are handed back with receiveResult, and coupons with the controller's newIntent, because
 * Robolectric does not route results between activities. The other tests reopen seeded packages by
 * id and check that a refused delete or a failed load does not look like success. They also check
 * that the card detail page ignores taps until its card has arrived. The static text helper is
 * also imported by FulibaoXiangqingActivityTest.
 */
package com.telmevia.xiaozhitiao.fulibao;

import static com.telmevia.xiaozhitiao.TestSupport.await;
import static com.telmevia.xiaozhitiao.TestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telmevia.xiaozhitiao.Api;
import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.TestSupport;
import com.telmevia.xiaozhitiao.constants.Constants;
import com.telmevia.xiaozhitiao.shangjia.ShiyongShangjiaListctivity;
import com.telmevia.xiaozhitiao.stubserver.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** Making a package (merchant, card, coupons) through the editor's checks; a draft submitted, withdrawn, edited. */
@RunWith(RobolectricTestRunner.class)
public class FulibaoBianjiActivityTest {
    /**
     * Kept so a test can stop it and make the pages' later requests fail.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // startServer stops the previous server and seeds a new one, so a package one test
        // submitted or withdrew is back in its seeded state for the next. login then fills
        // Constants with the token, shop, areas and user the editor reads.
        server = TestSupport.startServer();
        TestSupport.login();
    }

    /**
     * Works under any root view, so it reads list rows built with getView as well as activities. A
     * non-TextView id throws ClassCastException.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity page, int id) {
        // Going through the decor view lets the row helper above serve activities too.
        return text(page.getWindow().getDecorView(), id);
    }

    /**
     * setText fires the field's text watchers, which is how derived fields such as the coupon's
     * total price get filled.
     */
    static void set(Activity page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    /** Saves the coupon editor's form and hands the coupon back to the package editor, as the system would. */
    private static void saveCoupon(FuliquanBianjiActivity coupon, ActivityController<FulibaoBianjiActivity> editor) {
        // Drops intents left by earlier steps, so the wait below can only be satisfied by the one
        // the save starts.
        shadowOf(coupon).clearNextStartedActivities();
        coupon.findViewById(R.id.saveBtn).performClick();
        // The save answer comes on an OkHttp thread and the next activity is started from it, so
        // this has to be awaited rather than checked at once.
        await("coupon saved", () -> shadowOf(coupon).peekNextStartedActivity() != null);
        assertEquals("保存成功", toast());
        // Delivers the coupon editor's outgoing intent to the package editor through onNewIntent.
        // The editor is already running, so a new instance would lose the form.
        editor.newIntent(shadowOf(coupon).getNextStartedActivity());
    }

    @Test
    public void makesAPackageThroughTheChecksInOrderAndSubmitsIt() throws Exception {
        // The controller is kept, not just the activity, because saveCoupon needs it to deliver
        // new intents.
        ActivityController<FulibaoBianjiActivity> editor = Robolectric.buildActivity(FulibaoBianjiActivity.class).setup().visible();
        FulibaoBianjiActivity page = editor.get();
        View commit = page.findViewById(R.id.commit_btn);
        assertEquals("发起审核", text(page, R.id.commit_btn));
        commit.performClick();
        // Each commit is refused before any request: name first, then merchant, card, coupons and
        // finally the coupons' validity.
        assertEquals("请先输入福利包名字", toast());
        set(page, R.id.name_et, "夏日福利包");
        commit.performClick();
        assertEquals("请先选择商家", toast());

        page.findViewById(R.id.huiyuankaTv).performClick();
        // The card field refuses to open its picker until a merchant is chosen.
        assertEquals("请先选择福利包商家", toast());
        page.findViewById(R.id.shangjiaTv).performClick();
        IntentForResult merchantPick = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(ShiyongShangjiaListctivity.class.getName(), merchantPick.intent.getComponent().getClassName());
        // The merchant list is not run. Its result is the logged-in shop's JSON that login stored
        // in Constants.
        shadowOf(page).receiveResult(merchantPick.intent, Activity.RESULT_OK,
                new Intent().putExtra("merchant", Constants.DIANPU_JSON.toString()));
        assertEquals("纸条咖啡馆", text(page, R.id.shangjiaTv));
        commit.performClick();
        assertEquals("请先关联会员卡", toast());

        // the shop's cards but its drafts (12), searched by name; the card confirmed on its detail page comes back
        page.findViewById(R.id.huiyuankaTv).performClick();
        IntentForResult cardPick = shadowOf(page).getNextStartedActivityForResult();
        SelectHuiyuankaListActivity cards = Robolectric.buildActivity(SelectHuiyuankaListActivity.class, cardPick.intent).setup().visible().get();
        ListView cardList = cards.findViewById(R.id.listView);
        // The list fills asynchronously. The wait needs both an adapter and the full count, so an
        // early empty adapter does not pass.
        await("cards", () -> cardList.getAdapter() != null && cardList.getAdapter().getCount() == 12);
        set(cards, R.id.query, "会员卡");
        // The filter follows the query field's text as it changes, with no search button.
        await("found", () -> cardList.getAdapter().getCount() == 1);
        View cardRow = cardList.getAdapter().getView(0, null, cardList);
        assertEquals("纸条咖啡馆会员卡", text(cardRow, R.id.kaNameTv));
        assertEquals("已发布", text(cardRow, R.id.statusTv));
        cardList.performItemClick(cardRow, 0, 0);
        IntentForResult detail = shadowOf(cards).getNextStartedActivityForResult();
        // The row's card id reaches the detail page as a string extra, not an int.
        assertEquals("21", detail.intent.getStringExtra("cardId"));
        // Answering the detail with OK makes the list page set its own result and finish. That
        // result is then passed on to the editor.
        shadowOf(cards).receiveResult(detail.intent, Activity.RESULT_OK,
                new Intent().putExtra("card", cardList.getAdapter().getItem(0).toString()));
        assertTrue(cards.isFinishing());
        shadowOf(page).receiveResult(cardPick.intent, Activity.RESULT_OK, shadowOf(cards).getResultIntent());
        assertEquals("纸条咖啡馆会员卡", text(page, R.id.huiyuankaTv));
        commit.performClick();
        assertEquals("请先添加福利券", toast());

        // a coupon of type B, first with a validity longer than the card allows
        page.findViewById(R.id.add).performClick();
        SelectQuanActivity types = TestSupport.startNext(page, SelectQuanActivity.class);
        ListView typeList = types.findViewById(R.id.listView);
        // Position 1 of the type list. The editor numbers the first coupon of that type B1.
        typeList.performItemClick(typeList.getAdapter().getView(1, null, typeList), 1, 1);
        FuliquanBianjiActivity coupon = TestSupport.startNext(types, FuliquanBianjiActivity.class);
        assertEquals("B1", text(coupon, R.id.bianhao_et));
        coupon.findViewById(R.id.saveBtn).performClick();
        // An empty coupon form is refused locally before any request.
        assertEquals("请完善所有信息", toast());
        set(coupon, R.id.name_et, "全店通用消费立减10元");
        set(coupon, R.id.name_et2, "无门槛代金券");
        set(coupon, R.id.once_price_et, "10");
        set(coupon, R.id.once_times_tv, "3");
        // Derived from once price times times: 10 × 3 = 30.
        assertEquals("30", text(coupon, R.id.priceEt));
        set(coupon, R.id.timeEt, "100");
        set(coupon, R.id.menkanTv, "0");
        set(coupon, R.id.eachTimesEt, "1");
        set(coupon, R.id.eachDayEt, "1");
        // A 100-day validity still saves here. The 90-day limit of the card is only enforced when
        // the package is committed.
        saveCoupon(coupon, editor);
        ListView coupons = page.findViewById(R.id.listView);
        assertEquals(1, coupons.getAdapter().getCount());
        commit.performClick();
        // The validity check comes after the coupon check, so it is the last refusal before a real
        // submit.
        assertEquals("本卡福利券有效期不超过90天", toast());

        // Tapping the saved coupon reopens it filled in. Saving it again replaces the row instead
        // of adding one, so the count stays 1.
        coupons.performItemClick(coupons.getAdapter().getView(0, null, coupons), 0, 0);
        FuliquanBianjiActivity edit = TestSupport.startNext(page, FuliquanBianjiActivity.class);
        assertEquals("全店通用消费立减10元", text(edit, R.id.name_et));
        set(edit, R.id.timeEt, "30");
        saveCoupon(edit, editor);
        assertEquals(1, coupons.getAdapter().getCount());
        assertEquals("有效期30天", text(coupons.getAdapter().getView(0, null, coupons), R.id.youxiaoqi));

        commit.performClick();
        // The submit goes to the server, so its toast is awaited. On success the editor finishes.
        await("submitted", () -> "提交审核成功".equals(toast()));
        assertTrue(page.isFinishing());
        JSONArray auditing = Api.get("coupon_packages?status=auditing").getJSONArray("coupon_packages");
        // The new package is taken as the last auditing entry, which assumes the server appends
        // it.
        JSONObject made = auditing.getJSONObject(auditing.length() - 1);
        assertEquals("夏日福利包", made.getString("name"));
        // 21 is the cardId the detail page was opened with above.
        assertEquals(21, made.getInt("membership_card_id"));
        JSONObject saved = made.getJSONArray("coupons").getJSONObject(0);
        assertEquals("无门槛代金券", saved.getString("sub_name"));
        assertEquals(30, saved.getInt("available_time"));
    }

    @Test
    public void aRefusedDeleteOrALostPackageIsNotTakenForDone() throws Exception {
        // a published package keeps its coupons
        FulibaoBianjiActivity page = open(12);
        ListView coupons = page.findViewById(R.id.listView);
        // The listener is called directly with a null view. Only the position matters for the
        // delete dialog.
        coupons.getOnItemLongClickListener().onItemLongClick(coupons, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tips_ok).performClick();
        // Package 12 is published, so the server refuses the delete. The row and the server's
        // coupon must both stay.
        await("refused", () -> "福利包审核中或已发布，不能修改".equals(toast()));
        assertEquals(1, coupons.getAdapter().getCount());
        assertEquals(1, Api.get("coupon_packages/12").getJSONArray("coupons").length());

        // a package that can't be loaded is not offered for saving as a new one
        server.stop();
        FulibaoBianjiActivity lost = Robolectric.buildActivity(FulibaoBianjiActivity.class,
                new Intent().putExtra("coupon_package", "{\"id\":11}")).setup().visible().get();
        await("failure", () -> "网络错误，请重试".equals(toast()));
        assertTrue(lost.isFinishing());
    }

    @Test
    public void theCardDetailWaitsForItsCard() {
        // a card the server doesn't have: no merchants to show
        HuiyuankaSelectActivity gone = card("999");
        // For an unknown id the answer hides the consumer-money area and leaves the merchants
        // field empty.
        await("answer", () -> gone.findViewById(R.id.xiaofeijinLay).getVisibility() == View.GONE);
        assertEquals("", text(gone, R.id.hezuoTv));

        // no answer yet: save and the merchants field do nothing
        server.stop();
        // The server is already stopped, so card 21 never arrives. The save and merchants taps
        // must neither finish the page nor start another activity.
        HuiyuankaSelectActivity page = card("21");
        page.findViewById(R.id.saveBtn).performClick();
        page.findViewById(R.id.hezuoTv).performClick();
        assertFalse(page.isFinishing());
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    /**
     * Opens the card detail with a fromActivity tag and the id as a string, like the cardId extra
     * the list sent above.
     */
    private static HuiyuankaSelectActivity card(String id) {
        return Robolectric.buildActivity(HuiyuankaSelectActivity.class, new Intent()
                .putExtra("fromActivity", "SelectHuiyuankaListActivity").putExtra("cardId", id)).setup().visible().get();
    }

    private static FulibaoBianjiActivity open(int id) {
        FulibaoBianjiActivity page = Robolectric.buildActivity(FulibaoBianjiActivity.class,
                new Intent().putExtra("coupon_package", "{\"id\":" + id + "}")).setup().visible().get();
        ListView coupons = page.findViewById(R.id.listView);
        // The adapter appearing is taken as the sign that the package's load has answered.
        await("package", () -> coupons.getAdapter() != null);
        return page;
    }

    @Test
    public void submitsADraftWithdrawsItAndDeletesItsCoupon() throws Exception {
        FulibaoBianjiActivity page = open(11);
        // Package 11 is a seeded draft, so its fields are editable and the button submits.
        assertEquals("开业福利包", text(page, R.id.name_et));
        assertEquals("福利包为草稿", text(page, R.id.tips));
        set(page, R.id.name_et, "开业福利包（二）");
        page.findViewById(R.id.commit_btn).performClick();
        await("submitted", () -> "提交审核成功".equals(toast()));
        JSONObject p = Api.get("coupon_packages/11");
        // Both the status change and the edited name reach the server in one submit.
        assertEquals("auditing", p.getString("package_status"));
        assertEquals("开业福利包（二）", p.getString("name"));

        page = open(11);
        // Once auditing, the button becomes withdraw and the name field is disabled.
        assertEquals("撤回", text(page, R.id.commit_btn));
        assertEquals("福利包审核中", text(page, R.id.tips));
        assertFalse(page.findViewById(R.id.name_et).isEnabled());
        page.findViewById(R.id.commit_btn).performClick();
        await("withdrawn", () -> "撤回成功".equals(toast()));
        // Back to draft, so the coupon delete below is accepted, unlike the one on published
        // package 12.
        assertEquals("draft", Api.get("coupon_packages/11").getString("package_status"));

        page = open(11);
        ListView coupons = page.findViewById(R.id.listView);
        coupons.getOnItemLongClickListener().onItemLongClick(coupons, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tips_ok).performClick();
        await("coupon deleted", () -> "删除成功".equals(toast()));
        assertEquals(0, coupons.getAdapter().getCount());
        // The delete is checked on the server as well as in the list, so removing the row locally
        // alone would fail.
        assertEquals(0, Api.get("coupon_packages/11").getJSONArray("coupons").length());
    }
}
