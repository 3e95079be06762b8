/*
 * Shows the name and price of a card passed in by the calling screen, collects a purchase count,
 * contact name and phone number, and submits a request for redemption codes for that card.
 * onCreate binds the views before it reads the intent extras, so initData can write into nameTv
 * and priceTv. The submit button checks the fields in a fixed order and stops at the first empty
 * one with a toast. Otherwise it calls activations_application with type "code" and an empty
 * address, and the screen closes only when the reply's status is "ok".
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
 * 购买兑换码
 */
public class BuyDuihuanmaActivity extends AppCompatActivity implements View.OnClickListener {


    private Button backBtn;
    private TextView nameTv,priceTv;
    private EditText countEt,contractEt,phoneEt;
    private Button zhifuBtn;

    /**
     * Id of the card being bought, read from the "cardId" extra and sent unchanged with the
     * request.
     */
    private String cardId;

    /**
     * kaJson holds the card summary parsed from the "kaJson" extra; only card_name and card_price
     * reach the screen.
     */
    private JSONObject kaJson,kaxiangqingJson;

    private HttpImplement httpImplement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_buy_duihuanma);

        // The views must be bound first, because initData writes into nameTv and priceTv.
        initView();
        initData();
    }

    private void initView(){
        backBtn = findViewById(R.id.back);
        nameTv = findViewById(R.id.nameTv);
        priceTv = findViewById(R.id.priceTv);
        countEt = findViewById(R.id.countEt);
        contractEt = findViewById(R.id.contractEt);
        phoneEt = findViewById(R.id.phoneEt);
        zhifuBtn = findViewById(R.id.zhifuBtn);

        backBtn.setOnClickListener(this);
        zhifuBtn.setOnClickListener(this);

    }

    private void initData(){
        try {
            cardId = getIntent().getStringExtra("cardId");
            // Every key is read before either label is set, so if any key listed here is missing,
            // the JSONException skips both setText calls and the labels keep their layout text.
            kaJson = new JSONObject(getIntent().getStringExtra("kaJson"));

            String card_status = kaJson.getString("card_status");
            String card_name = kaJson.getString("card_name");
            String card_price = kaJson.getString("card_price");
            String total_sale_price = kaJson.getString("total_sale_price");
            int total_sale = kaJson.getInt("total_sale");
            int activation_codes = kaJson.getInt("activation_codes");
            int activation_cards = kaJson.getInt("activation_cards");

            nameTv.setText(card_name);
            // The price is shown with a yuan sign, e.g. a card_price of "99.00" displays as
            // ¥99.00.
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
            httpImplement = new HttpImplement();

            String count = countEt.getText().toString();
            String contract = contractEt.getText().toString();
            String phone = phoneEt.getText().toString();
            // Codes need no mailing address, so an empty string is sent in that slot.
            String address = "";

            // Text is not trimmed, so a lone space passes these checks, and count is sent as typed
            // without being parsed as a number.
            if (count.equals("")){
                Toast.makeText(BuyDuihuanmaActivity.this,"请输入购买数量",Toast.LENGTH_SHORT).show();
                return;
            }
            if (contract.equals("")){
                Toast.makeText(BuyDuihuanmaActivity.this,"请输入联系人",Toast.LENGTH_SHORT).show();
                return;
            }
            if (phone.equals("")){
                Toast.makeText(BuyDuihuanmaActivity.this,"请输入电话号码",Toast.LENGTH_SHORT).show();
                return;
            }

            // The "code" argument selects the code type of application, where BuyShitikaActivity
            // sends "card" with a real address.
            httpImplement.activations_application(Constants.JWT, cardId, count, contract, phone, "code", address, new OkHttpUtils.MyNetCall(){
                // Any status other than "ok" leaves the form open with no message, and a reply
                // with no "status" key is only logged through the catch.
                @Override
                public void success(Call call, String response) throws IOException {
                    System.out.println("response:"+response);
                    try {
                        JSONObject jo = new JSONObject(response);
                        String status = jo.getString("status");
                        System.out.println("status:"+status);
                        if (status.equals("ok")){
                            // The toast and finish go through runOnUiThread, so they run on the
                            // main thread whichever thread delivers this callback.
                            BuyDuihuanmaActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(BuyDuihuanmaActivity.this,"申请成功",Toast.LENGTH_SHORT).show();
                                    BuyDuihuanmaActivity.this.finish();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // A network failure shows nothing, and the form stays as the user filled it.
                @Override
                public void failed(Call call, IOException e) {

                }
            });
        }
    }
}
