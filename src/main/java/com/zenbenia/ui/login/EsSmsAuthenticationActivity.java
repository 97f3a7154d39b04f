/*
 * Takes the account identity from intent extras and asks EsDataApi straight away how a code is
 * sent, which gives the send type and destination; the destination is shown next to the user
 * number. "Get code" asks for a code to be sent there, and "confirm" submits whatever was typed.
 * The verdict arrives on the main thread as an event filtered by user number. Success returns
 * RESULT_OK to the caller and failure leaves the page open for another try.
 */
package com.zenbenia.ui.login;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.api.event.TradeEvent;
import com.zenbenia.data.trade.bean.TrdSecondCheckCodeInfo;
import com.zenbenia.ui.R;
import com.zenbenia.ui.common.EsBaseActivity;
import com.zenbenia.ui.util.ToastHelper;
import com.zenbenia.ui.view.EsBaseToolBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The second check of a trading login as a page (extras companyNo, userNo, addrTypeNo): the code sent to
 * the account's phone or mail; a right code (TradeEvent 116) ends it with RESULT_OK.
 */
public class EsSmsAuthenticationActivity extends EsBaseActivity {

    private String mCompanyNo;
    private String mUserNo;
    private String mAddrTypeNo;
    /**
     * Null when the userNo extra is missing or the lookup gives nothing; then the destination
     * shows as empty and "get code" does nothing.
     */
    private TrdSecondCheckCodeInfo mCodeInfo;
    private EditText mEtCode;

    @Override
    protected int getContentView() {
        return R.layout.es_activity_authentication;
    }

    @Override
    protected void initData() {
        super.initData();
        mCompanyNo = getIntent().getStringExtra("companyNo");
        mUserNo = getIntent().getStringExtra("userNo");
        mAddrTypeNo = getIntent().getStringExtra("addrTypeNo");
        // The send-method lookup is skipped without a user number, since the account cannot be
        // identified.
        if (mUserNo != null) {
            mCodeInfo = EsDataApi.getSMSAuthMethod(mCompanyNo, mUserNo, mAddrTypeNo);
        }
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        EsBaseToolBar toolBar = findViewById(R.id.es_activity_authentication_toolbar);
        toolBar.setSimpleBack(getString(R.string.es_sms_authentication_activity_title));
        TextView account = findViewById(R.id.es_activity_authentication_tv_account);
        mEtCode = findViewById(R.id.es_activity_authentication_et_code);
        // The format string takes the user number and the destination; the destination is an empty
        // string when no code info was found.
        account.setText(getString(R.string.es_authentication_activity_account, mUserNo,
                mCodeInfo == null ? "" : mCodeInfo.getSendAccount()));
        findViewById(R.id.es_activity_authentication_tv_get_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCodeInfo != null) {
                    // Sends to the type and destination fetched in initData; the user does not
                    // pick them on this page.
                    EsDataApi.qrySMSAuthCode(mCompanyNo, mUserNo, mAddrTypeNo, mCodeInfo.getSendType(),
                            mCodeInfo.getSendAccount());
                }
            }
        });
        findViewById(R.id.es_activity_authentication_tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is submitted as typed, empty or not, and the server decides whether it
                // is right.
                EsDataApi.SMSAuthCode(mCompanyNo, mUserNo, mAddrTypeNo, mEtCode.getText().toString(), false);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void tradeEvent(TradeEvent event) {
        // Ignores other actions and replies for any other user number, as well as every event when
        // no user number was given.
        if (event.getAction() != 116 || mUserNo == null || !mUserNo.equals(event.getUserNo())) {
            return;
        }
        if (event.getSrvErrorCode() == 0) {
            // The result is set before finish so the caller waiting on this page receives
            // RESULT_OK.
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            // A fixed wrong-code message is shown; the server's error text is not used here.
            ToastHelper.show(this, R.string.es_activity_login_auth_code_wrong);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
