/*
 * Walks a shop without a qualification through the application form reached from the Me tab. The
 * page starts with its review tips hidden. Next is tapped as each required field is filled, so
 * each check fires in turn, and the two ID pictures are added through the picker helpers, one of
 * them across a recreate. After submission the page hands back to the main screen. Reopening it
 * shows the review-pending tips and the submitted fields read back.
 */
package com.telmevia.xiaozhitiao.me.zizhi;

import static com.telmevia.xiaozhitiao.TestSupport.await;
import static com.telmevia.xiaozhitiao.TestSupport.login;
import static com.telmevia.xiaozhitiao.TestSupport.startNext;
import static com.telmevia.xiaozhitiao.TestSupport.toast;
import static com.telmevia.xiaozhitiao.me.ShopScreens.openFromMe;
import static com.telmevia.xiaozhitiao.me.ShopScreens.pick;
import static com.telmevia.xiaozhitiao.me.ShopScreens.pickAcrossATurn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.TestSupport;
import com.telmevia.xiaozhitiao.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Applying for the operating qualification through qualifications, and its review state read back. */
@RunWith(RobolectricTestRunner.class)
public class ZizhiShenhe1ActivityTest {

    @Before
    public void setUp() throws Exception {
        // Unlike the other tests, this one logs in per test with a specific shop account that has
        // no qualification yet.
        TestSupport.startServer();
    }

    @Test
    public void aShopWithoutQualificationAppliesAndSeesItUnderReview() throws Exception {
        MainActivity main = login("13800000002", "123456");
        // The Me tab's qualification entry queues the intent the controller below is built from.
        openFromMe(main, R.id.zizhi_lay);
        ActivityController<ZizhiShenhe1Activity> controller = Robolectric.buildActivity(ZizhiShenhe1Activity.class,
                shadowOf(main).getNextStartedActivity()).setup().visible();
        ZizhiShenhe1Activity page = controller.get();
        // No application exists yet, so no review tips are shown.
        assertEquals(View.GONE, page.findViewById(R.id.tips).getVisibility());

        ((EditText) page.findViewById(R.id.phone_et)).setText("13800000002");
        ((EditText) page.findViewById(R.id.name_et)).setText("陈老板");
        // Phone and name are filled but not the introduction, so that check is the one that fires.
        page.findViewById(R.id.btn_next).performClick();
        assertEquals("请输入自我介绍", toast());

        ((EditText) page.findViewById(R.id.introduce_et)).setText("甜品店主理人，擅长社群运营");
        page.findViewById(R.id.btn_next).performClick();
        // The text fields now pass, and the next check asks for the front of the ID card; it is
        // awaited because it may arrive after the tap returns.
        await("the ID card asked for", () -> "请上传身份证头像面".equals(toast()));

        // The front-side image view opens the picker, and pick supplies its result.
        page.findViewById(R.id.touxiangImg).performClick();
        pick(page, "front");
        // turned while the picker is open: the picture picked before stays
        page = pickAcrossATurn(controller, R.id.guohuiImg, "back");
        page.findViewById(R.id.btn_next).performClick();
        await("the application submitted", () -> "提交成功".equals(toast()));
        // Submission starts the main screen, and startNext consumes that intent; the page itself
        // is finishing.
        startNext(page, MainActivity.class);
        assertTrue(page.isFinishing());

        // Opened again from the same main screen, the page now reads back the pending application.
        openFromMe(main, R.id.zizhi_lay);
        ZizhiShenhe1Activity again = startNext(main, ZizhiShenhe1Activity.class);
        // The tips show the under-review message, and the name and introduction fields hold what
        // was submitted.
        assertEquals("资质正在审核中，请耐心等候", ((TextView) again.findViewById(R.id.tips)).getText().toString());
        assertEquals("陈老板", ((EditText) again.findViewById(R.id.name_et)).getText().toString());
        assertEquals("甜品店主理人，擅长社群运营", ((EditText) again.findViewById(R.id.introduce_et)).getText().toString());
    }
}
