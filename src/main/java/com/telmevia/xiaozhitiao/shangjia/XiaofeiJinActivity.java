/*
 * Shows two consumption amounts handed over by the launching screen. onCreate hides the title bar
 * before inflating the layout, then binds the two text views and back button before filling them
 * from the intent extras. The back button only closes the screen.
 */
package com.telmevia.xiaozhitiao.shangjia;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telmevia.xiaozhitiao.R;

public class XiaofeiJinActivity extends AppCompatActivity implements View.OnClickListener {

    private Button backBtn;
    private TextView tongyongXiaofeiTv,shangjiaXiaofeiTv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_xiaofeijin);

        initView();
        initData();
    }


    public void initView() {
        tongyongXiaofeiTv = (TextView) findViewById(R.id.tongyongXiaofeiTv);
        shangjiaXiaofeiTv = (TextView) findViewById(R.id.shangjiaXiaofeiTv);

        backBtn = (Button) findViewById(R.id.back);
        backBtn.setOnClickListener(this);
    }

    public void initData() {
        // A missing extra falls back to 0, so the view shows "0.0" instead of failing. Each float
        // is printed in Java's default form, so 12.5f appears as "12.5".
        float merchant_consumer_price = getIntent().getFloatExtra("merchant_consumer_price", 0);
        float general_consumer_price = getIntent().getFloatExtra("general_consumer_price", 0);

        tongyongXiaofeiTv.setText(""+general_consumer_price);
        shangjiaXiaofeiTv.setText(""+merchant_consumer_price);
    }

    @Override
    public void onClick(View v) {
        if(v == backBtn){
            finish();
        }
    }
}
