package com.telmevia.xiaozhitiao;

import com.telmevia.xiaozhitiao.constants.Constants;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/** Reads the server's state as the logged-in shop: a GET of {@code /api/v1/<path>} with the app's token. */
public final class Api {
    private Api() {
    }

    public static JSONObject get(String path) throws Exception {
        Request request = new Request.Builder().url(System.getProperty("xiaozhitiao.server") + "/api/v1/" + path)
                .header("Authorization", Constants.JWT).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string());
        }
    }
}
