package com.telmevia.xiaozhitiao;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.telmevia.xiaozhitiao.constants.Constants;
import com.telmevia.xiaozhitiao.login.LoginPassActivity;
import com.telmevia.xiaozhitiao.main.MainActivity;
import com.telmevia.xiaozhitiao.okhttp.HttpImplement;
import com.telmevia.xiaozhitiao.okhttp.OkHttpUtils;

import com.telmevia.xiaozhitiao.stubserver.StubServer;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import okhttp3.Call;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** What the tests share: the server stand-in, the server-address setting, waiting on the main looper. */
public final class TestSupport {
    private static StubServer server;

    private TestSupport() {
    }

    /** A fresh server stand-in (seeded anew, the previous one stopped), with the app pointed at it. */
    public static StubServer startServer() throws IOException {
        if (server != null) {
            server.stop();
        }
        server = StubServer.start();
        System.setProperty("xiaozhitiao.server", server.url());
        return server;
    }

    /**
     * Logs in through the real password login screen and waits until the app holds the token, the
     * shop, the areas and the user, as after a real login; returns the main screen.
     */
    public static MainActivity login(String phone, String password) {
        // as in a fresh process
        Constants.JWT = "";
        Constants.USER_JSON = null;
        Constants.DIANPU_JSON = null;
        Constants.AREAJSON = "";
        LoginPassActivity page = Robolectric.buildActivity(LoginPassActivity.class).setup().visible().get();
        ((EditText) page.findViewById(R.id.login_input_phone_et)).setText(phone);
        ((EditText) page.findViewById(R.id.login_input_code_et)).setText(password);
        page.findViewById(R.id.login_commit_btn).performClick();
        await("login", () -> Shadows.shadowOf(page).peekNextStartedActivity() != null);
        MainActivity main = startNext(page, MainActivity.class);
        await("shop, areas and user", () -> Constants.DIANPU_JSON != null && !Constants.AREAJSON.isEmpty()
                && Constants.USER_JSON != null);
        return main;
    }

    /** Logs in as the seeded merchant 13800000001 (shop 纸条咖啡馆). */
    public static MainActivity login() {
        return login("13800000001", "123456");
    }

    /** Registers a new account through the API, with the code the stand-in's SMS gateway made. */
    public static void register(StubServer server, String phone, String password) {
        AtomicReference<String> answer = new AtomicReference<>();
        OkHttpUtils.MyNetCall call = new OkHttpUtils.MyNetCall() {
            @Override
            public void success(Call call, String response) {
                answer.set(response);
            }

            @Override
            public void failed(Call call, IOException e) {
                answer.set(e.toString());
            }
        };
        new HttpImplement().gen_code(phone, "register", call);
        await("code", () -> answer.get() != null);
        answer.set(null);
        new HttpImplement().users(phone, password, password, server.smsCode(phone, "register"), call);
        await("registered", () -> answer.get() != null);
    }

    /** Runs the main looper until the condition holds (answers come on OkHttp's threads). */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** The text of the latest toast, or null. */
    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Lets the given time pass on the main looper (animations, countdowns). */
    public static void idle(Duration duration) {
        ShadowLooper.idleMainLooper(duration.toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Starts the activity that the given one asked for, as the system would. */
    public static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + " to start, got " + next);
        }
        return Robolectric.buildActivity(type, next).setup().visible().get();
    }
}
