/*
 * Feeds WXEntryActivity a successful WeChat auth response whose code the stub server issues for a
 * bound merchant's phone number. It then checks that the main screen starts and loads that
 * merchant's shop into Constants.DIANPU_JSON.
 */
package com.telmevia.xiaozhitiao.wxapi;

import static com.telmevia.xiaozhitiao.TestSupport.await;
import static org.junit.Assert.assertEquals;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.telmevia.xiaozhitiao.TestSupport;
import com.telmevia.xiaozhitiao.constants.Constants;
import com.telmevia.xiaozhitiao.main.MainActivity;
import com.telmevia.xiaozhitiao.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** WeChat's answer (an auth code) logs the bound merchant in. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void authCodeOfABoundAccountLogsIn() throws Exception {
        StubServer server = TestSupport.startServer();
        // Cleared first, so the later await proves this login loaded the shop and that it was not
        // left over from earlier.
        Constants.DIANPU_JSON = null;
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = server.wxAuthCode("13800000001");
        // onResp is called directly with the response. The main screen is then built from the
        // started intent so that its shop loading runs.
        entry.onResp(resp);
        await("main screen", () -> Shadows.shadowOf(entry).peekNextStartedActivity() != null);
        TestSupport.startNext(entry, MainActivity.class);
        await("shop", () -> Constants.DIANPU_JSON != null);
        assertEquals("纸条咖啡馆", Constants.DIANPU_JSON.getString("name"));
    }
}
