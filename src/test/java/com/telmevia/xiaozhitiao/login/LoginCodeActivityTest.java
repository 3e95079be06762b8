/*
 * Logs in with an SMS code against the stub server. A malformed phone is refused before any
 * request, a valid one gets a code and starts the resend countdown, a wrong code is refused by the
 * server, and the right code leads to the main screen, which loads the account's shop.
 */
package com.telmevia.xiaozhitiao.login;

import static com.telmevia.xiaozhitiao.TestSupport.await;
import static com.telmevia.xiaozhitiao.TestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.Button;
import android.widget.EditText;

import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.TestSupport;
import com.telmevia.xiaozhitiao.constants.Constants;
import com.telmevia.xiaozhitiao.main.MainActivity;
import com.telmevia.xiaozhitiao.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Login with an SMS code. */
@RunWith(RobolectricTestRunner.class)
public class LoginCodeActivityTest {

    @Test
    public void checksThePhoneThenLogsInWithTheCodeSent() throws Exception {
        StubServer server = TestSupport.startServer();
        LoginCodeActivity page = Robolectric.buildActivity(LoginCodeActivity.class).setup().visible().get();
        EditText phone = page.findViewById(R.id.login_input_phone_et);
        EditText code = page.findViewById(R.id.login_input_code_et);
        Button request = page.findViewById(R.id.login_request_code_btn);

        // Ten digits: refused on the device, so the server holds no login code for the number.
        phone.setText("1380000000");
        request.performClick();
        assertEquals("手机号码输入有误！", toast());
        assertNull(server.smsCode("1380000000", "login"));

        phone.setText("13800000002");
        request.performClick();
        await("code sent", () -> "验证码已发送".equals(toast()));
        // The resend countdown starts at 60.
        assertEquals("重新发送(60)", request.getText().toString());

        // Picks a six-digit code that differs from the one the server sent: 111111 if the real
        // code is 000000, else 000000.
        code.setText("000000".equals(server.smsCode("13800000002", "login")) ? "111111" : "000000");
        page.findViewById(R.id.login_commit_btn).performClick();
        await("refusal", () -> "验证码错误".equals(toast()));

        code.setText(server.smsCode("13800000002", "login"));
        page.findViewById(R.id.login_commit_btn).performClick();
        // The main screen starts only after the login response, so the test waits for its intent
        // before building it.
        await("main screen", () -> Shadows.shadowOf(page).peekNextStartedActivity() != null);
        TestSupport.startNext(page, MainActivity.class);
        await("shop", () -> Constants.DIANPU_JSON != null);
        // Account 13800000002 has its own shop, which the main screen loads.
        assertEquals("花间甜品", Constants.DIANPU_JSON.getString("name"));
    }
}
