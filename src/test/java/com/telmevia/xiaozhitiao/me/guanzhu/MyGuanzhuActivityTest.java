/*
 * Checks the merchant's follow lists on their two tabs: shops first, then customers. The test
 * unfollows the only customer through a confirmation dialog and waits until that tab shows its
 * empty view and a toast. It then checks that the shop tab still lists its shop.
 */
package com.telmevia.xiaozhitiao.me.guanzhu;

import static com.telmevia.xiaozhitiao.TestSupport.await;
import static com.telmevia.xiaozhitiao.TestSupport.login;
import static com.telmevia.xiaozhitiao.TestSupport.startServer;
import static com.telmevia.xiaozhitiao.TestSupport.toast;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telmevia.xiaozhitiao.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The shops and the customers the merchant follows, and unfollowing one. */
@RunWith(RobolectricTestRunner.class)
public class MyGuanzhuActivityTest {

    @Before
    public void setUp() throws Exception {
        // Only the server starts here, and the test logs in itself.
        startServer();
    }

    /**
     * Waits until the list holds exactly one row, checks that row's name, and returns a new row
     * view so the caller can click the row's buttons.
     */
    private static View row(MyGuanzhuActivity page, String name) {
        ListView list = page.findViewById(R.id.listView);
        // There is no null check on the adapter, so this wait assumes the list has an adapter as
        // soon as the page is created.
        await(name, () -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(name, ((TextView) row.findViewById(R.id.name)).getText().toString());
        return row;
    }

    @Test
    public void listsEachKindAndUnfollows() {
        login();
        MyGuanzhuActivity page = Robolectric.buildActivity(MyGuanzhuActivity.class).setup().visible().get();
        row(page, "花间甜品");

        page.findViewById(R.id.tab_user).performClick();
        row(page, "李明").findViewById(R.id.cancel_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tips_ok).performClick();
        // The empty view becoming visible is taken as the sign that the reload after the unfollow
        // has finished.
        await("list reloaded empty", () -> page.findViewById(R.id.empty_tv).getVisibility() == View.VISIBLE);
        assertEquals("已取消关注", toast());

        // Coming back to the shop tab shows that unfollowing the customer left the followed shop
        // in place.
        page.findViewById(R.id.tab_merchant).performClick();
        row(page, "花间甜品");
    }
}
