/*
 * Runs a password login screen. It takes a phone number and password, requires the agreement
 * toggle to be selected, and sends the credentials through HttpImplement.usersToken. If the JSON
 * status is "ok", it stores the jwt in Constants.JWT and logs into TUIKit, using the account's
 * merchant_name as user ID and a signature from GenerateTestUserSig. Only after that login
 * succeeds does it load shared data, save the user, open MainActivity and finish; any other status
 * shows the server's message. The same click handler also toggles password visibility, opens the
 * code-login and register screens, and starts a WeChat authorization request.
 */
package com.telmevia.xiaozhitiao.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;
import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.constants.Constants;
import com.telmevia.xiaozhitiao.login.signature.GenerateTestUserSig;
import com.telmevia.xiaozhitiao.main.DataUtils;
import com.telmevia.xiaozhitiao.main.MainActivity;
import com.telmevia.xiaozhitiao.main.WebViewActivity;
import com.telmevia.xiaozhitiao.okhttp.HttpImplement;
import com.telmevia.xiaozhitiao.okhttp.OkHttpUtils;
import com.telmevia.xiaozhitiao.okhttp.UrlConstant;
import com.telmevia.xiaozhitiao.utils.SharedPreferencesUtil;
import com.telmevia.xiaozhitiao.view.LoadingDialog;

import java.io.IOException;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every button wired in initView, so onClick dispatches on the view
 * id; the agreement text has its own anonymous listener instead.
 */
public class LoginPassActivity extends Activity implements View.OnClickListener {
    private EditText inputPhoneEt;
    private EditText inputPassEt;
    public ImageView weixinBtn;
    private Button backBtn, readBtn, showPassBtn, commitBtn, passCodeBtn;
    private TextView register_commit_btn, pass_btn, txt2;

