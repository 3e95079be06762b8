/*
 * Produces a signature string for a user id by signing a fixed four-line text with HMAC-SHA256
 * under the configured key, then wrapping the digest and the signed fields in JSON. The only
 * method is stateless and reads its app id, key and lifetime from Constants.
 */
package com.telmevia.xiaozhitiao.login.signature;

import android.util.Base64;

import com.telmevia.xiaozhitiao.constants.Constants;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 在本机生成 IM 登录签名（userSig）：用 TENGXUN_IM_SECRETKEY 对用户名、SDKAPPID、签发时间和有效期
 * 做 HMAC-SHA256，连同这些字段写成 json，再转成 Base64 文本。只适合调试，正式环境应由服务器签发。
 */
public class GenerateTestUserSig {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String genTestUserSig(String userId) {
        // The issue time is in seconds. The same value goes into both the signed text and the
        // JSON, so the two must stay in step.
        long currTime = System.currentTimeMillis() / 1000;
        // Each field is a "key:value" line ending in a newline, including the last one. Changing
        // the order or the separators changes the digest.
        String content = "identifier:" + userId + "\n"
                + "sdkappid:" + Constants.TENGXUN_IM_SDKAPPID + "\n"
                + "time:" + currTime + "\n"
                + "expire:" + Constants.EXPIRETIME + "\n";
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(Constants.TENGXUN_IM_SECRETKEY.getBytes(UTF8), "HmacSHA256"));
            String sig = Base64.encodeToString(mac.doFinal(content.getBytes(UTF8)), Base64.NO_WRAP);

            JSONObject sigDoc = new JSONObject();
            sigDoc.put("identifier", userId);
            sigDoc.put("sdkappid", Constants.TENGXUN_IM_SDKAPPID);
            sigDoc.put("time", currTime);
            sigDoc.put("expire", Constants.EXPIRETIME);
            sigDoc.put("sig", sig);
            // The outer encoding uses '-' and '_' in place of '+' and '/', and drops the '='
            // padding and line breaks. The inner digest, by contrast, keeps standard Base64.
            return Base64.encodeToString(sigDoc.toString().getBytes(UTF8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (NoSuchAlgorithmException | InvalidKeyException | JSONException e) {
            e.printStackTrace();
            // A crypto or JSON failure yields an empty string instead of an exception, so callers
            // receive "" as the signature.
            return "";
        }
    }
}
