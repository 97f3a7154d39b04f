/*
 * Sets a new trading password for the account captured in initData. changePassword checks the two
 * entries locally and sends the request through EsDataApi. The result arrives later as a
 * TradeEvent, which this activity receives over EventBus until onDestroy. On success the account's
 * stored password is updated and the screen closes. On failure the server's message is shown.
 */
package com.zenbenia.ui.common.setting.trade;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.api.event.TradeEvent;
import com.zenbenia.ui.R;
import com.zenbenia.ui.common.EsBaseActivity;
import com.zenbenia.ui.data.setting.EsLoginAccountData;
import com.zenbenia.ui.util.ToastHelper;
import com.zenbenia.ui.view.EsBaseToolBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Changes the trading password of the current account: the new password twice, at least six characters.
 * The engine's answer (TradeEvent 103) tells whether it was changed.
 */
public class EsPasswordActivity extends EsBaseActivity {

    private EditText mEtNew;
    private EditText mEtRepeat;
    /**
     * Captured once in initData; a later change of the current account does not affect this
     * screen.
     */
    private EsLoginAccountData.LoginAccount mAccount;

    @Override
    protected int getContentView() {
        return R.layout.es_activity_password;
    }

    @Override
    protected void initData() {
        super.initData();
        mAccount = EsLoginAccountData.getInstance().getCurrentAccount();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        EsBaseToolBar toolBar = findViewById(R.id.es_activity_password_toolbar);
        toolBar.setSimpleBack(getString(R.string.es_setting_row_password));
        TextView account = findViewById(R.id.es_activity_password_tv_account);
        mEtNew = findViewById(R.id.es_activity_password_et_new);
        mEtRepeat = findViewById(R.id.es_activity_password_et_repeat);
        if (mAccount == null) {
            account.setText(R.string.es_activity_password_no_user);
        } else {
            // The label is the company name with the user number in full-width parentheses; for
            // example, name Alpha and user 1001 give Alpha（1001）.
            account.setText(mAccount.getCompanyName() + "（" + mAccount.getUserNo() + "）");
        }
        findViewById(R.id.es_activity_password_tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePassword();
            }
        });
    }

    /**
     * Checks run in order (no account, then mismatch, then length), so only the first failing one
     * is toasted. For example, abc entered twice passes the match but fails the six-character
     * minimum, while abcdef and abcdeg fail the match first.
     */
    private void changePassword() {
        if (mAccount == null) {
            ToastHelper.show(this, R.string.es_activity_password_no_user);
            return;
        }
        String password = mEtNew.getText().toString();
        if (!password.equals(mEtRepeat.getText().toString())) {
            ToastHelper.show(this, R.string.es_login_password_warning_not_equal);
        } else if (password.length() < 6) {
            ToastHelper.show(this, R.string.es_login_password_warning_easy);
        } else {
            // Nothing changes locally here; the outcome is known only when the action-103 event
            // arrives.
            EsDataApi.forceChangePassword(mAccount.getCompanyNo(), mAccount.getUserNo(), mAccount.getAddrTypeNo(),
                    password);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(TradeEvent event) {
        // Ignores other actions, a missing account, and answers for a different user number.
        if (event.getAction() != 103 || mAccount == null || !mAccount.getUserNo().equals(event.getUserNo())) {
            return;
        }
        if (event.getSrvErrorCode() == 0) {
            // Stores the new-password field's text as it is when the answer arrives.
            mAccount.setPassword(mEtNew.getText().toString());
            ToastHelper.show(this, R.string.es_activity_password_changed);
            finish();
        } else {
            // On failure the screen stays open with both entries kept, so the user can try again.
            ToastHelper.show(this, event.getSrvErrorText());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
