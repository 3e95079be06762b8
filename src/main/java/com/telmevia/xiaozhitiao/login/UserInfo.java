/*
 * Persists the IM login identity (user id, signature and the auto-login flag) in a private
 * preferences file. getInstance hands out one lazily created object, but that object holds no
 * state: every getter and setter reopens the file through MyApplication.instance().
 */
package com.telmevia.xiaozhitiao.login;

import android.content.Context;
import android.content.SharedPreferences;

import com.telmevia.xiaozhitiao.main.MyApplication;

/**
 * 当前 IM 登录用户：userId、userSig 和是否自动登录，都保存在 SharedPreferences 里，下次启动时读出。
 */
public class UserInfo {

    private static final String FILE_NAME = "im_user_info";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_USER_SIG = "userSig";
    private static final String KEY_AUTO_LOGIN = "autoLogin";

    private static UserInfo instance;

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized UserInfo getInstance() {
        if (instance == null) {
            instance = new UserInfo();
        }
        return instance;
    }

    private UserInfo() {
    }

    private static SharedPreferences sp() {
        return MyApplication.instance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public String getUserId() {
        // Values that were never stored come back as an empty string, or false for the auto-login
        // flag.
        return sp().getString(KEY_USER_ID, "");
    }

    public void setUserId(String userId) {
        // commit writes synchronously on the calling thread. Its success flag is ignored here and
        // in the other setters.
        sp().edit().putString(KEY_USER_ID, userId).commit();
    }

    public String getUserSig() {
        return sp().getString(KEY_USER_SIG, "");
    }

    public void setUserSig(String userSig) {
        sp().edit().putString(KEY_USER_SIG, userSig).commit();
    }

    public boolean isAutoLogin() {
        return sp().getBoolean(KEY_AUTO_LOGIN, false);
    }

    public void setAutoLogin(boolean autoLogin) {
        sp().edit().putBoolean(KEY_AUTO_LOGIN, autoLogin).commit();
    }
}
