/*
 * Runs the phone-number login screen. The user types a phone number, asks for an SMS code, enters
 * it and submits, or switches to password login, registration or a WX authorization request. Two
 * text watchers keep the submit button enabled only while both fields are non-empty. readBtn's
 * selected state stands for acceptance of the user agreement and gates WX and code login.
 * Requesting a code starts a background countdown thread that shares countdownSeconds with the
 * handler, which redraws the button each second and re-enables it at zero. A successful server
 * login feeds the returned merchant name into a TUIKit login, and only once that succeeds does the
 * screen open MainActivity, save the login and finish.
 */
package com.telmevia.xiaozhitiao.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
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

public class LoginCodeActivity extends Activity implements View.OnClickListener{

    private Button backBtn;
    private Button readBtn;
    public ImageView weixinBtn;
    private TextView register_commit_btn;
    private TextView pass_btn;
    private EditText inputPhoneEt;
    private EditText inputCodeEt;
    private Button requestCodeBtn;
    private Button commitBtn;
    private IWXAPI api;
    private HttpImplement httpImplement;
    /**
     * Seconds left before another code can be requested. The countdown thread decrements it and
     * the handler's -8 message resets it to 60, so it is read and written from two threads.
     */
    int countdownSeconds = 60;
    private TextView txt2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_code);
        initView();
        httpImplement=new HttpImplement();
        // Used only by the WX click branch to send the authorization request; the install check
        // builds its own separate API object.
        api = WXAPIFactory.createWXAPI(this,"YOUR_WECHAT_APP_ID",false);
    }

    private void initView(){
        txt2 = findViewById(R.id.txt2);

        // Html.fromHtml renders the font tag so only the bracketed agreement title appears in the
        // highlight colour; tapping anywhere on txt2 opens UrlConstant.platform in
        // WebViewActivity.
        String regisMessage = String.format("注册即代表您已经同意<font color=\"#FACA00\">%s", "《用户协议》");
        txt2.setText(Html.fromHtml(regisMessage));
        txt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginCodeActivity.this, WebViewActivity.class);
                intent.putExtra("url", UrlConstant.platform);
                startActivity(intent);
            }
        });

        backBtn = (Button) findViewById(R.id.back);
        readBtn= (Button) findViewById(R.id.read);
        weixinBtn= (ImageView) findViewById(R.id.weixin);
        register_commit_btn= (TextView) findViewById(R.id.register_commit_btn);
        pass_btn= (TextView) findViewById(R.id.pass_btn);
        inputPhoneEt = (EditText) findViewById(R.id.login_input_phone_et);
        inputCodeEt = (EditText) findViewById(R.id.login_input_code_et);
        requestCodeBtn = (Button) findViewById(R.id.login_request_code_btn);
        commitBtn = (Button) findViewById(R.id.login_commit_btn);
        requestCodeBtn.setOnClickListener(this);
        commitBtn.setOnClickListener(this);
        // Starts disabled because both inputs are empty; in this class only the two text watchers
        // below enable it.
        commitBtn.setEnabled(false);

        register_commit_btn.setOnClickListener(this);
        pass_btn.setOnClickListener(this);
        readBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        // Selected means the agreement is accepted. It starts accepted, and each tap on readBtn
        // toggles it.
        readBtn.setSelected(true);
        weixinBtn.setOnClickListener(this);
        inputPhoneEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the colour follows the 11-character length. The button stays clickable at
                // any length, so the real check happens in judgePhoneNums on click.
                if(s.length()==11){
                    requestCodeBtn.setTextColor(Color.BLACK);
                }else{
                    requestCodeBtn.setTextColor(getResources().getColor(R.color.gray));
                }
                // Each watcher sees only its own field, so it reads the other field directly. Both
                // watchers are needed for the button to react to whichever field changes last.
                if(s.length()!=0&&inputCodeEt.getText().length()!=0){
                    commitBtn.setBackgroundResource(R.drawable.login_btns);
                    commitBtn.setTextColor(Color.BLACK);
                    commitBtn.setEnabled(true);
                }else{
                    commitBtn.setBackgroundResource(R.drawable.register_btn_uable);
                    commitBtn.setTextColor(Color.LTGRAY);
                    commitBtn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        inputCodeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if(s.length()!=0&&inputPhoneEt.getText().length()!=0){
                    commitBtn.setBackgroundResource(R.drawable.login_btns);
                    commitBtn.setTextColor(Color.BLACK);
                    commitBtn.setEnabled(true);
                }else{
                    commitBtn.setBackgroundResource(R.drawable.register_btn_uable);
                    commitBtn.setTextColor(Color.LTGRAY);
                    commitBtn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // setText fires the phone watcher, so a saved 11-character number turns the code button
        // black at once. The submit button stays disabled because the code field is still empty.
        String phone = SharedPreferencesUtil.getLoginPhone(this);
        if(phone!=null&&!phone.equals("")){
            inputPhoneEt.setText(phone);
        }
    }
    @Override
    public void onClick(View v) {
        // Both fields are read on every click, though only the code request and submit branches
        // use them.
        String phone = inputPhoneEt.getText().toString();
        String code = inputCodeEt.getText().toString();
        switch(v.getId()){
            case R.id.back:
                finish();

                break;
            case R.id.pass_btn:
                startActivity(new Intent(this,LoginPassActivity.class));
                break;
            case R.id.weixin:
                if(readBtn.isSelected()){

                    // Only the installed check decides: when it fails, a toast is shown and no
                    // request is sent. No authorization reply is handled in this class.
                    if(isWXAppInstalledAndSupported()){
                        SendAuth.Req req = new SendAuth.Req();
                        req.scope = "snsapi_userinfo" ;
                        req.state = "none" ;
                        api.sendReq(req);
                    }else{
                        Toast.makeText(this,"用户没有安装微信",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(this,"请先勾选确认同意用户协议",Toast.LENGTH_SHORT).show();
                }


                break;
            case R.id.register_commit_btn:
                startActivity(new Intent(this,LoginRegisterctivity.class));
                break;
            case R.id.read:
                readBtn.setSelected(!readBtn.isSelected());
                break;
            case R.id.login_request_code_btn:
                // Rejects anything but exactly 11 characters forming a 1 followed by ten digits.
                // For example, "12345678901" passes, while "1234567890" (10 characters) fails with
                // a toast, and no countdown or request starts.
                if (!judgePhoneNums(phone)) {
                    return;
                }
                // Disabling clicks first keeps a second tap from starting another countdown thread
                // on the same countdownSeconds while one is running.
                requestCodeBtn.setClickable(false);
                requestCodeBtn.setTextColor(getResources().getColor(R.color.gray));
                requestCodeBtn.setText( "重新发送(" + countdownSeconds + ")");
                //倒计时60秒
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Each pass posts -9 so the handler shows the current value, sleeps a
                        // second, then decrements. Starting at 60, the label shows 60, 59 … 1 over
                        // about a minute; the loop exits at 0, and -8 then restores the button and
                        // resets the count to 60. An interrupt only cuts that second's wait short.
                        for (; countdownSeconds > 0; ) {
                            handler.sendEmptyMessage(-9);
                            if (countdownSeconds <= 0) {
                                break;
                            }
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            countdownSeconds--;
                        }
                        //从新获取验证码
                        handler.sendEmptyMessage(-8);
                    }
                }).start();
                // The code request runs alongside the countdown. A failed or rejected request does
                // not stop the countdown, so the user still waits out the full 60 seconds before
                // trying again.
                httpImplement.gen_code(phone, "login", new OkHttpUtils.MyNetCall() {
                    @Override
                    public void success(Call call, String response) throws IOException {
                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            String status=jsonObject.getString("status");
                            // Any status other than "ok" is shown to the user as is. A response
                            // without a status key throws JSONException, which is only printed,
                            // with no toast.
                            if(status.equals("ok")){
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(LoginCodeActivity.this,"验证码已发送",Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }else{
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(LoginCodeActivity.this,status,Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void failed(Call call, IOException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(LoginCodeActivity.this,"网络错误，请重试",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
                break;
            case R.id.login_commit_btn:
                // Submit needs the agreement accepted. The dialog cannot be cancelled, so it stays
                // until the success or failure callback dismisses it.
                if(readBtn.isSelected()){

                    LoadingDialog loadingDialog = new LoadingDialog.Builder(this)
                            .setMessage("登录中...")
                            .setCancelable(false)
                            .create();
                    loadingDialog.show();
                    System.out.println("phone:"+phone);
                    httpImplement.usersLogin(phone, code, new OkHttpUtils.MyNetCall() {
                        @Override
                        public void success(Call call, String response) throws IOException {


                            // The dialog is dismissed as soon as any response arrives, before
                            // parsing, so a parse error or non-ok status does not leave it
                            // showing.
                            loadingDialog.dismiss();
                            try {
                                JSONObject jsonObject=new JSONObject(response);
                                String status=jsonObject.getString("status");
                                String message=jsonObject.getString("message");
                                System.out.println("status:"+status);
                                if(status.equals("ok")){
                                    // On "ok" the JWT goes into the shared Constants.JWT, and
                                    // dy_account must be present. If it or any key read from it is
                                    // missing, getString throws and the catch skips the rest of
                                    // the login.
                                    JSONObject dyAccount=jsonObject.getJSONObject("dy_account");
                                    Constants.JWT=jsonObject.getString("jwt");
                                    dyAccount.getString("client_name");
                                    dyAccount.getString("client_nick");
                                    dyAccount.getString("client_password");
                                    String merchant_name=dyAccount.getString("merchant_name");
                                    dyAccount.getString("merchant_nick");
                                    dyAccount.getString("merchant_password");
                                    // The merchant name becomes the IM user ID. The signature is
                                    // generated locally from it, and both are stored in the
                                    // UserInfo singleton before TUIKit.login is called.
                                    final String userID = merchant_name;
                                    UserInfo.getInstance().setUserId(userID);
                                    final String userSig = GenerateTestUserSig.genTestUserSig(userID);
                                    UserInfo.getInstance().setUserSig(userSig);
                                    TUIKit.login(userID, userSig, new IUIKitCallBack() {
                                        @Override
                                        public void onError(String module, final int errCode, final String errMsg) {
                                            // A failed IM login only shows the error code and
                                            // message. The user stays on this screen with
                                            // Constants.JWT already set.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastUtil.toastLongMessage("登录失败, errCode = " + errCode + ", errInfo = " + errMsg);
                                                }
                                            });
                                        }
                                        // Only after the IM login succeeds are areas and shops
                                        // fetched, auto-login set, MainActivity opened and the raw
                                        // response saved with the merchant name. finish then
                                        // removes this screen so back does not return to it.
                                        @Override
                                        public void onSuccess(Object data) {
                                            //获取地区和店铺
                                            DataUtils.getAreas(LoginCodeActivity.this);
                                            DataUtils.getDianPu(LoginCodeActivity.this);
                                            UserInfo.getInstance().setAutoLogin(true);
                                            Intent intent = new Intent(LoginCodeActivity.this, MainActivity.class);
                                            startActivity(intent);
                                            SharedPreferencesUtil.saveLoginUser(LoginCodeActivity.this, response, merchant_name);

                                            finish();//退出

                                        }
                                    });




                                }else{


                                    // A non-ok status shows the server's message field. message is
                                    // read before the status check, so a response lacking it also
                                    // ends in the catch.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(LoginCodeActivity.this,message,Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }



                        }

                        @Override
                        public void failed(Call call, IOException e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(LoginCodeActivity.this,"网络错误，请重试",Toast.LENGTH_SHORT).show();
                                }
                            });
                            // Dismissed here as well as in success, so the non-cancelable dialog
                            // also closes after a network failure.
                            loadingDialog.dismiss();
                        }
                    });
                }else{
                    Toast.makeText(this,"请先勾选确认同意用户协议",Toast.LENGTH_SHORT).show();
                }



                break;
        }
    }
    /**
     * Combines the length and pattern checks and shows the error toast itself, so callers only
     * need to return on false.
     */
    private boolean judgePhoneNums(String phoneNum) {
        if (isMatchLength(phoneNum, 11) && isMobileNO(phoneNum)) {
            return true;
        }
        Toast.makeText(this, "手机号码输入有误！", Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Created on the main thread at field initialisation, so it turns the countdown thread's -9
     * and -8 codes into button updates on that thread. Any other code only logs arg1 and arg2.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == -9) {
                requestCodeBtn.setText("重新发送" + "(" + countdownSeconds + ")");
            } else if (msg.what == -8) {
                requestCodeBtn.setText("获取验证码");
                requestCodeBtn.setClickable(true);
                requestCodeBtn.setTextColor(Color.BLACK);
                countdownSeconds = 60;
            } else {
                int event = msg.arg1;
                int result = msg.arg2;
                Object data = msg.obj;
                Log.e("event", "result=" + result + "  event=" + event);
            }
        }
    };
    /**
     * Empty returns false; otherwise the result is true only for exactly the given length, e.g. 11
     * characters when length is 11.
     */
    public static boolean isMatchLength(String str, int length) {
        if (str.isEmpty()) {
            return false;
        } else {
            return str.length() == length ? true : false;
        }
    }
    public static boolean isMobileNO(String mobiles) {
        if (TextUtils.isEmpty(mobiles)) {
            return false;
        }
        // The whole string must match a 1 followed by exactly ten digits, so spaces or a leading +
        // fail.
        return mobiles.matches("[1]\\d{10}");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
    /**
     * Builds a separate API object for the check. The result depends only on whether the WX app is
     * installed.
     */
    private boolean isWXAppInstalledAndSupported() {
        IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
        return msgApi.isWXAppInstalled();
    }
}
