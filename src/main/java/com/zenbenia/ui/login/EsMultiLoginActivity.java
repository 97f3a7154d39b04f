/*
 * Lets the user pick several saved trading accounts and log them all in at once. initData keeps
 * only accounts with a stored password and prepares a fingerprint cipher when the device supports
 * it. clickLogin snapshots the adapter's checked accounts and may gate the batch behind
 * fingerprint or device credentials. submitLoginRequest then shows a loading toast, arms the
 * timeout handler and sends one login per account. Results arrive as TradeEvents on the main
 * thread, where loginSuccess and dealLoginAccouont match them to checked accounts by company, user
 * and address numbers; the activity finishes with RESULT_OK once every checked account has
 * succeeded.
 */
package com.zenbenia.ui.login;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.api.event.TradeEvent;
import com.zenbenia.data.api.server.EsSystemInfo;
import com.zenbenia.data.trade.bean.TradeLogin;
import com.zenbenia.data.trade.bean.TradeLoginRsp;
import com.zenbenia.data.util.EsLog;
import com.zenbenia.data.util.EsSPHelperProxy;
import com.zenbenia.ui.R;
import com.zenbenia.ui.common.EsBaseActivity;
import com.zenbenia.ui.data.setting.EsLoginAccountData;
import com.zenbenia.ui.dialog.EsCustomDialog;
import com.zenbenia.ui.dialog.FingerprintDialogFragment;
import com.zenbenia.ui.login.adapter.EsMultiAccountLoginAdapter;
import com.zenbenia.ui.util.FingerPrinterUtil;
import com.zenbenia.ui.util.ToastHelper;
import com.zenbenia.ui.view.EsBaseToolBar;
import com.zenbenia.ui.view.EsCustomerToast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import skin.support.content.res.SkinCompatResources;

public class EsMultiLoginActivity extends EsBaseActivity implements EsMultiAccountLoginAdapter.IItemClickListener {

    private final String TAG = getClass().getSimpleName();
    /**
     * Message what codes for the two timeouts; both are handled the same way in LoginHandler.
     */
    private static final int LOGIN_TIME_OUT_PER = 0;
    private static final int LOGIN_TIME_OUT_TOTAL = 1;
    /**
     * Delays in milliseconds: 30 000 for the first timeout and 60 000 for the second, both counted
     * from the same startTimer call.
     */
    private static final int TIME_LOGIN_TIME_OUT_PER_DELAY = 30 * 1000;
    private static final int TIME_LOGIN_TIME_OUT_TOTAL_DELAY = 60 * 1000;
    /**
     * Created in initProgressHUDAndTimer and null before initWidget runs, which is why startTimer
     * and stopTimer check it.
     */
    private Handler mTimerHandler;

    /**
     * Tags the system lock-screen confirmation so onActivityResult can tell its result apart from
     * others.
     */
    private static final int REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS = 3;
    @BindView(R.id.es_activity_multi_login_toolbar)
    EsBaseToolBar mToolbar;
    @BindView(R.id.es_activity_multi_login_rv_account_list)
    RecyclerView mRvAccountList;

    @BindView(R.id.es_activity_multi_login_tv_login)
    TextView mTvLogin;

    private EsMultiAccountLoginAdapter mAdapter;
    /**
     * Saved accounts that have a usable password; the adapter receives this same list instance, so
     * it is what the list shows.
     */
    List<EsLoginAccountData.LoginAccount> mAccountList = new ArrayList<>();
    /**
     * Checked accounts confirmed as logged in during the current batch, with no duplicates; its
     * size is the numerator shown in the loading tip.
     */
    List<EsLoginAccountData.LoginAccount> mSuccessAccountList = new ArrayList<>();
    /**
     * Checked accounts that reached any outcome, success or failure; the batch ends when its size
     * equals mCheckedAccountList's size.
     */
    List<EsLoginAccountData.LoginAccount> mFinishedAccountList = new ArrayList<>();
    /**
     * Copy of the adapter's selection taken on each login click; every incoming event is matched
     * against this list, not against the adapter.
     */
    List<EsLoginAccountData.LoginAccount> mCheckedAccountList = new ArrayList<>();

    EsCustomerToast mEsCustomerToast;
    /**
     * 指纹验证初始化
     */
    Cipher mCipher;
    /**
     * Created once on first use and reused, so later clicks keep the same listener and cipher.
     */
    FingerprintDialogFragment fragment;

