/*
 * Checks a customer's points page and the coupon screen it leads to, against the seeded server.
 * The page is opened with a user id and a points figure as extras, shows that figure, and loads
 * the shop's rules into an expandable list. A tap on the top area opens the coupon list screen,
 * whose three fragment fields each hold a tab with its own list. The row helper reads the first
 * row of a tab. The second test recreates the coupon screen before reading, so the tabs must load
 * again on the new instance.
 */
package com.telmevia.xiaozhitiao.me.jifen;

import static com.telmevia.xiaozhitiao.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.TestSupport;
import com.telmevia.xiaozhitiao.shangjia.ShangjiaQuanFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A customer's points with the shop's rules, and the coupons the rules gave: unused, used, outdated. */
@RunWith(RobolectricTestRunner.class)
public class JifenIndexActivity2Test {

    /**
     * Fresh server and login per test; the rule and coupon rows checked below come from its seed.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.login();
    }

    /**
     * Reads a text view from row 0 of a tab's list, inflated without a recycled view; the tab must
     * already have a view and an adapter.
     */
    private static String row(ShangjiaQuanFragment tab, int id) {
        ListView list = tab.getView().findViewById(R.id.listView);
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheCustomersPointsRulesAndCoupons() {
        // Both extras are ints; the page shows user_points as given, so 1200 reads back as "1200".
        Intent intent = new Intent().putExtra("user_id", 101).putExtra("user_points", 1200);
        JifenIndexActivity2 page = Robolectric.buildActivity(JifenIndexActivity2.class, intent).setup().visible().get();
        // The points figure comes from the intent, not the server, so it is checked without
        // waiting.
        assertEquals("1200", ((TextView) page.findViewById(R.id.jifenTv)).getText().toString());
        ExpandableListView rules = page.findViewById(R.id.exListView);
        // Rules load asynchronously; the adapter is set once they arrive.
        await("rules", () -> rules.getExpandableListAdapter() != null);
        View rule = rules.getExpandableListAdapter().getGroupView(0, true, null, rules);
        assertEquals("每满500积分奖励", ((TextView) rule.findViewById(R.id.shangjiaNameTv)).getText().toString());

        // topLay is the entry into the coupon list, and startNext consumes the intent it queued.
        page.findViewById(R.id.topLay).performClick();
        JifenQuanListActivity coupons = TestSupport.startNext(page, JifenQuanListActivity.class);
        // Every tab loads on its own, so all three lists must have adapters before any row is
        // read.
        await("coupons", () -> coupons.kaFragment1.getView() != null
                && ((ListView) coupons.kaFragment3.getView().findViewById(R.id.listView)).getAdapter() != null
                && ((ListView) coupons.kaFragment2.getView().findViewById(R.id.listView)).getAdapter() != null
                && ((ListView) coupons.kaFragment1.getView().findViewById(R.id.listView)).getAdapter() != null);
        assertEquals("全店通用消费立减10元", row(coupons.kaFragment1, R.id.name));
        // The second tab's first row shows a count of 2 in its times field.
        assertEquals("2张", row(coupons.kaFragment2, R.id.timesTv));
        assertEquals("消费满50元立减15元", row(coupons.kaFragment3, R.id.name));
    }

    /**
     * Same page and coupon screen, but the coupon screen goes through a recreate before its tabs
     * are read.
     */
    @Test
    public void theCouponTabsOutliveBeingTurned() {
        Intent intent = new Intent().putExtra("user_id", 101).putExtra("user_points", 1200);
        JifenIndexActivity2 page = Robolectric.buildActivity(JifenIndexActivity2.class, intent).setup().visible().get();
        page.findViewById(R.id.topLay).performClick();
        // Built from the queued intent so the controller can recreate it.
        ActivityController<JifenQuanListActivity> controller = Robolectric.buildActivity(JifenQuanListActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().visible();
        // recreate replaces the activity, so coupons is fetched from the controller afterwards
        // rather than kept from before.
        controller.recreate();
        JifenQuanListActivity coupons = controller.get();
        // The recreated instance's fragment fields must point at tabs that load again, or this
        // wait never succeeds.
        await("coupons", () -> coupons.kaFragment1.getView() != null
                && ((ListView) coupons.kaFragment3.getView().findViewById(R.id.listView)).getAdapter() != null
                && ((ListView) coupons.kaFragment2.getView().findViewById(R.id.listView)).getAdapter() != null
                && ((ListView) coupons.kaFragment1.getView().findViewById(R.id.listView)).getAdapter() != null);
        assertEquals("全店通用消费立减10元", row(coupons.kaFragment1, R.id.name));
        assertEquals("消费满50元立减15元", row(coupons.kaFragment3, R.id.name));
    }
}
