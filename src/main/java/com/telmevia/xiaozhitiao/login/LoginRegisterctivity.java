/*
 * Registration screen that collects a phone number, an SMS code and a password typed twice,
 * requests the code and submits the account. Text watchers keep the submit button enabled only
 * while all four fields are non-empty. onClick reads the fields first and then dispatches on the
 * clicked view id. Requesting a code starts a background thread that counts countdownSeconds down
 * and posts -9 and -8 messages to handler, which changes the button text on the main thread. The
 * network callbacks wrap every toast and finish in runOnUiThread. On success, the phone is saved
 * before the activity closes.
 */
package com.telmevia.xiaozhitiao.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.telmevia.xiaozhitiao.R;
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
 * 注册页面：手机号、短信验证码（60 秒倒计时）、两次密码，提交后回到登录页面。
 */
public class LoginRegisterctivity extends AppCompatActivity implements View.OnClickListener {

    private EditText inputPhoneEt;
    private EditText inputCodeEt;
    private EditText inputPassEt;
    private EditText inputPassEt2;
    private Button passCodeBtn;
    private Button passCodeBtn2;
    private Button requestCodeBtn;
    private Button commitBtn;
    private Button backBtn;
    private Button readBtn;
    private TextView txt2;

    /**
     * Shared by the counting thread, which decrements it, and handler, which displays it and sets
     * it back to 60 when a countdown ends.
     */
    int countdownSeconds = 60;
    private HttpImplement httpImplement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login_register);
        initView();
        httpImplement = new HttpImplement();
    }

    private void initView() {
        backBtn = (Button) findViewById(R.id.back);
        readBtn = (Button) findViewById(R.id.read);
        inputPhoneEt = (EditText) findViewById(R.id.login_input_phone_et);
        inputCodeEt = (EditText) findViewById(R.id.login_input_code_et);
        inputPassEt = (EditText) findViewById(R.id.login_input_pass_et);
        inputPassEt2 = (EditText) findViewById(R.id.login_input_pass_et2);
        passCodeBtn = (Button) findViewById(R.id.pass_code_btn);
        passCodeBtn2 = (Button) findViewById(R.id.pass_code_btn2);
        requestCodeBtn = (Button) findViewById(R.id.login_request_code_btn);
        commitBtn = (Button) findViewById(R.id.login_commit_btn);
        txt2 = (TextView) findViewById(R.id.txt2);

        // The agreement title is formatted into a coloured font tag, which Html.fromHtml renders
        // as styled text.
        String regisMessage = String.format("注册即代表您已经同意<font color=\"#FACA00\">%s", "《用户协议》");
        txt2.setText(Html.fromHtml(regisMessage));
        // A tap anywhere on the text opens WebViewActivity with UrlConstant.platform and a fixed
        // title.
        txt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginRegisterctivity.this, WebViewActivity.class);
                intent.putExtra("url", UrlConstant.platform);
                intent.putExtra("title", "用户协议");
                startActivity(intent);
            }
        });

        backBtn.setOnClickListener(this);
        readBtn.setOnClickListener(this);
        passCodeBtn.setOnClickListener(this);
        passCodeBtn2.setOnClickListener(this);
        requestCodeBtn.setOnClickListener(this);
        commitBtn.setOnClickListener(this);
        // The button starts disabled, and only the watchers call updateCommitBtn, so it stays
        // disabled until the user types.
        commitBtn.setEnabled(false);
        //默认勾选同意用户协议
        readBtn.setSelected(true);
        // The label must be refreshed after each change to the selected state, because readBtn's
        // text is derived from that state.
        showReadState();

        inputPhoneEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reaching exactly 11 characters only darkens the request button as a hint. The
                // button stays clickable either way, and the real check is judgePhoneNums.
                if (s.length() == 11) {
                    requestCodeBtn.setTextColor(Color.BLACK);
                } else {
                    requestCodeBtn.setTextColor(getResources().getColor(R.color.gray));
                }
                updateCommitBtn();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // One watcher instance serves the code field and both password fields. Every keystroke in
        // any of them re-evaluates the submit button.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateCommitBtn();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        inputCodeEt.addTextChangedListener(watcher);
        inputPassEt.addTextChangedListener(watcher);
        inputPassEt2.addTextChangedListener(watcher);
    }

    /**
     * 四项都填了才能点注册
     */
    private void updateCommitBtn() {
        // Only emptiness is checked, so a single space counts as filled. Format and match checks
        // wait for the submit click.
        if (inputPhoneEt.getText().length() != 0 && inputCodeEt.getText().length() != 0
                && inputPassEt.getText().length() != 0 && inputPassEt2.getText().length() != 0) {
            commitBtn.setBackgroundResource(R.drawable.login_btns);
            commitBtn.setTextColor(Color.BLACK);
            commitBtn.setEnabled(true);
        } else {
            commitBtn.setBackgroundResource(R.drawable.register_btn_uable);
            commitBtn.setTextColor(Color.LTGRAY);
            commitBtn.setEnabled(false);
        }
    }

    private void showReadState() {
        readBtn.setText(readBtn.isSelected() ? "☑ 同意" : "☐ 同意");
    }

    @Override
    public void onClick(View v) {
        // All four fields are read before the switch, even for back. phone is final because the
        // registration success callback uses it later.
        final String phone = inputPhoneEt.getText().toString();
        String code = inputCodeEt.getText().toString();
        String pass = inputPassEt.getText().toString();
        String pass2 = inputPassEt2.getText().toString();

        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.read:
                readBtn.setSelected(!readBtn.isSelected());
                showReadState();
                break;
            case R.id.pass_code_btn:
                // The toggle compares the input type exactly with the value its own else branch
                // sets. Any other type, including the layout's initial one, counts as hidden, so
                // the first tap reveals the password.
                if (inputPassEt.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    passCodeBtn.setText("显示");
                    inputPassEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    passCodeBtn.setText("隐藏");
                    inputPassEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                break;
            case R.id.pass_code_btn2:
                if (inputPassEt2.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    passCodeBtn2.setText("显示");
                    inputPassEt2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    passCodeBtn2.setText("隐藏");
                    inputPassEt2.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                break;
            case R.id.login_request_code_btn:
                if (!judgePhoneNums(phone)) {
                    return;
                }
                // The button stays unclickable until the -8 message restores it, which blocks
                // repeated requests during the countdown.
                requestCodeBtn.setClickable(false);
                requestCodeBtn.setTextColor(getResources().getColor(R.color.gray));
                // The starting count (60) is shown at once, before the thread posts its first
                // message.
                requestCodeBtn.setText("重新发送(" + countdownSeconds + ")");
                //倒计时60秒
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Starting at 60, the loop posts -9 showing 60, 59, … 1, sleeping one
                        // second after each. It leaves at 0 and then posts -8, roughly a minute
                        // later.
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
                // The code request is sent under the "register" purpose while the countdown is
                // already running, so a failed request still leaves the button locked for the full
                // count.
                httpImplement.gen_code(phone, "register", new OkHttpUtils.MyNetCall() {
                    @Override
                    public void success(Call call, String response) throws IOException {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getString throws if "status" is missing. The catch below only prints
                            // the trace, so the user then sees no toast.
                            String status = jsonObject.getString("status");
                            // An "ok" status shows a fixed sent message. Any other status shows
                            // the server's "message", or the status text itself when that key is
                            // absent.
                            final String message = status.equals("ok") ? "验证码已发送" : jsonObject.optString("message", status);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(LoginRegisterctivity.this, message, Toast.LENGTH_SHORT).show();
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void failed(Call call, IOException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(LoginRegisterctivity.this, "网络错误，请重试", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
                break;
            case R.id.login_commit_btn:
                // Checks run in a fixed order: agreement, phone, code, password, then match. The
                // first failure shows its toast and stops the submit.
                if (!readBtn.isSelected()) {
                    Toast.makeText(this, "请先勾选确认同意用户协议", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!judgePhoneNums(phone)) {
                    return;
                }
                if (code.equals("")) {
                    Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (pass.equals("")) {
                    Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!pass.equals(pass2)) {
                    Toast.makeText(this, "两次输入密码不同，请仔细检查", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The dialog cannot be cancelled, so the screen stays blocked until one of the two
                // callbacks dismisses it.
                final LoadingDialog dialog = new LoadingDialog.Builder(this)
                        .setMessage("注册中...")
                        .setCancelable(false)
                        .create();
                dialog.show();
                // Both password entries are sent, not just the first.
                httpImplement.users(phone, pass, pass2, code, new OkHttpUtils.MyNetCall() {
                    @Override
                    public void success(Call call, String response) throws IOException {
                        // The dialog is dismissed before parsing, so it closes even when the reply
                        // is not valid JSON.
                        dialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            // The fallback to status only matters for the failure toast below,
                            // since a successful reply shows a fixed text.
                            final String message = jsonObject.optString("message", status);
                            System.out.println("status:" + status);
                            if (status.equals("ok")) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        //登录页面回填注册的手机号
                                        SharedPreferencesUtil.saveLoginPhone(LoginRegisterctivity.this, phone);
                                        Toast.makeText(LoginRegisterctivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                                        finish();
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(LoginRegisterctivity.this, message, Toast.LENGTH_SHORT).show();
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
                                Toast.makeText(LoginRegisterctivity.this, "网络错误，请重试", Toast.LENGTH_SHORT).show();
                            }
                        });
                        dialog.dismiss();
                    }
                });
                break;
        }
    }

    private boolean judgePhoneNums(String phoneNum) {
        // Both static checks from LoginCodeActivity must pass. Otherwise one toast is shown and
        // the caller returns without a request.
        if (LoginCodeActivity.isMatchLength(phoneNum, 11) && LoginCodeActivity.isMobileNO(phoneNum)) {
            return true;
        }
        Toast.makeText(this, "手机号码输入有误！", Toast.LENGTH_SHORT).show();
        return false;
    }

    // -9 刷新倒计时，-8 恢复获取验证码按钮
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A no-argument Handler binds to the looper of the thread that creates it, and this
            // field is built with the activity, so these branches run on the main thread.
            if (msg.what == -9) {
                requestCodeBtn.setText("重新发送" + "(" + countdownSeconds + ")");
            } else if (msg.what == -8) {
                requestCodeBtn.setText("获取验证码");
                requestCodeBtn.setClickable(true);
                requestCodeBtn.setTextColor(Color.BLACK);
                // The count goes back to 60 here, so the next request starts a full countdown.
                countdownSeconds = 60;
            } else {
                // No other message code is posted in this class, so anything else is only logged.
                Log.e("event", "result=" + msg.arg2 + "  event=" + msg.arg1);
            }
        }
    };
}
