/*
 * Builds the settings tab and routes its clicks: onViewClicked and the public handlers open one
 * activity each, and the account rows open EsAccountDetailActivity for the current account.
 * refreshLoginUI reads EsLoginAccountData, EsNetStateNotification and EsMessageData to switch
 * between the login button and the account row, show the trade connection and set the
 * unread-messages badge; it runs on initWidget, on every resume and on each EsEventMessage or
 * MessageEvent. Two handlers go beyond the app's own pages: openAccount fetches an account-opening
 * address before starting its activity, and championList starts an activity by its class name.
 */
package com.zenbenia.ui.common.setting;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.cfmmc.app.cfmmckh.activity.CfmmcMainActivity;
import com.cfmmc.app.cfmmckh.common.HttpCallback;
import com.cfmmc.app.cfmmckh.common.ManagerUtil;
import com.dradevik.hwqh.MyCallback;
import com.dradevik.hwqh.MyCallbackHandler;
import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.api.event.EsEventMessage;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.ui.R;
import com.zenbenia.ui.api.EsUIApi;
import com.zenbenia.ui.common.EsBaseFragment;
import com.zenbenia.ui.common.setting.about.EsUploadDailyActivity;
import com.zenbenia.ui.common.setting.calendar.EsTradeCalendarActivity;
import com.zenbenia.ui.common.setting.condition.EsConditionalOrderActivity;
import com.zenbenia.ui.common.setting.message.EsMessageActivity;
import com.zenbenia.ui.common.setting.pricewarning.EsPriceWarningActivity;
import com.zenbenia.ui.common.setting.quote.kline.EsChartSettingActivity;
import com.zenbenia.ui.common.setting.quote.login.EstarLoginActivity;
import com.zenbenia.ui.common.setting.stopLossOpen.EsStopLossOpenActivity;
import com.zenbenia.ui.common.setting.stoplp.EsStopLPOrderActivity;
import com.zenbenia.ui.common.setting.system.EsCodeTableSettingActivity;
import com.zenbenia.ui.common.setting.trade.EsPasswordActivity;
import com.zenbenia.ui.common.setting.trade.EsTradeSettingActivity;
import com.zenbenia.ui.data.EsBadgeDataManger;
import com.zenbenia.ui.data.setting.EsLoginAccountData;
import com.zenbenia.ui.data.setting.EsMessageData;
import com.zenbenia.ui.data.setting.EsNetStateNotification;
import com.zenbenia.ui.event.MessageEvent;
import com.zenbenia.ui.login.EsAccountDetailActivity;
import com.zenbenia.ui.login.EsMultiLoginActivity;
import com.zenbenia.ui.util.EsSPHelper;
import com.zenbenia.ui.view.EsBadgeTextView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Map;

/**
 * The settings tab: the trading accounts logged in (or the way to log in), and the pages of trading
 * (conditional, stop and stop-loss-open orders, price warnings, password), quotes (chart, code table, quote
 * login) and the app (messages, skin, calendar, about).
 */
public class EsSettingFragment extends EsBaseFragment {

    /**
     * Named as a string, so the rankings are started by class name without this page referring to
     * the class itself.
     */
    private static final String CHAMPION_ACTIVITY = "com.zenbenia.ui.quote.champion.EsChampionListActivity";

    LinearLayout mLlAccountNum;
    TextView mTextViewDetail;
    LinearLayout mLlAccountDetail;
    Button mTvLogin;
    TextView mTvNetWorkState;
    RelativeLayout mRlTradeLogin;
    RelativeLayout mCharSetting;
    RelativeLayout mRlTradeSetting;
    RelativeLayout mRlConditionOrder;
    RelativeLayout mRlStopTrade;
    RelativeLayout mRlPriceWarn;
    RelativeLayout mRlStopLossOpen;
    RelativeLayout mRlTradeAbout;
    RelativeLayout mRlMessage;
    RelativeLayout mRlEstarLogin;
    RelativeLayout mRlCloudService;
    RelativeLayout mRlOpenAccount;
    RelativeLayout mRlSetting;
    RelativeLayout mRlAbout;
    RelativeLayout mRlChangeSkin;
    View mUnderLineBelowMessage;
    View mUnderLine;
    TextView mTvAccountNum;
    TextView mTvCondition;
    TextView mTvStoplp;
    LinearLayout mLlContainer;
    ScrollView mSvContainer;
    RelativeLayout mRlStore;
    EsBadgeTextView mQuoteSettingBTV;
    EsBadgeTextView mTradeSettingBTV;
    EsBadgeTextView mConditionOrderBTV;
    EsBadgeTextView mStopTradeBTV;
    EsBadgeTextView mStopOpenBTV;
    EsBadgeTextView mPriceWarnBTV;
    EsBadgeTextView mAboutTradeBTV;
    EsBadgeTextView mMessageBTV;
    EsBadgeTextView mQuoteLoginBTV;
    EsBadgeTextView mCloudServiceBTV;
    EsBadgeTextView mOpenAccountBTV;
    EsBadgeTextView mStoreBTV;
    EsBadgeTextView mTradeCalendarBTV;
    EsBadgeTextView mBTVChampion;
    EsBadgeTextView mChangeSkinBTV;
    EsBadgeTextView mSettingBTV;
    EsBadgeTextView mAboutBTV;

