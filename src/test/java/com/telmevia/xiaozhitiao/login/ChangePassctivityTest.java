/*
 * Walks a password change from the settings screen. The settings pass the account's phone on, the
 * change screen requests an SMS code from the stub server and refuses differing passwords before
 * any request, and on success it finishes. Logging in again with the new password shows that the
 * server took it.
 */
package com.telmevia.xiaozhitiao.login;

import static com.telmevia.xiaozhitiao.TestSupport.await;
import static com.telmevia.xiaozhitiao.TestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.TestSupport;
import com.telmevia.xiaozhitiao.me.SettingActivity;
import com.telmevia.xiaozhitiao.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Change the password with an SMS code, from the settings. */
@RunWith(RobolectricTestRunner.class)
public class ChangePassctivityTest {

    @Test
    public void changesThePasswordFromTheSettings() throws Exception {
        StubServer server = TestSupport.startServer();
        TestSupport.login();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().visible().get();
        // Polls until the settings layout has the change-password entry before clicking it.
        await("phone", () -> settings.findViewById(R.id.changePassLay) != null);
        settings.findViewById(R.id.changePassLay).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals("13800000001", next.getStringExtra("phone"));

        // Built from the intent that the settings started, so it gets the phone extra.
        ChangePassctivity page = Robolectric.buildActivity(ChangePassctivity.class, next).setup().visible().get();
        page.findViewById(R.id.login_request_code_btn).performClick();
        await("code sent", () -> "验证码已发送".equals(toast()));
        ((EditText) page.findViewById(R.id.login_input_code_et)).setText(server.smsCode("13800000001", "findps"));
        ((EditText) page.findViewById(R.id.login_input_pass_et)).setText("new123");
        EditText pass2 = page.findViewById(R.id.login_input_pass_et2);
        pass2.setText("new124");
        // The mismatch is caught on the device: its toast is there at once, with no wait.
        page.findViewById(R.id.login_commit_btn).performClick();
        assertEquals("两次输入密码不同，请仔细检查", toast());

        pass2.setText("new123");
        page.findViewById(R.id.login_commit_btn).performClick();
        // The server accepts the code it sent for purpose findps, and the screen finishes.
        await("changed", () -> "修改成功".equals(toast()));
        assertTrue(page.isFinishing());
        TestSupport.login("13800000001", "new123");
    }
}
