/*
 * Runs the trade login screen: the user picks a company and address from the company list or a
 * saved account, types a user number and password, and submitLoginRequest checks the input,
 * permissions and an optional fingerprint step before calling EsDataApi.tradeLogin. Answers come
 * back as TradeEvent posts on the main thread, and tradeEvent routes them to handlers for
 * connection, the login answer, the SMS second check, bill confirmation, forced password change
 * and password reset. While a login runs, a loading toast shows a four-step progress text and
 * LoginHandler enforces a timeout; cancelLogin logs out, resets the step and clears both.
 * mCurrentCloudTradeCompany is the state that the login, logout and save calls share. On success
 * the account is written to EsLoginAccountData, events are posted for the screen that opened this
 * one, and the activity finishes.
 */
package com.zenbenia.ui.login;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;
import butterknife.OnTouch;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.api.event.EsEventMessage;
import com.zenbenia.data.api.event.TradeEvent;
import com.zenbenia.data.api.server.EsSystemInfo;
import com.zenbenia.data.trade.bean.BillConfirmReq;
import com.zenbenia.data.trade.bean.BillData;
import com.zenbenia.data.trade.bean.CloudTradeCompany;
import com.zenbenia.data.trade.bean.TradeLogin;
import com.zenbenia.data.trade.bean.TradeLoginRsp;
import com.zenbenia.data.trade.bean.TrdSecondCheckCodeRsp;
import com.zenbenia.data.util.EsLog;
import com.zenbenia.data.util.EsSPHelperProxy;
import com.zenbenia.ui.R;
import com.zenbenia.ui.R2;
import com.zenbenia.ui.api.EsUIApi;
import com.zenbenia.ui.common.EsBaseActivity;
import com.zenbenia.ui.common.activity.EsDisclaimerActivity;
import com.zenbenia.ui.data.quote.EsKLineData;
import com.zenbenia.ui.data.setting.EsLoginAccountData;
import com.zenbenia.ui.dialog.EsCustomDialog;
import com.zenbenia.ui.dialog.EsCustomEditDialog;
import com.zenbenia.ui.dialog.EsCustomSmsDialog;
import com.zenbenia.ui.dialog.EsCustomTipsDialog;
import com.zenbenia.ui.dialog.FingerprintDialogFragment;
import com.zenbenia.ui.event.KLineEvent;
import com.zenbenia.ui.util.EsAppPermission;
import com.zenbenia.ui.util.EsSPHelper;
import com.zenbenia.ui.util.FingerPrinterUtil;
import com.zenbenia.ui.util.ToastHelper;
import com.zenbenia.ui.view.EsBaseToolBar;
import com.zenbenia.ui.view.EsCustomRelativeLayout;
import com.zenbenia.ui.view.EsCustomerToast;
import com.zenbenia.ui.view.EsIconTextView;
import com.zenbenia.ui.view.EsSafeKeyboardDialog;
import com.zenbenia.ui.view.dialog.EsNewCustomListDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Reached through ARouter at this path. The optional int extra named location is injected into
 * mStartLocation, and it decides which events dealJumpFromOtherPage posts once a login succeeds.
 * The activity is also the EventBus subscriber for trade events while it is alive.
 */
@Route(path = "/login/activity")
public class EsLoginActivity extends EsBaseActivity implements View.OnFocusChangeListener {
    private static final String TAG = "EsLoginActivity";
    /**
     * Request code for the company list screen. Under this code onActivityResult reads the chosen
     * CloudTradeCompany from the cloudCompany extra.
     */
    public static final int INTENT_REQUEST_CODE_SITE = 1;

    /**
     * The two timeout messages sent through mTimerHandler. LoginHandler treats them the same way:
     * it cancels the login and shows the timeout toast.
     */
    private static final int LOGIN_TIME_OUT_PER = 0;
    private static final int LOGIN_TIME_OUT_TOTAL = 1;
    /**
     * Request code for the device credential screen that opens when fingerprint authentication
     * fails.
     */
    private static final int REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS = 3;

    /**
     * Result codes from the bill confirmation screen, read under S_STATE_CONFIRM_REQUEST_CODE. 103
     * cancels the login and 102 sends the bill confirmation.
     */
    public static final int S_STATE_CONFIRM_REQUEST_CODE = 202;
    public static final int S_STATE_CONFIRM_RESULT_CODE_CANCEL = 103;
    public static final int S_STATE_CONFIRM_RESULT_CODE_CONFIRM = 102;
    public static final int S_STATE_CONFIRM_RESULT_CODE_SORT_ACTIVITY = 104;

    /**
     * Delays in milliseconds, 30 000 for the first timeout message and 60 000 for the second.
     * startTimer posts both at the same moment.
     */
    private static final int TIME_LOGIN_TIME_OUT_PER_DELAY = 30 * 1000;
    private static final int TIME_LOGIN_TIME_OUT_TOTAL_DELAY = 60 * 1000;

    @BindView(R2.id.et_login_company)
    EditText mEtCompany;
    @BindView(R2.id.et_login_user_no)
    EditText mEtUserNo;
    @BindView(R2.id.et_login_password)
    EditText mEtPwd;

    @BindView(R2.id.tv_login_rember_account)
    TextView mTvAccount;
    @BindView(R2.id.tv_login_rember_password)
    TextView mTvPsd;
    @BindView(R2.id.itv_login_rember_account)
    EsIconTextView mITvAccount;
    @BindView(R2.id.itv_login_rember_password)
    EsIconTextView mITvPsd;
    @BindView(R2.id.fl_login_user_company)
    EsCustomRelativeLayout mCrlCompany;
    @BindView(R2.id.fl_login_user)
    EsCustomRelativeLayout mCrlUser;
    @BindView(R2.id.fl_login_psd)
    EsCustomRelativeLayout mCrlPsd;
    @BindView(R2.id.tv_login_forget_password)
    TextView mTvForgetPassword;
    @BindView(R2.id.tv_login)
    TextView mTvLogin;
    @BindView(R2.id.rl_clear_info)
    RelativeLayout mRlClearAccount;
    @BindView(R2.id.rl_clear_psd)
    RelativeLayout mRlClearPsd;
    @BindView(R2.id.rl_choose_site)
    RelativeLayout mRlChooseSite;
    @BindView(R2.id.rl_switch_account)
    RelativeLayout mRLSwitchAccount;
    @BindView(R2.id.ll_open_company)
    LinearLayout mLLOpenCompany;
    @BindView(R2.id.toolbar)
    EsBaseToolBar mToolbar;

    @BindView(R2.id.ll_notice_check)
    LinearLayout mLlNoticeCheck;

    @BindView(R2.id.etv_notice_check)
    EsIconTextView mEtvNoticeCheck;

    @BindView(R2.id.ll_edt_account_area)
    LinearLayout mLayoutUserNo;

    /**
     * Progress step from 0 to 4, shown as "(n/4)" in the loading toast. 0 means no login is
     * running. Once the step reaches 4, simulateProgressUpdate ignores every later title until
     * cancelLogin or smsAuthError sets it back to 0.
     */
    private int mCurrentProgress = 0;
    /**
     * SMS second-check code that sendSmsAuthCode accepted. saveLoginAccount stores it with the
     * account, and a rejected check resets it to empty.
     */
    private String mAuthCode = "";
    boolean mIsBySmsAuth = false;
    /**
     * True after the form is filled from saved data. login() then passes true to
     * submitLoginRequest, so a fingerprint check may stand in for typing the password. Clearing
     * the password, or choosing the password option in the fingerprint dialog, sets it back to
     * false.
     */
    private boolean mIsShowFingerDialog = false;
    /**
     * Loading toast that carries the progress text. It never dismisses on its own or on a click,
     * so each failure path has to cancel it, mostly through cancelLogin.
     */
    private EsCustomerToast mEsCustomerToast;

    // 是否是强制修改密码需要登录
    private boolean mIsForceChangePassword = false;
    /**
     * New password sent by forceChangePassword. loginSuccess saves it instead of the form password
     * for the address types it accepts, because the new-password dialog empties the form field
     * before sending.
     */
    private String mForcePassword = "";

    /**
     * LoginHandler that carries both timeout messages and also the reset-password timeout runnable
     * mModifyTimeOut.
     */
    private Handler mTimerHandler;
    private EsCustomDialog mForceChgPswConfirmDialog;
    private EsCustomEditDialog mForceChgPswDialog;
    /**
     * Company and address the form targets. initCompany, the company list result, switchAccount
     * and removeAccount set it; the login, logout, save and bill calls read it.
     */
    private CloudTradeCompany mCurrentCloudTradeCompany;

    /**
     * Bill date from the last BillData notice. sendBillConfirm sends it back when the confirmation
     * screen returns its confirm result.
     */
    private String mBillDate;
    private EsCustomSmsDialog mSmsDialog;
    /**
     * Loading toast for the reset-password query, kept apart from mEsCustomerToast. It is closed
     * by resetPassword, by the 10 s timeout runnable, by login answer 990703 and by the generic
     * login-error branch.
     */
    private EsCustomerToast mModifyPasswordToast;

    /**
     * Injected from the location extra. Any value of 0 or more posts the base event in
     * dealJumpFromOtherPage, 2 and 13 add more events, and a negative value posts none.
     */
    @Autowired(name = "location")
    int mStartLocation;
    /**
     * Request built by forgetPassword. When resetPassword gets 10065 it hands this request to
     * EsAuthenticationActivity as the tradeLogin parcelable.
     */
    TradeLogin mTradeLogin;

    /**
     * Saved-account list dialog. It is kept so that removeAccountUI can dismiss it after an
     * account is deleted.
     */
    EsNewCustomListDialog mNcd;
    EsAppPermission mAppPermission;

    /**
     * Set by resetPassword right before EsAuthenticationActivity opens. onStart clears it once
     * this screen is visible again.
     */
    boolean mIsJumpModifyPassword = false;
    /**
     * Set when the multi-login screen is opened from the account list. While it is set, tradeEvent
     * drops login answers (97) and bill notices (117); onStart clears it.
     */
    boolean mIsJumpMultiLogin = false;

    /**
     * Created on first use by showFingerPrinterDialog and reused after that. The isAdded check
     * keeps it from being shown twice.
     */
    FingerprintDialogFragment fragment;
    /**
     * Cipher for the fingerprint dialog, created in initData only when fingerprint is supported.
     * When it is null, showFingerPrinterDialog skips the dialog and logs in directly.
     */
    Cipher mCipher;

