/*
 * Receives the result of a WeChat authorization and turns it into an app login. onCreate and
 * onNewIntent hand the intent to IWXAPI, which calls back onReq or onResp. A successful auth
 * response goes to wxToken, which trades the code for a unionid, and then to wxLogin, which stores
 * the JWT and user, logs in to TUIKit, loads areas and shops, saves the login and opens
 * MainActivity. Every other path shows a message and finishes. Network callbacks route failures
 * through fail, which posts the toast and finish to the UI thread.
 */
package com.telmevia.xiaozhitiao.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;
import com.telmevia.xiaozhitiao.constants.Constants;
import com.telmevia.xiaozhitiao.login.UserInfo;
import com.telmevia.xiaozhitiao.login.signature.GenerateTestUserSig;
import com.telmevia.xiaozhitiao.main.DataUtils;
import com.telmevia.xiaozhitiao.main.MainActivity;
import com.telmevia.xiaozhitiao.okhttp.HttpImplement;
import com.telmevia.xiaozhitiao.okhttp.OkHttpUtils;
import com.telmevia.xiaozhitiao.utils.SharedPreferencesUtil;

import java.io.IOException;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信登录回调：微信授权后把 SendAuth.Resp 送到这里。
 * 用授权 code 换 unionid（users_wx_token），再用 unionid 登录（wx_login），之后和密码登录一样进入主页面。
 */
public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    private IWXAPI api;
    private HttpImplement httpImplement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        httpImplement = new HttpImplement();
        api = WXAPIFactory.createWXAPI(this, Constants.WEIXIN_APP_ID, false);
        // handleIntent returns false when the intent is not a WeChat callback; nothing would call
        // back then, so the activity closes.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent pointing at the latest callback for this reused activity.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests sent from WeChat are not handled; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only a SendAuth response with ERR_OK goes on. Any other response type, even with ERR_OK,
        // gets the generic failure toast below.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            wxToken(((SendAuth.Resp) resp).code);
            return;
        }
        String text;
        if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            text = "已取消微信登录";
        } else if (resp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
            text = "微信授权被拒绝";
        } else {
            text = "微信登录失败";
        }
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * 用授权 code 换取 unionid
     */
    private void wxToken(String code) {
        httpImplement.users_wx_token(code, "merchant", new OkHttpUtils.MyNetCall() {
            @Override
            public void success(Call call, String response) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing status counts as "ok", so the outcome then depends on unionid
                    // alone. An explicit other status shows the server's message, or the default
                    // text.
                    String status = jsonObject.optString("status", "ok");
                    String unionid = jsonObject.optString("unionid", "");
                    if (status.equals("ok") && !unionid.equals("")) {
                        wxLogin(unionid);
                    } else {
                        fail(jsonObject.optString("message", "微信登录失败"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    fail("微信登录失败");
                }
            }

            @Override
            public void failed(Call call, IOException e) {
                fail("网络错误，请重试");
            }
        });
    }

    /**
     * 用 unionid 登录，成功后和密码登录一样：保存 jwt、登录 IM、加载数据、进入主页面
     */
    private void wxLogin(String unionid) {
        httpImplement.wx_login(unionid, new OkHttpUtils.MyNetCall() {
            @Override
            public void success(Call call, final String response) throws IOException {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    // Unlike the token step, a missing status throws here and ends in the generic
                    // failure. The message falls back to the status text itself.
                    String status = jsonResponse.getString("status");
                    String message = jsonResponse.optString("message", status);
                    System.out.println("status:" + status);
                    if (!status.equals("ok")) {
                        fail(message);
                        return;
                    }
                    // The shared static Constants.JWT is set before merchant_name is read. A body
                    // without merchant_name therefore still replaces the token before the failure
                    // path runs.
                    JSONObject obj = jsonResponse.getJSONObject("dy_account");
                    Constants.JWT = jsonResponse.getString("jwt");
                    // The IM user id is the account's merchant_name, and the signature is
                    // generated from it.
                    final String userID = obj.getString("merchant_name");
                    UserInfo.getInstance().setUserId(userID);
                    final String userSig = GenerateTestUserSig.genTestUserSig(userID);
                    UserInfo.getInstance().setUserSig(userSig);
                    TUIKit.login(userID, userSig, new IUIKitCallBack() {
                        @Override
                        public void onError(String module, final int errCode, final String errMsg) {
                            // The TUIKit error is shown on the UI thread, with its code and text.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.toastLongMessage("登录失败, errCode = " + errCode + ", errInfo = " + errMsg);
                                    finish();
                                }
                            });
                        }

                        @Override
                        public void onSuccess(Object data) {
                            // Areas and shops are requested before MainActivity opens. The full
                            // raw login response is saved together with the user id, and finish
                            // keeps Back from returning here.
                            DataUtils.getAreas(WXEntryActivity.this);
                            DataUtils.getDianPu(WXEntryActivity.this);
                            UserInfo.getInstance().setAutoLogin(true);
                            SharedPreferencesUtil.saveLoginUser(WXEntryActivity.this, response, userID);
                            Intent intent = new Intent(WXEntryActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    fail("微信登录失败");
                }
            }

            @Override
            public void failed(Call call, IOException e) {
                fail("网络错误，请重试");
            }
        });
    }

    /**
     * Shows the toast through the application context because the activity finishes in the same
     * step.
     */
    private void fail(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }
}