    @Override
    protected int getLayoutId() {
        return R.layout.es_fragment_setting;
    }

    @Override
    protected void initWidget(View root) {
        super.initWidget(root);
        // Only these two badge views are tied to EsBadgeDataManger keys here.
        mTradeSettingBTV.setKey(EsBadgeDataManger.NODE_KEY_TRADE_SETTING);
        mPriceWarnBTV.setKey(EsBadgeDataManger.NODE_KEY_PRICE_WARN);
        refreshLoginUI();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume so an account logged in or out on another page shows on return.
        refreshLoginUI();
        // the trade settings' badge goes once none of its own is left
        mTradeSettingBTV.invalidate();
    }

    /**
     * Logged in: the current account and how many are logged in, with the trading pages; else the login
     * button.
     */
    private void refreshLoginUI() {
        // refreshLoginUI is also reached from events, so it checks one bound view before touching
        // any.
        if (mTvLogin == null) {
            return;
        }
        EsLoginAccountData data = EsLoginAccountData.getInstance();
        EsLoginAccountData.LoginAccount account = data.getCurrentAccount();
        // The current account alone decides the logged-in layout; the count shows every logged-in
        // account.
        boolean isLogin = account != null;
        mTvLogin.setVisibility(isLogin ? View.GONE : View.VISIBLE);
        mLlAccountDetail.setVisibility(isLogin ? View.VISIBLE : View.GONE);
        mUnderLine.setVisibility(isLogin ? View.VISIBLE : View.GONE);
        if (isLogin) {
            mTextViewDetail.setText(account.getCompanyName() + "（" + account.getUserNo() + "）");
            mTvAccountNum.setText(String.valueOf(data.getmListLoginData().size()));
        }
        // getTradeQuoteState is a bit set; only the C_TRADE_CONNECTED bit is read here.
        boolean tradeConnected = (EsNetStateNotification.getInstance().getTradeQuoteState()
                & EsNetStateNotification.C_TRADE_CONNECTED) != 0;
        // When not logged in the state text is left empty.
        mTvNetWorkState.setText(!isLogin ? "" : getString(tradeConnected
                ? R.string.es_setting_fragment_trade_connected : R.string.es_setting_fragment_trade_disconnected));
        int unread = EsMessageData.getInstance().getUnReadMessageCount(mContext);
        // zero clears the number
        mMessageBTV.setNum(unread);
        if (unread <= 0) {
            mMessageBTV.removeBadge();
        }
    }

    private void open(Class<?> activity) {
        // A plain start with no extras; pages that need data get their own intent, as
        // openAccountDetail builds one.
        startActivity(new Intent(mContext, activity));
    }

    /**
     * The detail of the current account, named by the extras EsAccountDetailActivity reads.
     */
    private void openAccountDetail() {
        EsLoginAccountData.LoginAccount account = EsLoginAccountData.getInstance().getCurrentAccount();
        if (account == null) {
            return;
        }
        Intent intent = new Intent(mContext, EsAccountDetailActivity.class);
        // Extra names must match what EsAccountDetailActivity reads; the address passed is the
        // account's address type number.
        intent.putExtra("userNo", account.getUserNo());
        intent.putExtra("companyNo", account.getCompanyNo());
        intent.putExtra("addrNo", account.getAddrTypeNo());
        startActivity(intent);
    }

