/*
 * Tests the shop's card list: status tabs in a view pager reached through a MagicIndicator,
 * deleting a draft by long click, and the cards the shop takes part in. The list and names helpers
 * are shared with the editor tests. Each test waits after setup so the pager can create its pages.
 * It destroys the activity at the end so a late second answer finds the list already closed. Other
 * tests cover refreshing the visible tab after returning from a detail page, and tabs keeping
 * their own results when clicked quickly or after the activity is recreated.
 */
package com.telmevia.xiaozhitiao.me.huiyuanka;

import static com.telmevia.xiaozhitiao.TestSupport.await;
import static com.telmevia.xiaozhitiao.TestSupport.idle;
import static com.telmevia.xiaozhitiao.TestSupport.startNext;
import static com.telmevia.xiaozhitiao.TestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.TestSupport;

import java.time.Duration;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The shop's cards by status tab, the cards it takes part in, and deleting a draft. */
@RunWith(RobolectricTestRunner.class)
public class HuiyuankaYunyinActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.login();
    }

    /**
     * Finds the tab's fragment by the "android:switcher:<pager id>:<position>" tag that
     * FragmentPagerAdapter gives its pages. If that page has not been created yet, the lookup
     * returns null and this call throws.
     */
    static ListView list(HuiyuankaYunyinActivity page, int tab) {
        return page.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + tab)
                .getView().findViewById(R.id.listView);
    }

    /**
     * Gives "name:status" entries joined by commas, for example "咖啡畅饮卡:草稿", with a fresh row view
     * for each adapter item.
     */
    static String names(ListView list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            b.append(b.length() == 0 ? "" : ",").append(((TextView) row.findViewById(R.id.kaNameTv)).getText())
                    .append(':').append(((TextView) row.findViewById(R.id.statusTv)).getText());
        }
        return b.toString();
    }

    @Test
    public void tabsListTheShopsCardsByStatusAndADraftIsDeleted() {
        Intent intent = new Intent().putExtra("fromActivity", "HuiyuankaDan"); // as the 店铺会员卡 entry of Fragment4
        ActivityController<HuiyuankaYunyinActivity> controller = Robolectric.buildActivity(HuiyuankaYunyinActivity.class, intent)
                .setup().visible();
        HuiyuankaYunyinActivity page = controller.get();
        idle(Duration.ofMillis(300));
        // Tab 0 shows all 11 of the shop's cards.
        await("all the shop's cards", () -> list(page, 0).getAdapter().getCount() == 11);

        CommonNavigator navigator = (CommonNavigator) ((MagicIndicator) page.findViewById(R.id.magic_indicator)).getNavigator();
        LinearLayout titles = navigator.getTitleContainer();
        // Title 6 is the published tab, and each title's position matches its fragment's position.
        titles.getChildAt(6).performClick();
        await("published", () -> list(page, 6).getAdapter().getCount() == 2);
        assertEquals("年度金卡:已发布,纸条咖啡馆会员卡:已发布", names(list(page, 6)));

        titles.getChildAt(1).performClick();
        await("drafts", () -> list(page, 1).getAdapter().getCount() == 1);
        ListView drafts = list(page, 1);
        assertEquals("咖啡畅饮卡:草稿", names(drafts));
        // The long click is sent straight to the listener with a null view, since only the
        // position is used to pick the draft.
        drafts.getOnItemLongClickListener().onItemLongClick(drafts, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tips_ok).performClick();
        // The toast and the empty list are checked together so the wait ends only after the delete
        // answer has been applied.
        await("deleted", () -> "删除成功".equals(toast()) && list(page, 1).getAdapter().getCount() == 0);

        titles.getChildAt(0).performClick();
        // Back on tab 0, the count is one lower than before, 11 minus the deleted draft.
        await("the rest of the shop's cards", () -> list(page, 0).getAdapter().getCount() == 10);
        // Switches tab 0 from the shop's own cards to the cards it takes part in.
        page.findViewById(R.id.canyuTv).performClick();
        await("the union card the shop takes part in", () -> names(list(page, 0)).equals("城市联合卡:已发布"));
        ListView involved = list(page, 0);
        involved.performItemClick(null, 0, 0);
        // The click starts the detail screen but the test does not run it; it checks the intent
        // and then builds the detail from that intent.
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals("11", detail.getStringExtra("cardId"));
        assertEquals("involve", detail.getStringExtra("involve_type"));
        KaXiangqingActivity card = Robolectric.buildActivity(KaXiangqingActivity.class, detail).setup().visible().get();
        await("the union card", () -> KaXiangqingActivityTest.text(card, R.id.statusTv).equals("已发布"));
        assertEquals("2商家联合发行", KaXiangqingActivityTest.text(card, R.id.shiyongShangjiaTv));
        // A card the shop only takes part in hides btn1.
        assertEquals(android.view.View.GONE, card.findViewById(R.id.btn1).getVisibility());
        controller.pause().stop().destroy(); // page 0 is asked for twice at start: a late answer finds the list closed
    }

    @Test
    public void comingBackRefreshesTheTabShowing() {
        ActivityController<HuiyuankaYunyinActivity> controller = Robolectric.buildActivity(HuiyuankaYunyinActivity.class,
                new Intent().putExtra("fromActivity", "HuiyuankaDan")).setup().visible();
        HuiyuankaYunyinActivity page = controller.get();
        idle(Duration.ofMillis(300));
        ((CommonNavigator) ((MagicIndicator) page.findViewById(R.id.magic_indicator)).getNavigator()).getTitleContainer()
                .getChildAt(1).performClick();
        await("drafts", () -> list(page, 1).getAdapter().getCount() == 1);
        list(page, 1).performItemClick(null, 0, 0);
        // The list is paused before the detail starts, so resume() later triggers its refresh.
        controller.pause();
        KaXiangqingActivity card = startNext(page, KaXiangqingActivity.class);
        await("the draft", () -> KaXiangqingActivityTest.text(card, R.id.statusTv).equals("草稿"));
        card.findViewById(R.id.startJiansheBtn).performClick();
        // Starting construction finishes the detail page, and the draft becomes a card under
        // construction.
        await("constructing", card::isFinishing);
        controller.resume();
        idle(Duration.ofMillis(300));
        // After resuming, the drafts tab has to reload, because its only draft has left that
        // status.
        await("no draft left", () -> list(page, 1).getAdapter().getCount() == 0);
        controller.pause().stop().destroy(); // page 0 is asked for twice at start: a late answer finds the list closed
    }

    @Test
    public void eachTabGetsItsOwnCardsAlsoAfterBeingTurned() {
        ActivityController<HuiyuankaYunyinActivity> controller = Robolectric.buildActivity(HuiyuankaYunyinActivity.class,
                new Intent().putExtra("fromActivity", "HuiyuankaDan")).setup().visible();
        HuiyuankaYunyinActivity page = controller.get();
        idle(Duration.ofMillis(300));
        LinearLayout titles = ((CommonNavigator) ((MagicIndicator) page.findViewById(R.id.magic_indicator)).getNavigator())
                .getTitleContainer();
        // two tabs chosen before the first answers
        titles.getChildAt(1).performClick();
        // Tab 2 is clicked before tab 1's answer arrives, so each tab must end up with its own
        // results and not the other tab's.
        titles.getChildAt(2).performClick();
        await("drafts", () -> list(page, 1).getAdapter() != null && list(page, 1).getAdapter().getCount() == 1);
        assertEquals("咖啡畅饮卡:草稿", names(list(page, 1)));
        await("constructing", () -> list(page, 2).getAdapter() != null && list(page, 2).getAdapter().getCount() > 0);
        assertEquals("早餐卡:建设中,下午茶卡:建设中", names(list(page, 2)));

        // Recreation builds a new activity, as a screen rotation does, so the helpers are called
        // on the new instance.
        controller.recreate();
        HuiyuankaYunyinActivity turned = controller.get();
        idle(Duration.ofMillis(300));
        // The tab that was showing before recreation is expected to load again.
        await("the tab showing, reloaded", () -> list(turned, 2).getAdapter() != null && list(turned, 2).getAdapter().getCount() > 0);
        assertEquals("早餐卡:建设中,下午茶卡:建设中", names(list(turned, 2)));
        controller.pause().stop().destroy(); // the tab was asked for twice: a late answer finds the list closed
    }
}