    /**
     * Builds the form: it injects the route extras, sets the toolbar, adds the field listeners,
     * loads the default company and then the first saved account, and finally creates the loading
     * toast and its handler.
     */
    @Override
    protected void initWidget() {
        super.initWidget();

        // Must run before anything reads mStartLocation, because it copies the location extra into
        // that field.
        ARouter.getInstance().inject(this);
        // 初始化标题栏
        mToolbar.setSimpleBack(getString(R.string.es_activity_login_title));
        mEtCompany.setOnFocusChangeListener(mCrlCompany);
        // TYPE_NULL keeps the soft keyboard from opening for the company field. Touching the field
        // opens the company list through onTouch instead.
        mEtCompany.setInputType(InputType.TYPE_NULL);

        // The default company first: switchAccount(0) inside the update call then fills the form,
        // its company included, from the first saved account, if any.
        initEdit();
        initCompany();
        //更新编辑框UI
        updateEdittextUIByAccountData();
        // 初始化登录进度提示框和定时器
        initProgressHUDAndTimer();

        showResetPassword();
    }

    /**
     * Sets a fixed default company and address and shows them as "name addrType" in the company
     * field. It also applies the upper-case and forget-password rules for that company. A saved
     * account loaded later replaces all of this.
     */
    private void initCompany() {
        // 设置默认的公司，地址
        mCurrentCloudTradeCompany = new CloudTradeCompany();
        mCurrentCloudTradeCompany.setAddrTypeName("CTP");
        mCurrentCloudTradeCompany.setAddrTypeNo("R_Ctpct_001");
        mCurrentCloudTradeCompany.setCompanyName("示例公司");
        mCurrentCloudTradeCompany.setCompanyNo("1114");
        mCurrentCloudTradeCompany.setTradeApi("CtpctTradeApi");
        mCurrentCloudTradeCompany.setSimulateTrade('R');
        String company = mCurrentCloudTradeCompany.getCompanyName() + " " + mCurrentCloudTradeCompany.getAddrTypeName();
        mEtCompany.setText(company);
        changeUserNoToUpperCase();
        showResetPassword();
    }

    /**
     * The forget-password link shows only when the company's trade API equals the name compared
     * here, and a null company hides it. changeUserNoToUpperCase uses the same test.
     */
    private void showResetPassword() {
        int visiblePswBtn = (null != mCurrentCloudTradeCompany &&
                "DipperTradeApi".equals(mCurrentCloudTradeCompany.getTradeApi()))
                ? View.VISIBLE : View.GONE;
        mTvForgetPassword.setVisibility(visiblePswBtn);
    }


    /**
     * Each clear button shows only while its field has focus and is not empty, the same rule the
     * two text-change callbacks apply. The password field also gets the in-app keyboard.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initEdit() {
        mEtUserNo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mCrlUser.setBorderColor(hasFocus);
                if (hasFocus && !mEtUserNo.getText().toString().isEmpty()) {
                    mRlClearAccount.setVisibility(View.VISIBLE);
                } else {
                    mRlClearAccount.setVisibility(View.GONE);
                }
            }
        });

        mEtPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mCrlPsd.setBorderColor(hasFocus);
                if (hasFocus && !mEtPwd.getText().toString().isEmpty()) {
                    mRlClearPsd.setVisibility(View.VISIBLE);
                } else {
                    mRlClearPsd.setVisibility(View.GONE);
                }
            }
        });
        mEtPwd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hides the system keyboard on every touch, so only the EsSafeKeyboardDialog types
                // into the password field.
                InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (im != null) {
                    im.hideSoftInputFromWindow(mEtPwd.getWindowToken(), 0);
                }
                int action = event.getAction();
                // Opens the keyboard dialog once per press, on ACTION_DOWN. Returning false lets
                // the EditText still take focus and handle the touch as usual.
                if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
                    EsSafeKeyboardDialog keyboardDialog = new EsSafeKeyboardDialog(EsLoginActivity.this, mEtPwd);
                    keyboardDialog.showAtLocation(mEtPwd, Gravity.BOTTOM, 0, 0);
                }
                return false;
            }
        });
    }

    /**
     * Loads the first saved account, if there is one, and then hides both clear buttons whatever
     * the filled text would have shown.
     */
    private void updateEdittextUIByAccountData() {
        switchAccount(0);
        mRlClearAccount.setVisibility(View.GONE);
        mRlClearPsd.setVisibility(View.GONE);
    }

    /**
     * The toast is built once here and afterwards only shown, cancelled and given a new tip for
     * each step.
     */
    private void initProgressHUDAndTimer() {
        mEsCustomerToast = EsCustomerToast.create(this)
                .setStyle(EsCustomerToast.Style.TOAST_LOADING)
                .setAutoDismiss(false)
                .setClickDismiss(false)
                .setTip(getString(R.string.es_login_start_loading_tbegin));

        // LoginHandler holds the activity through a weak reference, so queued timeout messages do
        // not keep a finished activity alive.
        mTimerHandler = new LoginHandler(this);
    }

    @Override
    protected void initData() {
        super.initData();

        // The cipher is created only when fingerprint is supported. EventBus registration here
        // pairs with unRegister in onDestroy.
        if (FingerPrinterUtil.supportFingerprint(this,false)) {
            mCipher = FingerPrinterUtil.getFingierPrinterCipher(this);
        }
        register();
    }

    @Override
    protected int getContentView() {
        return R.layout.es_activity_login;
    }

    /**
     * Turns either timeout message into cancelLogin plus a timeout toast. Example: a login starts
     * at t=0 and gets no answer. The first message arrives at 30 s, and cancelLogin calls
     * stopTimer, which also removes the 60 s message as long as a company is set.
     */
    static class LoginHandler extends Handler {
        private WeakReference<EsLoginActivity> mOuter;

        LoginHandler(EsLoginActivity activity) {
            mOuter = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mOuter == null) {
                return;
            }