    private HttpImplement httpImplement;
    int countdownSeconds = 60;
    /**
     * Created in onCreate after initView; only the weixin click uses it, to send the authorization
     * request.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login_pass);
        // Listeners registered here read httpImplement and api, which are assigned below; this
        // works because no click can arrive before onCreate returns.
        initView();
        httpImplement = new HttpImplement();
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
    }


    private void initView() {
        weixinBtn = findViewById(R.id.weixin);
        backBtn = findViewById(R.id.back);
        readBtn = findViewById(R.id.read);
        register_commit_btn = findViewById(R.id.register_commit_btn);
        pass_btn = findViewById(R.id.pass_btn);
        showPassBtn = findViewById(R.id.login_request_code_btn);
        commitBtn = findViewById(R.id.login_commit_btn);


        txt2 = findViewById(R.id.txt2);
        String hexColor = "#FACA00"; // 十六进制颜色值
        // Only the agreement title is wrapped in a font tag, so Html.fromHtml colours just that
        // part with hexColor.
        String htmlString = String.format("注册即代表您已经同意<font color=\"%s\">%s",hexColor,"《用户协议》");
        txt2.setText(Html.fromHtml(htmlString));

        txt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping the agreement sentence opens it in WebViewActivity, passing
                // UrlConstant.platform under the "url" extra.
                Intent intent=new Intent(LoginPassActivity.this, WebViewActivity.class);
                intent.putExtra("url", UrlConstant.platform);
                startActivity(intent);
            }
        });




        inputPhoneEt = findViewById(R.id.login_input_phone_et);
        inputPassEt = findViewById(R.id.login_input_code_et);
        passCodeBtn = findViewById(R.id.pass_code_btn);
        commitBtn = findViewById(R.id.login_commit_btn);


        //设置监听
        readBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);

        showPassBtn.setOnClickListener(this);
        commitBtn.setOnClickListener(this);
        register_commit_btn.setOnClickListener(this);
        pass_btn.setOnClickListener(this);
        weixinBtn.setOnClickListener(this);
        // The agreement starts selected, so login and WeChat proceed unless the user taps read to
        // clear it.
        readBtn.setSelected(true);


        // Each watcher checks its own new text plus the other field. For example, phone "138" with
        // an empty password stays grey, and typing any password character switches both to the
        // active look. This only restyles the button; it does not disable it.
        inputPhoneEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.length() != 0 && inputPassEt.getText().length() != 0) {
                    commitBtn.setBackgroundResource(R.drawable.login_btns);
                    commitBtn.setTextColor(Color.BLACK);
                } else {
                    commitBtn.setBackgroundResource(R.drawable.register_btn_uable);
                    commitBtn.setTextColor(Color.LTGRAY);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Mirror of the phone watcher, so whichever field changes last decides the button's look.
        inputPassEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.length() != 0 && inputPhoneEt.getText().length() != 0) {
                    commitBtn.setBackgroundResource(R.drawable.login_btns);
                    commitBtn.setTextColor(Color.BLACK);
                } else {
                    commitBtn.setBackgroundResource(R.drawable.register_btn_uable);
                    commitBtn.setTextColor(Color.LTGRAY);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // This runs after the watchers are attached, so setText fires the phone watcher; with the
        // password still empty, the button stays grey.
        String loginPhone = SharedPreferencesUtil.getLoginPhone(this);
        if (loginPhone != null && !loginPhone.equals("")) {
            inputPhoneEt.setText(loginPhone);
        }


    }

    @Override
    public void onClick(View view) {
        // Both fields are read before the switch, so the login case sends whatever was typed at
        // the moment of the tap.
        String phone = inputPhoneEt.getText().toString();
        String pass = inputPassEt.getText().toString();

        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.login_request_code_btn:

                // The visible state is stored as the bare VISIBLE_PASSWORD value set in the else
                // branch. Only that exact value counts as visible, and any other input type,
                // including the layout's initial one, is treated as hidden and switched to
                // visible.
                if (inputPassEt.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    showPassBtn.setText("显示");
                    inputPassEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    showPassBtn.setText("隐藏");
                    inputPassEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                break;

            case R.id.pass_btn:

                Intent intent = new Intent(this, LoginCodeActivity.class);
                startActivity(intent);
                break;
            case R.id.register_commit_btn:

                Intent intent2 = new Intent(this, LoginRegisterctivity.class);
                startActivity(intent2);
                break;
            case R.id.login_commit_btn:
                // Without the agreement selected, break skips both the dialog and the request.
                if (!readBtn.isSelected()) {
                    Toast.makeText(this, "请先勾选确认同意用户协议", Toast.LENGTH_SHORT).show();
                    break;
                }

                // The dialog cannot be cancelled, so it stays until success or failed dismisses
                // it.
                LoadingDialog dialog = new LoadingDialog.Builder(this).setMessage("登录中...").setCancelable(false).create();
                dialog.show();

                httpImplement.usersToken(phone, pass, new OkHttpUtils.MyNetCall() {

                    @Override
                    public void success(Call call, final String response) throws IOException {

                        // The dialog is dismissed before parsing. A JSONException caught below
                        // therefore closes the dialog and leaves the user with no message.
                        dialog.dismiss();
                        try {
                            JSONObject jsonResponse = new JSONObject(response);


                            // getString throws JSONException when a key is missing, which ends up
                            // in the catch at the bottom.
                            final String status = jsonResponse.getString("status");
                            final String message = jsonResponse.getString("message");
                            System.out.println("status:" + status);

                            if (status.equals("ok")) {

                                // Only merchant_name is used afterwards; it becomes the TUIKit
                                // user ID.
                                JSONObject obj = jsonResponse.getJSONObject("dy_account");

                                // The jwt is stored globally before the TUIKit login, so it is set
                                // even if that login fails.
                                Constants.JWT = jsonResponse.getString("jwt");
                                String clientName = obj.getString("client_name");
                                String clientNick = obj.getString("client_nick");
                                String clientPassword = obj.getString("client_password");

                                String merchantName = obj.getString("merchant_name");
                                String merchantNick = obj.getString("merchant_nick");
                                String merchantPassword = obj.getString("merchant_password");

                                //获取TIM userSig
                                final String userID = merchantName;
                                UserInfo.getInstance().setUserId(userID);
                                // The signature is derived from userID on the device and kept in
                                // UserInfo together with the ID.
                                final String userSig = GenerateTestUserSig.genTestUserSig(userID);
                                UserInfo.getInstance().setUserSig(userSig);
                                TUIKit.login(userID, userSig, new IUIKitCallBack() {

                                    @Override
                                    public void onError(String module, final int errCode, final String errMsg) {

                                        // Toasts inside callbacks go through runOnUiThread so they
                                        // show on the main thread, whichever thread delivers the
                                        // callback.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtil.toastLongMessage("登录失败, errCode = " + errCode + ", errInfo = " + errMsg);

                                            }
                                        });

                                    }

                                    @Override
                                    public void onSuccess(Object data) {

                                        // Shared data loading, the auto-login flag, navigation and
                                        // saving all wait for TUIKit success; on error the user
                                        // stays on this screen.
                                        DataUtils.getAreas(LoginPassActivity.this);
                                        DataUtils.getDianPu(LoginPassActivity.this);
                                        UserInfo.getInstance().setAutoLogin(true);


                                        Intent intent = new Intent(LoginPassActivity.this, MainActivity.class);
                                        startActivity(intent);
                                        // Saves the full raw response string along with userID,
                                        // after MainActivity is started and before this screen
                                        // finishes.
                                        SharedPreferencesUtil.saveLoginUser(LoginPassActivity.this, response, userID);

                                        finish();

                                    }
                                });

                            } else {

                                // A non-ok status shows the server's own message text.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(LoginPassActivity.this, message, Toast.LENGTH_SHORT).show();
                                    }
                                });


                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void failed(Call call, IOException e) {

                        System.out.println("e:" + e);
                        // A network failure shows a generic retry toast and also closes the
                        // loading dialog.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(LoginPassActivity.this, "网络错误，请重试", Toast.LENGTH_SHORT).show();
                            }
                        });

                        dialog.dismiss();
                    }
                });

                break;
            case R.id.weixin:

                if (readBtn.isSelected()) {

                    // The agreement check comes first, then the install check, and only then is an
                    // authorization request sent.
                    if (isWXAppInstalledAndSupported()) {
                        SendAuth.Req req = new SendAuth.Req();
                        /*用sendReq()方法向微信终端发出API请求*/
                        req.scope = "snsapi_userinfo";
                        // Requests user-info scope; the fixed state string goes with the request
                        // and comes back in the response.
                        req.state = "none";
                        api.sendReq(req);
                    } else {
                        Toast.makeText(this, "用户没有安装微信", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(this, "请先勾选确认同意用户协议", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.read:
                // Toggles the agreement state that both the login and WeChat branches check.
                readBtn.setSelected(!readBtn.isSelected());
                break;

            default:
                break;

        }


    }


    /**
     * Needs exactly 11 characters and the mobile pattern. For example, "13800000000" passes, while
     * "1380000000" fails the length check and shows the error toast.
     */
    private boolean judgePhoneNums(String phoneNums) {
        if (isMatchLength(phoneNums, 11) && isMobileNO(phoneNums)) {
            return true;
        }
        Toast.makeText(LoginPassActivity.this, "手机号码输入有误！", Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * 判断一个字符串的位数
     */
    public static boolean isMatchLength(String str, int length) {
        // An empty string returns false even if length is 0.
        if (str.isEmpty()) {
            return false;
        } else {
            return str.length() == length;
        }
    }

    /**
     * 验证手机格式
     */
    public static boolean isMobileNO(String number) {
        // Requires a leading 1 followed by exactly ten digits, with matches checking the whole
        // string. "13800000000" matches; "23800000000" and "1380000000a" do not.
        String num = "[1]\\d{10}";//"[1]"代表第1位为数字1，"\\d{10}"代表后面是0～9的数字，有10位。
        //matches():字符串是否在给定的正则表达式匹配
        if (TextUtils.isEmpty(number)) {
            return false;
        } else {
            return number.matches(num);
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds a separate API instance, registers it under the same app id string used in onCreate,
     * and returns whether the WeChat app is installed.
     */
    private boolean isWXAppInstalledAndSupported() {
        IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
        msgApi.registerApp("YOUR_WECHAT_APP_ID");

        return msgApi.isWXAppInstalled();
    }

}
