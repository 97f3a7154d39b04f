/*
 * Shows the quote login number and the time the code table was last loaded, lets the user choose
 * whether the table is kept on the device, and offers reload and clear. The load time is stamped
 * here from the device clock whenever QuoteEvent 33 or 34 arrives while the screen is open, so
 * loads that finish while it is closed leave the stored time unchanged. Reload shows an overlay
 * that the same event hides, and clear removes both the table and the stored time.
 */
package com.zenbenia.ui.common.setting.system;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.api.event.QuoteEvent;
import com.zenbenia.data.common.bean.QuoteLoginInfo;
import com.zenbenia.data.util.EsSPHelperProxy;
import com.zenbenia.ui.R;
import com.zenbenia.ui.common.EsBaseActivity;
import com.zenbenia.ui.util.EsSPHelper;
import com.zenbenia.ui.util.ToastHelper;
import com.zenbenia.ui.view.EsBaseToolBar;
import com.zenbenia.ui.view.EsCusSwitchButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The quote service and its code table (the contracts): the quote login, when the table was last loaded
 * (QuoteEvent 33/34), whether it is kept on the device, reload and forget.
 */
public class EsCodeTableSettingActivity extends EsBaseActivity implements View.OnClickListener {

    /**
     * Preference key for the formatted load time; it reads as empty when no time has been
     * recorded.
     */
    private static final String KEY_CODE_TABLE_TIME = "EsCodeTableUpdateTime";

    EsBaseToolBar mToolbar;
    RelativeLayout mRlSaveData;
    RelativeLayout mRlMannualUpdate;
    RelativeLayout mRlClearData;
    EsCusSwitchButton mSwitchButtonIsSaveCodeTable;
    RelativeLayout mRlOverLay;
    View mDivideView;
    RelativeLayout mRlQuoteAddress;
    TextView mTvQuoteAddress;
    RelativeLayout mRlQuoteUpdateTime;
    TextView mTvQuoteUpdateTime;

    @Override
    protected int getContentView() {
        return R.layout.es_activity_code_table_setting;
    }

    @Override
    protected void initData() {
        super.initData();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        mToolbar.setSimpleBack(getString(R.string.es_setting_row_system));
        mSwitchButtonIsSaveCodeTable.setChecked(EsSPHelperProxy.getIsSaveCodeTable(this));
        // Every change writes through at once. The state was set before the listener was attached,
        // so the initial setChecked does not write.
        mSwitchButtonIsSaveCodeTable.setOnCheckedChangeListener((buttonView, isChecked) ->
                EsSPHelperProxy.setIsSaveCodeTable(this, isChecked));
        mRlMannualUpdate.setOnClickListener(this);
        mRlClearData.setOnClickListener(this);
        // Hidden at start; shown only while a reload runs.
        mRlOverLay.setVisibility(View.GONE);
        showQuoteState();
    }

    private void showQuoteState() {
        QuoteLoginInfo info = EsDataApi.quoteLoginInfo();
        // Shows the login number, or the not-logged-in text when there is no login info or no
        // number.
        mTvQuoteAddress.setText(info == null || info.getLoginNo() == null ? getString(R.string.es_code_table_not_login)
                : info.getLoginNo());
        mTvQuoteUpdateTime.setText(EsSPHelper.getSP(this).getString(KEY_CODE_TABLE_TIME, ""));
    }

    @Override
    public void onClick(View v) {
        if (v == mRlMannualUpdate) {
            mRlOverLay.setVisibility(View.VISIBLE);
            // The overlay stays up until event 33 or 34 arrives.
            EsDataApi.startUpDataAPI();
        } else if (v == mRlClearData) {
            EsDataApi.clearCodeTable();
            // The stored time is removed with the table, so no load time is shown for a table that
            // is gone.
            EsSPHelper.getSP(this).edit().remove(KEY_CODE_TABLE_TIME).apply();
            showQuoteState();
            ToastHelper.show(this, R.string.es_code_table_cleared);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void quoteEvent(QuoteEvent event) {
        if (event.getAction() == 33 || event.getAction() == 34) {
            // Local date and 24-hour time to the second, in the default locale.
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
            EsSPHelper.getSP(this).edit().putString(KEY_CODE_TABLE_TIME, time).apply();
            mRlOverLay.setVisibility(View.GONE);
            showQuoteState();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
