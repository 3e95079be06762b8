/*
 * Sends user feedback: a required description and an optional phone number go to
 * HttpImplement.feedbacks together with Constants.JWT. On status "ok" the callback shows a toast
 * and closes the screen on the UI thread. Any other status shows the server's message text. A
 * failed network call leaves the screen as it is with no message.
 */
package com.telmevia.xiaozhitiao.me;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.constants.Constants;
import com.telmevia.xiaozhitiao.okhttp.HttpImplement;
import com.telmevia.xiaozhitiao.okhttp.OkHttpUtils;

import java.io.IOException;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class YijianActivity extends AppCompatActivity implements View.OnClickListener {
    private Button backBtn, commitBtn;
    private EditText desEt, phone_et;

    private HttpImplement httpImplement;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_yijian_fangkui);
        initView();
        // Created after the listeners are set, but before any click can be handled, because clicks
        // only arrive once onCreate has returned.
        httpImplement = new HttpImplement();
    }

    private void initView() {

        backBtn = (Button) findViewById(R.id.back);
        commitBtn = (Button) findViewById(R.id.commitBtn);
        desEt = (EditText) findViewById(R.id.desTv);
        phone_et = (EditText) findViewById(R.id.phone_et);

        backBtn.setOnClickListener(this);
        commitBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == backBtn) {
            finish();
        } else if (v == commitBtn) {
            String des = desEt.getText().toString();
            // The phone is not checked, so an empty string is sent as is.
            String phone = phone_et.getText().toString();

            // Only the description is required. Whitespace-only text counts as filled.
            if (des == null || des.equals("")) {
                Toast.makeText(this, "请填写反馈内容", Toast.LENGTH_SHORT).show();
            } else {
                httpImplement.feedbacks(Constants.JWT, phone, des, new OkHttpUtils.MyNetCall() {
                    @Override
                    public void success(Call call, String response) throws IOException {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            String message = jsonObject.getString("message");
                            // Only "ok" closes the screen. Other statuses keep the form open so
                            // the user can resend.
                            if (status != null && status.equals("ok")) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(YijianActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                                        YijianActivity.this.finish();
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(YijianActivity.this, message, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // A response missing status or message, or not valid JSON, is only
                            // logged, and the user sees nothing.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void failed(Call call, IOException e) {

                    }
                });
            }
        }
    }
}
