/*
 * Drives the moments feed inside a logged-in MainActivity. Each test starts from the same point:
 * the moments tab is open and the first list holds 20 rows. Helpers reach a tab's RecyclerView
 * through the feed's child fragment tagged "quanzi" plus the tab index. They lay that list out at
 * a fixed size so a row can be read, and pull replays a short drag on the refresh layout. The
 * tests check that a like reaches the server and shows in other tabs, that rows and the publish
 * button open their screens, and that loading more appends a page which a later refresh drops.
 */
package com.telmevia.xiaozhitiao.main;

import static com.telmevia.xiaozhitiao.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.telmevia.xiaozhitiao.Api;
import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.TestSupport;
import com.telmevia.xiaozhitiao.quanzi.QuanziFabuActivity;
import com.telmevia.xiaozhitiao.quanzi.QuanziXiangqingActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The moments feed, its tabs, paging and likes. */
@RunWith(RobolectricTestRunner.class)
public class Fragment3Test {
    private MainActivity main;
    /**
     * The feed fragment, looked up by tag once in setUp; every list helper goes through its child
     * fragment manager.
     */
    private Fragment feedTab;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        main = TestSupport.login();
        main.findViewById(R.id.tab_quanzi).performClick();
        feedTab = main.getSupportFragmentManager().findFragmentByTag("quanzi");
        // count reports -1 until the child fragment has a view, so this wait covers both the
        // child's creation and the arrival of the first 20-row page.
        await("feed", () -> count(0) == 20);
    }

    @Test
    public void tabsLikesAndOpening() {
        assertEquals("草莓季限定蛋糕上架", text(row(0, 0), R.id.name_item));
        assertEquals("花间甜品", text(row(0, 0), R.id.userNameTv));
        assertEquals("2", text(row(0, 0), R.id.dianzanTv));
        // Liking the first row raises its count from 2 to 3 at once.
        row(0, 0).findViewById(R.id.dianzanLay).performClick();
        assertEquals("3", text(row(0, 0), R.id.dianzanTv));

        tab(1);
        await("customers' moments", () -> count(1) == 12);
        assertEquals("纸条咖啡馆的拿铁真不错", text(row(1, 0), R.id.name_item));
        assertEquals("会员客户", text(row(1, 0), R.id.attentionedTv));
        tab(2);
        await("shops' moments", () -> count(2) == 12);
        // Tab 2 orders the same moments differently, so the liked moment is row 0 here and another
        // shop is row 1.
        assertEquals("纸条咖啡馆", text(row(2, 1), R.id.userNameTv));
        // the like was stored; taking it back here shows in the first tab once it reloads
        assertEquals("3", text(row(2, 0), R.id.dianzanTv));
        // The like made in tab 0 comes back from the server as the selected state of this row's
        // heart.
        assertTrue(row(2, 0).findViewById(R.id.dianzanImg).isSelected());
        row(2, 0).findViewById(R.id.dianzanLay).performClick();
        // Asks the server directly; exceptions become an AssertionError so a failing call stops
        // the test instead of reading as "not yet".
        await("like taken back on the server", () -> {
            try {
                // Moment 4 drops back to 2: the 3 it had, minus the like taken back in tab 2.
                return Api.get("moments/4").getInt("like") == 2;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        tab(0);
        // A positive dy drags down, so the first tab reloads and picks up the server's count.
        pull(feedTab.getView().findViewById(R.id.refreshLayout), 400);
        await("like taken back", () -> text(row(0, 0), R.id.dianzanTv).equals("2"));

        row(0, 0).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(QuanziXiangqingActivity.class.getName(), detail.getComponent().getClassName());
        // The first row is moment 4, and its id is passed to the detail screen as the "momentId"
        // extra.
        assertEquals(4, detail.getIntExtra("momentId", 0));
        // The publish button sits on the activity, not inside the feed fragment.
        main.findViewById(R.id.fabu_btn).performClick();
        assertEquals(QuanziFabuActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loadMoreThenRefresh() {
        View refresh = feedTab.getView().findViewById(R.id.refreshLayout);
        // A negative dy drags up from near the bottom, asking for the next page.
        pull(refresh, -400);
        // 20 rows plus a second page of 4 gives 24, so the last row is position 23.
        await("page 2 appended", () -> count(0) == 24);
        assertEquals("雨后的街道", text(row(0, 23), R.id.name_item));
        TestSupport.idle(Duration.ofSeconds(3));
        pull(refresh, 400);
        // Pulling down reloads page 1 only, so the list goes back from 24 rows to 20.
        await("back to page 1", () -> count(0) == 20);
    }

    private void tab(int index) {
        ((TabLayout) feedTab.getView().findViewById(R.id.tablayout)).getTabAt(index).select();
        TestSupport.idle(Duration.ofMillis(100));
    }

    private RecyclerView list(int tab) {
        Fragment f = feedTab.getChildFragmentManager().findFragmentByTag("quanzi" + tab);
        // Null while the tab's fragment is not added or has no view yet; count turns this into -1.
        return f == null || f.getView() == null ? null : f.getView().findViewById(R.id.recycler);
    }

    private int count(int tab) {
        RecyclerView list = list(tab);
        // -1 means "not shown yet", which keeps it apart from an empty list (0).
        return list == null ? -1 : list.getAdapter().getItemCount();
    }

    private View row(int tab, int position) {
        RecyclerView list = list(tab);
        // The list needs a non-null fragment here. It is scrolled, then measured and laid out at
        // 1080x1920, so that a holder for the position exists; without that,
        // findViewHolderForAdapterPosition can return null.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A finger drag over the refresh layout: down by dy (pull to refresh) or up (pull to load more). */
    private static void pull(View layout, float dy) {
        long t = SystemClock.uptimeMillis();
        // Pulling down starts near the top (y 100) and pulling up near the bottom (y 900). The
        // first move is a small 30-pixel step in the drag's direction, and the full dy follows.
        // For example, dy 400 gives y 100, 130, 530, 530, and dy -400 gives 900, 870, 470, 470.
        float y0 = dy > 0 ? 100 : 900, step = dy > 0 ? 30 : -30;
        // All four events share down time t and come 10 ms apart, ending with ACTION_UP at the
        // last position.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, y0, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, y0 + step, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, y0 + step + dy, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 200, y0 + step + dy, 0));
    }
}
