/*
 * Shows the privacy page at the address EsWebUrlData gives, sends the user's choice back to the
 * start screen, then finishes. Both buttons share one click handler, which tells them apart by
 * comparing the clicked view with the agree view.
 */
package com.zenbenia.ui.common.activity;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.zenbenia.ui.R;
import com.zenbenia.ui.common.EsBaseActivity;
import com.zenbenia.ui.util.EsWebUrlData;

/**
 * The privacy statement of the start. Agreeing goes back to the start screen to go on (extra
 * "EsPrivacyActivity" 105), refusing closes the app there (104).
 */
public class EsPrivacyActivity extends EsBaseActivity implements View.OnClickListener {

    private static final String START_ACTIVITY = "com.dradevik.hwqh.StartActivity";

    private View mAgree;

    @Override
    protected int getContentView() {
        return R.layout.es_activity_privacy;
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        WebView webView = findViewById(R.id.es_activity_privacy_webview);
        webView.loadUrl(EsWebUrlData.getPrivacyInfoUrl(this));
        mAgree = findViewById(R.id.es_activity_privacy_tv_agree);
        mAgree.setOnClickListener(this);
        findViewById(R.id.es_activity_privacy_tv_refuse).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClassName(this, START_ACTIVITY);
        // CLEAR_TOP with SINGLE_TOP returns to the start screen already in the task instead of
        // stacking a new one above this page.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Any view other than the agree button sends 104, so only agree gives 105.
        intent.putExtra("EsPrivacyActivity", v == mAgree ? 105 : 104);
        startActivity(intent);
        finish();
    }
}
