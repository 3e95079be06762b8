/*
 * Drives the redemption-record list against the stub server: each test logs in, opens the list,
 * narrows it by picking dates in the date dialog, then checks the totals, the rows' status labels
 * and what a row click, a resume or a failed further page does. The helpers pickDate, labels and
 * text drive and read the screen the way a user would, and the server field lets a test cut the
 * network part-way through.
 */
package com.telmevia.xiaozhitiao.hexiao;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.TestSupport;
import com.telmevia.xiaozhitiao.stubserver.StubServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Redemption records by date range, with their totals; a row opens the order. */
@RunWith(RobolectricTestRunner.class)
public class HexiaoMingxiListActivityTest {
    /**
     * Kept so that a test can stop the stub server and make the next request fail.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @Test
    public void listsTheRecordsOfTheChosenDaysAndOpensOne() {
        TestSupport.login();
        HexiaoMingxiListActivity page = Robolectric.buildActivity(HexiaoMingxiListActivity.class).setup().visible().get();
        RecyclerView rows = page.findViewById(R.id.recycler);
        // today: no redemption yet
        TestSupport.await("today's records", () -> text(page, R.id.hxZongTv).equals("0.0"));
        assertEquals(0, rows.getAdapter().getItemCount());

        pickDate(page, R.id.startTimeTv, 2026, 6, 1);
        // Picking only a start date reloads the list, and from June 1st onwards the stub data has
        // four records; the totals below are theirs.
        TestSupport.await("since June 1st", () -> rows.getAdapter().getItemCount() == 4);
        assertEquals("135.5", text(page, R.id.hxZongTv));
        assertEquals("52.0", text(page, R.id.xfjZongTv));
        assertEquals("28.0", text(page, R.id.quanZongTv));
        // The labels come out in the adapter's order, which mixes statuses: cancelled, cancelling,
        // awaiting confirmation, succeeded.
        assertEquals(List.of("已取消", "取消中", "待确认", "已成功"), labels(rows));

        pickDate(page, R.id.endTimeTv, 2026, 6, 2);
        TestSupport.await("June 1st and 2nd", () -> rows.getAdapter().getItemCount() == 2);
        // Setting the end date keeps the start date picked before, so the range is June 1st to 2nd
        // and only two of the four records fall in it.
        assertEquals("2026-06-01", text(page, R.id.startTimeTv));
        assertEquals("105.5", text(page, R.id.hxZongTv));
        assertEquals(List.of("待确认", "已成功"), labels(rows));

        // Lets queued main-thread work run first, so the rows exist as child views before
        // getChildAt(0) is used.
        TestSupport.idle(Duration.ofMillis(100));
        rows.getChildAt(0).performClick();
        Intent order = shadowOf(page).getNextStartedActivity();
        assertEquals(HexiaoActivity.class.getName(), order.getComponent().getClassName());
        // The row passes its order id, and the intent names this screen under fromActivity.
        assertEquals(502, order.getIntExtra("orderid", 0));
        assertEquals("HexiaoMingxiListActivity", order.getStringExtra("fromActivity"));
    }

    @Test
    public void comingBackAfterLoadingMoreShowsTheRecordsAnew() {
        TestSupport.login();
        ActivityController<HexiaoMingxiListActivity> controller = Robolectric.buildActivity(HexiaoMingxiListActivity.class).setup().visible();
        HexiaoMingxiListActivity page = controller.get();
        RecyclerView rows = page.findViewById(R.id.recycler);
        pickDate(page, R.id.startTimeTv, 2026, 6, 1);
        TestSupport.await("since June 1st", () -> rows.getAdapter().getItemCount() == 4);
        // Lets the first page settle before the scroll, so the scroll reaches the end of a
        // laid-out list.
        TestSupport.idle(Duration.ofMillis(50));
        rows.scrollBy(0, 10_000); // to the end: page 2, nothing more

        // the order 502 is opened and confirmed, then the list is back
        controller.pause();
        HexiaoActivity order = HexiaoActivityTest.order(502);
        order.findViewById(R.id.hexiaoBtn).performClick();
        TestSupport.await("confirmed", order::isFinishing);
        controller.resume();
        // Confirming order 502 changed its status on the server, so the resume must reload from
        // the server rather than show the pages it holds: the third label turns from 待确认 to 已成功
        // and the count stays at four.
        TestSupport.await("the records anew", () -> labels(rows).equals(List.of("已取消", "取消中", "已成功", "已成功")));
    }

    @Test
    public void aLoadMoreTheNetworkLosesIsTold() {
        TestSupport.login();
        HexiaoMingxiListActivity page = Robolectric.buildActivity(HexiaoMingxiListActivity.class).setup().visible().get();
        RecyclerView rows = page.findViewById(R.id.recycler);
        pickDate(page, R.id.startTimeTv, 2026, 6, 1);
        TestSupport.await("since June 1st", () -> rows.getAdapter().getItemCount() == 4);
        TestSupport.idle(Duration.ofMillis(50));
        // The server stops after the first page, so only the further page that the scroll requests
        // fails.
        server.stop();
        rows.scrollBy(0, 10_000);
        TestSupport.await("failure", () -> "网络错误，请重试".equals(TestSupport.toast()));
        // The failed page leaves the four rows already shown in place.
        assertEquals(4, rows.getAdapter().getItemCount());
    }

    /**
     * Opens the date dialog of the given field, sets the date and confirms it. The month here is
     * 1-based and DatePickerDialog takes 0-based months, so June is passed as 6 and set as 5.
     */
    private static void pickDate(HexiaoMingxiListActivity page, int field, int year, int month, int day) {
        page.findViewById(field).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The status label of every row, as the list's adapter draws it. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static List<String> labels(RecyclerView rows) {
        RecyclerView.Adapter adapter = rows.getAdapter();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder for each position, bound by the adapter itself, so rows that are
            // scrolled away or not yet laid out are read too; view type 0 is used for every row.
            RecyclerView.ViewHolder row = adapter.createViewHolder(rows, 0);
            adapter.bindViewHolder(row, i);
            labels.add(((TextView) row.itemView.findViewById(R.id.confirmBtn)).getText().toString());
        }
        return labels;
    }

    private static String text(HexiaoMingxiListActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
