/*
 * Shows one of three statements, chosen from the launch intent, and answers the caller through the
 * activity result. In initWidget a bill key wins over the Privacy flag, and the disclaimer is the
 * default. Each mode hides the view it does not use.
 */
package com.zenbenia.ui.common.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenbenia.ui.R;
import com.zenbenia.ui.common.EsBaseActivity;
import com.zenbenia.ui.data.setting.EsLoginAccountData;
import com.zenbenia.ui.util.EsWebUrlData;

/**
 * A statement to accept: the disclaimer, or (extra "billKey") the bill of a trading account kept in
 * EsLoginAccountData. Accepting answers 102, refusing 103. With extra "Privacy" it only shows the privacy
 * statement.
 */
public class EsDisclaimerActivity extends EsBaseActivity implements View.OnClickListener {

    public static final int RESULT_CONFIRM = 102;
    public static final int RESULT_CANCEL = 103;

    private TextView mTvConfirm;
    private TextView mTvCancel;

    @Override
    protected int getContentView() {
        return R.layout.es_activity_disclaimer;
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        TextView title = findViewById(R.id.es_activity_disclaimer_tv_title);
        TextView bill = findViewById(R.id.es_activity_disclaimer_tv_content);
        WebView webView = findViewById(R.id.es_activity_disclaimer_webview);
        mTvConfirm = findViewById(R.id.es_activity_disclaimer_tv_confirm);
        mTvCancel = findViewById(R.id.es_activity_disclaimer_tv_cancel);
        mTvConfirm.setOnClickListener(this);
        mTvCancel.setOnClickListener(this);

        // Example: billKey "C_U_A" shows, as plain text, the bill kept for that key in
        // EsLoginAccountData, and the web view is hidden.
        String billKey = getIntent().getStringExtra("billKey");
        if (billKey != null) {
            title.setText(R.string.es_activity_disclaimer_bill_title);
            bill.setText(EsLoginAccountData.getInstance().getBillContent(billKey));
            webView.setVisibility(View.GONE);
        } else if (getIntent().getBooleanExtra("Privacy", false)) {
            title.setText(R.string.es_activity_disclaimer_privacy_title);
            bill.setVisibility(View.GONE);
            webView.loadUrl(EsWebUrlData.getPrivacyInfoUrl(this));
            // The privacy mode offers no refuse button, so only confirm or back closes it.
            mTvCancel.setVisibility(View.GONE);
        } else {
            title.setText(R.string.es_activity_disclaimer_title);
            bill.setVisibility(View.GONE);
            webView.loadUrl(EsWebUrlData.getStateConfirmUrl(this));
        }
    }

    @Override
    public void onClick(View v) {
        // Any clicked view other than the confirm text counts as a refusal, so only the confirm
        // button yields 102.
        setResult(v == mTvConfirm ? RESULT_CONFIRM : RESULT_CANCEL);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back is a refusal too. The result is set before the default handling finishes the
        // activity, so the caller still gets 103.
        setResult(RESULT_CANCEL);
        super.onBackPressed();
    }
}
