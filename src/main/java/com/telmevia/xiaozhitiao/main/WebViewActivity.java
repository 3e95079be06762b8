/*
 * Shows one web page inside the app. The url extra is passed through OkHttpUtils.serverUrl and
 * loaded once in onCreate. The title bar shows the caller's title or, when there is none, each
 * title the page reports. The back key steps through the page history before closing the screen,
 * and the WebView is destroyed together with the activity.
 */
package com.telmevia.xiaozhitiao.main;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.okhttp.OkHttpUtils;

/**
 * 网页页面（协议等）：extra "url" 为页面地址，"title" 为标题（可不传）。
 * 地址的服务器部分按 xiaozhitiao.server 设置替换（见 OkHttpUtils.serverUrl）。
 */
public class WebViewActivity extends AppCompatActivity implements View.OnClickListener {
    private Button backBtn;
    private TextView titleTv;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView; Android throws if a window feature is requested
        // afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_webview);
        initView();
    }

    private void initView() {
        backBtn = findViewById(R.id.back);
        titleTv = findViewById(R.id.title);
        webView = findViewById(R.id.webView);
        backBtn.setOnClickListener(this);

        final String title = getIntent().getStringExtra("title");
        // Without a title extra the bar stays blank until the page reports a title.
        titleTv.setText(title == null ? "" : title);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // 页面内的链接在本页面打开，不跳到浏览器
        webView.setWebViewClient(new WebViewClient());
        // 没有传标题时显示网页自己的标题
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // title is captured once in onCreate, so a title passed by the caller is never
                // replaced by the page's own.
                if (title == null && pageTitle != null) {
                    titleTv.setText(pageTitle);
                }
            }
        });

        String url = getIntent().getStringExtra("url");
        // A null or empty url leaves the WebView blank.
        if (url != null && !url.equals("")) {
            webView.loadUrl(OkHttpUtils.serverUrl(url));
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backBtn) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The hardware back key walks the WebView history first, while the back button in the
        // title bar always closes the screen.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed first, then the activity completes its own teardown.
        webView.destroy();
        super.onDestroy();
    }
}
