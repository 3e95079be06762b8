/*
 * Keeps the login state in one private preferences file that every method opens through sp(). Each
 * write goes through commit(), which stores the change before returning, so a read straight after
 * sees it. The boolean that commit() returns is ignored. The getters fall back to "", so callers
 * test for emptiness rather than null.
 */
package com.telmevia.xiaozhitiao.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存登录信息：登录接口的返回 json（含 jwt）和 IM 账号，下次启动时用来自动登录。
 * 登录手机号单独保存，退出登录（clearLoginUser）后仍然保留，用来回填登录页。
 */
public class SharedPreferencesUtil {

    private static final String FILE_NAME = "login_user";
    private static final String KEY_LOGIN_JSON = "login_json";
    private static final String KEY_IM_USER_ID = "im_user_id";
    private static final String KEY_LOGIN_PHONE = "login_phone";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 保存登录返回的 json 和 IM 账号
     */
    public static void saveLoginUser(Context context, String loginJson, String imUserId) {
        // Both values go in one edit, so they are stored together or not at all.
        sp(context).edit()
                .putString(KEY_LOGIN_JSON, loginJson)
                .putString(KEY_IM_USER_ID, imUserId)
                .commit();
    }

    /**
     * 读取保存的登录 json，没有登录时返回 ""
     */
    public static String getLoginUser(Context context) {
        return sp(context).getString(KEY_LOGIN_JSON, "");
    }

    /**
     * 清除登录信息（手机号保留）
     */
    public static void clearLoginUser(Context context) {
        // Only these two keys are removed; KEY_LOGIN_PHONE is left untouched.
        sp(context).edit()
                .remove(KEY_LOGIN_JSON)
                .remove(KEY_IM_USER_ID)
                .commit();
    }

    /**
     * 保存登录者的手机号
     */
    public static void saveLoginPhone(Context context, String phone) {
        sp(context).edit().putString(KEY_LOGIN_PHONE, phone).commit();
    }

    /**
     * 读取登录者的手机号，没有时返回 ""
     */
    public static String getLoginPhone(Context context) {
        return sp(context).getString(KEY_LOGIN_PHONE, "");
    }
}