    @Override
    protected int getContentView() {
        return R.layout.es_multi_login_activity;
    }

    @Override
    protected void initData() {
        super.initData();
        // The guard keeps a second initData call from registering twice, which EventBus rejects
        // with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        List<EsLoginAccountData.LoginAccount> allAccountList
                = EsLoginAccountData.getInstance().getmListSavedLoginData();

        //过滤掉没有保存密码的账号
        for (EsLoginAccountData.LoginAccount account : allAccountList) {
            // Skips accounts whose password is empty or exactly "&", so only accounts with a
            // stored password can be selected.
            if (!account.getPassword().isEmpty()) {
                if(!"&".equals(account.getPassword())) {
                    mAccountList.add(account);
                }
            }
        }

        //检查设备是否支持指纹解锁
        if (FingerPrinterUtil.supportFingerprint(this, false)) {
             // mCipher stays null when fingerprint is unsupported; showFingerPrinterDialog then
             // skips the dialog and logs in directly.
             mCipher = FingerPrinterUtil.getFingierPrinterCipher(this);
        }
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        mToolbar.setSimpleBack(getString(R.string.es_setting_multi_trade_login));
        mAdapter = new EsMultiAccountLoginAdapter(this, mAccountList);
        mAdapter.setItemClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRvAccountList.setLayoutManager(layoutManager);
        mRvAccountList.setAdapter(mAdapter);
        initProgressHUDAndTimer();
    }

    private void initProgressHUDAndTimer() {
        // The loading toast ignores auto and click dismissal, so it stays up until cancelToast
        // runs at batch end or on a timeout; the 0/0 counts set here are replaced in
        // submitLoginRequest.
        mEsCustomerToast = EsCustomerToast.create(this)
                .setStyle(EsCustomerToast.Style.TOAST_LOADING)
                .setAutoDismiss(false)
                .setClickDismiss(false)
                .setTip(this.getString(R.string.es_multi_login_activity_login_multi_account_loging)
                        + "..." + "(" + mSuccessAccountList.size() + "/" + mCheckedAccountList.size() + ")");


        // Built here in initWidget, so its Handler binds to the looper of the thread running
        // initWidget.
        mTimerHandler = new LoginHandler(this);
    }

    private void startTimer() {
        // A second start while the 30-second message is pending leaves the running timeouts
        // untouched. A 60-second message left from an earlier attempt is dropped before arming.
        if (mTimerHandler == null || mTimerHandler.hasMessages(LOGIN_TIME_OUT_PER)) {
            return;
        }
        EsLog.d(TAG, "start timer");
        mTimerHandler.removeMessages(LOGIN_TIME_OUT_TOTAL);
        // Both messages are queued together, so the 30-second one fires first and the 60-second
        // one 30 seconds later unless stopTimer removes them.
        Message perMsg = mTimerHandler.obtainMessage(LOGIN_TIME_OUT_PER);
        mTimerHandler.sendMessageDelayed(perMsg, TIME_LOGIN_TIME_OUT_PER_DELAY);
        Message totalMsg = mTimerHandler.obtainMessage(LOGIN_TIME_OUT_TOTAL);
        mTimerHandler.sendMessageDelayed(totalMsg, TIME_LOGIN_TIME_OUT_TOTAL_DELAY);
    }

    /**
     * Called when every checked account has finished and in onDestroy, so no timeout toast appears
     * after the batch completes or the screen closes.
     */
    public void stopTimer() {
        if (mTimerHandler == null) {
            return;
        }
        EsLog.d(TAG, "stop timer");
        mTimerHandler.removeMessages(LOGIN_TIME_OUT_PER);
        mTimerHandler.removeMessages(LOGIN_TIME_OUT_TOTAL);
    }

    @OnClick(R.id.es_activity_multi_login_tv_login)
    public void clickLogin() {
        // Resetting all three lists starts the counters from zero. The selection is copied into
        // this activity's own list, so the later clearCheckedAccountList on the adapter does not
        // change the batch being tracked.
        mSuccessAccountList.clear();
        mFinishedAccountList.clear();
        mCheckedAccountList.clear();
        mCheckedAccountList.addAll(mAdapter.getCheckedAccountList());
        // With nothing selected only a hint toast is shown and no request is sent.
        if (mCheckedAccountList.size() == 0) {
            ToastHelper.show(this, R.string.es_multi_login_activity_login_no_choose_account);
            return;
        }

        if (isNeedFingerPrinter(this)) {
            showFingerPrinterDialog();
        } else {
            submitLoginRequest(mCheckedAccountList);
        }
    }

