/*
 * Shows a name and a time, passed as the "name" and "time" intent extras, in two text views; the
 * back button closes the screen. onCreate sets the layout, makes the root view not fit system
 * windows via StatusBarUtil, and then fills the views. A missing extra yields null, which a
 * TextView displays as empty text.
 */
package com.telmevia.xiaozhitiao.shangjia;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.utils.StatusBarUtil;

public class ShangjiaMoreActivity extends AppCompatActivity implements View.OnClickListener {
    private Button backBtn;
    private TextView nameTv;
    private TextView timeTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_shangjia_more);
        StatusBarUtil.setRootViewFitsSystemWindows(this,false);
        initView();
    }

    private void initView() {
        backBtn = (Button)findViewById(R.id.back);
        nameTv = (TextView)findViewById(R.id.nameTv);
        timeTv = (TextView)findViewById(R.id.timeTv);

        backBtn.setOnClickListener(this);
        String name = getIntent().getStringExtra("name");
        nameTv.setText(name);
        String time = getIntent().getStringExtra("time");
        timeTv.setText(time);
    }

    @Override
    public void onClick(View v) {
        if(v == backBtn){
            finish();
        }
    }
}
