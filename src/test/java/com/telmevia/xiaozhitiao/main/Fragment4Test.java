/*
 * Checks the me tab of MainActivity for three accounts: the default login, account 13800000002
 * with no operating qualification, and a freshly registered account with no shop. Helpers switch
 * to the tab, read texts, and tap a row; the tap helper waits until an activity start is recorded,
 * because some rows ask the server before they open anything. The last test builds and destroys a
 * MainActivity while holding the server object's monitor. It then checks that answers arriving
 * after the screen is gone throw no uncaught exception on any thread.
 */
package com.telmevia.xiaozhitiao.main;

import static com.telmevia.xiaozhitiao.TestSupport.await;
import static com.telmevia.xiaozhitiao.TestSupport.login;
import static com.telmevia.xiaozhitiao.TestSupport.register;
import static com.telmevia.xiaozhitiao.TestSupport.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.me.BianjiZiliaoActivity;
import com.telmevia.xiaozhitiao.me.DianpuZiliaoActivity;
import com.telmevia.xiaozhitiao.me.ErweimaActivity;
import com.telmevia.xiaozhitiao.me.KefuNameActivity;
import com.telmevia.xiaozhitiao.me.SettingActivity;
import com.telmevia.xiaozhitiao.me.ShoukuanRenzheng1;
import com.telmevia.xiaozhitiao.me.guanzhu.MyGuanzhuActivity;
import com.telmevia.xiaozhitiao.me.huiyuanka.HuiyuankaYunyinActivity;
import com.telmevia.xiaozhitiao.me.zizhi.ZizhiShenhe1Activity;
import com.telmevia.xiaozhitiao.stubserver.StubServer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The me tab shows the user, the shop, the qualification and the service state; its rows open their screens. */
@RunWith(RobolectricTestRunner.class)
public class Fragment4Test {
    /**
     * Kept for registering accounts and as the monitor held in the last test.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
    }

    private static MainActivity meTab(MainActivity main) {
        // Returns the same activity so it can wrap login() directly.
        main.findViewById(R.id.tab_wo).performClick();
        return main;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the view and returns the screen it asked for (some rows ask the server first). */
    private static Intent open(Activity a, int id) {
        a.findViewById(id).performClick();
        // peek leaves the recorded start in place for the wait; get then consumes it, so the next
        // open only sees starts made after this tap.
        await("next screen", () -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    private static void assertOpens(Activity a, int id, Class<?> type) {
        assertEquals(type.getName(), open(a, id).getComponent().getClassName());
    }

    @Test
    public void showsTheUserShopQualificationAndServiceAndEveryRowOpensItsScreen() {
        MainActivity main = meTab(login());
        // The rows below are read only after both texts have appeared.
        await("qualification and service", () -> text(main, R.id.guanjiaNameTv).equals("王掌柜")
                && text(main, R.id.kefuTv).equals("客服在线"));
        assertEquals("王掌柜", text(main, R.id.custom_name));
        assertEquals("纸条咖啡馆", text(main, R.id.dianpuName));
        assertEquals("普通商家", text(main, R.id.shangjiaTypeTv));
        assertEquals(View.VISIBLE, main.findViewById(R.id.duo_kefuOnlinelay).getVisibility());

        assertOpens(main, R.id.bianjiLay, BianjiZiliaoActivity.class);
        assertOpens(main, R.id.set, SettingActivity.class);
        assertOpens(main, R.id.ziliao_lay, DianpuZiliaoActivity.class);
        assertOpens(main, R.id.guanzhu_lay, MyGuanzhuActivity.class);
        assertOpens(main, R.id.shangjiaMaImg, ErweimaActivity.class);
        assertOpens(main, R.id.shoukuan_lay, ShoukuanRenzheng1.class); // no payee account yet
        // The service row passes the server's state as the "online_status" extra.
        assertEquals("online", open(main, R.id.kefulay).getStringExtra("online_status"));
        // The qualification row hands over the raw JSON answer in the "response" extra, which must
        // contain the pass status.
        assertTrue(open(main, R.id.zizhi_lay).getStringExtra("response").contains("\"qualification_status\":\"pass\""));
        // The multi-shop card row opens its screen with fromActivity "HuiyuankaDuo", while the
        // single-shop row opens HuiyuankaYunyinActivity.
        assertEquals("HuiyuankaDuo", open(main, R.id.huiyuanka_duo_lay).getStringExtra("fromActivity"));
        assertEquals(HuiyuankaYunyinActivity.class.getName(), open(main, R.id.huiyuanka_dan_lay).getComponent().getClassName());
    }

    @Test
    public void withoutQualificationTheOfficialEntriesAskToApply() {
        // Account 13800000002 with password 123456 has no qualification, so the tab shows the
        // apply button.
        MainActivity main = meTab(login("13800000002", "123456"));
        await("qualification", () -> text(main, R.id.guanjiaNameTv).equals("您还未获运营资质"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.shenqingBtn).getVisibility());

        // Without a qualification this row opens no screen; it shows a tips dialog first.
        main.findViewById(R.id.duihuanma_duo_lay).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("资质申请", ((TextView) dialog.findViewById(R.id.tips_title)).getText().toString());
        dialog.findViewById(R.id.tips_ok).performClick();
        // The application screen starts only after the dialog's OK is tapped, and possibly after a
        // server call, so the test waits for it.
        await("application screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(ZizhiShenhe1Activity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void beforeTheShopIsSetUpTheTabOffersToOpenIt() {
        String phone = "13800000009";
        // A new phone is registered on this server, so logging in with it gives an account with no
        // shop and no nickname.
        register(server, phone, "abc123");

        MainActivity main = meTab(login(phone, "abc123"));
        await("shop state", () -> text(main, R.id.dianpuName).equals("您还未开通店铺"));
        assertEquals("请设置昵称", text(main, R.id.custom_name));
        // The shop row is hidden until a shop exists, and renzhengBtn leads to the shop profile
        // instead.
        assertEquals(View.GONE, main.findViewById(R.id.danLay).getVisibility());
        assertOpens(main, R.id.renzhengBtn, DianpuZiliaoActivity.class);
    }

    @Test
    public void aMainScreenLeftBeforeItsAnswersLeavesNothingThatStillActs() throws Exception {
        // Logging in first stores the login that the new MainActivity will use.
        login();
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught exceptions from any thread are collected instead of ending the run; the old
        // handler is put back in finally so later tests keep it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        AtomicInteger userLoaded = new AtomicInteger();
        // Each "updataInfo" broadcast counts as one finished user load.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                userLoaded.incrementAndGet();
            }
        }, new IntentFilter("updataInfo"));
        try {
            // the stand-in answers one request at a time; held, it answers only after the user has left
            synchronized (server) {
                // The whole lifecycle, up to destroy, runs while the lock is held, so every answer
                // can only arrive after the screen is gone.
                Robolectric.buildActivity(MainActivity.class).setup().visible().pause().stop().destroy();
            }
            // Once the lock is released, this broadcast shows that a late answer did arrive.
            await("the user, loaded for the main screen", () -> userLoaded.get() > 0);
            Thread.sleep(1000); // the me tab's answers
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // Comparing toString to "[]" puts any collected exceptions into the failure message.
        assertEquals("[]", crashes.toString());
    }
}
