/*
 * Checks that confirming logout in the settings starts the login index page and finishes settings.
 * It also checks that the stored login user is emptied while the phone is kept, that the shop JSON
 * is cleared, and that the IM SDK has no login user.
 */
package com.telmevia.xiaozhitiao.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tencent.imsdk.v2.V2TIMManager;
import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.TestSupport;
import com.telmevia.xiaozhitiao.constants.Constants;
import com.telmevia.xiaozhitiao.login.LoginIndexActivity;
import com.telmevia.xiaozhitiao.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Logout from the settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingLogoutTest {

    @Test
    public void logoutClearsTheLoginButKeepsThePhone() throws Exception {
        TestSupport.startServer();
        TestSupport.login();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().visible().get();
        // The logout row asks for confirmation first; tips_ok gives it.
        settings.findViewById(R.id.logoutLay).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tips_ok).performClick();
        // peek does not consume the intent, so getNextStartedActivity below still returns it.
        TestSupport.await("login page", () -> shadowOf(settings).peekNextStartedActivity() != null);

        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginIndexActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(settings.isFinishing());
        // The login user reads back as an empty string, not null, while the phone stays for the
        // next login.
        assertEquals("", SharedPreferencesUtil.getLoginUser(settings));
        assertEquals("13800000001", SharedPreferencesUtil.getLoginPhone(settings));
        assertNull(Constants.DIANPU_JSON);
        assertNull(V2TIMManager.getInstance().getLoginUser());
    }
}
