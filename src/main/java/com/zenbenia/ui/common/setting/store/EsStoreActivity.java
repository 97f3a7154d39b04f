/*
 * Reuses the simple list layout but hides its list, so the screen shows only a header. The header
 * is a not-purchased message when the quote is logged in, and a prompt to log in otherwise.
 */
package com.zenbenia.ui.common.setting.store;

import android.view.View;
import android.widget.TextView;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.ui.R;
import com.zenbenia.ui.common.EsBaseActivity;
import com.zenbenia.ui.view.EsBaseToolBar;

/**
 * Store of paid quotes. No payment service is reachable here, so nothing is purchased.
 */
public class EsStoreActivity extends EsBaseActivity {

    @Override
    protected int getContentView() {
        return R.layout.es_activity_simple_list;
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        EsBaseToolBar toolBar = findViewById(R.id.es_activity_simple_list_toolbar);
        toolBar.setSimpleBack(getString(R.string.es_setting_row_store));
        TextView header = findViewById(R.id.es_activity_simple_list_tv_header);
        // The header reflects the quote login state when the screen is built and is not updated
        // afterwards.
        header.setText(EsDataApi.isQuoteLogin() ? R.string.es_store_not_purchased : R.string.es_quote_unauthorized_contract_tips_login);
        findViewById(R.id.es_activity_simple_list_lv).setVisibility(View.GONE);
    }
}
