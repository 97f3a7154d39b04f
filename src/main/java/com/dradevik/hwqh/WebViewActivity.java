/*
 * Shows a web page from the intent. With type news it renders the given HTML under a visible
 * title; otherwise it loads url. The back key steps back through the page history before closing.
 */
package com.dradevik.hwqh;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 网页：打开 Flutter 传来的 url；资讯(type 为 news)显示标题和正文
 */
public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        TextView title = findViewById(R.id.web_view_title);
        WebView webView = findViewById(R.id.web_view);
        // With a client set, links open inside this WebView rather than in another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        String url = getIntent().getStringExtra("url");
        if ("news".equals(getIntent().getStringExtra("type"))) {
            title.setText(getIntent().getStringExtra("title"));
            title.setVisibility(View.VISIBLE);
            // url serves as the base for relative links in the HTML and may be null.
            webView.loadDataWithBaseURL(url, getIntent().getStringExtra("content"), "text/html", "utf-8", null);
        } else if (url != null) {
            webView.loadUrl(url);
        }
    }

    /** 返回键先回到网页中的上一页（如资讯里点开的链接），没有上一页时才关闭 */
    @Override
    public void onBackPressed() {
        WebView webView = findViewById(R.id.web_view);
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
