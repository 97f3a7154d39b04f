package com.zenbenia.ui.common.activity;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.common.bean.NotifyInfo;
import com.zenbenia.ui.R;
import com.zenbenia.ui.common.EsBaseActivity;

/**
 * The system notice of the start (a page or HTML text). Confirming goes back to the start screen, which
 * then goes on (extra "EsNoticeActivity" 601).
 */
public class EsNoticeActivity extends EsBaseActivity {

    private static final String START_ACTIVITY = "com.dradevik.hwqh.StartActivity";

    WebView mWebView;
    TextView mTvConfirm;

    @Override
    protected int getContentView() {
        return R.layout.es_activity_notice;
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        NotifyInfo info = EsDataApi.getNotifyInfo();
        String data = info == null ? null : info.getMsgNotifyData();
        if (data != null) {
            if (data.startsWith("http://") || data.startsWith("https://")) {
                mWebView.loadUrl(data);
            } else {
                // A null base URL loads the text with no origin, read as UTF-8.
                mWebView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
            }
        }
    }

    public void confirm() {
        Intent intent = new Intent();
        intent.setClassName(this, START_ACTIVITY);
        // CLEAR_TOP with SINGLE_TOP brings back the start screen already in the task and drops the
        // screens above it, instead of starting a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EsNoticeActivity", 601);
        startActivity(intent);
        finish();
    }
}
