/*
 * Tests the card detail screen through Robolectric on a set phone screen size. It checks which
 * buttons each status shows, building a draft, the rule that every coupon package must be passed
 * before an audit or publishing, and rejecting a package. It also checks that nothing but back
 * responds after a failed first load, and a full publish, take-off and republish cycle. The open
 * helper, shared with other tests, waits for the expected status and one frame. That frame lets
 * the swipe helper reach the drawn package rows.
 */
package com.telmevia.xiaozhitiao.me.huiyuanka;

import static com.telmevia.xiaozhitiao.TestSupport.await;
import static com.telmevia.xiaozhitiao.TestSupport.idle;
import static com.telmevia.xiaozhitiao.TestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.TestSupport;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A card's detail, its buttons per status, its life and the review of its coupon packages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp") // a phone's screen: the package list gets room under the card
public class KaXiangqingActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.login();
    }

    /** Opens the card's detail as the shop's card list does and waits for the card with this status. */
    static KaXiangqingActivity open(String cardId, String status) {
        Intent intent = new Intent().putExtra("cardId", cardId).putExtra("fromActivity", "HuiyuankaDan")
                .putExtra("involve_type", "operator");
        KaXiangqingActivity page = Robolectric.buildActivity(KaXiangqingActivity.class, intent).setup().visible().get();
        await("card " + cardId + " " + status, () -> text(page, R.id.statusTv).equals(status));
        idle(Duration.ofMillis(50)); // a frame: the list lays out its rows
        return page;
    }

    static String text(android.app.Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Checks the view and its direct parent only, because some buttons are hidden by hiding their
     * container.
     */
    private static boolean shown(android.app.Activity page, int id) {
        View v = page.findViewById(id);
        return v.getVisibility() == View.VISIBLE && ((View) v.getParent()).getVisibility() == View.VISIBLE;
    }

    /** Clicks the action of the row's swipe layout, opened first as a swipe would. */
    private static void swipeAction(KaXiangqingActivity page, int row, int action) {
        ListView list = page.findViewById(R.id.listView);
        // Opening the swipe layout first matches a real swipe before the hidden action is clicked.
        View item = list.getChildAt(row);
        ((SwipeLayout) item.findViewById(R.id.swipeLayout)).open();
        item.findViewById(action).performClick();
    }

    @Test
    public void eachStatusShowsItsButtons() {
        // Each entry is card id, status and btn1 text; an empty text means btn1 is hidden.
        String[][] cards = {{"1", "草稿", ""}, {"2", "建设中", "发起审核"}, {"4", "驳回", "重新提交"}, {"5", "审核中", "正在审核中"},
                {"6", "待发布", "上架发布"}, {"7", "已发布", "下架"}, {"8", "已下架", "重新上架"}, {"9", "已停止", ""}};
        for (String[] card : cards) {
            KaXiangqingActivity page = open(card[0], card[1]);
            // Only draft card 1 shows the start construction button, and only cards 1 and 4 show
            // the edit button, as the asserts below check.
            assertEquals(card[0], card[0].equals("1"), shown(page, R.id.startJiansheBtn));
            assertEquals(card[0], !card[2].isEmpty(), shown(page, R.id.btn1));
            if (!card[2].isEmpty()) assertEquals(card[2], text(page, R.id.btn1));
            assertEquals(card[0], card[0].equals("1") || card[0].equals("4"), shown(page, R.id.bianji));
        }
        KaXiangqingActivity gold = open("7", "已发布");
        assertEquals("福利包268元", text(gold, R.id.fulibaoPriceTv));
        assertEquals("1商家提供", text(gold, R.id.filibaoShangjiaTv));
        // Card 7 has a single package, drawn as one row on this screen size.
        assertEquals(1, ((ListView) gold.findViewById(R.id.listView)).getChildCount());
    }

    @Test
    public void aBuiltDraftGoesOnFromItsDetail() {
        KaXiangqingActivity draft = open("1", "草稿");
        draft.findViewById(R.id.startJiansheBtn).performClick();
        // Starting construction closes the detail with a toast.
        await("constructing", draft::isFinishing);
        assertEquals("建设成功", toast());
        // drawn first from the cached draft, then as the server has it now
        KaXiangqingActivity card = open("1", "建设中");
        assertTrue(shown(card, R.id.btn1));
        assertEquals("发起审核", text(card, R.id.btn1));
        // Once under construction, the card can go to audit but can no longer be edited.
        assertFalse(shown(card, R.id.bianji));
    }

    @Test
    public void constructingNeedsEveryPackagePassedBeforeTheAudit() {
        // Card 3 is under construction with no packages, so the audit is refused with a toast and
        // nothing is sent.
        KaXiangqingActivity empty = open("3", "建设中");
        assertTrue(shown(empty, R.id.nofulibaoLay));
        empty.findViewById(R.id.btn1).performClick();
        assertEquals("暂无福利包", toast());

        KaXiangqingActivity card = open("2", "建设中");
        card.findViewById(R.id.btn1).performClick();
        // Card 2 has a package not yet passed, so the audit is refused.
        assertEquals("请确认所有福利包通过状态", toast());
        swipeAction(card, 0, R.id.passTv);
        ListView list = card.findViewById(R.id.listView);
        // The test waits on a new row view, since the pass mark comes from the adapter after the
        // server answers.
        await("the package passed", () -> {
            View row = list.getAdapter().getView(0, null, list);
            return row.findViewById(R.id.passImg).getVisibility() == View.VISIBLE;
        });
        // The card is reopened so the audit check reads the package status as the server now has
        // it.
        KaXiangqingActivity passed = open("2", "建设中");
        passed.findViewById(R.id.btn1).performClick();
        await("audit requested", passed::isFinishing);
        assertEquals("提交审核成功", toast());
        assertEquals("正在审核中", text(open("2", "审核中"), R.id.btn1));
    }

    @Test
    @Config(qualifiers = "w360dp-h400dp") // a small phone: the card fills the screen, its package row is not drawn
    public void aPackageOffTheScreenStillCountsForTheAudit() {
        KaXiangqingActivity card = open("2", "建设中");
        // No package row is drawn here, yet the audit is still refused, so the check must use the
        // card's package data and not the drawn rows.
        assertEquals(0, ((ListView) card.findViewById(R.id.listView)).getChildCount());
        card.findViewById(R.id.btn1).performClick();
        assertEquals("请确认所有福利包通过状态", toast());
        assertFalse(card.isFinishing());
    }

    @Test
    public void withoutTheCardOnlyBackActs() {
        System.setProperty("xiaozhitiao.server", "http://127.0.0.1:1"); // the card's first request fails
        Intent intent = new Intent().putExtra("cardId", "2").putExtra("fromActivity", "HuiyuankaDan")
                .putExtra("involve_type", "operator");
        KaXiangqingActivity page = Robolectric.buildActivity(KaXiangqingActivity.class, intent).setup().visible().get();
        await("the request failed", () -> !ShadowDialog.getLatestDialog().isShowing());
        // None of these clicks may start another screen while the card is missing.
        for (int id : new int[]{R.id.btn1, R.id.btn2, R.id.shangJiaLay, R.id.consumer_merchantsTv, R.id.filibaoShangjiaTv,
                R.id.xiangqingLay}) {
            page.findViewById(id).performClick();
        }
        assertNull(shadowOf(page).getNextStartedActivity());
        page.findViewById(R.id.back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void rejectingAPackageTakesItOffTheCard() {
        KaXiangqingActivity card = open("4", "驳回");
        assertEquals(1, ((ListView) card.findViewById(R.id.listView)).getAdapter().getCount());
        swipeAction(card, 0, R.id.bohuiTv);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.tips_edit)).setText("福利不足");
        // Clicking tips_cancel is what the test expects to send the rejection, after which the
        // card has no package left.
        dialog.findViewById(R.id.tips_cancel).performClick();
        await("no package left", () -> shown(card, R.id.nofulibaoLay));
        card.findViewById(R.id.btn1).performClick();
        assertEquals("暂无福利包", toast());
    }

    @Test
    public void publishTakeOffAndPublishAgain() {
        // Card 10 is waiting to be published but has a package not yet passed, so publishing is
        // refused.
        KaXiangqingActivity unpassed = open("10", "待发布");
        unpassed.findViewById(R.id.btn1).performClick();
        assertEquals("请确认所有福利包通过状态", toast());

        // Card 6 goes through the steps in order: each step opens it in the expected status,
        // clicks btn1, and waits for the page to finish with that toast.
        String[][] steps = {{"待发布", "上架发布成功"}, {"已发布", "下架成功"}, {"已下架", "重新上架成功"}};
        for (String[] step : steps) {
            KaXiangqingActivity page = open("6", step[0]);
            page.findViewById(R.id.btn1).performClick();
            await(step[1], page::isFinishing);
            assertEquals(step[1], toast());
        }
        // After the three steps the card is published again, so btn1 offers to take it off.
        assertEquals("下架", ((Button) open("6", "已发布").findViewById(R.id.btn1)).getText().toString());
    }
}
