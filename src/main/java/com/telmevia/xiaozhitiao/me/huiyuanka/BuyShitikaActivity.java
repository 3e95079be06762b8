/*
 * Shows the name and price of a card passed in by the calling screen, collects a count, contact
 * name, phone number and mailing address, and submits a request for physical cards. onCreate binds
 * the views before initData reads the "cardId" and "kaJson" extras into the labels. The pay button
 * validates count, contact, phone and address in that order, and the first empty one stops the
 * submit with a toast. The request goes through activations_application with type "card", and the
 * screen closes itself only when the server returns status "ok".
 */
package com.telmevia.xiaozhitiao.me.huiyuanka;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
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

/**
 * 购买实体卡
 */
public class BuyShitikaActivity extends AppCompatActivity implements View.OnClickListener {


    private Button backBtn;
    private TextView nameTv,priceTv;
    /**
     * addressTv is an EditText despite its name; it supplies the mailing address sent with the
     * request.
     */
    private EditText countEt,contractEt,addressTv,phoneEt;
    private Button zhifuBtn;

    /**
     * Card id from the "cardId" extra, forwarded as-is to the server.
     */
    private String cardId;

    private JSONObject kaJson,kaxiangqingJson;

    private HttpImplement httpImplement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_buy_shitika);

        // The order matters: initData fills nameTv and priceTv, so initView must have bound them
        // already.
        initView();
        initData();
    }

    private void initView(){
        backBtn = findViewById(R.id.back);
        nameTv = findViewById(R.id.nameTv);
        priceTv = findViewById(R.id.priceTv);
        countEt = findViewById(R.id.countEt);
        contractEt = findViewById(R.id.contractEt);
        addressTv = findViewById(R.id.addressTv);
        phoneEt = findViewById(R.id.phoneEt);
        zhifuBtn = findViewById(R.id.zhifuBtn);

        backBtn.setOnClickListener(this);
        zhifuBtn.setOnClickListener(this);

    }

    private void initData(){
        try {
            cardId = getIntent().getStringExtra("cardId");
            // All keys are read before any label is set, so a single missing key throws
            // JSONException and leaves both labels with their layout text.
            kaJson = new JSONObject(getIntent().getStringExtra("kaJson"));

            String card_status = kaJson.getString("card_status");
            String card_name = kaJson.getString("card_name");
            String card_price = kaJson.getString("card_price");
            String total_sale_price = kaJson.getString("total_sale_price");
            int total_sale = kaJson.getInt("total_sale");
            int activation_codes = kaJson.getInt("activation_codes");
            int activation_cards = kaJson.getInt("activation_cards");

            nameTv.setText(card_name);
            // For example, a card_price of "120" shows as ¥120.
            priceTv.setText("¥" + card_price);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        if (v == backBtn){
            this.finish();
        }else if (v== zhifuBtn){
            // A fresh HttpImplement is created on every tap of the pay button.
            httpImplement = new HttpImplement();

            String count = countEt.getText().toString();
            String contract = contractEt.getText().toString();
            String phone = phoneEt.getText().toString();
            String address = addressTv.getText().toString();

            // Only the first empty field is reported; input is not trimmed, so whitespace-only
            // values pass and count is forwarded unparsed.
            if (count.equals("")){
                Toast.makeText(BuyShitikaActivity.this,"请输入购买数量",Toast.LENGTH_SHORT).show();
                return;
            }
            if (contract.equals("")){
                Toast.makeText(BuyShitikaActivity.this,"请输入联系人",Toast.LENGTH_SHORT).show();
                return;
            }
            if (phone.equals("")){
                Toast.makeText(BuyShitikaActivity.this,"请输入电话号码",Toast.LENGTH_SHORT).show();
                return;
            }
            // The address check comes last and is required only here; the code purchase screen
            // sends an empty address.
            if (address.equals("")){
                Toast.makeText(BuyShitikaActivity.this,"请输入邮寄地址",Toast.LENGTH_SHORT).show();
                return;
            }

            // The "card" argument marks this as a physical-card application; the same call with
            // "code" is used for redemption codes.
            httpImplement.activations_application(Constants.JWT, cardId, count, contract, phone, "card", address, new OkHttpUtils.MyNetCall(){
                // On a parsed reply whose status is not "ok", nothing is shown and the screen
                // stays open.
                @Override
                public void success(Call call, String response) throws IOException {
                    System.out.println("response:"+response);
                    try {
                        JSONObject jo = new JSONObject(response);
                        String status = jo.getString("status");
                        System.out.println("status:"+status);
                        if (status.equals("ok")){
                            // The toast and finish are posted with runOnUiThread so they execute
                            // on the main thread regardless of the callback's thread.
                            BuyShitikaActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(BuyShitikaActivity.this,"申请成功",Toast.LENGTH_SHORT).show();
                                    BuyShitikaActivity.this.finish();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Failures are not reported to the user; the entered values remain for another
                // try.
                @Override
                public void failed(Call call, IOException e) {

                }
            });
        }
    }
}
