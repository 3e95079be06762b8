/*
 * Registers a new phone number with an SMS code from the stub server. Differing passwords are
 * refused on the device and the screen stays open; once the server accepts, the screen finishes.
 * The new account is then used for a normal login.
 */
package com.telmevia.xiaozhitiao.login;

import static com.telmevia.xiaozhitiao.TestSupport.await;
import static com.telmevia.xiaozhitiao.TestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.TestSupport;
import com.telmevia.xiaozhitiao.constants.Constants;
import com.telmevia.xiaozhitiao.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Register, then log in with the new account. */
@RunWith(RobolectricTestRunner.class)
public class LoginRegisterctivityTest {

    @Test
    public void registersWithTheCodeAndMatchingPasswords() throws Exception {
        StubServer server = TestSupport.startServer();
        LoginRegisterctivity page = Robolectric.buildActivity(LoginRegisterctivity.class).setup().visible().get();
        ((EditText) page.findViewById(R.id.login_input_phone_et)).setText("13900000009");
        page.findViewById(R.id.login_request_code_btn).performClick();
        await("code sent", () -> "验证码已发送".equals(toast()));
        ((EditText) page.findViewById(R.id.login_input_code_et)).setText(server.smsCode("13900000009", "register"));
        EditText pass = page.findViewById(R.id.login_input_pass_et);
        EditText pass2 = page.findViewById(R.id.login_input_pass_et2);
        pass.setText("abc123");
        pass2.setText("abc124");
        page.findViewById(R.id.login_commit_btn).performClick();
        assertEquals("两次输入密码不同，请仔细检查", toast());
        // A refused attempt leaves the screen open for a retry.
        assertFalse(page.isFinishing());

        pass2.setText("abc123");
        page.findViewById(R.id.login_commit_btn).performClick();
        await("registered", () -> "注册成功".equals(toast()));
        assertTrue(page.isFinishing());

        TestSupport.login("13900000009", "abc123");
        // The logged-in user is the new account.
        assertEquals("13900000009", Constants.USER_JSON.getString("phone"));
    }
}
