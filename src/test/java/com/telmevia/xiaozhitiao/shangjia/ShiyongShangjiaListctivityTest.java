/*
 * Walks the merchant picker under Robolectric against a stub server. The picker starts on a city
 * with no shops, and a city is chosen in the city picker dialog. The search screen is then opened
 * for that city and a shop picked there, the picker hands the shop back, and that shop is shown in
 * the read-only list. The package-visible helpers row and click build row views through the
 * adapter's getView rather than reading the list's children.
 */
package com.telmevia.xiaozhitiao.shangjia;

import static com.telmevia.xiaozhitiao.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.TestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The merchant picker: shops of a city picked in the city picker, the search, the read-only list. */
@RunWith(RobolectricTestRunner.class)
public class ShiyongShangjiaListctivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.login();
    }

    /** Row i's name and address as the list shows them. */
    static String row(ListView list, int i) {
        // Inflates a fresh view for position i and joins the name and address with "|".
        View v = list.getAdapter().getView(i, null, list);
        return ((TextView) v.findViewById(R.id.name_et)).getText() + "|" + ((TextView) v.findViewById(R.id.address_et)).getText();
    }

    static void click(ListView list, int i) {
        // Passes a freshly built row as the clicked view, with i as both the position and the id.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    /**
     * Depth-first search for the first view of the given type that, when text is not null, shows
     * exactly that text. A type that is not a TextView must be searched with null text, or the
     * cast fails.
     */
    private static View find(View v, Class<?> type, String text) {
        if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), type, text);
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void picksAShopOfTheCityChosenOrFoundBySearch() throws Exception {
        ShiyongShangjiaListctivity page = Robolectric.buildActivity(ShiyongShangjiaListctivity.class).setup().visible().get();
        ListView list = page.findViewById(R.id.listView);
        // 杭州, where the list starts, has no shop
        await("empty list", () -> page.findViewById(R.id.listNullLay).getVisibility() == View.VISIBLE);

        page.findViewById(R.id.cityTv).performClick();
        TestSupport.idle(java.time.Duration.ofMillis(100));
        // After a short idle, getLatestDialog gives the city picker. Its views are found by type
        // and text, since the test uses no ids for them.
        Dialog picker = ShadowDialog.getLatestDialog();
        View root = picker.getWindow().getDecorView();
        ((EditText) find(root, EditText.class, null)).setText("广州");
        find(root, TextView.class, "确定").performClick();
        // Choosing 广州 reloads the list with its two shops, and the city label follows.
        await("shops of 广州", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("广州", ((TextView) page.findViewById(R.id.cityTv)).getText().toString());
        assertEquals("纸条咖啡馆|广东省 广州市 天河区天河路 100 号 1 楼", row(list, 0));

        // the search screen, for the same city
        page.findViewById(R.id.query).performClick();
        // The search is started for a result and carries the chosen city's id, 198 for 广州 here.
        Intent next = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(198, next.getIntExtra("city_id", 0));
        ShiyongShangjiaList_SelectActivity search = Robolectric.buildActivity(ShiyongShangjiaList_SelectActivity.class, next).setup().visible().get();
        ListView found = search.findViewById(R.id.listView);
        ((EditText) search.findViewById(R.id.query)).setText("花间");
        await("search", () -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        // Picking the one hit finishes the search with a result. receiveResult hands it to the
        // picker, which then finishes with RESULT_OK and the shop as a JSON string extra.
        click(found, 0);
        assertTrue(search.isFinishing());
        shadowOf(page).receiveResult(next, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals("花间甜品", new JSONObject(shadowOf(page).getResultIntent().getStringExtra("merchant")).getString("name"));

        // the read-only list shows the shops it is given and closes on a tap
        Intent given = new Intent().putExtra("merchants", "[" + shadowOf(page).getResultIntent().getStringExtra("merchant") + "]");
        // The read-only list is given a JSON array string built around the returned shop.
        ExitShiyongShangjiaListctivity readOnly = Robolectric.buildActivity(ExitShiyongShangjiaListctivity.class, given).setup().visible().get();
        ListView shown = readOnly.findViewById(R.id.listView);
        assertEquals("花间甜品|广东省 广州市 越秀区北京路 58 号", row(shown, 0));
        click(shown, 0);
        assertTrue(readOnly.isFinishing());
    }
}
