/*
 * First step of the payee verification flow. Back closes the screen, and next opens
 * ShoukuanRenzheng2 without passing any data.
 */
package com.telmevia.xiaozhitiao.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.telmevia.xiaozhitiao.R;

public class ShoukuanRenzheng1 extends AppCompatActivity implements View.OnClickListener {

    private Button backBtn;
    private Button nextBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        setContentView(R.layout.activity_shoukuanrenzheng_1);
        initView();
    }

    private void initView() {
        backBtn = (Button) findViewById(R.id.back);
        nextBtn = (Button) findViewById(R.id.btn_next);
        backBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if(v == backBtn)
        {
            finish();
        }else if(v == nextBtn){
            // This screen stays on the back stack, so leaving step 2 returns here.
            startActivity(new Intent(this,ShoukuanRenzheng2.class));
        }
    }
}
