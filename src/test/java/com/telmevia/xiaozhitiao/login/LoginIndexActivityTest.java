/*
 * Checks the login landing without a stub server. The agreement toggle starts ticked; while it is
 * unticked, login, register and WeChat each only toast and start nothing, and once it is ticked
 * they open password login or registration, or report that WeChat is missing. The agreement link
 * and the notice shown when the intent flag is Logout are checked too.
 */
package com.telmevia.xiaozhitiao.login;

import static com.telmevia.xiaozhitiao.TestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.main.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The login landing; its agreement toggle gates login, register and WeChat. */
@RunWith(RobolectricTestRunner.class)
public class LoginIndexActivityTest {

    @Test
    public void agreementGatesEveryWayIn() {
        LoginIndexActivity page = Robolectric.buildActivity(LoginIndexActivity.class).setup().visible().get();
        // One click unticks the agreement, which starts ticked.
        page.findViewById(R.id.read).performClick();
        for (int id : new int[]{R.id.login_commit_btn, R.id.register_commit_btn, R.id.weixin}) {
            page.findViewById(id).performClick();
            assertEquals("请先勾选确认同意用户协议", toast());
            // getNextStartedActivity removes the intent it returns, so each pass checks only what
            // its own click started.
            assertNull(shadowOf(page).getNextStartedActivity());
        }

        page.findViewById(R.id.read).performClick();
        page.findViewById(R.id.login_commit_btn).performClick();
        assertEquals(LoginPassActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        page.findViewById(R.id.register_commit_btn).performClick();
        assertEquals(LoginRegisterctivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // With the agreement ticked, WeChat gets past the gate but finds no WeChat app, and toasts
        // that instead of opening a screen.
        page.findViewById(R.id.weixin).performClick();
        assertEquals("用户没有安装微信", toast());
        page.findViewById(R.id.txt2).performClick();
        Intent agreement = shadowOf(page).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), agreement.getComponent().getClassName());
        // Only the end of the path is checked, so the host in the url does not matter.
        assertTrue(agreement.getStringExtra("url").endsWith("/protocols/platform.html"));
    }

    @Test
    public void loggedOutElsewhereIsTold() {
        // flag=Logout makes the landing show the signed-in-elsewhere notice as soon as it is set
        // up.
        Intent intent = new Intent().putExtra("flag", "Logout");
        Robolectric.buildActivity(LoginIndexActivity.class, intent).setup().visible();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("您的账号已在其他设备登录", ((TextView) dialog.findViewById(R.id.tips_message)).getText().toString());
    }
}
