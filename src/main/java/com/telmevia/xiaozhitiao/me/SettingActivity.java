/*
 * Settings screen for the logged-in account. onCreate builds the views, fills in the phone number
 * and the WeChat bind status from the shared user JSON in Constants, then creates the WeChat API
 * handle that the bind action uses. A single onClick handles every row: unbinding or binding
 * WeChat, opening the password, about and feedback screens, showing a thank-you toast, and logging
 * out. is_wechat is shared by the status label and the WeChat row, and it is flipped after a
 * successful unbind. Logout signs out of the IM kit, wipes stored login data and static user
 * state, then restarts at the login screen.
 */
package com.telmevia.xiaozhitiao.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;
import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.constants.Constants;
import com.telmevia.xiaozhitiao.login.ChangePassctivity;
import com.telmevia.xiaozhitiao.login.LoginIndexActivity;
import com.telmevia.xiaozhitiao.main.DataUtils;
import com.telmevia.xiaozhitiao.okhttp.HttpImplement;
import com.telmevia.xiaozhitiao.okhttp.OkHttpUtils;
import com.telmevia.xiaozhitiao.utils.SharedPreferencesUtil;
import com.telmevia.xiaozhitiao.view.TipsDialog;

import java.io.IOException;

import okhttp3.Call;

import org.json.JSONException;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener {

    private Button backBtn;
    private TextView phoneTv;
    private TextView weixinStatusTv;
    private RelativeLayout weixinLay,changePassLay,guanyuLay,haopingLay,yijianLay,logoutLay;
    /**
     * Read in initData and passed on to the password-change screen; it stays null if the JSON read
     * fails.
     */
    private String phone;
    /**
     * Decides which branch the WeChat row takes. It is false by default, so a failed read makes
     * the row offer binding.
     */
    private boolean is_wechat;
    private IWXAPI api;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        setContentView(R.layout.activity_setting);
        // initView must run before initData, because initData writes into phoneTv and
        // weixinStatusTv.
        initView();
        initData();
        // Created after the views. Clicks can only arrive once onCreate returns, so the bind
        // branch never sees a null api.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID",false);
    }

    private void initView() {
        backBtn = (Button) findViewById(R.id.back);
        phoneTv = (TextView) findViewById(R.id.phoneTv);
        weixinStatusTv = (TextView) findViewById(R.id.weixinStatusTv);
        weixinLay = (RelativeLayout) findViewById(R.id.weixinLay);
        changePassLay = (RelativeLayout) findViewById(R.id.changePassLay);
        guanyuLay = (RelativeLayout) findViewById(R.id.guanyuLay);
        haopingLay = (RelativeLayout) findViewById(R.id.haopingLay);
        yijianLay = (RelativeLayout) findViewById(R.id.yijianLay);
        logoutLay = (RelativeLayout) findViewById(R.id.logoutLay);
        weixinLay.setOnClickListener(this);
        changePassLay.setOnClickListener(this);
        guanyuLay.setOnClickListener(this);
        haopingLay.setOnClickListener(this);
        yijianLay.setOnClickListener(this);
        logoutLay.setOnClickListener(this);
        backBtn.setOnClickListener(this);
    }

    private void initData() {
        try {
            // Constants.USER_JSON must be filled before this screen opens. A missing key throws
            // JSONException, which skips the lines after it, so the status label can be left
            // unset.
            phone = Constants.USER_JSON.getString("phone");
            is_wechat = Constants.USER_JSON.getBoolean("is_wechat");
            phoneTv.setText(phone);

            if(is_wechat) {
                weixinStatusTv.setText("已绑定");
            }
            else {
                weixinStatusTv.setText("未绑定");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backBtn) {
            finish();
        } else if (v == weixinLay) {
                //绑定或解绑微信
            if(is_wechat)
            {
                TipsDialog unbindDialog = new TipsDialog(SettingActivity.this, "温馨提示", "当前账号已绑定微信，是否解绑?"
                        , new TipsDialog.OnDialogButtonClickListener() {
                    @Override
                    public void okButtonClick() {
                        new HttpImplement().unbind_wechat(Constants.JWT,new OkHttpUtils.MyNetCall() {
                            @Override
                            public void success(Call call, String response) throws IOException {
                                // Reloads the user info through DataUtils, then clears the local
                                // flag so the next tap on the row takes the bind branch.
                                DataUtils.getUserInfo(SettingActivity.this);
                                is_wechat = false;
                                // The network callback may run off the main thread, so the label
                                // is changed through runOnUiThread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        weixinStatusTv.setText("未绑定");
                                    }
                                });
                            }

                            @Override
                            public void failed(Call call, IOException e) {

                            }
                        });
                    }

                    @Override
                    public void cancelButtonClick() {

                    }
                });
                unbindDialog.show();
            }
            else
            {
                // Sends an authorization request with user-info scope to the WeChat app through
                // the api created in onCreate; this onClick does not receive the reply.
                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo" ;
                req.state = "none" ;
                api.sendReq(req);
            }
        } else if (v == changePassLay) {
            Intent intent = new Intent(this,ChangePassctivity.class);
            // The phone number goes along so the password screen knows which account to change.
            intent.putExtra("phone",phone);
            startActivity(intent);
        } else if (v == guanyuLay) {
            startActivity(new Intent(this,GuanyuActivity.class));
        } else if (v == haopingLay) {
            // The rating row only shows a toast.
            Toast.makeText(this,"谢谢您给的好评哦",Toast.LENGTH_SHORT).show();
        } else if (v == yijianLay) {
            startActivity(new Intent(this,YijianActivity.class));
        } else if (v == logoutLay) {
            new TipsDialog(SettingActivity.this, "确认退出", "您是否确认退出该账号?"
                    , new TipsDialog.OnDialogButtonClickListener() {

                @Override
                public void okButtonClick() {
                    // Both onSuccess and onError call logout(), so the local session is cleared
                    // even when the IM logout fails. On error, a long toast first shows the code
                    // and message.
                    TUIKit.logout(new IUIKitCallBack() {
                        @Override
                        public void onSuccess(Object data) {
                            logout();
                        }

                        @Override
                        public void onError(String module, int errCode, String errMsg) {
                            ToastUtil.toastLongMessage("logout fail: " + errCode + "=" + errMsg);
                            logout();
                        }

                        // Clears the stored login and resets the static Constants fields, so no
                        // later screen reuses the old account's data.
                        private void logout() {
                            //清空用户的登录信息
                            SharedPreferencesUtil.clearLoginUser(SettingActivity.this);
                            //清空静态变量
                            Constants.USER_JSON = null;
                            Constants.AREAJSON="";
                            Constants.DIANPU_JSON=null;
                            //返回登录界面，则结束所有Activity
                            Intent intent = new Intent(SettingActivity.this, LoginIndexActivity.class);
                            // CLEAR_TASK together with NEW_TASK makes the login screen the root of
                            // a fresh task, which removes every activity of the old session from
                            // the back stack. finish() then ends this one as well.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                        }
                    });
                }

                @Override
                public void cancelButtonClick() {

                }
            }).show();
        }
    }
}
