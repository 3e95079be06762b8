/*
 * Three independent loaders each send one HttpImplement request. Only when isOk finds status "ok"
 * does the loader store the reply in a static Constants field and broadcast "updataInfo". Areas
 * are kept as the raw response text, while shop and user data are stored as parsed JSONObject. The
 * shop and user loaders send Constants.JWT, so that value has to be set before they are called.
 * Failures are only printed, and the field keeps whatever it held before.
 */
package com.telmevia.xiaozhitiao.main;

import android.content.Context;
import android.content.Intent;

import com.telmevia.xiaozhitiao.constants.Constants;
import com.telmevia.xiaozhitiao.okhttp.HttpImplement;
import com.telmevia.xiaozhitiao.okhttp.OkHttpUtils;

import java.io.IOException;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录后加载的公共数据：省市区（Constants.AREAJSON）、店铺（Constants.DIANPU_JSON）、
 * 用户（Constants.USER_JSON）。每项加载成功后发送 "updataInfo" 广播，"我" 页面收到后刷新。
 */
public class DataUtils {

    /**
     * 获取省市区数据，保存到 Constants.AREAJSON
     */
    public static void getAreas(Context context) {
        // The application context is captured so the callback can still broadcast after the
        // calling activity is gone, without holding on to it.
        final Context appContext = context.getApplicationContext();
        new HttpImplement().provinces_regions(new OkHttpUtils.MyNetCall() {
            @Override
            public void success(Call call, String response) throws IOException {
                if (isOk(response)) {
                    // Stored only after isOk succeeds, so a non-ok reply leaves the previous area
                    // data in place.
                    Constants.AREAJSON = response;
                    appContext.sendBroadcast(new Intent("updataInfo"));
                }
            }

            @Override
            public void failed(Call call, IOException e) {
                System.out.println("getAreas failed:" + e);
            }
        });
    }

    /**
     * 获取店铺信息，保存到 Constants.DIANPU_JSON
     */
    public static void getDianPu(Context context) {
        final Context appContext = context.getApplicationContext();
        // The request carries Constants.JWT as it is at call time. A later change to it does not
        // affect a request already sent.
        new HttpImplement().merchants(Constants.JWT, new OkHttpUtils.MyNetCall() {
            @Override
            public void success(Call call, String response) throws IOException {
                if (isOk(response)) {
                    try {
                        // The reply is parsed a second time here, after isOk has already parsed it
                        // once to read the status.
                        Constants.DIANPU_JSON = new JSONObject(response);
                        appContext.sendBroadcast(new Intent("updataInfo"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void failed(Call call, IOException e) {
                System.out.println("getDianPu failed:" + e);
            }
        });
    }

    /**
     * 获取用户信息，保存到 Constants.USER_JSON
     */
    public static void getUserInfo(Context context) {
        final Context appContext = context.getApplicationContext();
        new HttpImplement().getUsersInfo(Constants.JWT, new OkHttpUtils.MyNetCall() {
            @Override
            public void success(Call call, String response) throws IOException {
                if (isOk(response)) {
                    try {
                        Constants.USER_JSON = new JSONObject(response);
                        appContext.sendBroadcast(new Intent("updataInfo"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void failed(Call call, IOException e) {
                System.out.println("getUserInfo failed:" + e);
            }
        });
    }

    // 返回的 status 为 "ok" 时才保存
    private static boolean isOk(String response) {
        // Null or empty text is rejected without parsing. A malformed body or a missing "status"
        // is rejected through the catch. For example, {"status":"error"} returns false.
        if (response == null || response.equals("")) {
            return false;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            String status = jsonObject.getString("status");
            System.out.println("status:" + status);
            return status.equals("ok");
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }
}
