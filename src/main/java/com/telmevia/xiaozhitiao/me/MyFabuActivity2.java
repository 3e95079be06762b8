package com.telmevia.xiaozhitiao.me;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.quanzi.MyfabuQuanziFragment;

/**
 * Hosts a MyfabuQuanziFragment in R.id.container, with a back button that closes the screen.
 */
public class MyFabuActivity2 extends AppCompatActivity implements View.OnClickListener {
    private Button backBtn;
    private MyfabuQuanziFragment quanziFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_myfabu2);
        initView();
    }

    private void initView() {
        backBtn = findViewById(R.id.back);
        backBtn.setOnClickListener(this);
        // After a recreation the fragment manager has put back the fragment it kept, so only a
        // first start adds one; the kept one gets its position again before its view is made.
        quanziFragment = (MyfabuQuanziFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        if (quanziFragment != null) {
            quanziFragment.position = -1;
            return;
        }
        quanziFragment = new MyfabuQuanziFragment();
        // position is set before the fragment is added, so the value is in place before its
        // lifecycle starts.
        quanziFragment.position = -1;
        getSupportFragmentManager().beginTransaction().add(R.id.container, quanziFragment).commit();
    }

    @Override
    public void onClick(View v) {
        if (v == backBtn) {
            finish();
        }
    }
}
