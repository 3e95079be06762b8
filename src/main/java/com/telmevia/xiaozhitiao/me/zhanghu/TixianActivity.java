/*
 * Shows a titleless screen built from activity_tixian; its only wired control is the back button,
 * which finishes the activity and returns to whichever screen started it.
 */
package com.telmevia.xiaozhitiao.me.zhanghu;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.telmevia.xiaozhitiao.R;

public class TixianActivity extends AppCompatActivity implements View.OnClickListener{
    private Button backBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("----------------onCreate1111111---------------------");
        // requestWindowFeature must run before setContentView, because the window rejects feature
        // requests once its content is installed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_tixian);
        System.out.println("----------------onCreate2222222222----------------------");

        initView();
    }
    private void initView() {
        backBtn=(Button)findViewById(R.id.back);
        backBtn.setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        if(view==backBtn){
            finish();
        }
    }
}
