/*
 * Certifies the shop of account 13800000002, which starts uncertified. The first test follows the
 * path from the me tab's shop profile, where the tip shows the uncertified state, to
 * DianpuRenZhengActivity, whose state tip is hidden while nothing has been submitted. Submitting
 * checks the phone first, then the licence picture; with two pictures the form is sent, the screen
 * finishes, and reopening it through the shop row reads back the pending state and the entered
 * fields. The second test picks one picture normally and the other through pickAcrossATurn on the
 * activity controller, and the form must still submit.
 */
package com.telmevia.xiaozhitiao.me;

import static com.telmevia.xiaozhitiao.TestSupport.await;
import static com.telmevia.xiaozhitiao.TestSupport.login;
import static com.telmevia.xiaozhitiao.TestSupport.startNext;
import static com.telmevia.xiaozhitiao.TestSupport.toast;
import static com.telmevia.xiaozhitiao.me.ShopScreens.openFromMe;
import static com.telmevia.xiaozhitiao.me.ShopScreens.pick;
import static com.telmevia.xiaozhitiao.me.ShopScreens.pickAcrossATurn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

/** Certifying the shop, from the profile's 立即认证 to merchants/cert, and the state read back. */
@RunWith(RobolectricTestRunner.class)
public class DianpuRenZhengActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void anUncertifiedShopSubmitsItsCertificationForReview() throws Exception {
        MainActivity main = login("13800000002", "123456");
        openFromMe(main, R.id.ziliao_lay);
        DianpuZiliaoActivity profile = startNext(main, DianpuZiliaoActivity.class);
        TextView tip = profile.findViewById(R.id.tips);
        await("the certification state", () -> tip.getText().toString().startsWith("店铺未认证"));
        tip.performClick();
        DianpuRenZhengActivity page = startNext(profile, DianpuRenZhengActivity.class);
        // The hidden tip marks that the server has answered and no certification exists yet.
        await("the empty certification", () -> page.findViewById(R.id.tips).getVisibility() == View.GONE);

        ((EditText) page.findViewById(R.id.name)).setText("陈老板");
        ((EditText) page.findViewById(R.id.phone)).setText("1380000");
        page.findViewById(R.id.commit_btn).performClick();
        await("the phone refused", () -> "手机号码格式不正确".equals(toast()));

        ((EditText) page.findViewById(R.id.phone)).setText("13800000002");
        page.findViewById(R.id.commit_btn).performClick();
        // With a valid phone, the missing licence is the next thing refused, so the phone check
        // runs before the picture check.
        await("the licence asked for", () -> "请上传营业执照".equals(toast()));

        // Both pictures are needed: the licence (zhizhaoImg) and the account one (kaihuImg).
        page.findViewById(R.id.zhizhaoImg).performClick();
        pick(page, "business");
        page.findViewById(R.id.kaihuImg).performClick();
        pick(page, "account");
        page.findViewById(R.id.commit_btn).performClick();
        await("the certification submitted", () -> "提交成功".equals(toast()));
        assertTrue(page.isFinishing());

        openFromMe(main, R.id.dianpu_lay);
        // Opening the screen again through the shop row reads the stored certification back from
        // the server.
        DianpuRenZhengActivity again = startNext(main, DianpuRenZhengActivity.class);
        TextView state = again.findViewById(R.id.tips);
        // The tip now shows the pending state, and the fields hold what was submitted.
        await("the certification read back", () -> "店铺认证中，请耐心等待".equals(state.getText().toString()));
        assertEquals("陈老板", ((EditText) again.findViewById(R.id.name)).getText().toString());
        assertEquals("13800000002", ((EditText) again.findViewById(R.id.phone)).getText().toString());
    }

    @Test
    public void picturesPickedBeforeAndWhileTheScreenIsTurnedAreSubmitted() throws Exception {
        login("13800000002", "123456");
        // The controller is kept instead of the activity, because pickAcrossATurn works on it and
        // the activity may be replaced. For that reason page.get() is read again at every step.
        ActivityController<DianpuRenZhengActivity> page = Robolectric.buildActivity(DianpuRenZhengActivity.class).setup().visible();
        page.get().findViewById(R.id.zhizhaoImg).performClick();
        pick(page.get(), "business");
        pickAcrossATurn(page, R.id.kaihuImg, "account");
        await("the empty certification", () -> page.get().findViewById(R.id.tips).getVisibility() == View.GONE);
        ((EditText) page.get().findViewById(R.id.name)).setText("陈老板");
        ((EditText) page.get().findViewById(R.id.phone)).setText("13800000002");
        page.get().findViewById(R.id.commit_btn).performClick();
        // A success toast shows that both pictures, including the one picked across the turn,
        // reached the submit.
        await("the certification submitted", () -> "提交成功".equals(toast()));
    }
}
