/*
 * Reads the account passed as "tradeLogin" and asks EsDataApi how a code can be sent to it, then
 * shows the user number and where the code goes. The get-code view asks for a code to be sent and
 * the confirm view submits the typed code; both do nothing without the account and the send
 * method. The answer comes back as a TradeEvent on the main thread. Action 116 for this user then
 * either opens EsRestPasswordActivity with the same account or shows a wrong-code toast.
 */
package com.zenbenia.ui.login;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.api.event.TradeEvent;
import com.zenbenia.data.trade.bean.TradeLogin;
import com.zenbenia.data.trade.bean.TrdSecondCheckCodeInfo;
import com.zenbenia.ui.R;
import com.zenbenia.ui.common.EsBaseActivity;
import com.zenbenia.ui.util.ToastHelper;
import com.zenbenia.ui.view.EsBaseToolBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Proves who resets a trading password (extra "tradeLogin"): a code is sent to the account's phone or
 * mail, and the right code (TradeEvent 116 with no error) leads on to EsRestPasswordActivity.
 */
public class EsAuthenticationActivity extends EsBaseActivity {

    private TradeLogin mTradeLogin;
    private TrdSecondCheckCodeInfo mCodeInfo;
    private EditText mEtCode;

    @Override
    protected int getContentView() {
        return R.layout.es_activity_authentication;
    }

    @Override
    protected void initData() {
        super.initData();
        mTradeLogin = getIntent().getParcelableExtra("tradeLogin");
        if (mTradeLogin != null) {
            // Looked up once at start. If it returns null, the screen shows an empty destination
            // and both buttons stay inactive.
            mCodeInfo = EsDataApi.getSMSAuthMethod(mTradeLogin.getCompanyNo(), mTradeLogin.getUserNo(),
                    mTradeLogin.getAddrTypeNo());
        }
        // Registered here and unregistered in onDestroy, so the answer to the code check reaches
        // tradeEvent only while the screen exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        EsBaseToolBar toolBar = findViewById(R.id.es_activity_authentication_toolbar);
        toolBar.setSimpleBack(getString(R.string.es_authentication_activity_title));
        TextView account = findViewById(R.id.es_activity_authentication_tv_account);
        mEtCode = findViewById(R.id.es_activity_authentication_et_code);
        if (mTradeLogin != null) {
            String sendTo = mCodeInfo == null ? "" : mCodeInfo.getSendAccount();
            account.setText(getString(R.string.es_authentication_activity_account, mTradeLogin.getUserNo(), sendTo));
        }
        findViewById(R.id.es_activity_authentication_tv_get_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTradeLogin != null && mCodeInfo != null) {
                    EsDataApi.qrySMSAuthCode(mTradeLogin.getCompanyNo(), mTradeLogin.getUserNo(),
                            mTradeLogin.getAddrTypeNo(), mCodeInfo.getSendType(), mCodeInfo.getSendAccount());
                }
            }
        });
        findViewById(R.id.es_activity_authentication_tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTradeLogin != null && mCodeInfo != null) {
                    // The code text is sent as typed, with the same send type that was used to ask
                    // for it.
                    EsDataApi.SMSAuthCode(mTradeLogin.getCompanyNo(), mTradeLogin.getUserNo(),
                            mTradeLogin.getAddrTypeNo(), mEtCode.getText().toString(), mCodeInfo.getSendType());
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void tradeEvent(TradeEvent event) {
        // Ignores other actions and answers for other users, so a 116 event for another logged-in
        // account does not move this screen on.
        if (event.getAction() != 116 || mTradeLogin == null || !mTradeLogin.getUserNo().equals(event.getUserNo())) {
            return;
        }
        if (event.getSrvErrorCode() == 0) {
            Intent intent = new Intent(this, EsRestPasswordActivity.class);
            intent.putExtra("tradeLogin", mTradeLogin);
            startActivity(intent);
            // Finishing means going back from the reset screen does not return here to a code that
            // was already used.
            finish();
        } else {
            ToastHelper.show(this, R.string.es_activity_login_auth_code_wrong);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
