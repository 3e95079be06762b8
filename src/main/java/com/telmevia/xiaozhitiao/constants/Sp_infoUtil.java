/*
 * Stores and reads one text value per key, using the key as the name of a private
 * SharedPreferences file and "content" as the single entry inside it.
 */
package com.telmevia.xiaozhitiao.constants;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.telmevia.xiaozhitiao.main.MyApplication;

public class Sp_infoUtil {

    public static final String CARD_DETAIL = "cardDetail";
    public static final String MERCHANT_DETAIL = "merchantDetail";
    public static final String MERCHANT_PUBLISH_CARD = "MERCHANT_PUBLISH_CARD";
    public static final String CONTENT = "content";
    public static final String HUIYUAN_KEHU = "huiyuanKehu";
    public static final String GUANXI_KEHU = "guanxiKehu";


    /**
     * 将内容写入以 contentKey 命名的 sp 文件
     */
    public  static void setContent(String contentKey, String resBody) {
        Context context = MyApplication.instance();
        // A new key opens a separate file, so different keys never overwrite each other's content.
        SharedPreferences sp = context.getSharedPreferences(contentKey,
                Activity.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString(CONTENT, resBody);
        // commit writes synchronously before returning, and its success result is ignored.
        editor.commit();
    }

    /**
     * 从以 key 命名的 sp 文件中读取内容
     */
    public  static String getContent(String key) {
        Context context = MyApplication.instance();
        SharedPreferences spFile = context.getSharedPreferences(key,
                Activity.MODE_PRIVATE);
        // Returns null when nothing has been stored under this key yet.
        return spFile.getString(CONTENT, null);

    }
}