            // A collected activity means the screen is gone, so the message is dropped.
            EsLoginActivity activity = mOuter.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case LOGIN_TIME_OUT_PER:
                case LOGIN_TIME_OUT_TOTAL:
                    activity.cancelLogin();
                    ToastHelper.show(activity, R.string.es_activity_login_timeout);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handles results from the company list, the bill confirmation screen, the multi-login screen
     * (501) and request 701. Other combinations of request and result do nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == INTENT_REQUEST_CODE_SITE) {
            if (null == data) {
                return;
            }

            // A returned company replaces the current one and empties the user and password
            // fields, so credentials typed for the old company are not sent to the new one.
            mCurrentCloudTradeCompany = (CloudTradeCompany) data.getSerializableExtra("cloudCompany");
            if (mCurrentCloudTradeCompany != null) {
                String company = mCurrentCloudTradeCompany.getCompanyName() + " " + mCurrentCloudTradeCompany.getAddrTypeName();
                mEtCompany.setText(company);
                this.clearLoginInfo();
                changeUserNoToUpperCase();
                showResetPassword();
            }
        } else if (requestCode == S_STATE_CONFIRM_REQUEST_CODE) {
            if (resultCode == S_STATE_CONFIRM_RESULT_CODE_CANCEL) {
                cancelLogin();
            } else if (resultCode == S_STATE_CONFIRM_RESULT_CODE_CONFIRM) {
                // Confirming the bill shows the toast again and restarts the timeout, which
                // billConfirmNotify had stopped. It then sends the confirmation with mBillDate,
                // and the answer comes back as event 118.
                if (!mEsCustomerToast.isShowing()) {
                    mEsCustomerToast.show();
                }

                startTimer();
                simulateProgressUpdate(getString(R.string.es_activity_login_bill_confirm_loading));

                if (mCurrentCloudTradeCompany != null) {
                    sendBillConfirm(mCurrentCloudTradeCompany.getCompanyNo(), getUserNo(),
                            mCurrentCloudTradeCompany.getAddrTypeNo(), mBillDate);
                }
            }
        } else if (requestCode == REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS) {

        } else if (requestCode == 501 && resultCode == RESULT_OK) {
          // An OK from the multi-login screen counts as a completed login: the events for the
          // calling screen are posted and this screen closes.
          dealJumpFromOtherPage();
          finish();

        } else if (requestCode == 701
                && resultCode == RESULT_OK) {
            // OK for request 701 logs out the account that is in the form.
            logOutAfterExitAuth();
        }
    }

    /**
     * Logs out the form's account using the current company's address and company numbers, and
     * does nothing when no company is set. It runs after the reset-password flow ends or times
     * out, on a new intent, and for request 701.
     */
    private void logOutAfterExitAuth() {
        if (null != mCurrentCloudTradeCompany) {
            EsDataApi.tradeLogout(mCurrentCloudTradeCompany.getAddrTypeNo(),
                    mCurrentCloudTradeCompany.getCompanyNo(),
                    getUserNo());
        }
    }

    private void dismissModifyPasswordToast() {
        if (mModifyPasswordToast != null && mModifyPasswordToast.isShowing()) {
            mModifyPasswordToast.cancel();
        }
    }

    // 模拟登录进度显示
    private void simulateProgressUpdate(String title) {
        // Maps a title to a step and sets the toast text to "title(n/4)". Example: the connect
        // title sets step 2 and shows "<connect title>(2/4)". The auth-code, bill-confirm,
        // force-change and front titles all map to 3, and a title that matches none keeps the
        // previous step. Step 4 is final, so an event arriving after data init cannot move the
        // text back.
        if (mCurrentProgress == 4) {
            return;
        }

        if (title.equals(getString(R.string.es_login_start_loading_tbegin))) {
            mCurrentProgress = 1;
        } else if (title.equals(getString(R.string.es_login_start_loading_tconnect))) {
            mCurrentProgress = 2;
        } else if (title.equals(getString(R.string.es_activity_login_auth_code_loading))
                || title.equals(getString(R.string.es_activity_login_bill_confirm_loading))
                || title.equals(getString(R.string.es_activity_login_force_change_password_loading))
                || title.equals(getString(R.string.es_login_start_loading_tfront))) {
            mCurrentProgress = 3;
        } else if (title.equals(getString(R.string.es_login_start_loading_tinit))) {
            mCurrentProgress = 4;
        }

        String progress = title + "(" + mCurrentProgress + "/4)";
        mEsCustomerToast.setTip(progress);
    }

    /**
     * Posts both timeout messages only when the first is not already queued. Repeated calls during
     * one login therefore keep the first deadlines rather than pushing them back.
     */
    private void startTimer() {
        if (mTimerHandler!=null&&!mTimerHandler.hasMessages(LOGIN_TIME_OUT_PER) ) {
            EsLog.d(TAG, "start timer");
            mTimerHandler.sendMessageDelayed(mTimerHandler.obtainMessage(LOGIN_TIME_OUT_PER),
                    TIME_LOGIN_TIME_OUT_PER_DELAY);
            mTimerHandler.sendMessageDelayed(mTimerHandler.obtainMessage(LOGIN_TIME_OUT_TOTAL),
                    TIME_LOGIN_TIME_OUT_TOTAL_DELAY);
        }
    }

    /**
     * setText in changeUserNoToUpperCase fires this callback again. The second pass finds the text
     * already upper case and changes nothing, so the recursion stops after one extra call.
     */
    @OnTextChanged(value = R2.id.et_login_user_no,
            callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    public void afterTextChanged(Editable s) {
        if (!s.toString().isEmpty() && mEtUserNo.isFocused()) {
            mRlClearAccount.setVisibility(View.VISIBLE);
        } else {
            mRlClearAccount.setVisibility(View.GONE);
        }

        changeUserNoToUpperCase();
    }

    /**
     * For the trade API tested in showResetPassword, turns the user number to upper case, so
     * "ab12" becomes "AB12", and puts the cursor at the end of the new text.
     */
    private void changeUserNoToUpperCase(){
        if (mCurrentCloudTradeCompany != null &&
                "DipperTradeApi".equals(mCurrentCloudTradeCompany.getTradeApi())) {
            if (!isUpperCase(mEtUserNo.getText().toString())) {
                mEtUserNo.setText(mEtUserNo.getText().toString().toUpperCase());
                mEtUserNo.setSelection(mEtUserNo.getText().toString().length());
            }
        }
    }

    /**
     * True when no character is lower case, so digits, symbols and the empty string all pass; null
     * returns false. Example: "A1b" fails at 'b'.
     */
    private boolean isUpperCase(String s) {
        if (null == s) {
            return false;
        }

        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (Character.isLowerCase(c)) {
                return false;
            }
        }
        return true;
    }

    @OnTextChanged(value = R2.id.et_login_password,
            callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    public void afterPasswordTextChanged(Editable s) {
        if (!s.toString().isEmpty() && mEtPwd.isFocused()) {
            mRlClearPsd.setVisibility(View.VISIBLE);
        } else {
            mRlClearPsd.setVisibility(View.GONE);
        }
    }


    /**
     * Opens the company list on ACTION_UP only, so one tap starts one screen. Returning false
     * keeps the normal touch handling.
     */
    @OnTouch(R2.id.et_login_company)
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            mCrlCompany.setFocusable(true);
            EsUIApi.startCompanyListActivity(this,
                    EsLoginActivity.INTENT_REQUEST_CODE_SITE);
        }
        return false;
    }

    /**
     * Starts the reset-password permission query for the form's company and user. The TradeLogin
     * is kept in mTradeLogin for the later authentication screen, and system information is added
     * when getSystemInfo delivers it. A negative return sends the query at once without that
     * information. The answer arrives as event 87 and goes to resetPassword; if none comes within
     * 10 s, mModifyTimeOut closes the toast and logs out.
     */
    @OnClick(R2.id.tv_login_forget_password)
    public void forgetPassword() {
        if (getCompanyNo().isEmpty()) {
            ToastHelper.show(this, R.string.es_activity_login_please_enter_company);
            return;
        }

        if (getUserNo().isEmpty()) {
            ToastHelper.show(this, R.string.es_activity_login_please_enter_account);
            return;
        }

        if (null != mCurrentCloudTradeCompany) {
            String companyNo = mCurrentCloudTradeCompany.getCompanyNo();
            String companyName = mCurrentCloudTradeCompany.getCompanyName();
            String userNo = getUserNo();
            String addrTypeNo = mCurrentCloudTradeCompany.getAddrTypeNo();
            String addrTypeName = mCurrentCloudTradeCompany.getAddrTypeName();
            String tradeApi = mCurrentCloudTradeCompany.getTradeApi();
            mTradeLogin = new TradeLogin();
            mTradeLogin.setCompanyNo(companyNo);
            mTradeLogin.setCompanyName(companyName);
            mTradeLogin.setUserNo(userNo);
            mTradeLogin.setAddrTypeName(addrTypeName);
            mTradeLogin.setAddrTypeNo(addrTypeNo);
            mTradeLogin.setTradeApi(tradeApi);
            int code = EsDataApi.getSystemInfo(tradeApi, new EsSystemInfo.SystemInfoCallback() {
                @Override
                public void onGetSystemInfo(EsSystemInfo.SystemInfo systemInfo) {
                    if (systemInfo != null) {
                        mTradeLogin.setSystemInfo(systemInfo.getSystemInfo());
                        mTradeLogin.setSystemInfoLen(systemInfo.getSystemInfoLen());
                        mTradeLogin.setSystemInfoIntegrity(systemInfo.getSystemInfoIntegrity());
                        mTradeLogin.setSystemInfoFlag(systemInfo.getSystemInfoFlag());
                    }
                    EsDataApi.resetPwdPermissionsQry(mTradeLogin);
                }
            });
            if (code < 0) {
                EsDataApi.resetPwdPermissionsQry(mTradeLogin);
            }

        }

        mModifyPasswordToast = EsCustomerToast.create(this)
                .setStyle(EsCustomerToast.Style.TOAST_LOADING)
                .setAutoDismiss(false)
                .setClickDismiss(false)
                .setTip(getString(R.string.es_activity_login_auth_code_loading));
        mModifyPasswordToast.show();
        // This runnable shares mTimerHandler with the timeout messages, but stopTimer does not
        // remove it; only resetPassword and onDestroy do.
        mTimerHandler.postDelayed(mModifyTimeOut, 10000);
    }

    /**
     * The 10 s reset-password timeout: it closes the reset toast and logs the form account out.
     */
    Runnable mModifyTimeOut = new Runnable() {
        @Override
        public void run() {
            dismissModifyPasswordToast();
            logOutAfterExitAuth();
        }
    };

    /**
     * Entry point for the login button. Phone-state and location permissions come first: if either
     * is missing, a dialog appears whose confirm button asks for both. Next, when the overlay
     * permission is missing and EsSPHelper says it should be asked for, it is requested and this
     * tap ends without logging in.
     */
    @OnClick(R2.id.tv_login)
    public void login() {

        if (mAppPermission == null) {
            mAppPermission = new EsAppPermission(this);
        }

        final boolean isPermission = mAppPermission.getPhoneStatePermission()
                && mAppPermission.getLocationPermission();
        if (!isPermission) {
            EsCustomDialog.create(this)
                    .setConfirm(getString(R.string.es_save))
                    .setCancel(getString(R.string.es_cancel))
                    .setTitle(getString(R.string.es_nethelper_tips))
                    .setContent(getString(R.string.es_permission_login_phone_state_location))
                    .setClickListener(new EsCustomDialog.EsDialogClickListener() {
                        @Override
                        public void onConfirm() {
                            mAppPermission.requestPhoneStateAndLocationPermission();
                        }

                        @Override
                        public void onCancel() {

                        }
                    })
                    .show();
        } else {
            if (!mAppPermission.getAlertPermission()
                    && EsSPHelper.needRequestAlertDialogPermissionRequest(this)) {
                mAppPermission.checkSystemAlterByActivity();
                return;
            }

            // mIsShowFingerDialog decides whether a saved password may be confirmed by fingerprint
            // instead of being typed.
            submitLoginRequest(this.mIsShowFingerDialog);
        }
    }

    @OnClick(R2.id.rl_choose_site)
    public void chooseSite() {
        EsUIApi.startCompanyListActivity(this, EsLoginActivity.INTENT_REQUEST_CODE_SITE);
    }

    /**
     * Empties user and password. onActivityResult also calls it when a new company is chosen.
     */
    @OnClick(R2.id.rl_clear_info)
    public void clearLoginInfo() {
        mEtUserNo.setText(null);
        mEtPwd.setText(null);
    }

    /**
     * Clearing the password also turns off the fingerprint path, so the next login needs a typed
     * password.
     */
    @OnClick(R2.id.rl_clear_psd)
    public void clearPasswordInfo() {
        mEtPwd.setText(null);
        mIsShowFingerDialog = false;
    }

    /**
     * The icon text itself is the checkbox state. Unchecking the account also unchecks the
     * password, and checking the password also checks the account, so a saved password never goes
     * without a saved account.
     */
    @OnClick(R2.id.itv_login_rember_account)
    public void clickRemberAccount() {
        if (mITvAccount.getText().toString().equals(getString(R.string.es_icon_keyboard_uncheck))) {

           mITvAccount.setText(getString(R.string.es_icon_keyboard_check));

        } else {

            mITvAccount.setText(getString(R.string.es_icon_keyboard_uncheck));
            mITvPsd.setText(getString(R.string.es_icon_keyboard_uncheck));
        }
    }

    /**
     * Checking the password also checks the account; unchecking it leaves the account box as it
     * is.
     */
    @OnClick(R2.id.itv_login_rember_password)
    public void clickRemberPassword() {
        if (mITvPsd.getText().toString().equals(getString(R.string.es_icon_keyboard_uncheck))) {
            mITvPsd.setText(getString(R.string.es_icon_keyboard_check));
            mITvAccount.setText(getString(R.string.es_icon_keyboard_check));

        } else {
            mITvPsd.setText(getString(R.string.es_icon_keyboard_uncheck));

        }
    }

    /**
     * Same toggle as clickRemberAccount, for the text label beside the icon.
     */
    @OnClick(R2.id.tv_login_rember_account)
    public void clickTvRemberAccount() {
        if (mITvAccount.getText().toString().equals(getString(R.string.es_icon_keyboard_uncheck))) {

            mITvAccount.setText(getString(R.string.es_icon_keyboard_check));

        } else {

            mITvAccount.setText(getString(R.string.es_icon_keyboard_uncheck));
            mITvPsd.setText(getString(R.string.es_icon_keyboard_uncheck));
        }
    }

    /**
     * Same toggle as clickRemberPassword, for the text label beside the icon.
     */
    @OnClick(R2.id.tv_login_rember_password)
    public void clickTvRemberPassword() {
        if (mITvPsd.getText().toString().equals(getString(R.string.es_icon_keyboard_uncheck))) {
            mITvPsd.setText(getString(R.string.es_icon_keyboard_check));
            mITvAccount.setText(getString(R.string.es_icon_keyboard_check));

        } else {
            mITvPsd.setText(getString(R.string.es_icon_keyboard_uncheck));

        }
    }

    /**
     * Lists saved accounts as "user（company addr）", adding the logged-in suffix to rows that also
     * appear in the logged-in list. If nothing is saved it shows a toast and stops. strData is
     * built in saved-list order, so a chosen or deleted position indexes EsLoginAccountData's
     * saved list directly.
     */
    @OnClick(R2.id.rl_switch_account)
    public void switchAccount() {
        final List<String> strData = new ArrayList<>();
        List<String> savedUserList = getIsLoginUserList(true);
        List<String> loginUserList = getIsLoginUserList(false);
        for (int i = 0; i < savedUserList.size(); i++) {
            String login = "";
            if (loginUserList.contains(savedUserList.get(i))) {
                login = getString(R.string.es_activity_login_has_logged_in);
            }
            strData.add(savedUserList.get(i) + login);
        }
        if (strData.size() == 0) {
            ToastHelper.show(this, R.string.es_login_activity_login_no_saved_account);
            return;
        }
        mNcd = new EsNewCustomListDialog(this,
                getString(R.string.es_login_activity_account_choose_title), strData, false,

                new EsNewCustomListDialog.LeaveMyDialogListener() {
                    // Stays 0 until a row is selected, so confirming without a selection loads the
                    // first saved account.
                    int choosePosition;

                    @Override
                    public void useSelectValue(String value, int currentChecked) {
                        choosePosition = currentChecked;
                    }

                    @Override
                    public void onClick(View view) {
                        // The login-all button opens the multi-login screen for request 501 and
                        // sets mIsJumpMultiLogin.
                        if (view.getId() == R.id.es_new_custom_list_dialog_tv_loginall) {
                            mIsJumpMultiLogin = true;
                            Intent intent = new Intent(EsLoginActivity.this,
                                    EsMultiLoginActivity.class);
                            startActivityForResult(intent, 501);
                        } else {
                            switchAccount(choosePosition);
                        }
                    }
                });
        // The multi-login button shows only when EsDataApi allows several trade logins and at
        // least two accounts are saved.
        mNcd.setIsNeedMultiLogin(!EsDataApi.isTradeMutLogin() || savedUserList.size() <= 1 ? false : true);
        mNcd.setDealItemListener(new EsNewCustomListDialog.DealItemListener() {
            @Override
            public void onDealItem(View view, final int position) {
                EsCustomDialog.create(EsLoginActivity.this)
                        .setTitle(EsLoginActivity.this.getString(R.string.es_nethelper_tips))
                        .setContent(getString(R.string.es_login_activity_login_no_save_account_any_more))
                        .setConfirm(EsLoginActivity.this.getString(R.string.es_nethelper_confirm))
                        .setCancel(getString(R.string.es_base_view_cancel))
                        .setClickListener(new EsCustomDialog.EsDialogClickListener() {
                            @Override
                            public void onConfirm() {
                                // Removes the display row and the saved account at the same
                                // position, so the two lists stay aligned for later taps.
                                strData.remove(position);
                                removeAccount(position);
                            }

                            @Override
                            public void onCancel() {

                            }
                        })
                        .show();
            }
        });
        mNcd.show();
        mNcd.setData(strData);
        mNcd.setIsCheckSingleVisible(false);
    }

    @OnClick(R2.id.ll_open_company)
    public void chooseUserCompany() {
        EsUIApi.startCompanyListActivity(this, EsLoginActivity.INTENT_REQUEST_CODE_SITE);
    }

    /**
     * Toggles the notice agreement. loginInputCheck refuses to log in while it is unchecked.
     */
    @OnClick(R2.id.ll_notice_check)
    public void noticeCheck(){
        String checkText = mEtvNoticeCheck.getText().toString();
        if (getString(R.string.es_icon_keyboard_check).equals(checkText)){
            mEtvNoticeCheck.setText(getString(R.string.es_icon_keyboard_uncheck));
        } else {
            mEtvNoticeCheck.setText(getString(R.string.es_icon_keyboard_check));
        }
    }

    /**
     * Opens the disclaimer screen with the Privacy extra set to true.
     */
    @OnClick(R2.id.tv_notice)
    public void goStateConfirm(){
        Intent intent = new Intent(EsLoginActivity.this, EsDisclaimerActivity.class);
        intent.putExtra("Privacy", true);
        startActivity(intent);
    }

    /**
     * Sets both remember icons directly, without the linking rule of the click handlers.
     * switchAccount passes true for the account, and true for the password only when one was
     * saved.
     */
    public void updateCheckBoxStatus(boolean isSaveAccount, boolean isSavePSW) {
        if (isSaveAccount) {
            mITvAccount.setText(getString(R.string.es_icon_keyboard_check));
        } else {
            mITvAccount.setText(getString(R.string.es_icon_keyboard_uncheck));
        }
        if (isSavePSW) {
            mITvPsd.setText(getString(R.string.es_icon_keyboard_check));
        } else {
            mITvPsd.setText(getString(R.string.es_icon_keyboard_uncheck));
        }
    }

    /**
     * Fills the form from saved data and turns the fingerprint path on. removeAccount sets
     * mIsShowFingerDialog again afterwards, based on whether a password was filled.
     */
    public void fillAccountDataInEditText(String companyName, String accountUserNo, String pwd) {
        mEtCompany.setText(companyName);
        mEtUserNo.setText(accountUserNo);
        mEtPwd.setText(pwd);
        mIsShowFingerDialog = true;
    }

    /**
     * Each handler from here to loginAccountExist maps one negative tradeLogin result to its toast
     * and then calls cancelLogin.
     */
    public void loginInternalError() {
        ToastHelper.show(this, R.string.es_activity_login_current_account_error_internal_init);
        cancelLogin();
    }

    public void loginCloudServerClosed() {
        ToastHelper.show(this, R.string.es_activity_login_current_account_remote_server_maintain);
        cancelLogin();
    }

    public void requestLoginError() {
        ToastHelper.show(this, R.string.es_activity_login_error);
        cancelLogin();
    }

    public void loginAddressNoExist() {
        ToastHelper.show(this,
                R.string.es_activity_login_current_account_remote_server_not_support);
        cancelLogin();
    }

    public void loginAccessFail() {
        ToastHelper.show(this, R.string.es_activity_login_current_account_access_fail);
        cancelLogin();
    }

    public void loginQuoteInitFail() {
        ToastHelper.show(this, R.string.es_activity_login_current_account_get_quote_fail);
        cancelLogin();
    }

    public void loginLicenseFail() {
        ToastHelper.show(this, R.string.es_activity_login_current_account_license_wrong);
        cancelLogin();
    }

    public void loginAccountExist() {
        ToastHelper.show(this, R.string.es_activity_login_current_account_account_exist);
        cancelLogin();
    }

    /**
     * Starts progress at step 1 and starts the timeout. If the toast is already showing, a login
     * is running and nothing is restarted.
     */
    public void logining() {
        if (mEsCustomerToast.isShowing()){
          return;
        }
        startTimer();
        simulateProgressUpdate(getString(R.string.es_login_start_loading_tbegin));
        if (mEsCustomerToast != null && !mEsCustomerToast.isShowing()) {
            mEsCustomerToast.show();
        }
    }

    /**
     * Back while the loading toast is up aborts the login: the toast closes, the account is logged
     * out, and it is removed from the logged-in records if it is there. The key still goes to
     * super, so the screen closes as well.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mEsCustomerToast != null) {
                if (mEsCustomerToast.isShowing()) {
                    mEsCustomerToast.cancel();
                    cancelLogin();
                    if (EsLoginAccountData.getInstance().isLogin(mCurrentCloudTradeCompany.getCompanyNo(),getUserNo(),mCurrentCloudTradeCompany.getAddrTypeNo())){
                        EsLoginAccountData.getInstance().removeAccount(mCurrentCloudTradeCompany.getCompanyNo(), getUserNo(), mCurrentCloudTradeCompany.getAddrTypeNo());
                    }

                }
            }

        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows the already-logged-in toast and cancels the login; loginTcpExit uses it for saved
     * accounts.
     */
    public void hasBeenLogedin() {
        ToastHelper.show(this, R.string.es_activity_login_current_account_has_logged_in);
        cancelLogin();
    }

    /**
     * Closes the SMS dialog and moves progress to step 3. smsAuthNotify then calls loginSuccess.
     */
    public void smsAuthSuccess() {
        if (null != mSmsDialog) {
            mSmsDialog.dismiss();
        }
        tradeLoginSuccessToSimulateProgress();
    }

    /**
     * Drops the rejected code, resets progress and the timer, and closes the toast before showing
     * the wrong-code message.
     */
    public void smsAuthError() {
        mAuthCode = "";
        mCurrentProgress = 0;
        stopTimer();
        if (mEsCustomerToast.isShowing()) {
            mIsBySmsAuth = true;
        }
        mEsCustomerToast.cancel();
        ToastHelper.show(this, R.string.es_activity_login_auth_code_wrong);
    }

    /**
     * Stores the bill text under the key company_user_addr and opens the confirmation screen. The
     * timer stops first, so time spent reading the bill cannot trigger the timeout.
     */
    public void billConfirmNotify(String companyNo, String userNo,
                                  String addrTypeNo, String notice) {
        stopTimer();

        final String splitString = "_";
        // Example: company "C1", user "U2" and address "A3" give the key "C1_U2_A3".
        String accountKey = companyNo + splitString + userNo + splitString + addrTypeNo;
        EsLoginAccountData.getInstance().setBillContent(accountKey, notice);
        EsUIApi.startBillStateConfirmActivity(companyNo, userNo, addrTypeNo, this);
    }

    public void billConfirmFail() {
        ToastHelper.show(this, R.string.es_login_bill_confirmation_failure);
    }

    public void sendBillConfirmFail() {
        ToastHelper.show(this, R.string.es_option_tactic_confirm_error);
    }

    /**
     * Passes the serial id and validity time from event 123 to mSmsDialog.
     */
    public void updateCodeValidTime(String secondSerialId, long effectiveTime) {
        mSmsDialog.updateCodeValidTime(secondSerialId, effectiveTime);
    }

    /**
     * These wrappers name the step each event moves progress to: connect is 2, front login is 3
     * and data init is 4.
     */
    public void serviceConnectToSimulateProgress() {
        simulateProgressUpdate(getString(R.string.es_login_start_loading_tconnect));
    }

    public void tradeLoginSuccessToSimulateProgress() {
        simulateProgressUpdate(getString(R.string.es_login_start_loading_tfront));
    }

    public void tradeDataInitSuccessToSimulateProgress() {
        simulateProgressUpdate(getString(R.string.es_login_start_loading_tinit));
    }

    /**
     * Shown when the login answer asks for a new password. It returns if either force-change
     * dialog is already up, so repeated answers open one dialog, and it hides the loading toast
     * while the user decides. When isDipper holds, the negative button calls forceChangePassword
     * with the current form password and the login goes on; otherwise it cancels the login.
     */
    public void showIsForceChangePasswordDialog(String msg,
                                                final String companyNoFinal,
                                                final String userNoFinal,
                                                final String addrTypeNo) {
        if (null != mForceChgPswConfirmDialog && mForceChgPswConfirmDialog.isShowing()) {
            return;
        }

        if (null != mForceChgPswDialog && mForceChgPswDialog.isShowing()) {
            return;
        }

        if (mEsCustomerToast.isShowing()) {
            mEsCustomerToast.cancel();
        }

        // isDipper is a case-insensitive substring test on the address type number, and a null
        // address gives false.
        final boolean isDipper = (null != addrTypeNo && addrTypeNo.toLowerCase().contains("dipper"))
                ? true : false;
        String negtiveStr = isDipper ?
                getString(R.string.es_login_ignore_login) :
                getString(R.string.es_login_cancel_login);
        mForceChgPswConfirmDialog = EsCustomDialog.create(this);
        mForceChgPswConfirmDialog
                .setTitle(getString(R.string.es_login_callabck_info))
                .setContent(msg)
                .setContentGravity(Gravity.CENTER)
                .setConfirm(getString(R.string.es_login_force_modify_pwd))
                .setCancel(negtiveStr)
                .setClickListener(new EsCustomDialog.EsDialogClickListener() {
                    @Override
                    public void onConfirm() {
                        mForceChgPswConfirmDialog.dismiss();
                        showForceChangePwdDialog(companyNoFinal, userNoFinal);
                    }

                    @Override
                    public void onCancel() {
                        mForceChgPswConfirmDialog.dismiss();
                        if (!isDipper) {
                            cancelLogin();
                        } else {
                            forceChangePassword(getCompanyNo(), getUserNo(), getAddrNo(), getPassword());

                            mEsCustomerToast.show();
                            startTimer();
                            simulateProgressUpdate(getString(R.string.es_activity_login_force_change_password_loading));
                        }
                    }
                })
                .show();
    }


    /**
     * Pauses the login for an SMS second check: the toast and timer stop, and the dialog shows the
     * user, the company text and the send account. Requesting a code calls qrySMSAuthCode, whose
     * validity time arrives as event 123. Confirming sends the code with method 'N' when the box
     * is checked and 'T' otherwise. A 0 return keeps the code and restarts progress at step 3 to
     * wait for event 116; any other return clears it and shows the wrong-code toast.
     */
    public void showOldSmsAuthDialog(String account, final String companyNo, final String userNo,
                                     final String addrNo) {
        if (mEsCustomerToast.isShowing()) {
            mIsBySmsAuth = true;
            mEsCustomerToast.cancel();
            stopTimer();
        }

        String companyName = mEtCompany.getText().toString();

        mSmsDialog = EsCustomSmsDialog.build(this);
        mSmsDialog
                .setAccount(userNo, companyName)
                .setAccountData(account)
                .setListener(new EsCustomSmsDialog.onClickBtn() {
                    @Override
                    public void onGetVerifiedCode(char authType, String authMark) {
                        int code = qrySmsAuthCode(companyNo, userNo, addrNo, authType, authMark);
                        EsLog.d(TAG, "qrySmsAuthCode, " + code);
                    }

                    @Override
                    public void onClickConfirm(String account, String authCode, boolean isChecked) {
                        char authMethod = isChecked ? 'N' : 'T';

                        int res = sendSmsAuthCode(companyNo, userNo, addrNo, authCode, authMethod);
                        if (res == 0) {
                            mAuthCode = authCode;

                            // Skips the toast and timer when the activity is already finishing.
                            if (!isFinishing()) {
                                mEsCustomerToast.show();
                                startTimer();
                                simulateProgressUpdate(getString(R.string.es_activity_login_auth_code_loading));
                            }
                        } else {
                            mAuthCode = "";
                            ToastHelper.show(getBaseContext(),
                                    R.string.es_activity_login_auth_code_wrong);
                        }

                    }

                    @Override
                    public void onClickCancel() {
                        cancelLogin();
                    }
                });
        mSmsDialog.show();
    }

    /**
     * Final step of a login, reached from event 82, from event 118 and after a passed SMS check.
     * It ignores events whose user, company or address differ from the form, and accounts already
     * recorded as logged in, so a second success event for the same account saves nothing.
     */
    private void loginSuccess(String userNo, String companyNo, String addrNo) {
        if (getCompanyNo().isEmpty()) {
            return;
        }

        if (!getUserNo().equals(userNo) || !getCompanyNo().equals(companyNo)
                || !getAddrNo().equals(addrNo)) {
            return;
        }

       if (EsLoginAccountData.getInstance().isLogin(companyNo,userNo,addrNo)){

           return;
        }

        stopTimer();

        // The account's trade date is saved together with it.
        String[] tradedate = EsDataApi.getTradeDate(mCurrentCloudTradeCompany.getCompanyNo(),
                getUserNo());
        String passwordToSave = getPassword();
        // After a forced change the form password is out of date. Addresses matching either marker
        // tested here save mForcePassword; for any other address the login is cancelled, the flag
        // is cleared and nothing is saved.
        if (mIsForceChangePassword) {
            if (mCurrentCloudTradeCompany.getAddrTypeNo().contains("DAYSTAR") ||
                    mCurrentCloudTradeCompany.getAddrTypeNo().toUpperCase().contains("DIPPER")) {
                passwordToSave = mForcePassword;
            } else if (!mCurrentCloudTradeCompany.getAddrTypeNo().toUpperCase().contains("DIPPER")) {
                cancelLogin();
                mIsForceChangePassword = false;
                return;
            }
        }

        saveLoginAccount(getUserNo(), getAuthCode(), passwordToSave, tradedate, isSavedAccouont(), isSavedPassword());

        loginSuccess();
    }

    /**
     * Moves progress to step 4, posts the events for the calling screen and closes this one.
     */
    private void loginSuccess() {
        tradeDataInitSuccessToSimulateProgress();
        dealJumpFromOtherPage();
        finish();
    }

    /**
     * For any location of 0 or more, posts an EsEventMessage of type 8 from sender 3. Location 2
     * also posts, with sender 2 and action 3, the number of the current EsKLineData contract,
     * followed by two KLineEvents with actions 3 and 11. Location 13 posts sender 2 with action 3
     * and no content.
     */
    private void dealJumpFromOtherPage() {
        if (mStartLocation >= 0) {
            // The same builder is reused, so later posts keep type 8 and change only the fields
            // set after this one.
            EsEventMessage.Builder builder = new EsEventMessage.Builder(8);
            builder.setSender(3);
            EventBus.getDefault().post(builder.buildEvent());
            if (mStartLocation == 2) {
                builder.setSender(2);
                builder.setAction(3);
                builder.setContent(EsKLineData.getInstance().getContract().getContractNo());

                EventBus.getDefault().post(builder.buildEvent());

                KLineEvent kLineEvent = new KLineEvent.Builder()
                        .setSender(2)
                        .setAction(3)
                        .setContent(EsKLineData.getInstance().getContract().getContractNo())
                        .buildEvent();
                EventBus.getDefault().post(kLineEvent);

                KLineEvent quoteKLineEvent = new KLineEvent.Builder()
                        .setSender(2)
                        .setAction(11)
                        .buildEvent();
                EventBus.getDefault().post(quoteKLineEvent);
            } else if (mStartLocation == 13) {
                builder.setSender(2);
                builder.setAction(3);
                EventBus.getDefault().post(builder.buildEvent());
            }
        }
    }

    public void clearPassword() {
        mEtPwd.setText("");
    }

    /**
     * Trimmed, so " U1 " and "U1" count as the same account in every comparison. Returns empty
     * while the view is not bound.
     */
    public String getUserNo() {
        if (null != mEtUserNo) {
            return mEtUserNo.getText().toString().trim();
        } else {
            return "";
        }
    }

    /**
     * Not trimmed, so spaces stay part of the password.
     */
    public String getPassword() {
        if (null != mEtPwd) {
            return mEtPwd.getText().toString();
        } else {
            return "";
        }

    }

    /**
     * Empty when no company or company number is set. loginInputCheck and forgetPassword treat
     * that as no company chosen.
     */
    public String getCompanyNo() {
        String companyNo = "";
        if (null != mCurrentCloudTradeCompany && null != mCurrentCloudTradeCompany.getCompanyNo()) {
            companyNo = mCurrentCloudTradeCompany.getCompanyNo().trim();
        }
        return companyNo;
    }

    public String getAddrNo() {
        String addrTypeNo = "";
        if (null != mCurrentCloudTradeCompany && null != mCurrentCloudTradeCompany.getAddrTypeNo()) {
            addrTypeNo = mCurrentCloudTradeCompany.getAddrTypeNo().trim();
        }
        return addrTypeNo;
    }

    public String getAuthCode() {
        return mAuthCode;
    }

    public boolean getNoticeCheck(){
        String NoticeCheck = getString(R.string.es_icon_keyboard_check);
        return NoticeCheck.equals(mEtvNoticeCheck.getText().toString());
    }

    /**
     * Shows "<prefix>:(<code>)<text>" in a tips dialog; for example, code 12 with text "bad" gives
     * "<prefix>:(12)bad".
     */
    public void loginError(int nCode, String errorMsg) {
        errorMsg = getString(R.string.es_activity_login_login_error) + ":" + "(" + nCode + ")"
                + errorMsg;
        EsCustomTipsDialog.create(this, getString(R.string.es_login_callabck_info), errorMsg)
                .show();
    }

    public void loginError(String msg) {
        ToastHelper.show(this, getString(R.string.es_activity_login_login_error) + msg + ")");
    }

    /**
     * Removes both timeout messages, but not mModifyTimeOut.
     */
    public void stopTimer() {
        if (mTimerHandler != null) {
            EsLog.d(TAG, "stop timer");
            //超时处理
            mTimerHandler.removeMessages(LOGIN_TIME_OUT_PER);
            mTimerHandler.removeMessages(LOGIN_TIME_OUT_TOTAL);
        }
    }

    /**
     * The remember state is read from the icon text: the check glyph means checked.
     */
    public boolean isSavedAccouont() {
        return mITvAccount.getText().toString()
                .equals(getString(R.string.es_icon_keyboard_check));
    }

    public boolean isSavedPassword() {
        return mITvPsd.getText().toString().equals(getString(R.string.es_icon_keyboard_check));
    }

    public void notFoundCompanyNotice() {
        ToastHelper.show(this, R.string.es_activity_login_company_error);
    }

    /**
     * Closes the account list, if it is open, and shows which user was deleted.
     */
    public void removeAccountUI(String userNo) {
        if (null != mNcd && mNcd.isShowing()) {
            mNcd.dismiss();
        }
        ToastHelper.show(this, userNo + getString(R.string.es_login_activity_login_account_has_delete));
    }

    /**
     * Empties the old password so that the next login uses the new one.
     */
    public void modifyPasswordSuccessfully() {
        if (mEsCustomerToast.isShowing()) {
            mEsCustomerToast.cancel();
        }

        clearPassword();
        ToastHelper.show(this, R.string.es_login_password_warning_succeed);
    }

    /**
     * Without a cipher it logs in directly. Passing the fingerprint check sends the login with the
     * check turned off. Failing it opens the device credential screen when the keyguard is secure
     * and the API level is 21 or higher. The password option empties the field so the user types
     * the password.
     */
    public void showFingerPrinterDialog(){
        if (mCipher == null){
            submitLoginRequest(false);
            return;
        }

        if (fragment == null){
             fragment = new FingerprintDialogFragment(true);
             fragment.setCipher(mCipher);
             fragment.setFingerPrinterListener(new FingerprintDialogFragment.fingerAuth() {
                 @Override
                 public void onAuthenticatedSuccess(String msg) {
                     submitLoginRequest(false);
                 }

                 @Override
                 public void onAuthenticatedFailed(String errInfo) {

                     KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
                     if (keyguardManager != null && keyguardManager.isKeyguardSecure()) {
                         Intent intent = null;
                         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                             intent = keyguardManager.createConfirmDeviceCredentialIntent(null, null);
                         }
                         if (intent != null) startActivityForResult(intent, REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS);
                     }
                 }

                 @Override
                 public void password() {
                     clearPassword();
                     mIsShowFingerDialog = false;
                 }

                 @Override
                 public void cancel() {

                 }
             });
         }

        if (fragment.isAdded()){
            return;
        }
        fragment.show(getFragmentManager(), "fingerprint");
    }

    /**
     * Checks company, user, password and notice agreement in that order, showing the toast for the
     * first one missing.
     */
    private boolean loginInputCheck() {
        if (getCompanyNo().isEmpty()) {
            ToastHelper.show(this, R.string.es_activity_login_please_enter_company);
            return false;
        }

        if (getUserNo().isEmpty()) {
            ToastHelper.show(this, R.string.es_activity_login_please_enter_account);
            return false;
        }

        if (getPassword().isEmpty()) {
            ToastHelper.show(this, R.string.es_activity_login_please_enter_password);
            return false;
        }

        if (!getNoticeCheck()){
            ToastHelper.show(this, R.string.es_activity_login_please_enter_notice_check);
            return false;
        }

        return true;
    }

    /**
     * Asks for the new password twice. Empty input and fewer than 6 characters are rejected, each
     * clearing the form password; for example, "abc12" entered twice fails the length check. A
     * valid password clears the field, sends forceChangePassword and restarts progress at step 3.
     * Cancel aborts the login.
     */
    private void showForceChangePwdDialog(final String companyNo, final String userNo) {
        if (null != mForceChgPswDialog && (mForceChgPswDialog.isShowing()
                || mForceChgPswConfirmDialog.isShowing())) {
            return;
        }

        mForceChgPswDialog = new EsCustomEditDialog(this,
                getString(R.string.es_login_password_enter_new_hint),
                getString(R.string.es_login_password_enter_new2_hint), "password",
                new EsCustomEditDialog.LeaveMyDialogListener() {
                    String newPassword;
                    String newPasswordAgain;

                    @Override
                    public void useSelectValue(String newPassword, String newPasswordAgain) {
                        this.newPassword = newPassword;
                        this.newPasswordAgain = newPasswordAgain;

                    }

                    @Override
                    public void onConfirm() {
                        // A mismatch is checked first, so two different entries get the mismatch
                        // toast even when both are short.
                        if (!newPassword.equals(newPasswordAgain)) {
                            clearPassword();
                            ToastHelper.show(EsLoginActivity.this,
                                    R.string.es_login_password_warning_not_equal);
                        } else if (newPassword.equals("")) {
                            clearPassword();
                            ToastHelper.show(EsLoginActivity.this,
                                    R.string.es_login_password_enter_new2_hint);
                        } else if (newPassword.length() < 6) {
                            clearPassword();
                            ToastHelper.show(EsLoginActivity.this,
                                    R.string.es_login_password_warning_easy);
                        } else {
                            mEtPwd.setText("");
                            forceChangePassword(getCompanyNo(), getUserNo(), getAddrNo(), newPassword);

                            mForceChgPswDialog.dismiss();
                            mEsCustomerToast.show();
                            startTimer();
                            simulateProgressUpdate(
                                    getString(R.string.es_activity_login_force_change_password_loading));
                        }
                    }

                    @Override
                    public void onCancel() {
                        cancelLogin();
                    }
                });

        mForceChgPswDialog.show();
        mForceChgPswDialog.setIsAutoCancelDialog(false);
        mForceChgPswDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Hides the keyboard, using the window token of the user-number area, when the company field
     * gains focus.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            return;
        }

        int id = v.getId();
        if (id == R.id.et_login_company) {
            hideKeyboard(mLayoutUserNo.getWindowToken());
        }
    }

    /**
     * Does nothing when the token is null or the input method is not active.
     */
    private void hideKeyboard(IBinder token) {
        if (null != token) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (null != im && im.isActive()) {
                im.hideSoftInputFromWindow(token, 0);
            }
        }
    }

    /**
     * Unregisters from EventBus so that trade events stop reaching a destroyed screen, and drops
     * a pending reset-password timeout, so it neither logs out nor touches this screen's toast.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mEsCustomerToast != null) {
            mEsCustomerToast.cancel();
        }
        if (mTimerHandler != null) {
            mTimerHandler.removeCallbacks(mModifyTimeOut);
        }
        unRegister();
    }

    /**
     * Handles only request code 6. For the first denied permission that can no longer be asked
     * for, the user is sent to the system settings page with the phone-state or fine-location
     * message. Other denials do nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (mAppPermission == null) {
            return;
        }

        if (requestCode != 6) {

        } else {
            for (int i = 0; i < grantResults.length; i++) {
                // 如果没有授予权限，就去提示用户请求
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {

                    // Stops if the results array is longer than the permissions array.
                    if (i >= permissions.length) {
                        return;
                    }
                    String source = permissions[i];

                    if (ActivityCompat.checkSelfPermission(this, source) !=
                            PackageManager.PERMISSION_GRANTED
                            && !ActivityCompat.shouldShowRequestPermissionRationale(this, source)) {
                        if (Manifest.permission.READ_PHONE_STATE.equals(source)) {
                            mAppPermission.goToSystemSettingPage(
                                    getString(R.string.es_permission_login_not_phone_state),
                                    6);
                            return;
                        } else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(source)) {
                            mAppPermission.goToSystemSettingPage(
                                    getString(R.string.es_permission_login_not_location),
                                    6);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends a login for the form's account. It stops if the input check fails, if no company is
     * set, or if the account is already recorded as logged in.
     */
    private void submitLoginRequest(boolean isNeedCheckFigerPrinter) {
        if (!loginInputCheck()) {
            return;
        }

        if (null == mCurrentCloudTradeCompany) {
            return;
        }

        final String companyNo = mCurrentCloudTradeCompany.getCompanyNo();
        final String companyName = mCurrentCloudTradeCompany.getCompanyName();
        final String userNo = getUserNo();
        final String addrTypeNo = mCurrentCloudTradeCompany.getAddrTypeNo();
        final String addrTypeName = mCurrentCloudTradeCompany.getAddrTypeName();
        final String tradeApi = mCurrentCloudTradeCompany.getTradeApi();
        final String password = getPassword();

        if (EsLoginAccountData.getInstance().isLogin(companyNo, userNo, addrTypeNo)) {
            ToastHelper.show(this, R.string.es_activity_login_current_account_has_logged_in);

            return;
        }
        // Only when the caller asks for it and isNeedFingerPrinter finds a saved password with
        // fingerprint turned on does the fingerprint dialog take over. Its success calls back with
        // false, so the check is not repeated.
        if (isNeedCheckFigerPrinter){
          if (isNeedFingerPrinter(this,companyNo,userNo,addrTypeNo)) {
              showFingerPrinterDialog();
              return;
          }
        }

        final TradeLogin tradeLogin = new TradeLogin();
        tradeLogin.setCompanyNo(companyNo);
        tradeLogin.setCompanyName(companyName);
        tradeLogin.setUserNo(userNo);
        tradeLogin.setAddrTypeName(addrTypeName);
        tradeLogin.setAddrTypeNo(addrTypeNo);
        tradeLogin.setTradeApi(tradeApi);

        // The getSystemInfo callback sends the login, adding system information when it is
        // present. The return value decides the rest: a negative one sends the login at once
        // without that information, 1 shows a dialog leading to the app settings, and any other
        // value shows progress and leaves the login to the callback.
        int code = EsDataApi.getSystemInfo(tradeApi, new EsSystemInfo.SystemInfoCallback() {
            @Override
            public void onGetSystemInfo(EsSystemInfo.SystemInfo systemInfo) {
                if (systemInfo != null) {
                    tradeLogin.setSystemInfo(systemInfo.getSystemInfo());
                    tradeLogin.setSystemInfoLen(systemInfo.getSystemInfoLen());
                    tradeLogin.setSystemInfoIntegrity(systemInfo.getSystemInfoIntegrity());
                    tradeLogin.setSystemInfoFlag(systemInfo.getSystemInfoFlag());
                }

                tradeLogin(tradeLogin, password);
            }
        });

        if (code < 0) {
            tradeLogin(tradeLogin, password);
        } else if (code == 1) {
            // The dialog's confirm button opens this app's details page in system settings, or the
            // general settings page if that intent throws.
            final EsCustomDialog dialog = EsCustomDialog.create(this);
                dialog.setContent(getString(R.string.es_permission_dialog_login_tip))
                        .setTitle(getString(R.string.es_permission_dialog_login_title))
                        .setConfirm(getString(R.string.es_permission_dialog_setting))
                        .setCancel(getString(R.string.es_cancel))
                        .setClickListener(new EsCustomDialog.EsDialogClickListener() {
                            @Override
                            public void onConfirm() {
                                final Intent intent = new Intent();
                                try {
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    Intent localIntent = new Intent(Settings.ACTION_SETTINGS);
                                    startActivity(localIntent);
                                }
                            }

                            @Override
                            public void onCancel() {
                                dialog.dismiss();
                            }
                        })
                        .show();
        } else {
            logining();
        }
    }

    /**
     * Clears the force-change flag for the new attempt, then maps the return value: 0 shows
     * progress, -1 to -8 each have their own handler, and anything else shows the generic error.
     */
    private void tradeLogin(TradeLogin tradeLogin, String password) {
        mIsForceChangePassword = false;
        int code = EsDataApi.tradeLogin(tradeLogin, password);
        EsLog.d(TAG, "login ret = " + code);

        switch (code) {
            case 0:
                logining();
                break;
            case -1:
                loginTcpExit();
                break;
            case -2:
                loginInternalError();
                break;
            case -3:
                loginCloudServerClosed();
                break;
            case -4:
                loginAddressNoExist();
                break;
            case -5:
                loginAccessFail();
                break;
            case -6:
                loginQuoteInitFail();
                break;
            case -7:
                loginLicenseFail();
                break;
            case -8:
                loginAccountExist();
                break;
            default:
                requestLoginError();
                break;
        }
    }

    /**
     * For code -1 a saved account gets the already-logged-in toast; in both branches the login is
     * cancelled.
     */
    private void loginTcpExit() {
        if (EsLoginAccountData.getInstance().isSaved(mCurrentCloudTradeCompany.getCompanyNo(),
                getUserNo(), mCurrentCloudTradeCompany.getAddrTypeNo())) {
            hasBeenLogedin();
        } else {
            cancelLogin();
        }
    }
    /**
     * Returns the saved account at the position, or null past the end; for example, position 0
     * with an empty list gives null.
     */
    private EsLoginAccountData.LoginAccount getChoosedAccount(int position) {
        EsLoginAccountData loginAccountLastData = EsLoginAccountData.getInstance();
        List<EsLoginAccountData.LoginAccount> lisAccount = null;
        if (position < (lisAccount = loginAccountLastData.getmListSavedLoginData()).size()) {
            return lisAccount.get(position);
        } else {
            return null;
        }
    }
    /**
     * Loads a saved account into the form when EsDataApi's company list still has its company and
     * address. Otherwise a not-found toast appears and the form is left as it was.
     */
    private void switchAccount(int position) {
        EsLoginAccountData.LoginAccount loginAccount = this.getChoosedAccount(position);
        if (null == loginAccount) {
            return;
        }

        List<CloudTradeCompany> lisCloudCompany =
                EsDataApi.getCloudTradeCompanyData("", "");

        CloudTradeCompany cloudCompany = null;
        for (final CloudTradeCompany iterator : lisCloudCompany) {
            if (iterator != null
                    && iterator.getCompanyNo().equals(loginAccount.getCompanyNo())
                    && iterator.getAddrTypeNo().equals(loginAccount.getAddrTypeNo())) {
                cloudCompany = iterator;
                break;
            }
        }

        if (null != cloudCompany) {
            mCurrentCloudTradeCompany = cloudCompany;
            // A stored password of "&" marks a password that was not saved, so the field stays
            // empty and the remember-password box is left unchecked.
            String pwd = !loginAccount.getPassword().equals("&") ? loginAccount.getPassword() : "";
            String companyName = cloudCompany.getCompanyName() + " "
                    + cloudCompany.getAddrTypeName();
            fillAccountDataInEditText(companyName, loginAccount.getUserNo(), pwd);
            updateCheckBoxStatus(true, !pwd.isEmpty());

            changeUserNoToUpperCase();
        } else {
            notFoundCompanyNotice();
        }

        showResetPassword();
    }

    /**
     * Removes the account from the saved list and writes the list back. If it had the form's user
     * number, the form switches to the new first saved account, or is emptied when none is left.
     * The fingerprint path stays on only when that account has a saved password. Finally the list
     * dialog closes and a deleted toast appears.
     */
    private void removeAccount(int position) {
        List<EsLoginAccountData.LoginAccount> accounts = EsLoginAccountData.getInstance()
                .getmListSavedLoginData();
        EsLoginAccountData.LoginAccount account = accounts.get(position);

        accounts.remove(account);
        EsLoginAccountData.getInstance().setSavedData();

        if (account.getUserNo().equals(getUserNo())) {
            if (EsLoginAccountData.getInstance().getmListSavedLoginData().size() < 1) {
                fillAccountDataInEditText(null, null, null);
            } else {
                EsLoginAccountData.LoginAccount firstAccount = getChoosedAccount(0);
                if (null != firstAccount) {
                    String address = firstAccount.getCompanyName() + " " + firstAccount.getAddrTypeName();
                    String pwd = !"&".equals(firstAccount.getPassword()) ? firstAccount.getPassword() : "";
                    fillAccountDataInEditText(address, firstAccount.getUserNo(), pwd);
                    mIsShowFingerDialog = !pwd.isEmpty();

                    // getCompany also requires the trade API to match, and returns null when no
                    // company fits.
                    mCurrentCloudTradeCompany = getCompany(firstAccount.getCompanyNo(),
                            firstAccount.getAddrTypeNo(), firstAccount.getTradeApi());
                }
            }
        }
        removeAccountUI(account.getUserNo());
    }

    /**
     * Linear search of EsDataApi's company list; all three values must match exactly.
     */
    private CloudTradeCompany getCompany(String companyNo, String addrNo, String tradeApi) {
        CloudTradeCompany findCompany = null;
        List<CloudTradeCompany> lisCloudCompany =
                EsDataApi.getCloudTradeCompanyData("", "");
        for (final CloudTradeCompany iterator : lisCloudCompany) {
            if (companyNo.equals(iterator.getCompanyNo())
                    && addrNo.equals(iterator.getAddrTypeNo())
                    && tradeApi.equals(iterator.getTradeApi())) {
                findCompany = iterator;
                break;
            }
        }
        return findCompany;
    }

    /**
     * Adds the account to the logged-in data and makes it the current one. The remember boxes then
     * decide the saved list: a checked password saves the entry with its password, an unchecked
     * account removes the entry matching user and all five company fields, and otherwise the entry
     * is saved with "&" in place of the password. setSavedData writes the result.
     */
    private void saveLoginAccount(String userNo, String authCode, String password, String[] tradedate, boolean savedAccount, boolean savedPWD) {

        EsLoginAccountData loginAccountTempData = EsLoginAccountData.getInstance();
        EsLoginAccountData.LoginAccount loginAccount = new EsLoginAccountData.LoginAccount();
        List<EsLoginAccountData.LoginAccount> lisLoginAccount = loginAccountTempData.getmListSavedLoginData();


        loginAccount.setUserNo(userNo);
        loginAccount.setAutoCode(authCode);
        loginAccount.setAddrTypeNo(mCurrentCloudTradeCompany.getAddrTypeNo());
        loginAccount.setCompanyNo(mCurrentCloudTradeCompany.getCompanyNo());
        loginAccount.setCompanyName(mCurrentCloudTradeCompany.getCompanyName());
        loginAccount.setAddrTypeName(mCurrentCloudTradeCompany.getAddrTypeName());
        loginAccount.setTradeApi(mCurrentCloudTradeCompany.getTradeApi());
        loginAccount.setPassword(password);
        loginAccount.setTradeDate(tradedate);

        loginAccountTempData.addNewAccount(loginAccount);
        loginAccountTempData.setCurrentAccount(loginAccount);

        //登录成功，将本地保存的币种组和币种更新到登录账户对象中
        EsLoginAccountData.LoginAccount spLogin = EsLoginAccountData.getInstance().
                getLoginDataInSp(loginAccount.getUserNo(), loginAccount.getCompanyNo(),
                        loginAccount.getAddrTypeNo());
        // Copies the currency settings only from a stored record where both currency fields are
        // non-empty.
        if (spLogin != null && !TextUtils.isEmpty(spLogin.getCurrencyGroupNo()) && !TextUtils.isEmpty(spLogin.getCurrencyNo())){
            loginAccount.setCurrencyGroupNo(spLogin.getCurrencyGroupNo());
            loginAccount.setCurrencyNo(spLogin.getCurrencyNo());
        }

        if (savedPWD) {
            loginAccountTempData.addNewSavedAccount(loginAccount);
        } else if (!savedAccount) {

            // Removes only the first full match and then stops.
            for (int count = 0; count < lisLoginAccount.size(); count++) {
                if (lisLoginAccount.get(count).getUserNo().equals(userNo)
                        && lisLoginAccount.get(count).getCompanyNo()
                        .equals(mCurrentCloudTradeCompany.getCompanyNo())
                        && lisLoginAccount.get(count).getCompanyName()
                        .equals(mCurrentCloudTradeCompany.getCompanyName())
                        && lisLoginAccount.get(count).getAddrTypeNo()
                        .equals(mCurrentCloudTradeCompany.getAddrTypeNo())
                        && lisLoginAccount.get(count).getTradeApi()
                        .equals(mCurrentCloudTradeCompany.getTradeApi())
                        && lisLoginAccount.get(count).getAddrTypeName()
                        .equals(mCurrentCloudTradeCompany.getAddrTypeName())) {
                    lisLoginAccount.remove(count);
                    break;
                }
            }
        } else {
            // "&" stands for a password that was not saved, as switchAccount and
            // isNeedFingerPrinter read it.
            loginAccount.setPassword("&");
            loginAccountTempData.addNewSavedAccount(loginAccount);
        }

        EsLoginAccountData.getInstance().setSavedData();
    }

    /**
     * Builds display strings "user（company addr）", with full-width brackets, from the saved list
     * or the logged-in list. switchAccount compares the two lists through these strings, so
     * accounts match only when all three parts match.
     */
    private List<String> getIsLoginUserList(boolean isJustSaved) {
        List<String> lisLoginAccount = new ArrayList<>();
        List<EsLoginAccountData.LoginAccount> loginAccount;
        if (isJustSaved) {
            loginAccount = EsLoginAccountData.getInstance().getmListSavedLoginData();
        } else {
            loginAccount = EsLoginAccountData.getInstance().getmListLoginData();
        }
        for (int count = 0; count < loginAccount.size(); count++) {
            EsLoginAccountData.LoginAccount account = loginAccount.get(count);
            lisLoginAccount.add(account.getUserNo() + "（"
                    + account.getCompanyName() + " " + account.getAddrTypeName() +"）");
        }
        return lisLoginAccount;
    }

    /**
     * The isRegistered check avoids registering twice, which EventBus rejects.
     */
    private void register() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void unRegister() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Logs the form's account out through EsDataApi, resets progress to 0, stops both timeouts and
     * closes the loading toast. Without a company it does nothing, and the toast stays open.
     */
    private void cancelLogin() {
        if (mCurrentCloudTradeCompany != null) {
            EsDataApi.tradeLogout(mCurrentCloudTradeCompany.getAddrTypeNo(),
                    mCurrentCloudTradeCompany.getCompanyNo(), getUserNo());
            mCurrentProgress = 0;
            stopTimer();
            if (mEsCustomerToast.isShowing()) {
                mEsCustomerToast.cancel();
            }
            EsLog.d(TAG, "cancel login");
        }
    }

    /**
     * Sends the confirmation with confirmed set to 1. A negative return cancels the login and
     * shows an error toast; otherwise event 118 carries the answer.
     */
    private void sendBillConfirm(String companyNo, String userNo, String addrTypeNo,
                                 String billDate) {
        BillConfirmReq billConfirmReq = new BillConfirmReq();
        billConfirmReq.setCompanyNo(companyNo);
        billConfirmReq.setUserNo(userNo);
        billConfirmReq.setAddressNo(addrTypeNo);
        billConfirmReq.setBillDate(billDate);
        billConfirmReq.setConfirmed((byte) 1);

        int res = EsDataApi.billConfirm(billConfirmReq);
        EsLog.d(TAG, "billConfirm() pass");
        if (res < 0) {
            cancelLogin();
            sendBillConfirmFail();
        }
    }

    /**
     * A null bill still opens the confirmation screen, with empty identifiers and text, and
     * mBillDate keeps its previous value.
     */
    private void billConfirmNotice(BillData bill) {
        String companyNo = "";
        String userNo = "";
        String addressNo = "";
        String content = "";
        if (null != bill) {
            companyNo = bill.getCompanyNo();
            userNo = bill.getUserNo();
            addressNo = bill.getAddressNo();
            content = bill.getContent();

            mBillDate = bill.getBillDate();
        }

        billConfirmNotify(companyNo, userNo, addressNo, content);
    }

    /**
     * Event 118: 0 moves progress to step 3 and finishes the login, and any other code cancels it
     * with a failure toast.
     */
    private void billConfirm(int errCode, String userNo, String companNo, String addrNo) {
        if (errCode == 0) {
            tradeLoginSuccessToSimulateProgress();
            loginSuccess(userNo, companNo, addrNo);
        } else {
            cancelLogin();
            billConfirmFail();
        }
    }

    private void smsAuthInfoResponse(TrdSecondCheckCodeRsp rsp) {
        updateCodeValidTime(rsp.getSecondSerialID(), rsp.getEffectiveTime());
    }

    /**
     * Marks a forced change as in progress and remembers the new password for loginSuccess. While
     * the flag is set, a repeated force-change answer is ignored and a disconnect shows no error
     * toast.
     */
    public void forceChangePassword(String companyNo, String userNo, String addrTypeNo, String newPassword) {
        mIsForceChangePassword = true;
        mForcePassword = newPassword;
        EsDataApi.forceChangePassword(companyNo, userNo, addrTypeNo, newPassword);
    }

    private int qrySmsAuthCode(String companyNo, String userNo, String addrNo, char authType, String authMark) {
        return EsDataApi.qrySMSAuthCode(companyNo, userNo, addrNo, authType, authMark);
    }

    private int sendSmsAuthCode(String companyNo, String userNo, String addrNo, String authCode, char authMethod) {
        return EsDataApi.SMSAuthCode(companyNo, userNo, addrNo, authCode, authMethod);
    }

    /**
     * Reads the send account from getSMSAuthMethod and opens the SMS dialog for the same company,
     * user and address.
     */
    private void oldSmsAuth(String companyNo, String userNo, String addrNo) {
        showOldSmsAuthDialog(EsDataApi.getSMSAuthMethod(companyNo, userNo, addrNo).getSendAccount(),
                companyNo, userNo, addrNo);
    }

    /**
     * True only when the account has a stored record, the device supports fingerprint, the
     * fingerprint setting is on, and the stored password is not "&".
     */
    private boolean isNeedFingerPrinter(Context context, String companyNo, String tradeAccount, String addressNo) {
        boolean need = false;
        EsLoginAccountData.LoginAccount spLogin = EsLoginAccountData.getInstance().
                getLoginDataInSp(tradeAccount, companyNo, addressNo);
        if (spLogin != null) {
            if (FingerPrinterUtil.supportFingerprint(context,false) && EsSPHelperProxy.getIsFingerPrinter(context)){
                if (!spLogin.getPassword().equals("&")){
                    need = true; //保存过密码
                }
            }
        }
        return need;
    }

    /**
     * A disconnect during a forced change clears the flag without an error toast. Otherwise the
     * error toast appears only while the loading toast is up. The login is cancelled in both
     * cases.
     */
    private void serviceDisConnect() {
        if (mIsForceChangePassword) {
            mIsForceChangePassword = false;
        } else {
            if (mEsCustomerToast.isShowing()) {
                ToastHelper.show(this, R.string.es_activity_login_error);
            }
        }
        cancelLogin();
    }

    /**
     * Connect event: moves progress to step 2.
     */
    private void serviceConnect(String companNo, String userNo) {
        serviceConnectToSimulateProgress();
    }

    /**
     * Routes the login answer. 0 moves progress to step 3. The force-change flag or codes 10006
     * and 140 open the force-change dialog, unless a change was already sent. 10003 starts the SMS
     * check, and 990703 ends the reset-password flow with its toast. Any other code cancels the
     * login and shows the code and text, after emptying the form password if the account is saved.
     */
    private void serviceTradeLogin(TradeLoginRsp rsp) {
        int code = rsp.getErrorCode();
        EsLog.d(TAG, "serviceTradeLogin code = " + code);
        if (code == 0) {
            simulateProgressUpdate(getString(R.string.es_login_start_loading_tfront));
        } else if (rsp.getForceChgPsw() == 1 || code == 10006 || code == 140) {
            if (mIsForceChangePassword) {
                return;
            }

            showIsForceChangePasswordDialog(rsp.getErrorText(),
                    rsp.getCompanyNo(), rsp.getUserNo(), rsp.getAddrTypeNo());
        } else if (code == 10003) {
            oldSmsAuth(rsp.getCompanyNo(), rsp.getUserNo(), rsp.getAddrTypeNo());
        } else if (code == 990703) {
            dismissModifyPasswordToast();
            logOutAfterExitAuth();
            ToastHelper.show(getApplicationContext(),
                    R.string.es_authentication_activity_error_990703);
        } else {
            if (EsLoginAccountData.getInstance().isSaved(getCompanyNo(), getUserNo(), getAddrNo())) {
                clearPassword();
            }

            cancelLogin();
            loginError(code, rsp.getErrorText());
            dismissModifyPasswordToast();
        }
    }

    /**
     * Event 82 goes straight to loginSuccess, which checks that the account is the one in the
     * form.
     */
    private void serviceTradeLogined(String userNo, String companNo, String addrNo) {
        loginSuccess(userNo, companNo, addrNo);
    }

    /**
     * Event 103: cancels the login, then shows success and empties the password field, or shows
     * the error text.
     */
    private void changeTradePassword(int code, String text) {
        cancelLogin();
        stopTimer();
        if (code == 0) {
            modifyPasswordSuccessfully();
        } else {
            loginError(text);
        }
    }

    /**
     * Event 116: 0 passes the SMS check and finishes the login; any other code reports a wrong
     * code.
     */
    private void smsAuthNotify(int code, String userNo, String companNo, String addrNo) {
        if (code == 0) {
            smsAuthSuccess();
            loginSuccess(userNo, companNo, addrNo);
        } else {
            smsAuthError();
        }
    }

    /**
     * Main-thread dispatcher for TradeEvent. Action 1 goes to serviceConnect, 2 to
     * serviceDisConnect, 3 to loginAddressNoExist, 97 to serviceTradeLogin, 82 to
     * serviceTradeLogined, 117 and 118 to the bill handlers, 116 to smsAuthNotify, 123 to
     * smsAuthInfoResponse, 103 to changeTradePassword and 87 to resetPassword. Other actions are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void tradeEvent(TradeEvent event) {
        int action = event.getAction();
        Object value = event.getData();
        String companyNo = event.getCompanyNo();
        String userNo = event.getUserNo();
        String addrNo = event.getAddressNo();

        switch (action) {
            case 1:
                serviceConnect(companyNo, userNo);
                break;
            case 2:
                serviceDisConnect();
                break;
            case 3:
                loginAddressNoExist();
                break;
            case 123:
                if (value instanceof TrdSecondCheckCodeRsp && !mIsJumpModifyPassword) {
                    smsAuthInfoResponse((TrdSecondCheckCodeRsp) value);
                }
                break;
            case 97:
                if (mIsJumpMultiLogin){
                    return;
                }

                if (event.getData() instanceof TradeLoginRsp) {
                    serviceTradeLogin((TradeLoginRsp) event.getData());
                }
                break;
            case 82:
                serviceTradeLogined(userNo, companyNo, addrNo);
                break;
            // Password-change results, and the SMS codes of a password reset (123, 116), are skipped
            // while the modify-password screens are open. Those screens handle them themselves.
            case 103:
                if (mIsJumpModifyPassword){ //跳到修改密码页面
                    return;
                }

                changeTradePassword(event.getSrvErrorCode(), event.getSrvErrorText());
                break;
            case 116:
                if (mIsJumpModifyPassword) {
                    return;
                }
                smsAuthNotify(event.getSrvErrorCode(), userNo, companyNo, addrNo);
                break;
            case 87:
                resetPassword(event.getSrvErrorCode());
                break;
            case 117:
                if (mIsJumpMultiLogin){
                    return;
                }
                if (value instanceof BillData) {
                    billConfirmNotice((BillData) value);
                }
                break;
            case 118:
                billConfirm(event.getSrvErrorCode(), userNo, companyNo, addrNo);
                break;

            default:
                break;
        }
    }

    /**
     * Ends the wait for the reset-password query and removes its timeout. 10065 sets
     * mIsJumpModifyPassword and opens EsAuthenticationActivity with mTradeLogin. 10066, 10067 and
     * 10068 show their own toasts, and every code other than 10065 then logs the account out.
     */
    private void resetPassword(int errorCode){
        dismissModifyPasswordToast();
        mTimerHandler.removeCallbacks(mModifyTimeOut);

        if (errorCode == 10065) {
            mIsJumpModifyPassword = true;
            Intent intent = new Intent(EsLoginActivity.this, EsAuthenticationActivity.class);
            Bundle extras = new Bundle();
            extras.putParcelable("tradeLogin", mTradeLogin);
            intent.putExtras(extras);
            startActivity(intent);
        } else {
            if (errorCode == 10066) {
                ToastHelper.show(getApplicationContext(),
                        R.string.es_authentication_activity_reset_password_exceed_limits);
            } else if (errorCode == 10067) {
                ToastHelper.show(getApplicationContext(),
                        R.string.es_authentication_activity_error_10067);
            } else if (errorCode == 10068) {
                ToastHelper.show(getApplicationContext(),
                        R.string.es_authentication_activity_error_10068);
            }

            logOutAfterExitAuth();
        }
    }

    /**
     * A new intent for this running activity logs out the form's account.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        logOutAfterExitAuth();
    }

    /**
     * Back from the reset-password or multi-login screen, both flags are cleared, so tradeEvent
     * handles every action again.
     */
    @Override
    protected void onStart() {
        super.onStart();

        mIsJumpModifyPassword = false;
        mIsJumpMultiLogin = false;
    }

    @Override
    protected void onStop() {
        super.onStop();

    }
}
