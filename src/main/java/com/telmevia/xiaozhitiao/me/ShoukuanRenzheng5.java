/*
 * Collects the contact name, phone and a verification code, then submits everything gathered on
 * the earlier screens through HttpImplement.merchantsBank. The code button first checks the phone
 * format. It then starts a worker thread that lowers countdown once a second and posts -9 and -8
 * messages to handler, which updates the button on the main thread. At the same time it calls
 * gen_code to request the code. countdown is shared between that thread and handler, and the -8
 * message resets it to 60 and re-enables the button. Every network callback goes through
 * runOnUiThread before showing a toast or starting an activity.
 */
package com.telmevia.xiaozhitiao.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.constants.Constants;
import com.telmevia.xiaozhitiao.main.MainActivity;
import com.telmevia.xiaozhitiao.okhttp.HttpImplement;
import com.telmevia.xiaozhitiao.okhttp.OkHttpUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoukuanRenzheng5 extends AppCompatActivity implements View.OnClickListener {
    private Button backBtn, nextBtn;
    private EditText phoneEt, yanzhengmaEt, nameEt;
    private Button login_request_code_btn, requestCodeBtn;

    private HttpImplement httpImplement;
    /**
     * The "response" extra forwarded by ShoukuanRenzheng4, parsed in initView to prefill the
     * contact fields.
     */
    private String response;

    /**
     * Seconds left before the code can be requested again. The worker thread decrements it, and
     * handler reads it for the label and resets it.
     */
    int countdown = 60;
    /**
     * Built with the no-argument constructor while the activity is constructed on the main thread,
     * so it binds to the main looper. Its handleMessage may therefore change views.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // -9 shows the current countdown, and -8 ends the countdown. Example: after three
            // ticks the label reads 57, and after the last tick the original text returns with
            // countdown back at 60.
            if (msg.what == -9) {
                requestCodeBtn.setText("重新发送(" + countdown + ")");
            } else if (msg.what == -8) {
                requestCodeBtn.setText("获取验证码");
                requestCodeBtn.setClickable(true);
                countdown = 60;
            } else {
                // Any other what value is only logged. Within this class only -9 and -8 are ever
                // sent.
                int event = msg.arg1;
                int result = msg.arg2;
                Object data = msg.obj;
                Log.e("event", "result=" + result + "  event=" + event);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_shoukuanrenzheng_5);
        initView();
        // Created after initView but before any click can be delivered, since clicks cannot arrive
        // until onCreate returns.
        httpImplement = new HttpImplement();
    }


    private void initView() {

        // Html.fromHtml renders the label text followed by an asterisk in the colour set by the
        // font tag.
        String name_text = String.format("联系人姓名<font color=\"#E94916\">%s", "*");
        TextView name = findViewById(R.id.tips1);
        name.setText(Html.fromHtml(name_text));

        String phone_text = String.format("联系人电话<font color=\"#E94916\">%s", "*");
        TextView phone = findViewById(R.id.tips2);
        phone.setText(Html.fromHtml(phone_text));

        String yanzhenma_text = String.format("验证码<font color=\"#E94916\">%s", "*");
        TextView yanzhengma = findViewById(R.id.tips3);
        yanzhengma.setText(Html.fromHtml(yanzhenma_text));

        phoneEt = (EditText) findViewById(R.id.phone_et);
        nameEt = (EditText) findViewById(R.id.name_et);

        yanzhengmaEt = (EditText) findViewById(R.id.yanzhengma_et);
        requestCodeBtn = (Button) findViewById(R.id.login_request_code_btn);

        backBtn = (Button) findViewById(R.id.back);
        nextBtn = (Button) findViewById(R.id.btn_next);

        backBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        requestCodeBtn.setOnClickListener(this);

        // A missing contact_name or contact_phone key throws, so neither field is filled. The rest
        // of the screen works as usual.
        response = getIntent().getStringExtra("response");
        if (response != null) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String contact_name = jsonObject.getString("contact_name");
                String contact_phone = jsonObject.getString("contact_phone");

                nameEt.setText(contact_name);
                phoneEt.setText(contact_phone);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Read for every click but used only by the code-request branch.
        String phoneStr = phoneEt.getText().toString();
        if (v == backBtn) {
            finish();
        } else if (v == nextBtn) {
            // Checked in order, and only the first empty field shows a toast. The code is not
            // checked against anything here.
            if (nameEt.getText().toString() == null || nameEt.getText().toString().equals("")) {
                Toast.makeText(this, "请输入联系人姓名", Toast.LENGTH_SHORT).show();
            } else if (phoneEt.getText().toString() == null || phoneEt.getText().toString().equals("")) {
                Toast.makeText(this, "请输入联系人电话", Toast.LENGTH_SHORT).show();
            } else if (yanzhengmaEt.getText().toString() == null || yanzhengmaEt.getText().toString().equals("")) {
                Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
            } else {
                String zhuti = getIntent().getStringExtra("zhuti");
                String name = getIntent().getStringExtra("name");


                // getSerializableExtra returns null for an absent key, so a missing file extra
                // reaches merchantsBank as a null File.
                File touxiangFile = (File) getIntent().getSerializableExtra("touxiangFile");
                File guohuiFile = (File) getIntent().getSerializableExtra("guohuiFile");
                File zhizhaoFile = (File) getIntent().getSerializableExtra("zhizhaoFile");
                File xukezhengFile = (File) getIntent().getSerializableExtra("xukezhengFile");

                String yinhangZhanghao = getIntent().getStringExtra("yinhangZhanghao");
                String yinhangMingcheng = getIntent().getStringExtra("yinhangMingcheng");
                String yinhangKaihu = getIntent().getStringExtra("yinhangKaihu");

                String account_type = getIntent().getStringExtra("account_type");
                String payee_name = getIntent().getStringExtra("payee_name");

                String contact_name = nameEt.getText().toString();
                String contact_phone = phoneEt.getText().toString();
                String yanzhengma = yanzhengmaEt.getText().toString();

                // All collected values go out in one call with Constants.JWT first. Each callback
                // posts to the UI thread before touching toasts or starting activities.
                httpImplement.merchantsBank(Constants.JWT, zhuti, name, touxiangFile, guohuiFile, zhizhaoFile, xukezhengFile, yinhangZhanghao, yinhangMingcheng,
                        yinhangKaihu, contact_name, contact_phone, yanzhengma, account_type, payee_name, new OkHttpUtils.MyNetCall() {
                            @Override
                            public void success(Call call, String response) throws IOException {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    String status = jsonObject.getString("status");
                                    String message = jsonObject.getString("message");
                                    // A status of "ok" opens MainActivity and closes this screen.
                                    // Any other status shows the server's message text instead.
                                    if (status != null && status.equals("ok")) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(ShoukuanRenzheng5.this, "提交成功", Toast.LENGTH_SHORT).show();

                                                Intent intent = new Intent(ShoukuanRenzheng5.this, MainActivity.class);
                                                startActivity(intent);
                                                finish();
                                            }
                                        });
                                    } else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(ShoukuanRenzheng5.this, message, Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                    // A body that is not valid JSON, or lacks status or message,
                                    // is only logged, and no toast appears.
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void failed(Call call, IOException e) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(ShoukuanRenzheng5.this, "网络错误，请重试", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                        });
            }
        } else if (v == requestCodeBtn) {
            // 1. 通过规则判断手机号
            if (!judgePhoneNums(phoneStr)) {
                return;
            }
            // Disabled until handler receives -8. Further taps cannot start a second countdown
            // thread while one is running.
            requestCodeBtn.setClickable(false);
            requestCodeBtn.setText("重新发送(" + countdown + ")");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each pass shows the current value, sleeps one second, then decrements.
                    // Starting from 60, the labels read 60 down to 1, the loop exits at 0, and -8
                    // restores the button.
                    for (; countdown > 0; ) {
                        handler.sendEmptyMessage(-9);
                        if (countdown <= 0) {
                            break;
                        }
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        countdown--;
                    }
                    handler.sendEmptyMessage(-8);
                }
            }).start();

            // Sent at once, separately from the countdown. A failed request does not stop the
            // countdown.
            httpImplement.gen_code(phoneStr, "general", new OkHttpUtils.MyNetCall() {
                @Override
                public void success(Call call, String response) throws IOException {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");

                        // Any status other than "ok" is shown as the toast text itself.
                        if (status.equals("ok")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ShoukuanRenzheng5.this, "验证码已发送", Toast.LENGTH_SHORT).show();
                                }
                            });

                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ShoukuanRenzheng5.this, status, Toast.LENGTH_SHORT).show();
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
                            Toast.makeText(ShoukuanRenzheng5.this, "网络错误，请重试", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        }
    }

    /**
     * 判断手机号码是否合理
     */
    private boolean judgePhoneNums(String phoneNums) {
        // Both checks must pass. On failure the toast is shown here and false makes the caller
        // return before the countdown starts.
        if (isMatchLength(phoneNums, 11)
                && isMobileNO(phoneNums)) {
            return true;
        }
        Toast.makeText(this, "手机号码输入有误！", Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * 判断一个字符串的位数
     */
    public static boolean isMatchLength(String str, int length) {
        // Only the exact length is compared. judgePhoneNums passes 11, the same length
        // isMobileNO's pattern demands.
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
        // 第1位为1，第2位为3至9之一，后面9位数字
        if (TextUtils.isEmpty(number)) {
            return false;
        } else {
            // Example: "13812345678" and "19912345678" match. "12345678901" fails on its second
            // digit, and the 10-digit "1381234567" fails on length.
            return number.matches("[1][3-9]\\d{9}");
        }
    }
}
