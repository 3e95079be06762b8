/*
 * Walks the five-step payee account wizard opened from the "me" tab, reaching each step through
 * startNext from the one before. Steps 2 and 3 collect names and four pictures, step 4 shows a
 * public-account form inside a pager, and step 5 sends and checks an SMS code before submitting.
 * One test submits, then reopens the row to see the saved account filled back in. The other
 * recreates steps 2 to 4 partway through entry and checks that the pictures and typed values reach
 * step 5's intent.
 */
package com.telmevia.xiaozhitiao.me;

import static com.telmevia.xiaozhitiao.TestSupport.await;
import static com.telmevia.xiaozhitiao.TestSupport.idle;
import static com.telmevia.xiaozhitiao.TestSupport.login;
import static com.telmevia.xiaozhitiao.TestSupport.startNext;
import static com.telmevia.xiaozhitiao.TestSupport.toast;
import static com.telmevia.xiaozhitiao.me.ShopScreens.openFromMe;
import static com.telmevia.xiaozhitiao.me.ShopScreens.pick;
import static com.telmevia.xiaozhitiao.me.ShopScreens.pickAcrossATurn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.TestSupport;
import com.telmevia.xiaozhitiao.main.MainActivity;
import com.telmevia.xiaozhitiao.stubserver.StubServer;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The payee account wizard, steps 1 to 5, merchants/bank with the SMS code, and the account read back. */
@RunWith(RobolectricTestRunner.class)
public class ShoukuanRenzhengTest {
    /**
     * Kept for smsCode, which gives the code the stub server issued for a phone and purpose.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    private static void type(Activity page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    /** The public-account form of step 4, once it has been filled from the extras. */
    private static ShouKuanFragment publicAccount(ShoukuanRenzheng4 page) {
        // Advances the clock by 1100 ms so the step fills its form from the extras before the
        // fragment is looked up.
        idle(Duration.ofMillis(1100));
        // FragmentPagerAdapter tags its pages android:switcher:<pager id>:<position>, so position
        // 0 is the public-account form.
        return (ShouKuanFragment) page.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0");
    }

    @Test
    public void bindsAPublicAccountWithTheSmsCodeAndReadsItBack() throws Exception {
        MainActivity main = login();
        openFromMe(main, R.id.shoukuan_lay);
        ShoukuanRenzheng1 step1 = startNext(main, ShoukuanRenzheng1.class);
        // Step 1 needs only its next button.
        step1.findViewById(R.id.btn_next).performClick();

        ShoukuanRenzheng2 step2 = startNext(step1, ShoukuanRenzheng2.class);
        type(step2, R.id.zhuti_et, "广州纸条餐饮有限公司");
        type(step2, R.id.name_et, "王掌柜");
        step2.findViewById(R.id.touxiangImg).performClick();
        pick(step2, "front");
        step2.findViewById(R.id.guohuiImg).performClick();
        pick(step2, "back");
        // Step 2 moves on once both names and both pictures are set.
        step2.findViewById(R.id.btn_next).performClick();

        ShoukuanRenzheng3 step3 = startNext(step2, ShoukuanRenzheng3.class);
        step3.findViewById(R.id.zhizhaoImg).performClick();
        pick(step3, "licence");
        step3.findViewById(R.id.xukezhengImg).performClick();
        pick(step3, "permit");
        step3.findViewById(R.id.btn_next).performClick();

        ShoukuanRenzheng4 step4 = startNext(step3, ShoukuanRenzheng4.class);
        ShouKuanFragment account = publicAccount(step4);
        // The holder name is the company typed in step 2, and it cannot be edited here.
        assertEquals("广州纸条餐饮有限公司", account.people_name_et.getText().toString());
        assertFalse(account.people_name_et.isEnabled());
        account.yinhangZhanghaoEt.setText("6222020200112233445");
        account.yinhangMingchengEt.setText("工商银行");
        account.yinhangKaihuEt.setText("天河支行");
        step4.findViewById(R.id.btn_next).performClick();

        ShoukuanRenzheng5 step5 = startNext(step4, ShoukuanRenzheng5.class);
        type(step5, R.id.name_et, "王掌柜");
        type(step5, R.id.phone_et, "12345678901");
        // 12345678901 fails the phone check, so no code is requested.
        step5.findViewById(R.id.login_request_code_btn).performClick();
        assertEquals("手机号码输入有误！", toast());

        type(step5, R.id.phone_et, "19912345678"); // a 19x number is a mobile number too
        step5.findViewById(R.id.login_request_code_btn).performClick();
        // The send is asynchronous, so the toast is awaited.
        await("the code sent", () -> "验证码已发送".equals(toast()));
        type(step5, R.id.yanzhengma_et, "12345");
        step5.findViewById(R.id.btn_next).performClick();
        // 12345 is not the issued code, so the submit is refused.
        await("the wrong code refused", () -> "验证码错误".equals(toast()));

        type(step5, R.id.yanzhengma_et, server.smsCode("19912345678", "general"));
        step5.findViewById(R.id.btn_next).performClick();
        await("the account submitted", () -> "提交成功".equals(toast()));
        // After the submit, the wizard starts MainActivity and finishes step 5.
        startNext(step5, MainActivity.class);
        assertTrue(step5.isFinishing());

        // Bound, the row opens step 2 filled from merchants/bank_info.
        openFromMe(main, R.id.shoukuan_lay);
        // With an account bound, the row skips step 1 and opens step 2 directly.
        ShoukuanRenzheng2 again = startNext(main, ShoukuanRenzheng2.class);
        assertEquals("广州纸条餐饮有限公司", ((EditText) again.findViewById(R.id.zhuti_et)).getText().toString());
        // No pictures are picked on this pass, yet each step still moves on.
        again.findViewById(R.id.btn_next).performClick();
        ShoukuanRenzheng3 again3 = startNext(again, ShoukuanRenzheng3.class);
        again3.findViewById(R.id.btn_next).performClick();
        ShoukuanRenzheng4 again4 = startNext(again3, ShoukuanRenzheng4.class);
        // The saved account number is filled back in on step 4.
        assertEquals("6222020200112233445", publicAccount(again4).yinhangZhanghaoEt.getText().toString());
        again4.findViewById(R.id.btn_next).performClick();
        ShoukuanRenzheng5 again5 = startNext(again4, ShoukuanRenzheng5.class);
        assertEquals("19912345678", ((EditText) again5.findViewById(R.id.phone_et)).getText().toString());
    }

