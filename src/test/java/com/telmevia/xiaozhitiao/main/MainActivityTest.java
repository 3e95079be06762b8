/*
 * After login, MainActivity shows its "fulibao" fragment and hides "wo". Tapping tab_wo swaps them
 * and selects that tab. The two customer buttons both start ContractActivity, with contractFlag 0
 * and 1.
 */
package com.telmevia.xiaozhitiao.main;

import static com.telmevia.xiaozhitiao.TestSupport.login;
import static com.telmevia.xiaozhitiao.TestSupport.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.TestSupport;
import com.telmevia.xiaozhitiao.kehu.ContractActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main screen's tabs and its two customer entries. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        startServer();
    }

    @Test
    public void tabsSwitchAndTheCustomerEntriesOpenTheirLists() {
        MainActivity main = login();
        Fragment fulibao = main.getSupportFragmentManager().findFragmentByTag("fulibao");
        Fragment wo = main.getSupportFragmentManager().findFragmentByTag("wo");
        assertTrue(fulibao.isVisible());
        assertFalse(wo.isVisible());

        main.findViewById(R.id.tab_wo).performClick();
        // The fragment swap is not immediate, so the test waits for "wo" to become visible before
        // checking the other.
        TestSupport.await("me tab", wo::isVisible);
        assertFalse(fulibao.isVisible());
        assertTrue(main.findViewById(R.id.tab_wo).isSelected());

        main.findViewById(R.id.huiyuan_kehu_btn).performClick();
        Intent members = shadowOf(main).getNextStartedActivity();
        assertEquals(ContractActivity.class.getName(), members.getComponent().getClassName());
        // A default of -1 keeps a missing extra apart from the value 0.
        assertEquals(0, members.getIntExtra("contractFlag", -1));
        main.findViewById(R.id.guanxi_kehu_btn).performClick();
        assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra("contractFlag", -1));
    }
}
