/*
 * Sets up a password-recovery screen with a phone field and a code field, binds its views, and
 * shows the agreement tip with a red title. It also has the same phone-number checks as the
 * change-password screen: an 11-character length test and a pattern of 1 followed by ten digits,
 * with judgePhoneNums showing a toast when either check fails.
 */
package com.telmevia.xiaozhitiao.login;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telmevia.xiaozhitiao.R;

public class FindPassctivity extends Activity implements View.OnClickListener{

    private EditText inputCodeEt;
    private EditText inputPhoneEt;
    private Button passCodeBtn;
    private Button commitBtn;

    private TextView tipsTv;

    int countdown = 30;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_find_pass);
        initView();
    }


    private void initView() {
        inputPhoneEt = (EditText) findViewById(R.id.login_input_phone_et);
        inputCodeEt = (EditText) findViewById(R.id.login_input_code_et);
        passCodeBtn = (Button) findViewById(R.id.pass_code_btn);
        commitBtn = (Button) findViewById(R.id.login_commit_btn);
        tipsTv = (TextView) findViewById(R.id.tips);
        // Html.fromHtml colours only the agreement title inside the font tag red; the lead-in text
        // and brackets keep the default colour.
        tipsTv.setText(Html.fromHtml("已阅读并同意《<font color='#FF0000'>用户协议</font>》"));
        passCodeBtn.setOnClickListener(this);
        commitBtn.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        String phone = inputPhoneEt.getText().toString();

        switch (v.getId()) {
            case R.id.pass_code_btn:
                break;


        }
    }


    /**
     * Returns true only when both checks pass; otherwise it shows the toast and returns false.
     */
    private boolean judgePhoneNums(String phone) {
        if (isMatchLength(phone, 11)
                && isMobileNO(phone)) {
            return true;
        }
        Toast.makeText(this, "手机号码输入有误！", Toast.LENGTH_SHORT).show();
        return false;
    }

    public static boolean isMatchLength(String str, int length) {
        if (str.isEmpty()) {
            return false;
        } else {
            // An empty string returns false before the comparison, so a required length of 0 never
            // matches.
            return str.length() == length ? true : false;
        }
    }

    /**
     * Matches the whole string against a 1 followed by exactly ten digits; empty input returns
     * false first.
     */
    public static boolean isMobileNO(String mobiles) {
        if (TextUtils.isEmpty(mobiles)) return false;
        else return mobiles.matches("[1]\\d{10}");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
