/*
 * Tracks whether the quote, historical quote and trade links are up, and whether each logged-in
 * trade account is connected, and shows these changes to the user. The links are tracked as bits
 * of one mask and the accounts in maps. Entry points such as quoteLoginEvent, hisQuoteLoginEvent,
 * tradeLoginEvent and onSmsAuthNotify update the mask and maps, then notifyTradeQuoteState stores
 * a connected flag through EsSPHelper and posts an EventBus message. Disconnects raise a reusable
 * top-window notification, sometimes with an alarm sound; SMS second-check flows use dialogs.
 * start must supply a Context first, since the UI paths return early or need the inflated view.
 */
package com.zenbenia.ui.data.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.api.EsDataTrackApi;
import com.zenbenia.data.api.event.EsEventMessage;
import com.zenbenia.data.common.bean.AddrInfo;
import com.zenbenia.data.trade.bean.TrdSecondCheckCodeInfo;
import com.zenbenia.data.util.EsNetHelper;
import com.zenbenia.data.util.EsSPHelperProxy;
import com.zenbenia.ui.R;
import com.zenbenia.ui.api.EsUIApi;
import com.zenbenia.ui.data.setting.EsLoginAccountData.LoginAccount;
import com.zenbenia.ui.dialog.EsCustomSmsDialog;
import com.zenbenia.ui.util.EsGetLocation;
import com.zenbenia.ui.util.EsSPHelper;
import com.zenbenia.ui.util.EsWindowManagerHelper;
import com.zenbenia.ui.util.ToastHelper;
import com.zenbenia.ui.view.EsFixTextView;
import com.zenbenia.ui.view.EsIconTextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * One shared instance from getInstance holds the bit mask of link states, the per-account maps and
 * the notification view for the whole process.
 */
public class EsNetStateNotification {
    public static final int C_QUOTE_CONNECTED = 1;
    public static final int C_HISQUOTE_CONNECTED = 1 << 1;
    /**
     * 7 equals 1 | 2 | 4, so the mask equals this value only when the quote, historical quote and
     * trade bits are all set.
     */
    public static final int C_BOTH_CONNECT = 7;
    public static final int C_TRADE_CONNECTED = 1 << 2;
    public static final int C_REMOVE_ACCOUNT = 1 << 4;

    /**
     * Starts at C_BOTH_CONNECT, so every link counts as connected until a disconnect event clears
     * its bit.
     */
    private int mTradeQuoteState;
    /**
     * Set by showDialogDisconnect once the top window is shown, so repeat disconnects only update
     * the text; notifyTradeQuoteState clears it when all links are back, and showSmsAuthDisconnect
     * clears it too.
     */
    private boolean mShowDialog = false;
    private EsWindowManagerHelper mWindowManagerHelper;
    private Context mContext;
    private View mView;
    private EsIconTextView mTvImage; // 报单的成交图标
    private EsFixTextView mTvNotification;// 报单的成交消息描述
    private EsIconTextView mTvClose;// 关闭弹框
    private static EsNetStateNotification instance;

    /**
     * Maps an account key (company + user + address type) to true when logged in and false after a
     * disconnect; an absent key counts as able to trade.
     */
    private final HashMap<String, Boolean> mUserLoginMap;
    /**
     * Maps the same account key to the user number shown in the disconnect message; only the first
     * stored value is kept.
     */
    private final HashMap<String, String> mUserNoMap;
    /**
     * Keys of accounts that passed the SMS second check; a later disconnect of such a non-current
     * account forces its logout.
     */
    private final ArrayList<String> mUserSmsAuth;

