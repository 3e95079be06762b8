/*
 * Keeps the Application object in a static field, reachable through instance() once onCreate has
 * run, and initialises the IM kit with the app id from Constants.
 */
package com.telmevia.xiaozhitiao.main;

import android.app.Application;

import com.tencent.qcloud.tim.uikit.TUIKit;
import com.telmevia.xiaozhitiao.constants.Constants;

/**
 * 应用入口：保存全局 Context，初始化腾讯 IM（TUIKit）。
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    public static MyApplication instance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        //初始化腾讯IM
        TUIKit.init(this, Constants.TENGXUN_IM_SDKAPPID);
    }
}