    public void onViewClicked(View view) {
        int id = view.getId();
        // The account-count row and the account text open the same detail.
        if (id == R.id.es_fragment_login_rl_account_num || id == R.id.es_textView_loginDetail) {
            openAccountDetail();
        } else if (id == R.id.es_login_rl_header) {
            // The header row opens the login page when no account is current, and the account
            // detail otherwise.
            if (EsLoginAccountData.getInstance().getCurrentAccount() == null) {
                jumpLoginPage();
            } else {
                openAccountDetail();
            }
        } else if (id == R.id.es_fragment_login_rl_trade_setting) {
            open(EsTradeSettingActivity.class);
        } else if (id == R.id.es_fragment_login_rl_condition_order) {
            open(EsConditionalOrderActivity.class);
        } else if (id == R.id.es_fragment_login_rl_stop_trade) {
            open(EsStopLPOrderActivity.class);
        } else if (id == R.id.es_fragment_login_rl_price_warn) {
            // the row's new-item dot goes once it is opened
            mPriceWarnBTV.removeBadge();
            mPriceWarnBTV.invalidate();
            open(EsPriceWarningActivity.class);
        } else if (id == R.id.es_fragment_login_rl_stop_open) {
            open(EsStopLossOpenActivity.class);
        } else if (id == R.id.es_fragment_login_rl_about_trade) {
            // The about-trade row opens the password page.
            open(EsPasswordActivity.class);
        } else if (id == R.id.es_fragment_login_rl_message) {
            open(EsMessageActivity.class);
        } else if (id == R.id.es_fragment_login_rl_estar) {
            open(EstarLoginActivity.class);
        } else if (id == R.id.es_fragment_login_rl_setting) {
            open(EsCodeTableSettingActivity.class);
        } else if (id == R.id.es_fragment_login_rl_about) {
            open(EsUploadDailyActivity.class);
        } else if (id == R.id.es_fragment_login_rl_store) {
            // The store is started through EsUIApi, with no context passed.
            EsUIApi.startEstarStoreActivity();
        } else if (id == R.id.es_fragment_login_rl_sdk) {
            openAccount();
        }
    }

    /**
     * Online account opening, as the home page's jumpToKaiHu starts it; its result comes back through
     * MyCallback.
     */
    private void openAccount() {
        // On success the map's "url" becomes the page's address and the same broker id goes with
        // it; the callback object built on this context carries the page's result back.
        ManagerUtil.getCfmmcUrl("https://app5bus.cfmmc.com", "0076", new HttpCallback() {
            @Override
            public void success(Map<String, Object> map) {
                Intent intent = new Intent(mContext, CfmmcMainActivity.class);
                intent.putExtra("brokerId", "0076");
                intent.putExtra("cfmmcUrl", (String) map.get("url"));
                intent.putExtra("callback", MyCallback.getInstance(new MyCallbackHandler(mContext)));
                startActivity(intent);
            }

            @Override
            public void fail(String msg) {
            }
        });
    }

    public void jumpLoginPage() {
        EsUIApi.startLoginActivity();
    }

    public void LoginMultiAccount() {
        open(EsMultiLoginActivity.class);
    }

    public void charSetting() {
        open(EsChartSettingActivity.class);
    }

    public void cloudService() {
        // The cloud-service row opens the same code-table settings as the settings row.
        open(EsCodeTableSettingActivity.class);
    }

    /**
     * Switches between the day and the night skin: the night colours are the night resources, which AppCompat's
     * night mode picks as it rebuilds the open screens.
     */
    public void changeSkin() {
        // The stored flag is true for the day skin: if it holds true, day becomes false, false is
        // stored and night mode is set; the next call flips it back.
        boolean day = !EsSPHelper.getTheme(mContext);
        EsSPHelper.setTheme(mContext, day);
        // AppCompat recreates the started activities when the default night mode changes.
        AppCompatDelegate.setDefaultNightMode(day ? AppCompatDelegate.MODE_NIGHT_NO : AppCompatDelegate.MODE_NIGHT_YES);
    }

    public void container() {
    }

    public void svContainer() {
    }

    public void tradeCalendar() {
        open(EsTradeCalendarActivity.class);
    }

    /**
     * The rankings open on a commodity, as the K-line page opens them on its own: here that of the first main
     * contract.
     */
    public void championList() {
        Intent intent = new Intent();
        intent.setClassName(mContext, CHAMPION_ACTIVITY);
        // The first main contract is used; with none, or with no commodity on it, the page opens
        // without commodityNo.
        String[] mains = EsDataApi.getAllMainFundsContract();
        Contract main = mains.length > 0 ? EsDataApi.getQuoteContract(mains[0]) : null;
        if (main != null && main.getCommodity() != null) {
            intent.putExtra("commodityNo", main.getCommodity().getCommodityNo());
        }
        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EsEventMessage event) {
        refreshLoginUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void MessageEvent(MessageEvent event) {
        // NetEventService posts one after storing new messages, so the unread badge follows them.
        refreshLoginUI();
    }
}