    @Test
    public void stepsTwoToFourOutliveBeingTurned() throws Exception {
        MainActivity main = login();
        openFromMe(main, R.id.shoukuan_lay);
        ShoukuanRenzheng1 step1 = startNext(main, ShoukuanRenzheng1.class);
        step1.findViewById(R.id.btn_next).performClick();

        // turned while the picker is open: the picture comes back to the new screen, and the one
        // picked before is kept
        ActivityController<ShoukuanRenzheng2> step2 = Robolectric.buildActivity(ShoukuanRenzheng2.class,
                shadowOf(step1).getNextStartedActivity()).setup().visible();
        step2.get().findViewById(R.id.touxiangImg).performClick();
        pick(step2.get(), "front");
        pickAcrossATurn(step2, R.id.guohuiImg, "back");
        // The names are typed after the turn, on the recreated instance that the controller now
        // returns.
        type(step2.get(), R.id.zhuti_et, "广州纸条餐饮有限公司");
        type(step2.get(), R.id.name_et, "王掌柜");
        step2.get().findViewById(R.id.btn_next).performClick();

        // Built through a controller so that step 3 can also be recreated while its permit picker
        // is open.
        ActivityController<ShoukuanRenzheng3> step3 = Robolectric.buildActivity(ShoukuanRenzheng3.class,
                shadowOf(step2.get()).getNextStartedActivity()).setup().visible();
        step3.get().findViewById(R.id.zhizhaoImg).performClick();
        pick(step3.get(), "licence");
        pickAcrossATurn(step3, R.id.xukezhengImg, "permit");
        step3.get().findViewById(R.id.btn_next).performClick();

        // turned on step 4: the form is the one the pager shows, filled again
        ActivityController<ShoukuanRenzheng4> step4 = Robolectric.buildActivity(ShoukuanRenzheng4.class,
                shadowOf(step3.get()).getNextStartedActivity()).setup().visible();
        // Typed before the recreation; the assertions below show the number survives and the
        // holder name is filled again.
        publicAccount(step4.get()).yinhangZhanghaoEt.setText("6222020200112233445");
        step4.recreate();
        ShouKuanFragment account = publicAccount(step4.get());
        assertEquals("广州纸条餐饮有限公司", account.people_name_et.getText().toString());
        assertEquals("6222020200112233445", account.yinhangZhanghaoEt.getText().toString());
        account.yinhangMingchengEt.setText("工商银行");
        account.yinhangKaihuEt.setText("天河支行");
        step4.get().findViewById(R.id.btn_next).performClick();
        ShoukuanRenzheng5 step5 = startNext(step4.get(), ShoukuanRenzheng5.class);
        // The form shown on the pager is passed on as account_type public.
        assertEquals("public", step5.getIntent().getStringExtra("account_type"));
        // Each of the four pictures, two picked before a turn and two across one, reaches step 5
        // as a non-null extra.
        for (String picture : new String[]{"touxiangFile", "guohuiFile", "zhizhaoFile", "xukezhengFile"}) {
            assertTrue(picture, step5.getIntent().getSerializableExtra(picture) != null);
        }
    }
}
