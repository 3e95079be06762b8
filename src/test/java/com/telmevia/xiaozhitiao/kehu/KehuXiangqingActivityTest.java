/*
 * Checks a customer's detail screen, opened with user id 101: the figures it loads from the stub
 * server, follow and unfollow, and the chat, checkout and pending-coupon entries, the last two
 * passing the same user id on. A second test closes the screen before the detail arrives, then
 * opens another customer with the server stopped, to show that a late or failed load leaves the
 * app usable. Follow state is checked twice, on the button and on the server through Api.get.
 */
package com.telmevia.xiaozhitiao.kehu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.telmevia.xiaozhitiao.Api;
import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.TestSupport;
import com.telmevia.xiaozhitiao.constants.Sp_infoUtil;
import com.telmevia.xiaozhitiao.hexiao.HexiaoActivity;
import com.telmevia.xiaozhitiao.login.UserInfo;
import com.telmevia.xiaozhitiao.shangjia.ShangjiaFuliquanListActivity;
import com.telmevia.xiaozhitiao.stubserver.StubServer;
import com.telmevia.xiaozhitiao.tengxunim.chat.ChatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** A customer's detail at the shop: figures, follow / unfollow, chat, checkout and pending coupons. */
@RunWith(RobolectricTestRunner.class)
public class KehuXiangqingActivityTest {
    /**
     * Kept so that the second test can stop the server for its no-network case.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @Test
    public void showsTheCustomerFollowsAndOpensChatCheckoutAndCoupons() throws Exception {
        TestSupport.login();
        KehuXiangqingActivity page = Robolectric.buildActivity(KehuXiangqingActivity.class,
                new Intent().putExtra("user_id", 101)).setup().visible().get();
        // The detail arrives asynchronously; the name is waited for, and the other figures are
        // read once it shows.
        TestSupport.await("detail", () -> text(page, R.id.userNameTv).equals("李明"));
        assertEquals("320 积分", text(page, R.id.jifenTv));
        assertEquals("90.0", text(page, R.id.hexiaoZongTv));
        assertEquals("2", text(page, R.id.hexiaoCishuTv));
        assertEquals("50.0", text(page, R.id.shangjiaXiaofeijinTv));
        assertEquals("30.0", text(page, R.id.tongyongXiaofeijinTv));
        assertEquals("8", text(page, R.id.daiHexiaoTv));
        Button follow = page.findViewById(R.id.guanzhuBtn);
        // Customer 101 starts out followed in the stub data.
        assertEquals("已关注", follow.getText().toString());

        // unfollow, then follow again: each answer from the server flips the button
        follow.performClick();
        TestSupport.await("unfollowed", () -> follow.getText().toString().equals("+ 关注"));
        // Api.get reads the server's side directly: after the unfollow no user is followed.
        assertEquals("[]", Api.get("attention?attention_type=user").getJSONArray("attentions").toString());
        follow.performClick();
        TestSupport.await("followed", () -> follow.getText().toString().equals("已关注"));
        // After the second click customer 101 is the first followed user again.
        assertEquals(101, Api.get("attention?attention_type=user").getJSONArray("attentions").getJSONObject(0).getInt("id"));

        // chat with the customer's IM account
        page.findViewById(R.id.kefuLay).performClick();
        // The chat starts asynchronously through the application context; peek waits for it
        // without taking the intent, which the next line takes.
        TestSupport.await("chat", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        ChatInfo info = (ChatInfo) chat.getSerializableExtra("chatInfo");
        assertEquals("client_101", info.getId());
        assertEquals("李明", info.getChatName());

        // Checkout starts at once, so the activity's own shadow already has its intent.
        page.findViewById(R.id.maiDanTv).performClick();
        Intent checkout = shadowOf(page).getNextStartedActivity();
        assertEquals(HexiaoActivity.class.getName(), checkout.getComponent().getClassName());
        assertEquals(101, checkout.getIntExtra("user_id", 0));

        page.findViewById(R.id.daiHexiaoLay).performClick();
        Intent coupons = shadowOf(page).getNextStartedActivity();
        assertEquals(ShangjiaFuliquanListActivity.class.getName(), coupons.getComponent().getClassName());
        assertEquals(101, coupons.getIntExtra("user_id", 0));
    }

    @Test
    public void theDetailThatComesTooLateOrNeverLeavesTheAppUsable() {
        TestSupport.login();
        // back before the detail came: it comes to a closed screen
        // (the main thread runs nothing in between)
        ActivityController<KehuXiangqingActivity> closed = Robolectric.buildActivity(KehuXiangqingActivity.class,
                new Intent().putExtra("user_id", 101)).create().start().resume();
        closed.get().findViewById(R.id.back).performClick();
        closed.pause().stop().destroy();
        // The detail still reaches the cache after the screen is destroyed. Its key joins
        // merchantDetail, the logged-in user's id and the customer id; a user id of 7 gives
        // merchantDetail7101.
        String cached = "merchantDetail" + UserInfo.getInstance().getUserId() + 101;
        TestSupport.await("detail", () -> Sp_infoUtil.getContent(cached) != null);

        // no network and nothing cached: the loading dialog goes and the failure is told
        server.stop();
        // Customer 102 has nothing cached under its key, so the screen can only load from the
        // network.
        Robolectric.buildActivity(KehuXiangqingActivity.class, new Intent().putExtra("user_id", 102)).setup().visible();
        TestSupport.await("failure", () -> "网络错误，请重试".equals(TestSupport.toast()));
        // The latest dialog is the loading dialog, which the failure dismisses.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static String text(android.app.Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
