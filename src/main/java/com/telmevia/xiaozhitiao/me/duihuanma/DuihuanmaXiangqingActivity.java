/*
 * Shows the details of one activation code, identified by the activationId int extra. initData
 * sends that id to HttpImplement.activationsDetail. On an "ok" status it reads the detail fields
 * from the reply's top-level object and writes them into the text views on the UI thread. The back
 * button closes the screen, and it is the only click this activity handles.
 */
package com.telmevia.xiaozhitiao.me.duihuanma;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.constants.Constants;
import com.telmevia.xiaozhitiao.okhttp.HttpImplement;
import com.telmevia.xiaozhitiao.okhttp.OkHttpUtils;

import java.io.IOException;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class DuihuanmaXiangqingActivity extends AppCompatActivity implements View.OnClickListener {
    private Button backBtn;
    private TextView duihuanmaTv;
    private TextView typeTv;
    private TextView kaNameTv;
    private TextView startTimeTv;
    private TextView stopTimeTv;
    private TextView statusTv;
    private TextView duixiangTv;
    private TextView faxingTv;
    private TextView shangjiaNameTv;
    private TextView fenxiaoTv;

    private HttpImplement httpImplement;
    /**
     * Defaults to 0 when no activationId extra was passed. It is sent as a string, so 7 goes out
     * as "7".
     */
    private int activationId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Has to come before setContentView, or the window feature request is rejected.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_duihuanma_xiangqing);
        initView();
        initData();
    }

    private void initView() {
        backBtn = findViewById(R.id.back);
        duihuanmaTv = findViewById(R.id.duihuanmaTv);
        typeTv = findViewById(R.id.typeTv);
        kaNameTv = findViewById(R.id.kaNameTv);
        startTimeTv = findViewById(R.id.startTimeTv);
        stopTimeTv = findViewById(R.id.stopTimeTv);
        statusTv = findViewById(R.id.statusTv);
        duixiangTv = findViewById(R.id.duixiangTv);
        faxingTv = findViewById(R.id.faxingTv);
        shangjiaNameTv = findViewById(R.id.shangjiaNameTv);
        fenxiaoTv = findViewById(R.id.fenxiaoTv);

        backBtn.setOnClickListener(this);
    }

    private void initData() {
        Intent intent = getIntent();
        activationId = intent.getIntExtra("activationId", 0);

        // Each activity instance makes its own single request, and nothing here repeats it.
        httpImplement = new HttpImplement();
        httpImplement.activationsDetail(Constants.JWT, activationId + "", new OkHttpUtils.MyNetCall() {
            @Override
            public void success(Call call, String responseStr) throws IOException {
                System.out.println("response:" + responseStr);
                JSONObject root = null;
                try {
                    root = new JSONObject(responseStr);
                    String status = root.getString("status");
                    System.out.println("status:" + status);
                    // Only an "ok" status fills the screen. Any other status leaves the layout's
                    // default texts.
                    if(status.equals("ok")) {
                        // All ten fields are read before any view changes. One missing key throws
                        // JSONException, and then no field is shown, not just some of them.
                        final String code = root.getString("code");
                        final String card_type = root.getString("card_type");
                        final String card_name = root.getString("card_name");
                        final String created_at = root.getString("created_at");
                        final String used_time = root.getString("used_time");
                        final String activation_status = root.getString("activation_status");
                        final String merchant_name = root.getString("merchant_name");
                        final String publisher = root.getString("publisher");
                        final String activator = root.getString("activator");
                        final String distributor = root.getString("distributor");
                        // The values are final locals so the Runnable can capture them, and the
                        // views are set on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                duihuanmaTv.setText(code);
                                // card_type is compared as a string. Values "1" to "3" get a
                                // label, and any other value leaves typeTv unchanged.
                                if(card_type.equals("1")) {
                                    typeTv.setText("一型卡");
                                }else if(card_type.equals("2")) {
                                    typeTv.setText("二型卡");
                                }else if(card_type.equals("3")) {
                                    typeTv.setText("三型卡");
                                }
                                kaNameTv.setText(card_name);
                                startTimeTv.setText(created_at);
                                // used_time is shown in the second time field as the server
                                // returns it, without any formatting.
                                stopTimeTv.setText(used_time);
                                // These are the same three status strings the code list uses:
                                // "unused", "used" and "stop". Any other value leaves statusTv
                                // unchanged.
                                if(activation_status.equals("unused")) {
                                    statusTv.setText("未兑换");
                                }else if(activation_status.equals("used")) {
                                    statusTv.setText("已兑换");
                                }else if(activation_status.equals("stop")) {
                                    statusTv.setText("已作废");
                                }
                                duixiangTv.setText(activator);
                                faxingTv.setText(publisher);
                                shangjiaNameTv.setText(merchant_name);
                                fenxiaoTv.setText(distributor);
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
    public void onClick(View view) {
        if(view == backBtn) {
            finish();
        }
    }
}
