/*
 * Lets the user reset a password by phone number: enter an 11-digit mobile number, request an SMS
 * code, type the new password twice, then submit. Text watchers on the phone and password fields
 * change the colour and background of the request and submit buttons as the fields fill in, while
 * onClick sends each button to its action. Requesting a code starts a background thread that
 * counts the shared countdown field down once a second and posts messages to handler, which
 * rewrites the button label and restores the button when the count ends. The two network calls go
 * through httpImplement, and their callbacks show toasts through runOnUiThread.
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
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.constants.Constants;
import com.telmevia.xiaozhitiao.okhttp.HttpImplement;
import com.telmevia.xiaozhitiao.okhttp.OkHttpUtils;
import com.telmevia.xiaozhitiao.view.LoadingDialog;

import java.io.IOException;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassctivity extends Activity implements View.OnClickListener {

    private EditText inputCodeEt;
    private EditText inputPassEt;
    private EditText inputPassEt2;
    private EditText inputPhoneEt;
    private Button passCodeBtn;
    private Button passCodeBtn2;
    private Button requestCodeBtn;
    private Button commitBtn;
    private Button backBtn;
    private Button readBtn;
    private TextView txt2;
    private TextView tipsTv;

    /**
     * Seconds left before another code may be requested. The countdown thread decrements it and
     * the handler reads it for the button label.
     */
    int countdown = 60;
    /**
     * Created in onCreate; onClick uses it both to request the code and to submit the new
     * password.
     */
    private HttpImplement httpImplement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android refuses window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_change_pass);
        initView();
        httpImplement = new HttpImplement();
        // Runs after initView because it writes into inputPhoneEt. Setting that text also fires
        // the phone watchers, so a prefilled 11-digit number turns the request button black
        // straight away.
        initData();
    }


    private void initView() {
        backBtn = (Button) findViewById(R.id.back);
        readBtn = (Button) findViewById(R.id.read);
        inputPhoneEt = (EditText) findViewById(R.id.login_input_phone_et);
        inputPassEt = (EditText) findViewById(R.id.login_input_pass_et);
        inputPassEt2 = (EditText) findViewById(R.id.login_input_pass_et2);
        inputCodeEt = (EditText) findViewById(R.id.login_input_code_et);
        passCodeBtn = (Button) findViewById(R.id.pass_code_btn);
        passCodeBtn2 = (Button) findViewById(R.id.pass_code_btn2);
        requestCodeBtn = (Button) findViewById(R.id.login_request_code_btn);
        commitBtn = (Button) findViewById(R.id.login_commit_btn);
        txt2 = (TextView) findViewById(R.id.txt2);

        // Builds an HTML string so the bracketed agreement title shows in the highlight colour
        // once Html.fromHtml turns it into styled text.
        String s = String.format("注册即代表您已经同意<font color=\"#FACA00\">%s", "《用户协议》");
        txt2.setText(Html.fromHtml(s));
        passCodeBtn.setOnClickListener(this);
        passCodeBtn2.setOnClickListener(this);
        commitBtn.setOnClickListener(this);
        requestCodeBtn.setOnClickListener(this);
        commitBtn.setOnClickListener(this);
        readBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        // The agreement starts ticked. onClick refuses a code request while readBtn is not
        // selected, and each tap on it flips the state.
        readBtn.setSelected(true);


        inputPhoneEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only tints the request button. Taps are accepted at any length because onClick
                // checks the number itself through judgePhoneNums; for example, 10 characters stay
                // gray and 11 turn black.
                if (s.length() == 11) {
                    requestCodeBtn.setTextColor(Color.BLACK);
                } else {
                    requestCodeBtn.setTextColor(getResources().getColor(R.color.gray));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });

        inputPassEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The submit button takes the active style only when the new password, phone, code
                // and confirmation are all non-empty; one empty field gives the gray style. Only
                // the look changes here, and commitBtn stays clickable either way.
                if (s.length() != 0) {
                    if (inputPhoneEt.getText().length() != 0) {
                        if (inputCodeEt.getText().length() != 0) {
                            if (inputPassEt2.getText().length() != 0) {
                                if (inputPassEt2.getText().length() != 0) {
                                    commitBtn.setBackgroundResource(R.drawable.login_btns);
                                    commitBtn.setTextColor(Color.BLACK);
                                } else {
                                    commitBtn.setBackgroundResource(R.drawable.register_btn_uable);
                                    commitBtn.setTextColor(Color.LTGRAY);
                                }
                            } else {
                                commitBtn.setBackgroundResource(R.drawable.register_btn_uable);
                                commitBtn.setTextColor(Color.LTGRAY);
                            }
                        } else {
                            commitBtn.setBackgroundResource(R.drawable.register_btn_uable);
                            commitBtn.setTextColor(Color.LTGRAY);
                        }
                    } else {
                        commitBtn.setBackgroundResource(R.drawable.register_btn_uable);
                        commitBtn.setTextColor(Color.LTGRAY);
                    }
                } else {
                    commitBtn.setBackgroundResource(R.drawable.register_btn_uable);
                    commitBtn.setTextColor(Color.LTGRAY);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // A second watcher on the same phone field. Both run on every change: the first colours
        // the request button, and this one applies the same all-fields test to the submit button.
        inputPhoneEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() != 0) {
                    if (inputPassEt.getText().length() != 0) {
                        if (inputCodeEt.getText().length() != 0) {
                            if (inputPassEt2.getText().length() != 0) {
                                if (inputPassEt2.getText().length() != 0) {
                                    commitBtn.setBackgroundResource(R.drawable.login_btns);
                                    commitBtn.setTextColor(Color.BLACK);
                                } else {
                                    commitBtn.setBackgroundResource(R.drawable.register_btn_uable);
                                    commitBtn.setTextColor(Color.LTGRAY);
                                }
                            } else {
                                commitBtn.setBackgroundResource(R.drawable.register_btn_uable);
                                commitBtn.setTextColor(Color.LTGRAY);
                            }
                        } else {
                            commitBtn.setBackgroundResource(R.drawable.register_btn_uable);
                            commitBtn.setTextColor(Color.LTGRAY);
                        }
                    } else {
                        commitBtn.setBackgroundResource(R.drawable.register_btn_uable);
                        commitBtn.setTextColor(Color.LTGRAY);
                    }
                } else {
                    commitBtn.setBackgroundResource(R.drawable.register_btn_uable);
                    commitBtn.setTextColor(Color.LTGRAY);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        inputPassEt2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The same all-fields test, run when the confirmation field changes.
                if (s.length() != 0) {
                    if (inputPassEt.getText().length() != 0) {
                        if (inputCodeEt.getText().length() != 0) {
                            if (inputCodeEt.getText().length() != 0) {
                                if (inputPassEt.getText().length() != 0) {
                                    commitBtn.setBackgroundResource(R.drawable.login_btns);
                                    commitBtn.setTextColor(Color.BLACK);
                                } else {
                                    commitBtn.setBackgroundResource(R.drawable.register_btn_uable);
                                    commitBtn.setTextColor(Color.LTGRAY);
                                }
                            } else {
                                commitBtn.setBackgroundResource(R.drawable.register_btn_uable);
                                commitBtn.setTextColor(Color.LTGRAY);
                            }
                        } else {
                            commitBtn.setBackgroundResource(R.drawable.register_btn_uable);
                            commitBtn.setTextColor(Color.LTGRAY);
                        }
                    } else {
                        commitBtn.setBackgroundResource(R.drawable.register_btn_uable);
                        commitBtn.setTextColor(Color.LTGRAY);
                    }
                } else {
                    commitBtn.setBackgroundResource(R.drawable.register_btn_uable);
                    commitBtn.setTextColor(Color.LTGRAY);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void initData() {
        Intent intent = getIntent();
        // A caller may pass the number as the "phone" extra. When it is present, the field is
        // filled in and locked, so the code request and the change both use that number; with no
        // extra the field stays editable.
        String phone = intent.getStringExtra("phone");
        if (phone != null) {
            inputPhoneEt.setText(phone);
            inputPhoneEt.setEnabled(false);
        }

    }

    @Override
    public void onClick(View v) {
        // Read on every click, even for back or the toggles, so each case below sees the field
        // values as they were at the moment of the tap.
        String phone = inputPhoneEt.getText().toString();
        String code = inputCodeEt.getText().toString();
        String pass = inputPassEt.getText().toString();

        switch (v.getId()) {
            case R.id.back:
                finish();
                break;


            case R.id.login_commit_btn:
                // This exact comparison is the only check before submitting: the two passwords
                // must match character for character, including case and spaces.
                if (!(inputPassEt.getText().toString().equals(inputPassEt2.getText().toString()))) {
                    Toast.makeText(this, "两次输入密码不同，请仔细检查", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Not cancelable, so the dialog stays up until one of the callbacks dismisses it.
                final LoadingDialog dialog = new LoadingDialog.Builder(this)
                        .setMessage("修改中...")
                        .setCancelable(false)
                        .create();
                dialog.show();
                // Sends the token, phone, new password and code. The confirmation field is not
                // sent because by this point it equals pass.
                httpImplement.modify_pw(Constants.JWT, phone, pass, code, new OkHttpUtils.MyNetCall() {
                    @Override
                    public void success(Call call, String response) throws IOException {
                        dialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getString throws JSONException when status or message is missing.
                            // The catch below handles that case, and the dialog has already been
                            // dismissed.
                            String status = jsonObject.getString("status");
                            final String message = jsonObject.getString("message");
                            System.out.println("status:" + status);
                            // Only the exact string "ok" counts as success, and then the screen
                            // closes. Any other status shows the server's message and leaves the
                            // form as it is.
                            if (status.equals("ok")) {
                                ChangePassctivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(ChangePassctivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                                        finish();
                                    }
                                });
                            } else {
                                ChangePassctivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(ChangePassctivity.this, message, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // A body that cannot be parsed is only printed to the log, so the user
                            // sees no toast.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void failed(Call call, IOException e) {
                        // A network failure gets a generic retry toast, and the dialog is
                        // dismissed so the form can be sent again.
                        ChangePassctivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ChangePassctivity.this, "网络错误，请重试", Toast.LENGTH_SHORT).show();
                            }
                        });
                        dialog.dismiss();
                    }
                });
                break;

            case R.id.login_request_code_btn:
                // judgePhoneNums shows its own toast when it fails, so this case just returns.
                if (!judgePhoneNums(phone)) {
                    return;
                }
                // The button is made unclickable and its label set before the thread starts, so
                // further taps during the countdown have no effect.
                if (readBtn.isSelected()) {
                    requestCodeBtn.setClickable(false);
                    requestCodeBtn.setTextColor(getResources().getColor(R.color.gray));
                    requestCodeBtn.setText("重新发送(" + countdown + ")");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Trace from 60: post -9 showing 60, sleep one second, drop to 59, and
                            // so on until the post showing 1 and the drop to 0 end the loop after
                            // about 60 seconds. Then -8 resets the button.
                            while (countdown > 0) {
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
                    // Asks for a code of type "findps". The countdown runs whatever the outcome of
                    // this request.
                    httpImplement.gen_code(phone, "findps", new OkHttpUtils.MyNetCall() {
                        @Override
                        public void success(Call call, String response) throws IOException {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                final String status = jsonObject.getString("status");
                                if (status.equals("ok")) {
                                    ChangePassctivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(ChangePassctivity.this, "验证码已发送", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } else {
                                    ChangePassctivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // When the status is not ok, the raw status value is
                                            // shown, not a message field.
                                            Toast.makeText(ChangePassctivity.this, status, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void failed(Call call, IOException e) {
                            ChangePassctivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ChangePassctivity.this, "网络错误，请重试", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });
                } else {
                    Toast.makeText(this, "请先勾选确认同意用户协议", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.pass_code_btn:
                // TYPE_TEXT_VARIATION_VISIBLE_PASSWORD (0x90) on its own, the value tested here, is
                // exactly what the else branch sets, so this test detects the visible state. The
                // hidden value is TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD = 0x01 | 0x80 =
                // 0x81. That differs from 0x90, so the next click goes to the else branch and
                // shows the text again.
                if (inputPassEt.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    passCodeBtn.setText("显示");
                    inputPassEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    passCodeBtn.setText("隐藏");
                    inputPassEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                break;
            case R.id.pass_code_btn2:
                // The same show/hide toggle as for the first password field, applied to the
                // confirmation field and its own button.
                if (inputPassEt2.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    passCodeBtn2.setText("显示");
                    inputPassEt2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    passCodeBtn2.setText("隐藏");
                    inputPassEt2.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                break;
            case R.id.read:
                // Each tap flips the agreement tick that gates the code request.
                readBtn.setSelected(!readBtn.isSelected());
                break;
        }
    }


    /**
     * Returns true only when both tests pass. The toast appears only on failure, so callers simply
     * return on false.
     */
    private boolean judgePhoneNums(String phone) {
        if (isMatchLength(phone, 11)
                && isMobileNO(phone)) {
            return true;
        }
        Toast.makeText(this, "手机号码输入有误！", Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * An empty string returns false before the length comparison, so isMatchLength("", 0) is false
     * even though the lengths agree.
     */
    public static boolean isMatchLength(String str, int length) {
        if (str.isEmpty()) {
            return false;
        } else {
            return str.length() == length;
        }
    }

    /**
     * The regex has to match the whole string: a 1 followed by exactly ten digits. "10000000000"
     * passes, while a leading 2 or a 12-digit number fails.
     */
    public static boolean isMobileNO(String mobiles) {
        if (TextUtils.isEmpty(mobiles)) return false;
        else return mobiles.matches("[1]\\d{10}");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // -9 refreshes the countdown label, -8 resets the request-code button
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == -9) {
                requestCodeBtn.setText("重新发送(" + countdown + ")");
            } else if (msg.what == -8) {
                requestCodeBtn.setText("获取验证码");
                requestCodeBtn.setClickable(true);
                requestCodeBtn.setTextColor(Color.BLACK);
                // Reset here on the main thread once the loop has ended, so the next request
                // counts down from a full 60.
                countdown = 60;
            } else {
                // Any other what value is only logged with arg1 and arg2; this class posts only -9
                // and -8.
                int event = msg.arg1;
                int result = msg.arg2;
                Object data = msg.obj;
                Log.e("event", "result=" + result + "  event=" + event);
            }

        }
    };
}
