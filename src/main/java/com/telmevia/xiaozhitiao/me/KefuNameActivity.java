/*
 * Edits the customer-service online status and its hint text. initView loads the current values
 * and applies the status by calling onClick on the matching layout, so loaded and tapped choices
 * take the same path that sets online_status and swaps the two icons. Commit sends online_status
 * together with the edited hint, and the screen closes only when the reply's status is ok.
 */
package com.telmevia.xiaozhitiao.me;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.constants.Constants;
import com.telmevia.xiaozhitiao.okhttp.HttpImplement;
import com.telmevia.xiaozhitiao.okhttp.OkHttpUtils;

import java.io.IOException;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class KefuNameActivity extends AppCompatActivity implements View.OnClickListener {
    private Button backBtn, commitBtn;
    private LinearLayout onlineLay, offLineLay;
    private EditText hintEt;

    private ImageView onlineImg, offLineImg;
    /**
     * Holds online or offline once a layout has been tapped or the loaded status has been applied;
     * before either, it is null.
     */
    private String online_status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_name_kefu);
        initView();
    }

    private void initView() {
        hintEt = findViewById(R.id.hintTv);
        commitBtn = findViewById(R.id.commitBtn);
        onlineLay = findViewById(R.id.onlineLay);
        offLineLay = findViewById(R.id.offlineLay);
        onlineImg = findViewById(R.id.onlineImg);
        offLineImg = findViewById(R.id.offlineImg);
        backBtn = findViewById(R.id.back);

        backBtn.setOnClickListener(this);
        onlineLay.setOnClickListener(this);
        offLineLay.setOnClickListener(this);
        commitBtn.setOnClickListener(this);

        new HttpImplement().getCustomer_service(Constants.JWT, new OkHttpUtils.MyNetCall() {
            @Override
            public void success(Call call, String response) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (null != status && status.equals("ok")) {
                        // This local shadows the field, and the field changes only when onClick
                        // runs below.
                        final String online_status = jsonObject.getString("online_status");
                        final String hint = jsonObject.getString("hint");


                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Any value other than online selects offline: a reply of "busy",
                                // for example, ends up marked as offline.
                                if (null != online_status && online_status.equals("online")) {
                                    onClick(onlineLay);

                                } else {
                                    onClick(offLineLay);

                                }
                                hintEt.setText(hint);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(Call call, IOException e) {

            }
        });


    }

    @Override
    public void onClick(View v) {
        if (v == backBtn) {
            finish();
        } else if (v == onlineLay) {
            // The chosen option gets the _s icon and the other gets the _n icon, so after any
            // choice exactly one option is marked.
            online_status = "online";
            onlineImg.setImageResource(R.drawable.icon_zaixian_s);
            offLineImg.setImageResource(R.drawable.icon_zaixian_n);
        } else if (v == offLineLay) {
            online_status = "offline";
            offLineImg.setImageResource(R.drawable.icon_zaixian_s);
            onlineImg.setImageResource(R.drawable.icon_zaixian_n);
        } else if (v == commitBtn) {
            // Sends whatever online_status holds at this moment, with the hint as typed. An ok
            // status closes the screen, and any other reply leaves it open without a message.
            new HttpImplement().customer_service(Constants.JWT, online_status, hintEt.getText().toString(), new OkHttpUtils.MyNetCall() {
                @Override
                public void success(Call call, String response) throws IOException {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        if (null != status && status.equals("ok")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            });
                        }
                    } catch (JSONException e) {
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
