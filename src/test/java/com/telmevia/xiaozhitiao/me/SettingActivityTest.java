/*
 * Checks the settings page after login. It shows the phone and a bound WeChat state, and
 * confirming the WeChat row unbinds it both on screen and in Constants.USER_JSON. The about row
 * opens a page with the version, and the feedback page refuses empty content but closes after
 * sending.
 */
package com.telmevia.xiaozhitiao.me;

import static com.telmevia.xiaozhitiao.TestSupport.await;
import static com.telmevia.xiaozhitiao.TestSupport.login;
import static com.telmevia.xiaozhitiao.TestSupport.startNext;
import static com.telmevia.xiaozhitiao.TestSupport.startServer;
import static com.telmevia.xiaozhitiao.TestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.TextView;

import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.constants.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Settings show the phone and the WeChat state, unbind WeChat, open about and send feedback. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Before
    public void setUp() throws Exception {
        startServer();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheAccountUnbindsWechatAndOpensAbout() throws Exception {
        login();
        SettingActivity page = Robolectric.buildActivity(SettingActivity.class).setup().visible().get();
        assertEquals("13800000001", text(page, R.id.phoneTv));
        assertEquals("已绑定", text(page, R.id.weixinStatusTv));

        page.findViewById(R.id.weixinLay).performClick();
        // Confirming starts the unbind. The label and the reloaded user change separately, so each
        // one is awaited.
        ShadowDialog.getLatestDialog().findViewById(R.id.tips_ok).performClick();
        await("unbound", () -> text(page, R.id.weixinStatusTv).equals("未绑定"));
        // optBoolean defaults to true, so a user JSON without is_wechat keeps the wait going; only
        // an explicit false passes.
        await("user reloaded", () -> !Constants.USER_JSON.optBoolean("is_wechat", true));

        page.findViewById(R.id.guanyuLay).performClick();
        GuanyuActivity about = startNext(page, GuanyuActivity.class);
        assertEquals("版本号：V1.0", text(about, R.id.version_tv));
    }

    @Test
    public void feedbackNeedsContentAndIsSent() {
        login();
        SettingActivity page = Robolectric.buildActivity(SettingActivity.class).setup().visible().get();
        page.findViewById(R.id.yijianLay).performClick();
        YijianActivity feedback = startNext(page, YijianActivity.class);

        // With nothing typed, the toast asks for feedback content and the page stays open.
        feedback.findViewById(R.id.commitBtn).performClick();
        assertEquals("请填写反馈内容", toast());
        assertFalse(feedback.isFinishing());

        ((EditText) feedback.findViewById(R.id.desTv)).setText("希望能导出会员名单");
        ((EditText) feedback.findViewById(R.id.phone_et)).setText("13800000001");
        // With content and a phone, the page closes once the feedback is sent and shows the
        // success toast.
        feedback.findViewById(R.id.commitBtn).performClick();
        await("sent", feedback::isFinishing);
        assertEquals("提交成功", toast());
    }
}
