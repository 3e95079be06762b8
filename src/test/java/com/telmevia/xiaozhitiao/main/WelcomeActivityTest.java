/*
 * Launches WelcomeActivity through launch, which builds it, shows it and moves the clock 2.5 s
 * before any check. On a first launch a consent dialog shows; agreeing opens LoginIndexActivity
 * and stops the dialog from showing on later launches, while cancel closes the screen and the
 * dialog shows again. Its two links open WebViewActivity on the privacy and platform pages. With
 * "isFrist" false in the "welcome" preferences and a stored login, the screen checks the login
 * with the server. It opens MainActivity when the server accepts, and LoginIndexActivity when the
 * server refuses or cannot be reached.
 */
package com.telmevia.xiaozhitiao.main;

import static com.telmevia.xiaozhitiao.TestSupport.idle;
import static com.telmevia.xiaozhitiao.TestSupport.startNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.TestSupport;
import com.telmevia.xiaozhitiao.constants.Constants;
import com.telmevia.xiaozhitiao.login.LoginIndexActivity;
import com.telmevia.xiaozhitiao.stubserver.StubServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The splash, the consent dialog on first launch, and its links. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private static WelcomeActivity launch() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().visible().get();
        // The 2.5 s idle lets anything the splash schedules run before the caller checks for a
        // dialog or a next screen.
        idle(Duration.ofMillis(2500));
        return activity;
    }

    @Test
    public void agreeingOpensTheLoginLandingAndIsAskedOnlyOnce() {
        WelcomeActivity activity = launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());

        dialog.getWindow().findViewById(R.id.tv_agree).performClick();
        startNext(activity, LoginIndexActivity.class);
        assertTrue(activity.isFinishing());

        // After the reset, getLatestAlertDialog only sees dialogs from the second launch, so null
        // proves the consent is not asked again.
        ShadowAlertDialog.reset();
        WelcomeActivity second = launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        startNext(second, LoginIndexActivity.class);
    }

    @Test
    public void storedLoginLogsInAgainOnTheNextStart() throws Exception {
        TestSupport.startServer();
        TestSupport.login();
        // Clearing the shop first means the wait at the end can only pass if this start loads the
        // shop again.
        Constants.DIANPU_JSON = null;
        // Marks the consent as given directly, because this test never taps agree.
        RuntimeEnvironment.getApplication().getSharedPreferences("welcome", 0).edit().putBoolean("isFrist", false).commit();
        WelcomeActivity activity = launch();
        TestSupport.await("main screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        startNext(activity, MainActivity.class);
        TestSupport.await("shop", () -> Constants.DIANPU_JSON != null);
    }

    @Test
    public void aStoredLoginTheServerRefusesOrCannotCheckOpensTheLoginPage() throws Exception {
        StubServer server = TestSupport.startServer();
        String phone = "13800000009";
        TestSupport.register(server, phone, "abc123");
        TestSupport.login(phone, "abc123");
        RuntimeEnvironment.getApplication().getSharedPreferences("welcome", 0).edit().putBoolean("isFrist", false).commit();

        // a fresh server no longer knows the account: it answers 登录已失效 to the stored token
        server = TestSupport.startServer();
        // The stored token is refused, so the screen falls back to the login landing.
        WelcomeActivity refused = launch();
        TestSupport.await("next screen", () -> shadowOf(refused).peekNextStartedActivity() != null);
        startNext(refused, LoginIndexActivity.class);

        // no server to ask
        TestSupport.login();
        server.stop();
        WelcomeActivity offline = launch();
        TestSupport.await("next screen", () -> shadowOf(offline).peekNextStartedActivity() != null);
        startNext(offline, LoginIndexActivity.class);
    }

    @Test
    public void cancelClosesAndTheLinksOpenTheirPages() {
        WelcomeActivity activity = launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView content = dialog.getWindow().findViewById(R.id.tv_content);
        // The content holds exactly two links, privacy first and platform second.
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(content);
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), privacy.getComponent().getClassName());
        assertTrue(privacy.getStringExtra("url").endsWith("/protocols/privacy.html"));
        links[1].onClick(content);
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("url").endsWith("/protocols/new_platform.html"));

        dialog.getWindow().findViewById(R.id.tv_cancel).performClick();
        // Cancel finishes the screen without recording consent, so the next launch shows the
        // dialog again.
        assertTrue(activity.isFinishing());
        ShadowAlertDialog.reset();
        launch();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
