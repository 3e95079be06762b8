/*
 * Shows the operating figures for one card. On create it reads the card id from the intent and
 * requests the card's operation info. On an "ok" response it fills in the name, price, sales
 * totals, activation-code and physical-card counts, usage limit and status label on the UI thread.
 * The response object is kept in kaJson and passed as text, with the card id, to the
 * activation-code and physical-card purchase screens. The details and stop buttons only show a
 * toast.
 */
package com.telmevia.xiaozhitiao.me.huiyuanka;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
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

public class KaYunyinActivity extends AppCompatActivity implements View.OnClickListener {

    private HttpImplement httpImplement;

    private Button backBtn;
    private TextView zongliangTv;
    private TextView zongeTv;
    private TextView duihuanmaTv;
    private TextView shitikaTv;
    private Button mingxiBtn;

    private TextView statusTv;
    private TextView nameTv;
    private TextView priceTv;
    private TextView timeTv;
    private TextView countTv;

    private RelativeLayout buyDuihuanmaLay;
    private RelativeLayout buyShitikaLay;
    private RelativeLayout tingzhiLay;
    private String cardId;
    private JSONObject kaJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView; calling it after the content is
        // set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_kayunyin);
        // initView must run before initData so the views exist when the response callback writes
        // to them.
        initView();
        initData();
    }

    private void initView() {
        backBtn = findViewById(R.id.back);
        backBtn.setOnClickListener(this);
        zongliangTv = findViewById(R.id.zongliangTv);
        zongeTv = findViewById(R.id.zongeTv);
        duihuanmaTv = findViewById(R.id.duihuanmaTv);
        shitikaTv = findViewById(R.id.shitikaTv);
        mingxiBtn = findViewById(R.id.mingxiBtn);

        statusTv = findViewById(R.id.statusTv);
        nameTv = findViewById(R.id.nameTv);
        priceTv = findViewById(R.id.priceTv);
        timeTv = findViewById(R.id.timeTv);
        countTv = findViewById(R.id.countTv);

        buyDuihuanmaLay = findViewById(R.id.buyDuihuanmaLay);
        buyShitikaLay = findViewById(R.id.buyShitikaLay);
        tingzhiLay = findViewById(R.id.tingzhiLay);

        mingxiBtn.setOnClickListener(this);
        buyDuihuanmaLay.setOnClickListener(this);
        buyShitikaLay.setOnClickListener(this);
        tingzhiLay.setOnClickListener(this);
    }

    private void initData() {
        // This is null if the caller did not put "cardId" in the intent, and it is passed to the
        // request unchanged.
        cardId = getIntent().getStringExtra("cardId");
        httpImplement = new HttpImplement();
        httpImplement.membership_cards_operation_info(Constants.JWT, cardId, new OkHttpUtils.MyNetCall() {
            @Override
            public void success(Call call, String response) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // kaJson is stored before the status check, so any parseable response, even
                    // one whose status is not "ok", enables the purchase buttons.
                    kaJson = jsonObject;
                    String status = jsonObject.getString("status");
                    System.out.println("status:" + status);
                    if (status.equals("ok")) {
                        String card_status = jsonObject.getString("card_status");
                        String card_name = jsonObject.getString("card_name");
                        String card_price = jsonObject.getString("card_price");
                        String total_sale_price = jsonObject.getString("total_sale_price");
                        // getInt throws if a count is missing or not numeric; then none of the
                        // fields are shown, but kaJson stays set.
                        int total_sale = jsonObject.getInt("total_sale");
                        final int activation_codes = jsonObject.getInt("activation_codes");
                        final int activation_cards = jsonObject.getInt("activation_cards");
                        final int max_active_times = jsonObject.getInt("max_active_times");

                        // success may run off the main thread, so all view updates are posted
                        // through runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                nameTv.setText(card_name);
                                priceTv.setText("¥" + card_price);
                                zongliangTv.setText(total_sale + "");
                                zongeTv.setText(total_sale_price + "");
                                duihuanmaTv.setText(activation_codes + "");
                                shitikaTv.setText(activation_cards + "");
                                // A limit of zero or below means unlimited. For example, 3 shows
                                // as "3次" and 0 shows as "无限制".
                                if (max_active_times > 0) {
                                    countTv.setText(max_active_times + "次");
                                } else {
                                    countTv.setText("无限制");
                                }
                                // Uses the same code-to-label mapping as the card list. An
                                // unrecognised code is shown as is.
                                String cardstatus = card_status;
                                if (cardstatus.equals("draft")) {
                                    cardstatus = "草稿";
                                } else if (cardstatus.equals("constructing")) {
                                    cardstatus = "建设中";
                                } else if (cardstatus.equals("auditing")) {
                                    cardstatus = "审核中";
                                } else if (cardstatus.equals("overrule")) {
                                    cardstatus = "驳回";
                                } else if (cardstatus.equals("publishing")) {
                                    cardstatus = "待发布";
                                } else if (cardstatus.equals("published")) {
                                    cardstatus = "已发布";
                                } else if (cardstatus.equals("off")) {
                                    cardstatus = "已下架";
                                } else if (cardstatus.equals("stoped")) {
                                    cardstatus = "已停止";
                                }

                                statusTv.setText(cardstatus);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Failure is ignored: the views keep their layout defaults and kaJson stays null.
            @Override
            public void failed(Call call, IOException e) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Branches compare view identity. The purchase branches also require kaJson, so while it
        // is null a tap on them matches no branch and does nothing.
        if (v == backBtn) {
            finish();
        } else if (v == mingxiBtn) {
            Toast.makeText(this, "开发中", Toast.LENGTH_SHORT).show();
        } else if (v == buyDuihuanmaLay && kaJson != null) {
            Intent intent = new Intent(this, BuyDuihuanmaActivity.class);
            // The purchase screens get both the stored response text and the card id. kaJson is
            // only set once the info request has answered, so a tap before that, or after the
            // request failed, does nothing.
            intent.putExtra("kaJson", kaJson.toString());
            intent.putExtra("cardId", cardId);
            startActivity(intent);
        } else if (v == buyShitikaLay && kaJson != null) {
            Intent intent = new Intent(this, BuyShitikaActivity.class);
            intent.putExtra("kaJson", kaJson.toString());
            intent.putExtra("cardId", cardId);
            startActivity(intent);
        } else if (v == tingzhiLay) {
            Toast.makeText(this, "开发中", Toast.LENGTH_SHORT).show();
        }
    }
}