    /**
     * After the fingerprint fallback, a confirmed device credential resumes the login with the
     * same checked snapshot; a cancelled or failed confirmation sends nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS && resultCode == RESULT_OK) {
            submitLoginRequest(mCheckedAccountList);
        }
    }

    /**
     * Returns true only when the device supports fingerprint and the saved preference enables it.
     */
    private boolean isNeedFingerPrinter(Context context) {
        if (FingerPrinterUtil.supportFingerprint(context, false)) {
            return EsSPHelperProxy.getIsFingerPrinter(context);
        }
        return false;
    }


    public void showFingerPrinterDialog() {
        if (mCipher == null) {
            submitLoginRequest(mCheckedAccountList);
            return;
        }

        if (fragment == null) {
            fragment = new FingerprintDialogFragment(false);
            fragment.setCipher(mCipher);
            // On success the batch is submitted. On failure the system credential screen is
            // offered, but only when a secure lock screen exists and the API level is at least 21;
            // otherwise nothing further happens. password and cancel leave the batch unsent.
            fragment.setFingerPrinterListener(new FingerprintDialogFragment.fingerAuth() {
                @Override
                public void onAuthenticatedSuccess(String msg) {
                    submitLoginRequest(mCheckedAccountList);
                }

                @Override
                public void onAuthenticatedFailed(String errorMsg) {
                    KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                    if (km != null && km.isKeyguardSecure()) {
                        Intent i = null;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            i = km.createConfirmDeviceCredentialIntent(null, null);
                        }
                        if (i != null) {
                            startActivityForResult(i, REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS);
                        }
                    }

                }

                @Override
                public void password() {

                }

                @Override
                public void cancel() {

                }
            });
        }
        // Keeps a repeated click from showing the dialog while it is already attached.
        if (fragment.isAdded()) {
            return;
        }
        fragment.show(getFragmentManager(), "fingerprint");
    }

    private void submitLoginRequest(List<EsLoginAccountData.LoginAccount> checkedAccountList) {
        // The tip counts successes over the batch size; three checked accounts start as "(0/3)".
        mEsCustomerToast.setTip(this.getString(R.string.es_multi_login_activity_login_multi_account_loging)
                + "..." + "(" + mSuccessAccountList.size() + "/" + checkedAccountList.size() + ")");
        mEsCustomerToast.show();
        // Armed before any request is sent, so a login that never answers still ends in the
        // timeout toast.
        startTimer();

        for (EsLoginAccountData.LoginAccount account : checkedAccountList) {
            submitLoginRequest(account);
        }
    }

    /**
     * Builds the TradeLogin for one account. The system-info call decides the path: a negative
     * result logs in at once without system info, 1 opens a permission dialog, and for any other
     * value nothing is sent from here, so the login is left to the callback.
     */
    private void submitLoginRequest(EsLoginAccountData.LoginAccount account) {
        final TradeLogin tradeLogin = new TradeLogin();
        tradeLogin.setCompanyNo(account.getCompanyNo());
        tradeLogin.setCompanyName(account.getCompanyName());
        tradeLogin.setUserNo(account.getUserNo());
        tradeLogin.setAddrTypeName(account.getAddrTypeName());
        tradeLogin.setAddrTypeNo(account.getAddrTypeNo());
        tradeLogin.setTradeApi(account.getTradeApi());

        EsSystemInfo.SystemInfoCallback systemInfoCallback = new EsSystemInfo.SystemInfoCallback() {
            @Override
            public void onGetSystemInfo(EsSystemInfo.SystemInfo systemInfo) {
                // A null systemInfo still leads to a login, just without the system-info fields.
                if (null != systemInfo) {
                    tradeLogin.setSystemInfo(systemInfo.getSystemInfo());
                    tradeLogin.setSystemInfoLen(systemInfo.getSystemInfoLen());
                    tradeLogin.setSystemInfoIntegrity(
                            systemInfo.getSystemInfoIntegrity());
                    tradeLogin.setSystemInfoFlag(systemInfo.getSystemInfoFlag());
                }
                tradeLogin(tradeLogin, account.getPassword());
            }
        };

        final int intCall = EsDataApi.getSystemInfo(account.getTradeApi(), systemInfoCallback);

        if(intCall < 0) {
            tradeLogin(tradeLogin, account.getPassword());
        }else if(intCall == 1){
            // On this path this method sends no login for the account; the dialog only offers to
            // open the app's settings page.
            final EsCustomDialog dialog = EsCustomDialog.create(this);

            dialog.setContent(getString(R.string.es_permission_dialog_login_tip))
                    .setTitle(getString(R.string.es_permission_dialog_login_title))
                    .setConfirm(getString(R.string.es_permission_dialog_setting))
                    .setCancel(getString(R.string.es_cancel))
                    .setClickListener(new EsCustomDialog.EsDialogClickListener(){

                        @Override
                        public void onConfirm() {
                            Intent intent = new Intent();
                            // Tries the app's own details page in settings; if starting it throws,
                            // the general settings screen is opened instead.
                            try {
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            } catch (Exception e) {//抛出异常就直接打开设置页面
                                intent = new Intent(Settings.ACTION_SETTINGS);
                                startActivity(intent);
                            }
                        }

                        @Override
                        public void onCancel() {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * A nonzero return counts as an immediate failure: the account is marked finished so the batch
     * can end without waiting for an event.
     */
    private void tradeLogin(TradeLogin login, String pwd){
        int iRet = EsDataApi.tradeLogin(login, pwd);
        EsLog.d(TAG, "login ret = " + iRet);
        if (0 != iRet) {
            dealLoginAccouont(login.getCompanyNo(),login.getUserNo(),login.getAddrTypeNo());
        }
    }

    /**
     * Runs on the main thread, so list updates do not race with clickLogin. Events for accounts
     * outside mCheckedAccountList match nothing and only re-check the totals. Actions not listed
     * in the switch are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void tradeEvent(TradeEvent tradeEvent) {
        int action = tradeEvent.getAction();
        Object pData = tradeEvent.getData();
        String companyNo = tradeEvent.getCompanyNo();
        String addressNo = tradeEvent.getAddressNo();
        String userNo = tradeEvent.getUserNo();
        switch (action) {
            case 97: // 登录响应
                // A login response only ends the account as failed when its error code is nonzero;
                // a zero code waits for a later event.
                if (pData instanceof TradeLoginRsp) {
                    TradeLoginRsp pRspLogin = (TradeLoginRsp) pData;
                    if(0 != pRspLogin.getErrorCode()) {
                        dealLoginAccouont(companyNo, userNo, addressNo);
                    }
                }
                break;
            case 82: // 登录成功
                // loginSuccess runs first so the success count is already updated when
                // dealLoginAccouont compares totals.
                loginSuccess(companyNo, userNo, addressNo);
                dealLoginAccouont(companyNo, userNo, addressNo);
                break;
            // Each of these actions ends the matching account as failed.
            case 2:
            case 103:
            case 117:
            case 118:
            case 123:
                dealLoginAccouont(companyNo, userNo, addressNo);
                break;
            case 116:
                // Counts as success only when the server error code is 0; either way the account
                // is marked finished.
                if (0 == tradeEvent.getSrvErrorCode()) {
                    loginSuccess(companyNo, userNo, addressNo);
                    dealLoginAccouont(companyNo, userNo, addressNo);
                } else {
                    dealLoginAccouont(companyNo, userNo, addressNo);
                }
                break;
        }
    }

    /**
     * An account matches when company, user and address numbers are all equal, and the contains
     * check keeps repeated events from counting twice. With 2 of 3 succeeded the tip reads
     * "(2/3)"; at 3 of 3 the activity returns RESULT_OK and finishes.
     */
    private void loginSuccess(String companyNo, String userNo, String addressNo){
        for (EsLoginAccountData.LoginAccount account : mCheckedAccountList) {
            if (account.getCompanyNo().equals(companyNo) && account.getUserNo().equals(userNo) && account.getAddrTypeNo().equals(addressNo)
                    && !mSuccessAccountList.contains(account)) {
                mSuccessAccountList.add(account);
                // Persists the account once per batch, at its first successful match.
                saveLoginAccount(account);
            }
        }

        mEsCustomerToast.setTip(this.getString(R.string.es_multi_login_activity_logining) + "(" + mSuccessAccountList.size() + "/" + mCheckedAccountList.size() + ")");
        if (mSuccessAccountList.size() == mCheckedAccountList.size()) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Marks the matching checked account finished. Once all are finished it clears the adapter
     * selection and flags the failed accounts, the checked ones not in mSuccessAccountList. For
     * example, 3 checked with 1 success gives 2 failures and a toast prefixed with "2". Finally it
     * hides the loading toast and stops the timers.
     */
    private void dealLoginAccouont(String companyNo, String userNo, String addressNo) {
        for (EsLoginAccountData.LoginAccount account : mCheckedAccountList) {
            if (account.getCompanyNo().equals(companyNo) && account.getUserNo().equals(userNo) && account.getAddrTypeNo().equals(addressNo)
                    && !mFinishedAccountList.contains(account)) {
                mFinishedAccountList.add(account);
            }
        }

        if (mFinishedAccountList.size() == mCheckedAccountList.size()) {
            mAdapter.clearCheckedAccountList();
            if (mSuccessAccountList.size() != mCheckedAccountList.size()) {
                List<EsLoginAccountData.LoginAccount> failedAccountList = new ArrayList<>();
                for (EsLoginAccountData.LoginAccount account : mCheckedAccountList) {
                    if (!mSuccessAccountList.contains(account)) {
                        failedAccountList.add(account);
                    }
                }
                mAdapter.notifyFailAccount(failedAccountList);
                ToastHelper.show(this, failedAccountList.size()  + this.getString(R.string.es_multi_login_activity_login_error));
            }
            cancelToast();
            stopTimer();
        }
    }

    private void cancelToast() {
        mEsCustomerToast.cancel();
    }


    /**
     * Stores a new LoginAccount built field by field from the given account, adds it to the saved
     * list and makes it the current account.
     */
    private void saveLoginAccount(EsLoginAccountData.LoginAccount account) {
        EsLoginAccountData loginAccountData = EsLoginAccountData.getInstance();
        EsLoginAccountData.LoginAccount currentAccount = new EsLoginAccountData.LoginAccount();
        loginAccountData.getmListSavedLoginData();

        currentAccount.setUserNo(account.getUserNo());
        currentAccount.setAutoCode(account.getAutoCode());
        currentAccount.setAddrTypeNo(account.getAddrTypeNo());
        currentAccount.setCompanyNo(account.getCompanyNo());
        currentAccount.setCompanyName(account.getCompanyName());
        currentAccount.setAddrTypeName(account.getAddrTypeName());
        currentAccount.setTradeApi(account.getTradeApi());
        currentAccount.setPassword(account.getPassword());
        currentAccount.setTradeDate(account.getTradeDate());

        loginAccountData.addNewAccount(currentAccount);
        loginAccountData.setCurrentAccount(currentAccount);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing pending timeouts and unregistering keeps delayed messages and trade events from
        // reaching a destroyed activity.
        stopTimer();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void checkAccount(boolean isEnable) {

        if (isEnable) {
            mTvLogin.setClickable(true);
            mTvLogin.setBackground(SkinCompatResources.getDrawable(this, R.drawable.es_login_bg_button));
            mTvLogin.setTextColor(SkinCompatResources.getColor(this, R.color.es_toolbarTitleColor));
        } else {
            mTvLogin.setClickable(false);
            mTvLogin.setBackground(SkinCompatResources.getDrawable(this, R.drawable.es_bg_color_btn_modify_password_no_content));
            mTvLogin.setTextColor(SkinCompatResources.getColor(this, R.color.es_multi_login_activity));
        }
    }

    /**
     * Static with a weak reference, so a pending delayed message up to 60 seconds long does not
     * keep a closed activity alive; messages arriving after the activity is collected are dropped.
     */
    static class  LoginHandler extends Handler {

        private WeakReference<EsMultiLoginActivity> mOuter;

        LoginHandler(EsMultiLoginActivity activity) {
            mOuter = new WeakReference<EsMultiLoginActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mOuter == null) {
                return;
            }

            EsMultiLoginActivity activity = mOuter.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                // Either timeout hides the loading toast and shows a timeout message. It marks no
                // account finished and leaves the other pending message in place, so after the
                // 30-second timeout the 60-second one still fires unless stopTimer has run.
                case LOGIN_TIME_OUT_PER:
                case LOGIN_TIME_OUT_TOTAL:

                    activity.cancelToast();
                    ToastHelper.show(activity, R.string.es_activity_login_timeout);
                    break;
            }
        }
    }

}
