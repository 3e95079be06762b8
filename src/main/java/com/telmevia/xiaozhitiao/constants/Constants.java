/*
 * Holds app-wide values: fixed keys and settings, plus mutable static fields that any code may
 * read or overwrite.
 */
package com.telmevia.xiaozhitiao.constants;

import android.graphics.Bitmap;

import org.json.JSONObject;

public class Constants {
    public static final String TENGXUN_IM_SECRETKEY="YOUR_TENGXUN_IM_SECRETKEY";
    public static final int TENGXUN_IM_SDKAPPID =  0  ;
    public static final String CHAT_INFO = "chatInfo";
    public static final String USERINFO = "userInfo";
    public static final String HUIYUAN_KEHU = "huiyuanKehu";
    /**
     * Starts empty; the FuliBao activities send it as the token argument of every request they
     * make.
     */
    public static String JWT = "";
    public static JSONObject USER_JSON;

    public static  JSONObject DIANPU_JSON;
    public static  String AREAJSON = "";

    public static  Bitmap baiduImg;

    public static final String WEIXIN_APP_ID="YOUR_WEIXIN_APP_ID";
    public static final String WEIXIN_SECRET = "YOUR_WEIXIN_SECRET";

    /**
     * 7 * 24 * 60 * 60 = 604800, a week counted in seconds.
     */
    public static final int EXPIRETIME = 7 * 24 * 60 * 60;

}
