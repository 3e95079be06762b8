/*
 * Checks password login against the stub server. A good login, made by TestSupport.login, leaves
 * the token, shop, user and region data in Constants, logs the IM SDK in as the same user and
 * stores the login with its token. A wrong password shows the server's message and starts no
 * screen.
 */
package com.telmevia.xiaozhitiao.login;

import static com.telmevia.xiaozhitiao.TestSupport.await;
import static com.telmevia.xiaozhitiao.TestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.tencent.imsdk.v2.V2TIMManager;
import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.TestSupport;
import com.telmevia.xiaozhitiao.constants.Constants;
import com.telmevia.xiaozhitiao.utils.SharedPreferencesUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Password login. */
@RunWith(RobolectricTestRunner.class)
public class LoginPassActivityTest {

    @Before
    public void server() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void logsInToTheMainScreenWithTheShopLoaded() throws Exception {
        TestSupport.login();
        assertFalse(Constants.JWT.isEmpty());
        assertEquals("纸条咖啡馆", Constants.DIANPU_JSON.getString("name"));
        assertEquals("13800000001", Constants.USER_JSON.getString("phone"));
        assertTrue(new JSONObject(Constants.AREAJSON).getJSONArray("regions").length() > 0);
        // The IM login user is the app's own user id.
        assertEquals(UserInfo.getInstance().getUserId(), V2TIMManager.getInstance().getLoginUser());
        // The stored login holds the token that Constants holds.
        assertTrue(SharedPreferencesUtil.getLoginUser(RuntimeEnvironment.getApplication()).contains(Constants.JWT));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginPassActivity page = Robolectric.buildActivity(LoginPassActivity.class).setup().visible().get();
        ((EditText) page.findViewById(R.id.login_input_phone_et)).setText("13800000001");
        ((EditText) page.findViewById(R.id.login_input_code_et)).setText("654321");
        page.findViewById(R.id.login_commit_btn).performClick();
        // Waits for any toast, then checks that it is the server's message.
        await("toast", () -> toast() != null);
        assertEquals("手机号或密码错误", toast());
        // A refused login starts no screen.
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
