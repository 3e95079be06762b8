/*
 * Wraps one shared OkHttpClient behind a lazily created singleton and turns each request into an
 * asynchronous call that ends in a MyNetCall. Each public method builds its request through
 * builder, which rewrites the address with serverUrl and adds the token header. It then attaches a
 * GET, DELETE, form, multipart or JSON body and hands the request to enqueue. enqueue reads the
 * whole body into a string and closes the response before calling success. A failure to read the
 * body goes to failed like a network error, while a non-2xx status still goes to success with its
 * body.
 */
package com.telmevia.xiaozhitiao.okhttp;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 网络请求工具：所有接口都走这里的异步请求。
 * token 不为空时放在请求头 Authorization 里；参数中的 null 值和 null 文件不发送，非字符串的值按文本发送。
 * 响应体交给 MyNetCall.success，网络错误交给 failed，都在 OkHttp 的线程里回调（界面操作请用 runOnUiThread）。
 * 设置了系统属性 xiaozhitiao.server（如 http://127.0.0.1:3000）时，请求地址的协议、主机和端口换成它。
 */
public class OkHttpUtils {

    /**
     * If success throws an IOException, enqueue catches it and only prints it, so it never reaches
     * failed.
     */
    public interface MyNetCall {
        void success(Call call, String body) throws IOException;

        void failed(Call call, IOException e);
    }

    public static final String SERVER_PROPERTY = "xiaozhitiao.server";
    /**
     * Media type for the body sent by postJsonAsyn.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static OkHttpUtils instance;
    private final OkHttpClient client;

    private OkHttpUtils() {
        // Timeouts are 15 s to connect and 30 s each for reading and writing.
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    /**
     * The method is synchronized, so concurrent first calls still create only one client.
     */
    public static synchronized OkHttpUtils getInstance() {
        if (instance == null) {
            instance = new OkHttpUtils();
        }
        return instance;
    }

    /**
     * 把地址的协议、主机和端口换成 xiaozhitiao.server 的值；没有设置时原样返回。
     */
    public static String serverUrl(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        // A null url, or a property that is unset or blank, returns the url unchanged.
        if (url == null || server == null || server.trim().equals("")) {
            return url;
        }
        server = server.trim();
        // All trailing slashes are removed, so the path's own leading slash is not doubled.
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        int schemeEnd = url.indexOf("://");
        // A url without "://", such as a bare path, is returned unchanged.
        if (schemeEnd < 0) {
            return url;
        }
        int pathStart = url.indexOf('/', schemeEnd + 3);
        return pathStart < 0 ? server : server + url.substring(pathStart);
    }

    public void getDataAsyn(String url, String token, MyNetCall myNetCall) {
        enqueue(builder(url, token).get().build(), myNetCall);
    }

    public void postDataAsyn(String url, Map<String, ?> params, MyNetCall myNetCall) {
        // An empty token means no Authorization header is sent.
        postDataAsyn(url, "", params, myNetCall);
    }

    public void postDataAsyn(String url, String token, Map<String, ?> params, MyNetCall myNetCall) {
        enqueue(builder(url, token).post(formBody(params)).build(), myNetCall);
    }

    public void postDataAsyn(String url, String token, Map<String, ?> params, Map<String, File> files, MyNetCall myNetCall) {
        enqueue(builder(url, token).post(multipartBody(params, files, null, null)).build(), myNetCall);
    }

    public void postDataAsyn(String url, String token, Map<String, ?> params, String fileKey, List<File> files, MyNetCall myNetCall) {
        // Every file in the list is sent under the same part name, fileKey.
        enqueue(builder(url, token).post(multipartBody(params, null, fileKey, files)).build(), myNetCall);
    }

    public void putDataAsyn(String url, String token, Map<String, ?> params, MyNetCall myNetCall) {
        enqueue(builder(url, token).put(formBody(params)).build(), myNetCall);
    }

    public void putDataAsyn(String url, String token, Map<String, ?> params, Map<String, File> files, MyNetCall myNetCall) {
        enqueue(builder(url, token).put(multipartBody(params, files, null, null)).build(), myNetCall);
    }

    public void putDataAsyn(String url, String token, Map<String, ?> params, Map<String, File> files, String fileKey, List<File> fileList, MyNetCall myNetCall) {
        // Named files and the shared-key list can be combined in one body.
        enqueue(builder(url, token).put(multipartBody(params, files, fileKey, fileList)).build(), myNetCall);
    }

    public void delDataAsyn(String url, String token, MyNetCall myNetCall) {
        enqueue(builder(url, token).delete().build(), myNetCall);
    }

    public void postJsonAsyn(String url, String json, String token, MyNetCall myNetCall) throws IOException {
        enqueue(builder(url, token).post(RequestBody.create(JSON, json)).build(), myNetCall);
    }

    private Request.Builder builder(String url, String token) {
        Request.Builder builder = new Request.Builder().url(serverUrl(url));
        // The token is sent as the whole header value, with no prefix added.
        if (token != null && !token.equals("")) {
            builder.header("Authorization", token);
        }
        return builder;
    }

    private RequestBody formBody(Map<String, ?> params) {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                // Entries with a null key or null value are skipped; the rest become text through
                // String.valueOf, e.g. an Integer 5 is sent as "5".
                if (entry.getKey() != null && entry.getValue() != null) {
                    builder.add(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        return builder.build();
    }

    private RequestBody multipartBody(Map<String, ?> params, Map<String, File> files, String fileKey, List<File> fileList) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Counts the parts actually added, because null entries are skipped.
        int parts = 0;
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    builder.addFormDataPart(entry.getKey(), String.valueOf(entry.getValue()));
                    parts++;
                }
            }
        }
        if (files != null) {
            for (Map.Entry<String, File> entry : files.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    addFile(builder, entry.getKey(), entry.getValue());
                    parts++;
                }
            }
        }
        if (fileKey != null && fileList != null) {
            for (File file : fileList) {
                if (file != null) {
                    addFile(builder, fileKey, file);
                    parts++;
                }
            }
        }
        // 一个部分都没有时 MultipartBody 无法构建，发送空表单
        if (parts == 0) {
            return new FormBody.Builder().build();
        }
        return builder.build();
    }

    private void addFile(MultipartBody.Builder builder, String key, File file) {
        // The content type is guessed from the file name's extension; an unknown extension is sent
        // as application/octet-stream.
        String type = URLConnection.guessContentTypeFromName(file.getName());
        if (type == null) {
            type = "application/octet-stream";
        }
        // The file is read from disk when the request is written, so it must still exist when the
        // call runs.
        builder.addFormDataPart(key, file.getName(), RequestBody.create(MediaType.parse(type), file));
    }

    private void enqueue(Request request, final MyNetCall myNetCall) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A null myNetCall is allowed, and the result is then discarded.
                if (myNetCall != null) {
                    myNetCall.failed(call, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                try {
                    ResponseBody responseBody = response.body();
                    // A missing body is passed on as an empty string.
                    body = responseBody == null ? "" : responseBody.string();
                } catch (IOException e) {
                    // A read error is routed to failed, and the return keeps success from also
                    // being called.
                    onFailure(call, e);
                    return;
                } finally {
                    // The finally block closes the response on both paths, once the body has been
                    // read into the string or has failed.
                    response.close();
                }
                if (myNetCall != null) {
                    try {
                        myNetCall.success(call, body);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
