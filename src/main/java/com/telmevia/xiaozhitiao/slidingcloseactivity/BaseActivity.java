/*
 * Base activity that, during onCreate, puts its content into a SlidingLayout so the screen can be
 * closed by sliding. A subclass that overrides enableRightSliding to return false keeps its plain
 * layout.
 */
package com.telmevia.xiaozhitiao.slidingcloseactivity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Activity基类，可以让其继承它来获取滑动关闭的功能
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * 在onCreate中执行滑动关闭界面的逻辑
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (enableRightSliding()) {
            SlidingLayout rootView = new SlidingLayout(this);
            rootView.replaceCurrentLayout(this);
        }
    }

    /**
     * 可以在子类覆盖这个方法，禁用滑动界面关闭功能
     */
    protected boolean enableRightSliding() {
        return true;
    }

}
