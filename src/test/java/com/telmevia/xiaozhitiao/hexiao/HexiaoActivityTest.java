/*
 * Drives the till's redemption page HexiaoActivity under Robolectric against a freshly seeded
 * server. open starts the page for a customer and waits for the balances. pick goes through the
 * coupon picker and hands its result back by hand. setCount fills the count dialog of the first
 * coupon row. The tests check local refusals and how a total is split into coupons, shop money,
 * general money and cash. They then read back what the server recorded after a redemption, and
 * check the status buttons of existing orders 501 to 504. Network failures and scanned codes are
 * covered too. Amounts come from seeded customers 101 and 102.
 */
package com.telmevia.xiaozhitiao.hexiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.telmevia.xiaozhitiao.Api;
import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.TestSupport;
import com.telmevia.xiaozhitiao.shangjia.ShangjiaFuliquanListActivity;
import com.telmevia.xiaozhitiao.stubserver.StubServer;
import com.telmevia.xiaozhitiao.tengxunim.chat.ChatActivity;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A new redemption at the till, from the total and the coupons to the success page; an existing order. */
@RunWith(RobolectricTestRunner.class)
public class HexiaoActivityTest {
    /**
     * Kept so a test can stop it after the page has loaded.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh seed matters because a redemption uses up coupons and money that other tests
        // count on.
        server = TestSupport.startServer();
        TestSupport.login();
    }

    @Test
    public void refusesWhatTheRedemptionRulesForbid() {
        HexiaoActivity page = open(101);
        page.findViewById(R.id.hexiaoBtn).performClick();
        // Neither redeem nor adding a coupon goes ahead without a total, and both answer with the
        // same toast.
        assertEquals("请先输入消费总额", TestSupport.toast());
        page.findViewById(R.id.jixuAdd).performClick();
        assertEquals("请先输入消费总额", TestSupport.toast());

        // a coupon whose threshold is above the total can't be picked, nor redeemed once the total drops below it
        ((EditText) page.findViewById(R.id.xiaofeiEt)).setText("80");
        // With a total of 80, the coupon at tab 0, row 1 is refused by the picker itself. The
        // picker stays open, so pick hands nothing back.
        ShangjiaFuliquanListActivity picker = pick(page, 0, 1);
        assertEquals("消费满100元才可使用", TestSupport.toast());
        assertTrue(!picker.isFinishing());
        ((EditText) page.findViewById(R.id.xiaofeiEt)).setText("100");
        // At exactly 100 the same coupon is accepted, so the threshold is inclusive.
        pick(page, 0, 1);
        ((EditText) page.findViewById(R.id.xiaofeiEt)).setText("99.5");
        // The total is lowered after the coupon was added. The threshold is checked again at
        // redeem, not when the total changes, and idle gives the page 100 ms to take the new
        // total.
        TestSupport.idle(Duration.ofMillis(100));
        page.findViewById(R.id.hexiaoBtn).performClick();
        assertEquals("请先检查优惠券列表是否都符合门槛", TestSupport.toast());
        ListView list = page.findViewById(R.id.listView);
        // The refused row is deleted through the long-click dialog, so the count checks below
        // start from an empty list.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tips_ok).performClick();
        assertEquals(0, list.getAdapter().getCount());

        // the count dialog: 4 left, at most 3 at once, at most 2 a day
        pick(page, 0, 0);
        // The dialog checks in this order: empty, zero or negative, more than the 4 left, more
        // than 3 at once, more than today's 2.
        setCount(page, "");
        assertEquals("请输入张数", TestSupport.toast());
        setCount(page, "0");
        assertEquals("张数不能为0", TestSupport.toast());
        setCount(page, "5");
        assertEquals("最多数量不能大于4", TestSupport.toast());
        setCount(page, "-1");
        assertEquals("张数不能为0", TestSupport.toast());
        setCount(page, "4");
        assertEquals("本券单次核销限制最多3张", TestSupport.toast());
        setCount(page, "3");
        assertEquals("本券今天核销限制剩余2张", TestSupport.toast());
        // Refused counts leave the row at 1, the count it had when added. The accepted 2 then
        // replaces it.
        assertEquals("1", unuseTimes(page));
        setCount(page, "2");
        assertEquals("2", unuseTimes(page));

        // the same coupon can't be added twice
        pick(page, 0, 0);
        // The second pick of the same coupon is refused by type, so the list keeps one row.
        assertEquals("已添加过该类型福利券", TestSupport.toast());
    }

    @Test
    public void deletingACouponRowKeepsTheOtherRowsCounts() {
        HexiaoActivity page = open(101);
        ((EditText) page.findViewById(R.id.xiaofeiEt)).setText("150.5");
        // Two of tab 0's coupon and one of tab 1's. Deleting row 0 must not pass its count of 2 on
        // to the row that moves up.
        pick(page, 0, 0);
        setCount(page, "2");
        pick(page, 1, 0);
        ListView list = page.findViewById(R.id.listView);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tips_ok).performClick();
        // 立减10 keeps its one ticket: 150.5 - 10 = 140.5, 50 + 30 of the money and 60.5 in cash
        assertEquals("1", unuseTimes(page));
        assertEquals("60.5", text(page, R.id.shijiPayTv));
    }

    @Test
    public void redeemsAndOpensTheSuccessPageAndTheChat() throws Exception {
        HexiaoActivity page = open(101);
        ((EditText) page.findViewById(R.id.xiaofeiEt)).setText("150.5");
        pick(page, 0, 0);
        setCount(page, "2");
        pick(page, 1, 0);
        // 150.5 - 2 x 28 - 10 = 84.5: 50 of the shop's money, 30 of the general money, 4.5 in cash
        assertEquals("50.0", text(page, R.id.shangjiaXiaofeiEt));
        assertEquals("30.0", text(page, R.id.tongyongXiaofeiEt));
        assertEquals("4.5", text(page, R.id.shijiPayTv));
        assertEquals("用户商家积分+150", text(page, R.id.jifenTv));

        page.findViewById(R.id.hexiaoBtn).performClick();
        // The success page is started only after the server answered, so the started intent is
        // awaited before the toast is checked.
        TestSupport.await("redeemed", () -> shadowOf(page).peekNextStartedActivity() != null);
        assertEquals("核销成功", TestSupport.toast());
        HexiaoSuccessActivity success = TestSupport.startNext(page, HexiaoSuccessActivity.class);
        // The success page loads the order itself. The labels' padding is part of the compared
        // strings, so it must match.
        TestSupport.await("order", () -> text(success, R.id.xiaofeizongeTv).startsWith("消费总额:         150.5"));
        // 80.0 is the 50 of shop money plus the 30 of general money used.
        assertEquals("消费金:             80.0", text(success, R.id.xiaofeijinTv));
        assertEquals("实付金额:         4.5", text(success, R.id.shijiPayTv));
        assertEquals(2, ((ListView) success.findViewById(R.id.listView)).getAdapter().getCount());
        // The redemption sends a custom IM message to client_101. Its JSON carries type hexiao and
        // the order id, which is then used to query the server.
        List<V2TIMMessage> sent = V2TIMManager.getMessageManager().getMessages("client_101", null);
        JSONObject custom = new JSONObject(new String(sent.get(sent.size() - 1).getCustomElem().getData(), StandardCharsets.UTF_8));
        assertEquals("hexiao", custom.getString("type"));
        int orderId = custom.getJSONObject("content").getInt("order_id");

        // the server recorded the order, used up coupons and money, and made the customer a related one
        JSONObject order = Api.get("orders/pay_record_detail?user_type=merchant&order_id=" + orderId);
        assertEquals("wait_confirm", order.getString("order_status"));
        assertEquals(150, order.getInt("points"));
        JSONObject money = Api.get("users/merchant_card_value?pay_type=merchant&user_id=101");
        assertEquals(0.0, money.getDouble("merchant_consumer_price"), 0.001);
        assertEquals(0.0, money.getDouble("official_consumer_price"), 0.001);
        JSONObject coupons = Api.get("users/merchant_coupons?pay_type=merchant&user_id=101");
        // The latte had 1 of 5 used before: 1 + 2 redeemed = 3 used in all, and 2 today.
        assertEquals(3, coupons.getJSONArray("coupons").getJSONObject(0).getInt("used_times"));
        assertEquals(2, coupons.getJSONArray("coupons").getJSONObject(0).getInt("today_used_times"));
        assertEquals(1, coupons.getJSONArray("point_rule_coupons").getJSONObject(0).getInt("used_times"));
        // The relation shows up on the server after the order, so it is polled. Api.get's checked
        // exception becomes an AssertionError because BooleanSupplier cannot throw.
        TestSupport.await("related", () -> {
            try {
                return Api.get("merchants/relative_users").getJSONArray("relative_users").toString().contains("\"id\":101");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        success.findViewById(R.id.confirmBtn).performClick();
        // The chat is started through the application context, so its intent is read from the
        // application's shadow, not the success page's.
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        ChatInfo info = (ChatInfo) chat.getSerializableExtra("chatInfo");
        assertEquals("client_101", info.getId());
        assertEquals("李明", info.getChatName());
    }

    @Test
    public void anExistingOrderIsConfirmedThenCancelled() throws Exception {
        // 502 loads with 20.0 of general money and 25.5 in cash.
        HexiaoActivity page = order(502);
        assertEquals("20.0", text(page, R.id.tongyongXiaofeiEt));
        assertEquals("25.5", text(page, R.id.shijiPayTv));
        // the button follows the order's status, and a cancelled order has none
        assertEquals(View.VISIBLE, page.findViewById(R.id.hexiaoBtn).getVisibility());
        assertEquals("确认核销", text(page, R.id.hexiaoBtn));
        // The button's label or visibility depends on each order's seeded status.
        assertEquals("取消订单", text(order(501), R.id.hexiaoBtn));
        assertEquals("确认取消", text(order(503), R.id.hexiaoBtn));
        assertEquals(View.GONE, order(504).findViewById(R.id.hexiaoBtn).getVisibility());

        // Each pair is the toast after a tap and the button expected when 502 is reopened. null
        // means no button, because the cancelled order ends the chain.
        String[][] steps = {{"核销单已确认", "取消订单"}, {"核销单取消中", "确认取消"}, {"核销单取消成功", null}};
        for (String[] step : steps) {
            // page is reassigned at the end of each pass, so the method reference needs this fixed
            // copy.
            HexiaoActivity current = page;
            current.findViewById(R.id.hexiaoBtn).performClick();
            TestSupport.await(step[0], current::isFinishing);
            assertEquals(step[0], TestSupport.toast());
            page = order(502);
            if (step[1] != null) {
                assertEquals(View.VISIBLE, page.findViewById(R.id.hexiaoBtn).getVisibility());
                assertEquals(step[1], text(page, R.id.hexiaoBtn));
            } else {
                assertEquals(View.GONE, page.findViewById(R.id.hexiaoBtn).getVisibility());
            }
        }
        // One chat message per step, three in all, sent to client_102 through the other chat SDK.
        assertEquals(3, EMClient.getInstance().chatManager().getConversation("client_102").getAllMessages().size());
        // the cancelled order gave the general money and the points back
        assertEquals(40.0, Api.get("users/merchant_card_value?pay_type=merchant&user_id=102").getDouble("official_consumer_price"), 0.001);
        assertEquals("canceld", Api.get("orders/pay_record_detail?user_type=merchant&order_id=502").getString("order_status"));
    }

    @Test
    public void whatTheNetworkLosesIsToldAndLeavesNoWrongStep() {
        HexiaoActivity page = open(101);
        ((EditText) page.findViewById(R.id.xiaofeiEt)).setText("100");
        // The server is stopped after the balances loaded, so only the redeem request fails. The
        // toast must show and the progress dialog must be closed.
        server.stop();
        page.findViewById(R.id.hexiaoBtn).performClick();
        TestSupport.await("failure", () -> "网络错误，请重试".equals(TestSupport.toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // an order that doesn't come offers no action on it
        HexiaoActivity order = Robolectric.buildActivity(HexiaoActivity.class, new Intent()
                .putExtra("orderid", 502).putExtra("fromActivity", "HexiaoMingxiListActivity")).setup().visible().get();
        TestSupport.idle(Duration.ofMillis(500));
        assertEquals(View.GONE, order.findViewById(R.id.hexiaoBtn).getVisibility());
    }

    @Test
    public void aScannedCodeHasAllItsCouponsCountedAndABrokenOneIsRefused() throws Exception {
        // a customer's code with 21 coupons of 1 yuan, the last one usable from 1000 yuan on
        JSONObject coupon = Api.get("users/merchant_coupons?pay_type=merchant&user_id=101").getJSONArray("coupons").getJSONObject(0);
        JSONArray coupons = new JSONArray();
        for (int i = 0; i < 21; i++) {
            coupons.put(new JSONObject(coupon.toString()).put("id", 300 + i).put("purchase_id", 300 + i)
                    .put("item_value", 1.0).put("available_trigger", i == 20 ? 1000 : 0));
        }
        // The scanned payload travels as a JSON string in data, with fromActivity Scan.
        HexiaoActivity page = scan(new JSONObject().put("user_id", 101).put("total_fee", "200").put("coupons", coupons));
        TestSupport.await("balances", () -> text(page, R.id.shangjiaXiaofeiTipsTv).startsWith("商家消费金("));
        ((EditText) page.findViewById(R.id.xiaofeiEt)).setText("200");
        // 200 - 21 x 1 = 179: 50 of the shop's money, 30 of the general money, 99 in cash
        assertEquals("99.0", text(page, R.id.shijiPayTv));
        page.findViewById(R.id.hexiaoBtn).performClick();
        // That threshold still blocks the redeem, with the same toast as a coupon added by hand.
        assertEquals("请先检查优惠券列表是否都符合门槛", TestSupport.toast());

        // A payload without coupons is refused with a toast and the page finishes.
        HexiaoActivity broken = scan(new JSONObject().put("user_id", 101).put("total_fee", "200"));
        assertEquals("二维码信息有误", TestSupport.toast());
        assertTrue(broken.isFinishing());
    }

    @Test
    public void theCouponListShowsWhatIsLeftOfEachCoupon() {
        HexiaoFuliquanListctivity page = Robolectric.buildActivity(HexiaoFuliquanListctivity.class, new Intent()
                .putExtra("user_id", 101).putExtra("coupons", "[]")).setup().visible().get();
        ListView list = page.findViewById(R.id.listView);
        TestSupport.await("coupons", () -> list.getAdapter() != null);
        // 4 of the 5 lattes of 28 yuan are left
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("价值28元招牌拿铁", ((TextView) row.findViewById(R.id.name)).getText().toString());
        // The price shown is what is left: 4 × 28 = 112.
        assertEquals("112", ((TextView) row.findViewById(R.id.price)).getText().toString());
    }

    private static HexiaoActivity scan(JSONObject data) {
        return Robolectric.buildActivity(HexiaoActivity.class, new Intent()
                .putExtra("fromActivity", "Scan").putExtra("data", data.toString())).setup().visible().get();
    }

    static HexiaoActivity order(int id) {
        HexiaoActivity page = Robolectric.buildActivity(HexiaoActivity.class, new Intent()
                .putExtra("orderid", id).putExtra("fromActivity", "HexiaoMingxiListActivity")).setup().visible().get();
        // An empty total means the order has not loaded yet.
        TestSupport.await("order " + id, () -> !text(page, R.id.xiaofeiEt).isEmpty());
        return page;
    }

    private static HexiaoActivity open(int userId) {
        HexiaoActivity page = Robolectric.buildActivity(HexiaoActivity.class, new Intent().putExtra("user_id", userId))
                .setup().visible().get();
        TestSupport.await("balances", () -> text(page, R.id.shangjiaXiaofeiTipsTv).startsWith("商家消费金("));
        return page;
    }

    /** 继续添加福利券, then a tap on a row of a tab of the picker; a picked coupon comes back to the page. */
    private static ShangjiaFuliquanListActivity pick(HexiaoActivity page, int tab, int row) {
        page.findViewById(R.id.jixuAdd).performClick();
        // The picker is built from the page's own started intent. The same intent is then used to
        // deliver the picker's result back to the page.
        Intent request = shadowOf(page).getNextStartedActivity();
        ShangjiaFuliquanListActivity picker = Robolectric.buildActivity(ShangjiaFuliquanListActivity.class, request)
                .setup().visible().get();
        // Each tab is a fragment, looked up by index, with its own list.
        ListView list = picker.getSupportFragmentManager().getFragments().get(tab).getView().findViewById(R.id.listView);
        TestSupport.await("coupons", () -> list.getAdapter() != null);
        // A null view is passed, so only the position reaches the picker's listener.
        list.performItemClick(null, row, row);
        // The picker finishes only when it accepts the coupon. A refused pick leaves it open, and
        // no result is delivered.
        if (picker.isFinishing()) {
            shadowOf(page).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
            TestSupport.idle(Duration.ofMillis(100));
        }
        return picker;
    }

    /** Types a count into the dialog of the first listed coupon and confirms it. */
    private static void setCount(HexiaoActivity page, String count) {
        ListView list = page.findViewById(R.id.listView);
        // Tapping the first row opens its count dialog. setCount always acts on row 0.
        list.performItemClick(null, 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.tips_edit)).setText(count);
        dialog.findViewById(R.id.tips_ok).performClick();
    }

    private static String unuseTimes(HexiaoActivity page) {
        ListView list = page.findViewById(R.id.listView);
        // Reads row 0 through getView, so the count shown comes from the adapter's current data.
        View row = list.getAdapter().getView(0, null, list);
        return ((TextView) row.findViewById(R.id.unuseTimeEt)).getText().toString();
    }

    static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
