/*
 * Shows the current quote login and sends a new one with the typed user and password. The result
 * arrives on the EventBus, so the screen registers in initData and unregisters in onDestroy. The
 * credentials are written to shared preferences, and the screen closed, only when QuoteEvent
 * action 33 arrives. A nonzero return from quoteLogin only shows a toast and stores nothing.
 */
package com.zenbenia.ui.common.setting.quote.login;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.api.event.QuoteEvent;
import com.zenbenia.data.common.bean.QuoteLoginInfo;
import com.zenbenia.ui.R;
import com.zenbenia.ui.api.EsUIApi;
import com.zenbenia.ui.common.EsBaseActivity;
import com.zenbenia.ui.util.EsSPHelper;
import com.zenbenia.ui.util.ToastHelper;
import com.zenbenia.ui.view.EsBaseToolBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Logs the quote in with a star (quote) account; a login that succeeds (QuoteEvent 33) is kept for the
 * next start (EsUIApi.initEstarLogin).
 */
public class EstarLoginActivity extends EsBaseActivity {

    private EditText mEtUser;
    private EditText mEtPassword;
    private TextView mTvState;

    @Override
    protected int getContentView() {
        return R.layout.es_activity_estar_login;
    }

    @Override
    protected void initData() {
        super.initData();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        EsBaseToolBar toolBar = findViewById(R.id.es_activity_estar_login_toolbar);
        toolBar.setSimpleBack(getString(R.string.es_setting_row_quote_login));
        mEtUser = findViewById(R.id.es_activity_estar_login_et_user);
        mEtPassword = findViewById(R.id.es_activity_estar_login_et_password);
        mTvState = findViewById(R.id.es_activity_estar_login_tv_state);
        // Prefills the user saved by the last successful login, and leaves the password field
        // empty.
        mEtUser.setText(EsSPHelper.getSP(this).getString(EsUIApi.KEY_ESTAR_USER, ""));
        showState();
        findViewById(R.id.es_activity_estar_login_tv_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int result = EsDataApi.quoteLogin(mEtUser.getText().toString(), mEtPassword.getText().toString());
                if (result != 0) {
                    ToastHelper.show(EstarLoginActivity.this, R.string.es_estar_login_refused);
                }
            }
        });
    }

    private void showState() {
        QuoteLoginInfo info = EsDataApi.quoteLoginInfo();
        // Counts as logged in only when the API says so and a non-empty login number exists,
        // because that number goes into the state text.
        boolean login = EsDataApi.isQuoteLogin() && info != null && info.getLoginNo() != null
                && !info.getLoginNo().isEmpty();
        mTvState.setText(login ? getString(R.string.es_estar_login_state, info.getLoginNo())
                : getString(R.string.es_code_table_not_login));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void quoteEvent(QuoteEvent event) {
        if (event.getAction() == 33) {
            // Saves the field contents as they are when the event arrives, then closes the screen.
            EsSPHelper.getSP(this).edit().putString(EsUIApi.KEY_ESTAR_USER, mEtUser.getText().toString())
                    .putString(EsUIApi.KEY_ESTAR_PASSWORD, mEtPassword.getText().toString()).apply();
            showState();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops events from being delivered to the destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
