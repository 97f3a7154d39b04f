/*
 * Reads the account to change from the launching intent, registers on the event bus, and on
 * confirm asks EsDataApi to force a password change only when the two entries match and are long
 * enough. The result comes back later as an event, not as a return value. The reply is accepted
 * only for this account's user number: success closes the page and failure shows the server's
 * text. Registration in initData is paired with unregistration in onDestroy.
 */
package com.zenbenia.ui.login;

import android.view.View;
import android.widget.EditText;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.api.event.TradeEvent;
import com.zenbenia.data.trade.bean.TradeLogin;
import com.zenbenia.ui.R;
import com.zenbenia.ui.common.EsBaseActivity;
import com.zenbenia.ui.util.ToastHelper;
import com.zenbenia.ui.view.EsBaseToolBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Sets a new trading password after the identity check (extra "tradeLogin"); the engine's answer is
 * TradeEvent 103.
 */
public class EsRestPasswordActivity extends EsBaseActivity {

    /**
     * Null when the intent carries no such extra; then the account label keeps its layout text,
     * confirm sends nothing and every event is ignored.
     */
    private TradeLogin mTradeLogin;
    private EditText mEtNew;
    private EditText mEtRepeat;

    @Override
    protected int getContentView() {
        return R.layout.es_activity_password;
    }

    @Override
    protected void initData() {
        super.initData();
        mTradeLogin = getIntent().getParcelableExtra("tradeLogin");
        // Must be undone in onDestroy, or the bus keeps delivering events to, and holding, the
        // finished activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        EsBaseToolBar toolBar = findViewById(R.id.es_activity_password_toolbar);
        toolBar.setSimpleBack(getString(R.string.es_rest_password_activity_title));
        mEtNew = findViewById(R.id.es_activity_password_et_new);
        mEtRepeat = findViewById(R.id.es_activity_password_et_repeat);
        if (mTradeLogin != null) {
            ((android.widget.TextView) findViewById(R.id.es_activity_password_tv_account)).setText(mTradeLogin.getUserNo());
        }
        findViewById(R.id.es_activity_password_tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = mEtNew.getText().toString();
                // The mismatch check runs before the length check, so "abc" against "abd" shows
                // the not-equal warning rather than the too-short one.
                if (!password.equals(mEtRepeat.getText().toString())) {
                    ToastHelper.show(EsRestPasswordActivity.this, R.string.es_login_password_warning_not_equal);
                } else if (password.length() < 6) {
                    ToastHelper.show(EsRestPasswordActivity.this, R.string.es_login_password_warning_easy);
                } else if (mTradeLogin != null) {
                    // Nothing is shown locally after sending; feedback arrives only through Event.
                    EsDataApi.forceChangePassword(mTradeLogin.getCompanyNo(), mTradeLogin.getUserNo(),
                            mTradeLogin.getAddrTypeNo(), password);
                }
            }
        });
    }

    /**
     * MAIN thread mode lets the toast and finish run on the UI thread whichever thread posts the
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(TradeEvent event) {
        // Drops other actions and answers for other accounts, so a reply meant for another
        // logged-in user cannot close this page.
        if (event.getAction() != 103 || mTradeLogin == null || !mTradeLogin.getUserNo().equals(event.getUserNo())) {
            return;
        }
        // A server error code of 0 means the change was accepted.
        if (event.getSrvErrorCode() == 0) {
            ToastHelper.show(this, R.string.es_activity_password_changed);
            finish();
        } else {
            ToastHelper.show(this, event.getSrvErrorText());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
