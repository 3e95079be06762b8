/*
 * Opens customer 101's account at the logged-in shop under Robolectric against a stub server and
 * checks the totals it shows. It then follows each entry: consumer money, shop details, points and
 * coupons. Started screens are either built with TestSupport.startNext or read from the shadow's
 * next started intent, and the coupon list is finally recreated to check that its tab loads again.
 */
package com.telmevia.xiaozhitiao.shangjia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.TestSupport;
import com.telmevia.xiaozhitiao.hexiao.HexiaoActivity;
import com.telmevia.xiaozhitiao.me.jifen.JifenIndexActivity2;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A customer's account at the shop: consumer money, points, coupons, shop details. */
@RunWith(RobolectricTestRunner.class)
public class ShangjiaXiangqingActivityTest {

    @Before
    public void setUp() throws Exception {
        // Only the server starts here; the test logs in itself.
        TestSupport.startServer();
    }

    @Test
    public void showsTheAccountAndOpensMoneyShopPointsAndCoupons() throws Exception {
        TestSupport.login();
        ShangjiaXiangqingActivity page = Robolectric.buildActivity(ShangjiaXiangqingActivity.class,
                new Intent().putExtra("user_id", 101)).setup().visible().get();
        // The coupon count is awaited as the sign that the account has loaded; the other totals
        // are then read directly.
        TestSupport.await("account", () -> text(page, R.id.fuliquanTv).equals("8张"));
        assertEquals("80.0元", text(page, R.id.xiaofeijinTv));
        assertEquals("320元", text(page, R.id.jifenTv));
        assertEquals("纸条咖啡馆", text(page, R.id.name_et));

        page.findViewById(R.id.xiaofeijinLay).performClick();
        // The 80.0 of consumer money is shown on the next screen as 30.0 general and 50.0 shop
        // money.
        XiaofeiJinActivity money = TestSupport.startNext(page, XiaofeiJinActivity.class);
        assertEquals("30.0", text(money, R.id.tongyongXiaofeiTv));
        assertEquals("50.0", text(money, R.id.shangjiaXiaofeiTv));

        page.findViewById(R.id.shangjiaMore).performClick();
        ShangjiaMoreActivity more = TestSupport.startNext(page, ShangjiaMoreActivity.class);
        assertEquals("纸条咖啡馆", text(more, R.id.nameTv));
        assertEquals("09:00-22:00", text(more, R.id.timeTv));

        page.findViewById(R.id.jifenLay).performClick();
        // The points screen is checked only by its intent, which carries the same 320 points the
        // account shows.
        Intent points = shadowOf(page).getNextStartedActivity();
        assertEquals(JifenIndexActivity2.class.getName(), points.getComponent().getClassName());
        assertEquals(320, points.getIntExtra("user_points", 0));

        // the coupons to browse: card coupons and points coupons, the expired one left out
        page.findViewById(R.id.fuliquanLay).performClick();
        // The coupon screen is built from the intent the account screen started, so it gets that
        // intent's extras.
        ActivityController<ShangjiaFuliquanListActivity> shown = Robolectric.buildActivity(ShangjiaFuliquanListActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().visible();
        ShangjiaFuliquanListActivity coupons = shown.get();
        // kaFragment1 and kaFragment2 are read as fields of the activity: the first tab lists card
        // coupons and the second points coupons.
        ListView cardCoupons = coupons.kaFragment1.getView().findViewById(R.id.listView);
        ListView pointCoupons = coupons.kaFragment2.getView().findViewById(R.id.listView);
        TestSupport.await("coupons", () -> cardCoupons.getAdapter() != null);
        assertEquals(2, cardCoupons.getAdapter().getCount());
        assertEquals("价值28元招牌拿铁", ((JSONObject) cardCoupons.getAdapter().getItem(0)).getString("name"));
        // getView with a null convertView inflates a fresh row for position 0. Its count reads 4张,
        // and its use button is checked below.
        View row = cardCoupons.getAdapter().getView(0, null, cardCoupons);
        assertEquals("4张", ((TextView) row.findViewById(R.id.timesTv)).getText().toString());
        assertEquals("消费满100元立减30元", ((JSONObject) cardCoupons.getAdapter().getItem(1)).getString("name"));
        assertEquals(1, pointCoupons.getAdapter().getCount());
        assertEquals(211, ((JSONObject) pointCoupons.getAdapter().getItem(0)).getInt("pcoupon_id"));

        // an unused coupon's 立即使用 opens a redemption for this customer
        View use = row.findViewById(R.id.chongzhiBtn);
        assertEquals(View.VISIBLE, use.getVisibility());
        use.performClick();
        // The started intent is read from the coupon screen's shadow, since the clicked row
        // belongs to that screen.
        Intent redeem = shadowOf(coupons).getNextStartedActivity();
        assertEquals(HexiaoActivity.class.getName(), redeem.getComponent().getClassName());
        assertEquals(101, redeem.getIntExtra("user_id", 0));

        // turned sideways, the tabs showing get the coupons again
        ShangjiaFuliquanListActivity turned = shown.recreate().get();
        // recreate destroys and rebuilds the activity as a rotation does. The new instance's
        // fragments must load their lists again, so the adapter is awaited on the new view.
        ListView turnedCoupons = turned.kaFragment1.getView().findViewById(R.id.listView);
        TestSupport.await("coupons after turning", () -> turnedCoupons.getAdapter() != null);
        assertEquals(2, turnedCoupons.getAdapter().getCount());
    }

    /**
     * Reads a TextView's text by id on any activity.
     */
    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
