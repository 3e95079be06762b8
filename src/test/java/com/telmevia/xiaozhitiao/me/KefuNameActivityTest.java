/*
 * Checks the customer-service page. It loads the greeting and the online state from the server.
 * Switching to offline with a new greeting and saving closes the page, and a fresh page then reads
 * both changes back.
 */
package com.telmevia.xiaozhitiao.me;

import static com.telmevia.xiaozhitiao.TestSupport.await;
import static com.telmevia.xiaozhitiao.TestSupport.login;
import static com.telmevia.xiaozhitiao.TestSupport.startServer;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ImageView;

import com.telmevia.xiaozhitiao.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The customer-service settings are loaded from the server and saved back. */
@RunWith(RobolectricTestRunner.class)
public class KefuNameActivityTest {

    @Before
    public void setUp() throws Exception {
        startServer();
    }

    /**
     * Waits until the greeting field is filled, the sign that the settings arrived.
     */
    private static KefuNameActivity open() {
        KefuNameActivity page = Robolectric.buildActivity(KefuNameActivity.class).setup().visible().get();
        await("loaded", () -> ((EditText) page.findViewById(R.id.hintTv)).length() > 0);
        return page;
    }

    /**
     * Returns the drawable resource id the icon was created from, so a test can see whether a row
     * shows icon_zaixian_s or icon_zaixian_n.
     */
    private static int icon(KefuNameActivity page, int id) {
        return shadowOf(((ImageView) page.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void loadsTheStateAndSavesTheChange() {
        login();
        KefuNameActivity page = open();
        assertEquals("您好，欢迎光临纸条咖啡馆，有什么可以帮您？", ((EditText) page.findViewById(R.id.hintTv)).getText().toString());
        assertEquals(R.drawable.icon_zaixian_s, icon(page, R.id.onlineImg));

        page.findViewById(R.id.offlineLay).performClick();
        ((EditText) page.findViewById(R.id.hintTv)).setText("本店客服暂时离线，请留言");
        page.findViewById(R.id.commitBtn).performClick();
        // Waits for the page to close before a fresh one reads back the saved state.
        await("saved", page::isFinishing);

        KefuNameActivity again = open();
        assertEquals("本店客服暂时离线，请留言", ((EditText) again.findViewById(R.id.hintTv)).getText().toString());
        // The chosen row now shows icon_zaixian_s and the other row shows icon_zaixian_n.
        assertEquals(R.drawable.icon_zaixian_s, icon(again, R.id.offlineImg));
        assertEquals(R.drawable.icon_zaixian_n, icon(again, R.id.onlineImg));
    }
}
