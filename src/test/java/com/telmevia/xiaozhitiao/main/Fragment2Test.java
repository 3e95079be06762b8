/*
 * Drives the package tab of the main screen against the stub server. The tab's child
 * FulibaoFragment holds one ListView, which each status tab reloads. The test walks drafts,
 * published and auditing, deletes the one draft through the long-click dialog, saves a new draft
 * straight through HttpImplement, then sends the broadcast the tab refreshes on. Last, the three
 * buttons each start their own screen.
 */
package com.telmevia.xiaozhitiao.main;

import static com.telmevia.xiaozhitiao.TestSupport.await;
import static com.telmevia.xiaozhitiao.TestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.telmevia.xiaozhitiao.Api;
import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.TestSupport;
import com.telmevia.xiaozhitiao.constants.Constants;
import com.telmevia.xiaozhitiao.fulibao.FuliBaoShenheActivity;
import com.telmevia.xiaozhitiao.fulibao.FuliBaoYiTijiaoActivity;
import com.telmevia.xiaozhitiao.fulibao.FulibaoBianjiActivity;
import com.telmevia.xiaozhitiao.fulibao.FulibaoFragment;
import com.telmevia.xiaozhitiao.okhttp.HttpImplement;
import com.telmevia.xiaozhitiao.okhttp.OkHttpUtils;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The 福利包 tab: the shop's packages by status, delete of a draft, refresh on the broadcast, its entries. */
@RunWith(RobolectricTestRunner.class)
public class Fragment2Test {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    /**
     * Reads a text field of a row view built by the adapter.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsByStatusDeletesADraftAndRefreshesOnTheBroadcast() throws Exception {
        MainActivity main = TestSupport.login();
        // The tab is found by the fragment tag fulibao, and the list as a field of the fragment in
        // fulibao_container.
        Fragment2 tab = (Fragment2) main.getSupportFragmentManager().findFragmentByTag("fulibao");
        ListView list = ((FulibaoFragment) tab.getChildFragmentManager().findFragmentById(R.id.fulibao_container)).listView;
        // The adapter is set only once data arrives, so null is checked first; the drafts tab
        // shows first, with one draft.
        await("drafts", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // getView with a null convertView builds a fresh row, whose fields can be read without any
        // layout.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("开业福利包", text(row, R.id.name_et));
        assertEquals("纸条咖啡馆", text(row, R.id.shangjiaTv));
        // Drafts show no status label, while published rows do.
        assertEquals(View.GONE, row.findViewById(R.id.statusTv).getVisibility());

        TabLayout tabs = tab.getView().findViewById(R.id.tablayout);
        // Tab index 3 lists published packages, index 1 those under review and index 0 drafts.
        tabs.getTabAt(3).select();
        await("published", () -> list.getAdapter().getCount() == 4
                && "会员专享礼".equals(text(list.getAdapter().getView(0, null, list), R.id.name_et)));
        row = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.statusTv).getVisibility());
        assertEquals("已发布", text(row, R.id.statusTv));
        // another shop's package for this shop's card waits in the review queue, not here
        tabs.getTabAt(1).select();
        await("auditing", () -> list.getAdapter().getCount() == 0);

        tabs.getTabAt(0).select();
        await("drafts again", () -> list.getAdapter().getCount() == 1);
        // Calls the long-click listener directly, which opens a confirm dialog; tips_ok confirms
        // the delete.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tips_ok).performClick();
        await("deleted", () -> "删除成功".equals(toast()) && list.getAdapter().getCount() == 0);
        // The server's draft total shows that the delete happened there, not just in the list.
        assertEquals(0, Api.get("coupon_packages?status=draft").getInt("total"));

        // a draft saved elsewhere shows once the broadcast comes
        AtomicBoolean saved = new AtomicBoolean();
        // Saves a draft on the server from outside the tab, so the tab shows it only once it
        // reloads.
        new HttpImplement().coupon_packages(Constants.JWT, "中秋福利包", "", "1", "1", "", new OkHttpUtils.MyNetCall() {
            @Override
            public void success(Call call, String body) {
                // Only success sets the flag; on failure it stays unset and the wait below never
                // ends well.
                saved.set(true);
            }

            @Override
            public void failed(Call call, IOException e) {
            }
        });
        await("saved", saved::get);
        // The action the tab refreshes on; the list shows the new draft only after it.
        main.sendBroadcast(new Intent("Fragment2RefreshData"));
        await("refreshed", () -> list.getAdapter().getCount() == 1
                && "中秋福利包".equals(text(list.getAdapter().getView(0, null, list), R.id.name_et)));

        tab.getView().findViewById(R.id.add_btn).performClick();
        // Each button starts its screen at once, so the main activity's shadow has the intent
        // right away.
        assertEquals(FulibaoBianjiActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tab.getView().findViewById(R.id.yitijiao_btn).performClick();
        assertEquals(FuliBaoYiTijiaoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tab.getView().findViewById(R.id.shenhe_btn).performClick();
        assertEquals(FuliBaoShenheActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