    /**
     * The handler is bound to the main looper.
     */
    private EsNetStateNotification() {
        mUserLoginMap = new HashMap<>();
        mUserNoMap = new HashMap<>();
        mUserSmsAuth = new ArrayList<>();
        mTradeQuoteState = C_BOTH_CONNECT;
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Creates the instance lazily on the first call; later calls return the same object.
     */
    public static EsNetStateNotification getInstance() {
        if (instance == null) {
            instance = new EsNetStateNotification();
        }
        return instance;
    }

    /**
     * The window helper, view and close listener are built only on the first call; later calls
     * only swap in the new Context.
     */
    public void start(Context context) {// init
        mContext = context;
        if (mWindowManagerHelper == null) {
            mWindowManagerHelper = EsWindowManagerHelper.getInstance(mContext,
                    mContext.getResources().getDimensionPixelOffset(R.dimen.x1037), mContext.getResources().getDimensionPixelOffset(R.dimen.x126),
                    R.style.es_popup_window_anim);

            // Inflated once and reused for every notification; showDialogDisconnect rewrites its
            // icon and text on each call.
            mView = LayoutInflater.from(mContext).inflate(R.layout.es_view_notification_orderback, null);
            mTvImage = mView.findViewById(R.id.view_trade_notification_image);
            mTvNotification = mView.findViewById(R.id.view_trade_notification_feedback);
            mTvClose = mView.findViewById(R.id.view_trade_notification_close);
            mTvClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The close icon only removes the top window; it does not change the link
                    // mask.
                    mWindowManagerHelper.removeTopWindow();
                }
            });
        }
        // 再启动监听之后 一开始 通知网络已连接
        EsSPHelper.setIsConnectNet(mContext, true);
    }

    public int getTradeQuoteState() {
        return mTradeQuoteState;
    }

    public boolean isCanTrade() {
        // Returns false when there is no current account.
        EsLoginAccountData.LoginAccount account = EsLoginAccountData.getInstance().getCurrentAccount();
        return isAccountCanTrade(account);
    }

    public boolean isAccountCanTrade(LoginAccount account) {
        if (account == null) {
            return false;
        }
        // Each part is trimmed before joining, e.g. "C1 ", "U1", "T" give the key "C1U1T".
        String key = account.getCompanyNo().trim() + account.getUserNo().trim() + account.getAddrTypeNo().trim();
        Boolean canTrade = mUserLoginMap.get(key);
        // Accounts never seen in a login or disconnect event have no entry and count as tradable.
        return canTrade != null ? canTrade : true;// 默认为true
    }

    /**
     * Event codes passed to the *LoginEvent methods; codes the handlers do not branch on, such as
     * EVENT_CONNECT, change no bits, but the quote, historical quote and trade handlers still call
     * notifyTradeQuoteState.
     */
    public static final int EVENT_LOGIN = 0;
    public static final int EVENT_CONNECT = 1;
    public static final int EVENT_DISCONNECT = 2;
    public static final int EVENT_LOGOUT = 3;

    public void quoteLoginEvent(int event) {

        if (event == EVENT_LOGIN) {
            // Sets bit 1; e.g. a mask of 6 becomes 7, which notifyTradeQuoteState treats as fully
            // connected.
            mTradeQuoteState |= C_QUOTE_CONNECTED;

            if (mContext != null) {
                showToast(mContext.getString(R.string.es_nethelper_quote_connected));
            }
        } else if (event == EVENT_DISCONNECT) {
            // Clears bit 1; e.g. 7 & ~1 gives 6, so notifyTradeQuoteState reports not connected.
            mTradeQuoteState &= ~C_QUOTE_CONNECTED;

            showDialogDisconnect("", R.string.es_nethelper_quote_disconnect);
        }

        // Runs for every event code so the stored flag and the EventBus listeners always see the
        // latest mask.
        notifyTradeQuoteState();
    }

    public void hisQuoteLoginEvent(int event) {
        if (event == EVENT_LOGIN) {
            // Bit 2 marks the historical quote link; e.g. 5 | 2 gives 7.
            mTradeQuoteState |= C_HISQUOTE_CONNECTED;

            if (mContext != null) {
                showToast(mContext.getString(R.string.es_nethelper_hisquote_connected));
            }
        } else if (event == EVENT_DISCONNECT) {
            mTradeQuoteState &= ~C_HISQUOTE_CONNECTED;
            if (mContext != null) {
                showDialogDisconnect("", R.string.es_nethelper_hisquote_disconnect);
            }

        }
        notifyTradeQuoteState();
    }

    /**
     * The monitor link has no bit in the mask, so this only shows a toast or notification and
     * never calls notifyTradeQuoteState.
     */
    public void monitorLoginEvent(int event) {

        if (event == EVENT_LOGIN) {

            if (mContext != null) {
                showToast(mContext.getString(R.string.es_nethelper_monitor_connected));
            }
        } else if (event == EVENT_DISCONNECT) {

            if (mContext != null) {
                showDialogDisconnect("", R.string.es_nethelper_monitor_disconnect);
            }
        }
    }

    /**
     * Dispatches on the event code to the per-account handlers, then publishes the resulting mask.
     */
    public void tradeLoginEvent(int event, String companyNo, String userNo, String addrTypeNo, int errorCode) {
        if (event == EVENT_LOGIN) {
            onTradeLogin(companyNo, userNo, addrTypeNo, errorCode);
        } else if (event == EVENT_DISCONNECT) {
            onTradeDisconnect(companyNo, userNo, addrTypeNo);
        } else if (event == EVENT_LOGOUT) {
            onTradeLogout(companyNo, userNo, addrTypeNo);
        }

        notifyTradeQuoteState();
    }

    // 交易登录
    private void onTradeLogin(String companyNo, String userNo, String addrTypeNo, int errorCode) {

        // A login without all three identifiers leaves the mask and maps unchanged.
        if (companyNo == null || userNo == null || addrTypeNo == null) {
            // 异常
            return;
        }

        if (errorCode == 0) {
            // 登录成功
            if (EsLoginAccountData.getInstance().isCurrentAccount(companyNo, userNo, addrTypeNo)) {
                // Only the current account's login sets the trade bit; other accounts are tracked
                // only in the maps.
                mTradeQuoteState |= C_TRADE_CONNECTED;
            }
            // 对应人初始化参数
            mUserLoginMap.put(getLoginKey(companyNo, userNo, addrTypeNo), true);
            if (!mUserNoMap.containsKey(getLoginKey(companyNo, userNo, addrTypeNo))) {// 未存则存入
                mUserNoMap.put(getLoginKey(companyNo, userNo, addrTypeNo), userNo);

            }


        } else if (errorCode == 10003) {//手机验证码需要二次验证

            // Error code 10003 sends the account to onSmsAuth; any other non-zero code changes
            // nothing here.
            onSmsAuth(companyNo, userNo, addrTypeNo);
        }
    }

    /**
     * 二次验证失败按登出处理
     *
     * @param companyNo
     * @param userNo
     * @param addrTypeNo
     */
    private void onSmsAuth(String companyNo, String userNo, String addrTypeNo) {
        // getLoginData takes the user number first, then the company number. If the account is
        // found, it shows the notice, logs the account out on the server, removes it locally and
        // clears its map entries; if it is not found, nothing happens.
        LoginAccount loginAccount = EsLoginAccountData.getInstance().getLoginData(userNo, companyNo, addrTypeNo);
        if (loginAccount != null) {
            showSmsAuthDisconnect(loginAccount);
            EsDataApi.tradeLogout(loginAccount.getAddrTypeNo(), companyNo, userNo);
            EsLoginAccountData.getInstance().removeAccount(loginAccount);
            dealUserLogout(loginAccount.getCompanyNo(), loginAccount.getUserNo(), loginAccount.getAddrTypeNo());
        }
    }

    /**
     * 二次验证失败弹框提醒
     *
     * @param loginAccount
     */
    private void showSmsAuthDisconnect(LoginAccount loginAccount) {
        // Cleared so the next disconnect shows the top window again.
        mShowDialog = false;
        // 判断上下文
        if (mContext != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            // Not cancelable, so only the confirm button closes it.
            builder.setTitle(R.string.es_nethelper_tips)
                    .setMessage(loginAccount.getUserNo() + mContext.getString(R.string.es_nethelper_trade_auth_code_relogin))
                    .setCancelable(false).setPositiveButton(R.string.es_nethelper_confirm, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();

                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * 交易二次验证结果通知
     *
     * @param companyNo 公司号
     * @param userNo    用户号
     * @param addrNo    地址号
     * @param retCode   二次验证返回错误，
     */
    public void onSmsAuthNotify(String companyNo, String userNo, String addrNo, int retCode) {
        // Any open verification dialog is closed first, whatever the result.
        if (mSmsDialog != null) {
            mSmsDialog.dismiss();
        }
        if (retCode == 0) {
            // 登录成功
            if (EsLoginAccountData.getInstance().isCurrentAccount(companyNo, userNo, addrNo)) {
                // As in onTradeLogin, only the current account sets the trade bit.
                mTradeQuoteState |= C_TRADE_CONNECTED;
            }

            // Stores the key so a later disconnect can tell this account passed the second check.
            saveUserSmsAuth(companyNo, userNo, addrNo);

            // 对应人初始化参数
            mUserLoginMap.put(getLoginKey(companyNo, userNo, addrNo), true);
            if (!mUserNoMap.containsKey(getLoginKey(companyNo, userNo, addrNo))) {// 未存则存入
                mUserNoMap.put(getLoginKey(companyNo, userNo, addrNo), userNo);
            }
        } else {
            if (mContext != null) {
                ToastHelper.show(mContext, R.string.es_activity_login_auth_code_wrong);
            }
            // A failed check is handled like a logout: the account and its map entries are removed
            // and the mask is published.
            dealUserLogout(companyNo, userNo, addrNo);
        }
    }

    /**
     * 设置交易重新连接后二次验证的数据
     *
     * @param addrNo
     */
    public void onReLoginSmsAuth(String companyNo, String userNo, String addrNo) {

        // Runs only when the current account is the one named; otherwise returns before querying
        // anything.
        LoginAccount loginAccount = EsLoginAccountData.getInstance().getCurrentAccount();

        if (loginAccount == null || !loginAccount.getCompanyNo().equals(companyNo) || !loginAccount.getUserNo().equals(userNo) ||
                !loginAccount.getAddrTypeNo().equals(addrNo)) {//如果当前账户已经被删，则不执行下方的代码,
            return;
        }

        // The send method and target are queried before the Context check.
        TrdSecondCheckCodeInfo codeInfo = EsDataApi.getSMSAuthMethod(companyNo, userNo, addrNo);
        final char type = codeInfo.getSendType();
        String sendAccount = codeInfo.getSendAccount();

        if (mContext == null) return;


        mSmsDialog = EsCustomSmsDialog.build(mContext);
        // A one-element array lets the anonymous listener store the last code the server accepted.
        final String mAuthCode[] = new String[]{""};


        mSmsDialog.setAccount(userNo, loginAccount.getCompanyName())
                .setAccountData(sendAccount)
                .setListener(new EsCustomSmsDialog.onClickBtn() {
                    @Override
                    public void onGetVerifiedCode(char selectedType, String accountCode) {
                        // Passes the send type queried before the dialog opened.
                        EsDataApi.qrySMSAuthCode(companyNo, userNo, addrNo, type, accountCode);
                    }

                    @Override
                    public void onClickConfirm(String smsPhone, String smsAuthCode, boolean needRemember) {
                        // needRemember true maps to 'N' and false to 'T' before the code is sent.
                        char rememberFlag;
                        if (needRemember) {
                            rememberFlag = 'N';
                        } else {
                            rememberFlag = 'T';
                        }

                        // A return of 0 keeps the entered code; any other value clears it and
                        // shows a wrong-code toast.
                        int ret = EsDataApi.SMSAuthCode(companyNo, userNo, addrNo, smsAuthCode, rememberFlag);
                        if (ret == 0) {
                            mAuthCode[0] = smsAuthCode;
                        } else {
                            mAuthCode[0] = "";
                            ToastHelper.show(mContext, R.string.es_activity_login_auth_code_wrong);
                        }
                    }

                    @Override
                    public void onClickCancel() {
                        // Cancel logs the account out on the server, looks it up again by its
                        // address type, removes it and clears its map entries.
                        EsDataApi.tradeLogout(loginAccount.getAddrTypeNo(), companyNo, userNo);
                        LoginAccount cancelAccount = EsLoginAccountData.getInstance().getLoginData(userNo,
                                companyNo, loginAccount.getAddrTypeNo());
                        EsLoginAccountData.getInstance().removeAccount(cancelAccount);
                        dealUserLogout(companyNo, userNo, loginAccount.getAddrTypeNo());

                    }
                });

        mSmsDialog.show();
    }

    /**
     * Holds the latest dialog from onReLoginSmsAuth; it is updated by updateSmsAuthDialogUITime
     * and dismissed by onSmsAuthNotify and smsAuthResult.
     */
    EsCustomSmsDialog mSmsDialog;

    /**
     * 刷新剩余时间
     *
     * @param smsPhone     手机号
     * @param codeValidSec 剩余时间，单位秒
     */
    public void updateSmsAuthDialogUITime(String smsPhone, double codeValidSec) {
        if (mSmsDialog != null) {
            // The cast truncates, e.g. 59.9 seconds is shown as 59.
            mSmsDialog.updateCodeValidTime(smsPhone, (long) codeValidSec);
        }
    }

    /**
     * 二次验证结果返回
     *
     * @param isSuccess
     */
    public void smsAuthResult(boolean isSuccess) {
        // With no open dialog the result is ignored, including the failure toast.
        if (mSmsDialog != null) {
            mSmsDialog.dismiss();
            if (!isSuccess) {
                if (mContext != null) {
                    ToastHelper.show(mContext, R.string.es_activity_login_auth_code_wrong);
                }
            }
        }
    }

    /**
     * Splits on '#' and filters by type, e.g. "x@y#123" gives ["123"] for 'S', ["x@y"] for 'M',
     * and both for any other type.
     */
    private List<String> getAccountListBySplitStr(String source, char type) {
        List<String> list = new ArrayList<>();
        String accountArr[] = source.split("#");

        for (String account : accountArr) {
            if (type == 'S') {//寻找不含@的账号

                if (!account.contains("@")) {
                    list.add(account);
                }

            } else if (type == 'M') {//寻找含@的账号

                if (account.contains("@")) {
                    list.add(account);
                }

            } else {
                list.add(account);
            }
        }

        return list;
    }

    private void saveUserSmsAuth(String companyNo, String userNo, String addrTypeNo) {
        String key = getLoginKey(companyNo, userNo, addrTypeNo);
        // Duplicate keys are not added twice.
        if (!mUserSmsAuth.contains(key)) {
            mUserSmsAuth.add(key);
        }
    }

    /**
     * Removes the first match and returns true if one was removed; the break right after the
     * removal stops the for-each loop from going on over the changed list.
     */
    private boolean deleteUserSmsAuth(String key) {
        boolean isDeleted = false;
        if (mUserSmsAuth != null) {
            for (String account : mUserSmsAuth) {
                if (account.equals(key)) {
                    mUserSmsAuth.remove(account);
                    isDeleted = true;
                    break;
                }
            }
        }
        return isDeleted;
    }

    // 交易断开
    private void onTradeDisconnect(String companyNo, String userNo, String addrTypeNo) {
        // Any account's disconnect clears the trade bit first; the else branch below may set it
        // again.
        mTradeQuoteState &= ~C_TRADE_CONNECTED;

        // 没有账号登出的处理
        if (EsLoginAccountData.getInstance().getCurrentAccount() != null && mUserLoginMap.size() > 0 &&
                EsLoginAccountData.getInstance().isSaved(companyNo, userNo, addrTypeNo)) {
            // 处理断开界面
            mUserLoginMap.put(getLoginKey(companyNo, userNo, addrTypeNo), false);

            // 二次认证画面断开
            userSmsAuthDisconnect(companyNo, userNo, addrTypeNo);

            // Collects the user numbers of every account still marked false, not only the one that
            // just dropped.
            StringBuilder disconnectAccount = new StringBuilder();
            for (String key : mUserLoginMap.keySet()) {
                // Unboxes the stored Boolean; every value in the map is put as true or false.
                if (!mUserLoginMap.get(key)) {
                    disconnectAccount.append(mUserNoMap.get(key)).append(",");
                }
            }

            // Drops the trailing comma, e.g. "U1,U2," becomes "U1,U2"; with no false entries it
            // returns without showing anything.
            int index = disconnectAccount.lastIndexOf(",");
            if (index == -1) {
                return;
            }

            disconnectAccount.deleteCharAt(index);
            showDialogDisconnect(disconnectAccount.toString(), R.string.es_nethelper_trade_disconect);
        } else {
            // With no current account, an empty login map, or an account that is not saved, the
            // disconnect is ignored and the trade bit is set again.
            mTradeQuoteState |= C_TRADE_CONNECTED;
        }
    }

    // 交易登出 直接删除数据 不再进行自动登录
    private void onTradeLogout(String companyNo, String userNo, String addrTypeNo) {
        // Acts only on a known account while the login map has entries.
        LoginAccount account = EsLoginAccountData.getInstance().getLoginData(userNo, companyNo, addrTypeNo);
        if (account != null && mUserLoginMap.size() > 0) {
            // The local state is cleared and the notice shown only when the server logout returns
            // 0.
            if (EsDataApi.tradeLogout(account.getAddrTypeNo(), account.getCompanyNo(), account.getUserNo()) == 0) {
                // 对应人初始化参数
                dealUserLogout(companyNo, userNo, addrTypeNo);
                showDialogDisconnect(userNo, R.string.es_login_item_list_account_logout);
                // Tells listeners that an account was logged out.
                EventBus.getDefault().post(new EsEventMessage(12, 9000));
            }
        }
    }

    /**
     * 此用户没有二次验证时，传空串进来，不做删除
     *
     * @param companyNo
     * @param userNo
     * @param addrTypeNo
     */
    private void userSmsAuthDisconnect(String companyNo, String userNo, String addrTypeNo) {
        // 此用户没有二次验证时，传空串进来，不做删除
        if (deleteUserSmsAuth(getLoginKey(companyNo, userNo, addrTypeNo))) {
            // The current account's second check is handled by onReLoginSmsAuth on reconnect, so
            // it is not forced out here.
            LoginAccount currentAccount = EsLoginAccountData.getInstance().getCurrentAccount();
            // 当前账户不在这里登出
            if (currentAccount != null && currentAccount.getCompanyNo().equals(companyNo) && currentAccount.getUserNo().equals(userNo) &&
                    currentAccount.getAddrTypeNo().equals(addrTypeNo)) {
                return;
            }

            // Other accounts that passed the check are notified, logged out on the server and
            // removed.
            LoginAccount loginAccount = EsLoginAccountData.getInstance().getLoginData(userNo, companyNo, addrTypeNo);

            if (loginAccount != null) {
                showSmsAuthDisconnect(loginAccount);

                EsDataApi.tradeLogout(loginAccount.getAddrTypeNo(), companyNo, userNo);
                EsLoginAccountData.getInstance().removeAccount(loginAccount);
                dealUserLogout(loginAccount.getCompanyNo(), loginAccount.getUserNo(), loginAccount.getAddrTypeNo());

            }
        }
    }

    /**
     * Expects the account to be present in EsLoginAccountData, since its fields are read without a
     * null check.
     */
    public void userLogout(String companyNo, String userNo, String addrTypeNo) {
        LoginAccount loginAccount = EsLoginAccountData.getInstance().getLoginData(userNo, companyNo, addrTypeNo);
        // Records a "LoginOut" tracking entry, then removes the map entry, the stored account and
        // the SMS-check key.
        dealTradeInfo(loginAccount.getCompanyNo(), loginAccount.getCompanyName(), userNo,
                loginAccount.getAddrTypeNo(), loginAccount.getAddrTypeName(), "LoginOut", loginAccount.getTradeApi());

        mUserLoginMap.remove(companyNo + userNo + addrTypeNo);

        EsLoginAccountData.getInstance().removeAccount(companyNo, userNo, addrTypeNo);
        deleteUserSmsAuth(companyNo + userNo + addrTypeNo);

        // Tells listeners, as sender 12, that the account list changed.
        EventBus.getDefault().post(new EsEventMessage.Builder(48).setSender(12).buildEvent());
    }

    public void dealUserLogout(String companyNo, String userNo, String addrTypeNo) {
        // 对应人初始化参数
        mUserLoginMap.remove(companyNo + userNo + addrTypeNo);

        EsLoginAccountData.getInstance().removeAccount(companyNo, userNo, addrTypeNo);

        // The trade bit is set only if every remaining account is true; an empty map counts as
        // connected.
        boolean isTradeConnected = true;
        for (String key : mUserLoginMap.keySet()) {
            if (!mUserLoginMap.get(key)) {
                isTradeConnected = false;
                break;
            }
        }
        // 处理断开界面
        deleteUserSmsAuth(companyNo + userNo + addrTypeNo);

        // A false entry leaves the trade bit as it was rather than clearing it.
        if (isTradeConnected) {// 所有人都连接才表示交易已正常
            mTradeQuoteState |= C_TRADE_CONNECTED;
        }

        notifyTradeQuoteState();
    }

    private String getLoginKey(String companyNo, String userNo, String addrTypeNo) {
        // Joins the three parts and trims only the ends of the result, e.g. "C1"+"U1"+"T " gives
        // "C1U1T".
        return (companyNo + userNo + addrTypeNo).trim();
    }

    private void notifyTradeQuoteState() {
        // Without a Context from start, nothing is stored or posted.
        if (mContext == null) {
            return;
        }

        // Only the exact value 7 means all three links are up.
        if (mTradeQuoteState == C_BOTH_CONNECT) {// 交易行情都连接
            if (mShowDialog) {
                mShowDialog = false;
                // The connected flag is stored again only when a notification had been shown,
                // which also re-arms the next notification.
                EsSPHelper.setIsConnectNet(mContext, true);
            }
        } else {
            // 没连接的时候 更新提示->点击弹框 设置图标
            EsSPHelper.setIsConnectNet(mContext, false);
        }

        // Posted on every call after the Context check, whatever the mask.
        EventBus.getDefault().post(new EsEventMessage(12, 8000));
    }

    private final Handler mHandler;

    private void showToast(String msg) {
        if (mContext != null) {
            ToastHelper.show(mContext, msg);
        }
    }

    private boolean isNetworkConnected() {
        // Needs a non-null mContext; showDialogDisconnect checks it before calling.
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = connectivityManager.getActiveNetworkInfo();

        // Counts the network as up only when an active network exists and is both available and
        // connected.
        return mNetworkInfo != null && mNetworkInfo.isAvailable() && mNetworkInfo.isConnected();
    }

    public void showDisconnect() {

        showDialogDisconnect("", R.string.es_nethelper_network_disconnected);

    }

    /**
     * The text is rewritten on every call; the window, the stored flag and the alarm change only
     * when no notification is shown.
     */
    private void showDialogDisconnect(String account, @StringRes int msgId) {
        // 判断上下文
        if (mContext == null) {
            return;
        }

        // 交易断开，弹出框
        mTvImage.setText(R.string.es_icon_bell);
        mTvImage.setTextColor(ContextCompat.getColor(mContext, R.color.es_imageSuccessNotificationTextColor));

        // When the device has no network, the generic offline text replaces the given message.
        if (!isNetworkConnected()) {
            mTvNotification.setText(account + mContext.getString(R.string.es_nethelper_network_disconnected));
        } else {
            mTvNotification.setText(account + mContext.getString(msgId));
        }

        if (!mShowDialog) {// dialog不显示
            EsSPHelper.setIsConnectNet(mContext, false);

            // The alarm plays only if the ringtone setting is on and the app is not in the
            // background.
            if (EsSPHelperProxy.getIsUseRington(mContext) && !EsUIApi.IsBackground) {
                startAlarm(mContext);
            }

            mWindowManagerHelper.showTopWindow(mContext, mView);
            mShowDialog = true;
        }
    }

    private void startAlarm(Context context) {
        boolean playSound = false;
        AudioManager audioService = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Sound plays only in normal ringer mode; silent or vibrate modes still prepare the player
        // and then release it.
        if (audioService != null && audioService.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            playSound = true;
        }
        if (mContext == null) {
            return;
        }

        AssetFileDescriptor mfd;
        // The player is released after playback, after a failed prepare, or at once when no sound
        // should play.
        MediaPlayer mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Releases the player once it has finished playing.
                mp.release();
            }
        });

        if(EsSPHelperProxy.getRingTongType(mContext) != 17){
            mfd = context.getResources().openRawResourceFd(R.raw.disconnect);
        } else {
            mfd = context.getResources().openRawResourceFd(R.raw.disconnect);
        }

        try {
            mMediaPlayer.setDataSource(mfd.getFileDescriptor(), mfd.getStartOffset(), mfd.getLength());
            // The descriptor is closed once the data source is set; prepare still reads the
            // resource.
            mfd.close();
            mMediaPlayer.prepare();
        } catch (IOException e) {
            // On failure the player is released and nulled so the final check skips it.
            mMediaPlayer.release();
            mMediaPlayer = null;
            try {
                mfd.close();
            } catch (IOException ignored) {
            }
        }

        // Starts playback only when sound is allowed and preparing worked.
        if (playSound && mMediaPlayer != null) {
            mMediaPlayer.start();
        } else if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
    }

    /**
     * Gathers the device location, MAC, IP and the account's server address and passes them to the
     * tracking API.
     */
    private void dealTradeInfo(String loginCompanyNo, String loginCompanyName, String currentUserNo,
                               String currentCompanyNo, String currentCompanyName, String isLogin, String
                                       tradeApi) {
        String tmLongitudeStr;
        String netMacStr;
        String ipAddressStr;
        Location myLocation = EsGetLocation.getLongitudeAndLatitude(mContext);
        netMacStr = EsNetHelper.getMac(mContext);
        ipAddressStr = EsNetHelper.getIpAddress(mContext);

        if (myLocation != null) {
            // Stored as "longitude, latitude"; empty when no location is available.
            tmLongitudeStr = myLocation.getLongitude() + ", " + myLocation.getLatitude();
        } else {
            tmLongitudeStr = "";
        }

        AddrInfo addr = EsDataApi.getAddrInfo('T', loginCompanyNo,
                currentUserNo, currentCompanyNo);
        // With no address info found, an empty IP and port 0 are sent.
        String ipStr = "";
        int port = 0;
        if (addr != null) {
            ipStr = addr.getIp();
            port = addr.getPort();
        }

        EsDataTrackApi.addTradeLogin(loginCompanyNo, loginCompanyName, currentUserNo, currentCompanyNo, currentCompanyName, isLogin,
                tradeApi, ipAddressStr, netMacStr, tmLongitudeStr, ipStr, port);


    }

    /**
     * 是否已经启动前台服务
     */
    private boolean mIsStartForgroundService = false;

    /**
     * Only stored here; getIsStartForgroundService returns the last value set, false by default.
     */
    public void setIsStartForgroundService(boolean isStartForgroundService) {
        mIsStartForgroundService = isStartForgroundService;
    }

    public boolean getIsStartForgroundService() {
        return mIsStartForgroundService;
    }
}
