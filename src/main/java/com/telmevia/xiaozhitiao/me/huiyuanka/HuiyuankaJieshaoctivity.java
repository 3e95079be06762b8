/*
 * Shows a membership card's type label and description from a JSON string passed in the intent,
 * and opens the merchant list with that card's merchants array. initView must run before initData,
 * because initData writes into the text views that initView looks up.
 */
package com.telmevia.xiaozhitiao.me.huiyuanka;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.shangjia.ShiyongShangjiaListctivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//会员卡-介绍
public class HuiyuankaJieshaoctivity extends AppCompatActivity implements View.OnClickListener{
    private Button backBtn;
    private RelativeLayout shiyongShangjiaLay;
    private TextView leixingTv;
    private TextView desTv;

    /**
     * Set by initData and read when the merchant row is clicked. It is passed on as JSON text, not
     * as an object.
     */
    private JSONArray merchants;
    private JSONObject kaxiangqingJson;
    private String card_type;
    private String description;

    @Override
    protected void onCreate(@Nullable  Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//无title
        setContentView(R.layout.activity_huiyuanka_jieshao);
        initView();
        initData();
    }

    private void initView() {
        shiyongShangjiaLay = findViewById(R.id.shiyongShangjiaLay);
        leixingTv = findViewById(R.id.leixingTv);
        desTv = findViewById(R.id.desTv);
        backBtn = findViewById(R.id.back);

        backBtn.setOnClickListener(this);
        shiyongShangjiaLay.setOnClickListener(this);


    }

    private void initData() {
        try {
            // The whole card arrives as one JSON string extra. A missing key makes getString or
            // getJSONArray throw JSONException, which is only printed, so fields after the failing
            // key stay unset.
            kaxiangqingJson = new JSONObject(getIntent().getStringExtra("kaxiangqingJson"));
            card_type = kaxiangqingJson.getString("card_type");
            description = kaxiangqingJson.getString("description");
            merchants = kaxiangqingJson.getJSONArray("merchants");

            // Only codes "1", "2" and "3" set a label. Any other value leaves the text view as the
            // layout defines it.
            if(card_type.equals("1")){
                leixingTv.setText("一型卡");
            }else if(card_type.equals("2")){
                leixingTv.setText("二型卡");
            }else if(card_type.equals("3")){
                leixingTv.setText("三型卡");
            }

            desTv.setText(description);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if(v == backBtn){
            finish();
        }else if(v == shiyongShangjiaLay){
            Intent intent = new Intent(HuiyuankaJieshaoctivity.this, ShiyongShangjiaListctivity.class);
            intent.putExtra("merchants",merchants.toString());
            // Tells the list screen which screen opened it.
            intent.putExtra("fromActivity", "HuiyuankaJieshaoctivity");
            startActivity(intent);

        }
    }
}
