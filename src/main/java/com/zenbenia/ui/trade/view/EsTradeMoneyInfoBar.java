/*
 * Shows account equity, available funds and a third figure in a bar inflated from a layout; a
 * stored preference decides whether that third figure is a floating profit or a percentage rate.
 * Values arrive in three ways: callers push strings through refreshFundInfo, updateMoneyInfoBarUI
 * pulls them from the TradeInstance singleton, and an EventBus subscriber schedules a delayed
 * recompute from EsDataApi money records for the current login account. Click-order mode, set by
 * resetClickOrderMoneyInfo, renames the equity title and stops every refresh path from writing the
 * equity field, so updateFloatProfit is then its only writer. The preference is read at
 * construction and again on changeRateTitle, and it picks both the third title and the value shown
 * under it.
 */
package com.zenbenia.ui.trade.view;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.api.event.TradeEvent;
import com.zenbenia.data.trade.bean.MoneyData;
import com.zenbenia.data.util.EsSPHelperProxy;
import com.zenbenia.ui.R;
import com.zenbenia.ui.data.setting.EsLoginAccountData;
import com.zenbenia.ui.trade.TradeInstance;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 资金信息栏
 */
public class EsTradeMoneyInfoBar extends LinearLayout {
    /**
     * Kept so changeRateTitle can read the preference again after construction.
     */
    private Context mContext;

    private TextView mTextViewEquity;
    private TextView mTextViewAvailable;

    private TextView mTextViewNetProfit;
    private TextView mTextViewEquityTitle;
    private TextView mTextViewAvailableTitle;

    private TextView mTextViewRateTitle;
    private LinearLayout mLLMoneyInfoDots;

    /**
     * Bound to the main looper because tradeEvent runs on an EventBus background thread, so the
     * delayed refresh is posted here to reach the views on the UI thread.
     */
    private Handler mHandler;
    /**
     * Holds the queued delayed refresh and is non-null while one is pending, so further 102 events
     * inside the 1500 ms window merge into that single refresh.
     */
    private Runnable mRunnable;

    /**
     * When true, the equity view holds a value fed by updateFloatProfit, and both refreshFundInfo
     * and updateMoneyInfoBarUI leave that view untouched.
     */
    private boolean mIsClickOrderMoneyInfoBar = false;

    /**
     * Copy of the stored float preference: true shows a net profit in the third field, false shows
     * a percentage rate.
     */
    private boolean mIsSelectFloat = true;

    public EsTradeMoneyInfoBar(Context context) {
        super(context);
        init(context);
    }

    public EsTradeMoneyInfoBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EsTradeMoneyInfoBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The views must be inflated before initRateTitle writes the rate title, so this order is
     * required.
     */
    private void init(Context context) {
        mContext = context;
        initWidget(context);
        initRateTitle(context);
        mHandler = new Handler(Looper.getMainLooper());
    }

    private void initWidget(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.es_trade_view_trade_money_info, this);

        mTextViewEquity = (TextView) findViewById(R.id.textView_trade_money_info_equity);
        mTextViewAvailable = (TextView) findViewById(R.id.textView_trade_money_info_available);
        mTextViewNetProfit = (TextView) findViewById(R.id.textView_trade_money_info_net_profit);
        mLLMoneyInfoDots = (LinearLayout) findViewById(R.id.es_trade_money_info_dots);

        mTextViewEquityTitle = (TextView) findViewById(R.id.textView_trade_money_info_equityTitle);
        mTextViewAvailableTitle = (TextView) findViewById(R.id.textView_trade_money_info_availableTitle);
        mTextViewRateTitle = (TextView) findViewById(R.id.textView_trade_money_info_rateTitle);

        mTextViewEquity.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        mTextViewAvailable.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        mTextViewNetProfit.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        mTextViewEquityTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        mTextViewAvailableTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        mTextViewRateTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    /**
     * Updates both the cached flag and the title, and the flag later chooses the value shown under
     * that title in updateMoneyInfoBarUI and dealTradeFundInfo.
     */
    private void initRateTitle(Context context) {
        mIsSelectFloat = EsSPHelperProxy.getIsFloat(context);
        if (mIsSelectFloat) {
            mTextViewRateTitle.setText(R.string.es_trade_fragment_trade_fund_net_pnl);
        }else{
            mTextViewRateTitle.setText(R.string.es_trade_fragment_trade_fund_rate);
        }
    }

    /**
     * Changes only the title and the flag, so the field keeps its old kind of value until the next
     * update fills it.
     */
    public void changeRateTitle() {
        initRateTitle(mContext);
    }

    /**
     * strRate always goes to the third field, whatever its title says; for example, in click-order
     * mode ("1.20%", "500.00", "300.00") updates only the third and available fields.
     */
    public void refreshFundInfo(String strRate, String equity, String available) {
        if (!mIsClickOrderMoneyInfoBar) {
            mTextViewEquity.setText(equity);
        }
        mTextViewNetProfit.setText(strRate);
        mTextViewAvailable.setText(available);
    }

    /**
     * Takes preformatted strings from TradeInstance and only chooses between float profit and
     * usage rate; unlike dealTradeFundInfo, it computes nothing itself.
     */
    public void updateMoneyInfoBarUI() {
        String strFloatProfile = TradeInstance.getInstance().getFloatProfit();
        String strEquality = TradeInstance.getInstance().getEquality();
        String strAvailable = TradeInstance.getInstance().getAvailable();
        String strUsedRate = TradeInstance.getInstance().getUsagRate();
        mTextViewAvailable.setText(strAvailable);
        if (!mIsClickOrderMoneyInfoBar){
            mTextViewEquity.setText(strEquality);
        }
        if (mIsSelectFloat) {
            mTextViewNetProfit.setText(strFloatProfile);
        }else{
            mTextViewNetProfit.setText(strUsedRate);
        }
    }

    public void hideMoneyInfoDots(){
        mLLMoneyInfoDots.setVisibility(GONE);
    }

    /**
     * Changes only the equity title; the value under it stays until the next writer runs.
     */
    public void resetClickOrderMoneyInfo(boolean isClickOrderMoneyInfoBar){
        mIsClickOrderMoneyInfoBar = isClickOrderMoneyInfoBar;
        if (mIsClickOrderMoneyInfoBar){
            mTextViewEquityTitle.setText(R.string.es_activity_account_detail_float_profit);
        }else{
            mTextViewEquityTitle.setText(R.string.es_trade_fragment_trade_fund_value);
        }
    }

    /**
     * Writes the equity field whatever the mode, which makes it the way to fill that field in
     * click-order mode.
     */
    public void updateFloatProfit(String profit) {
        mTextViewEquity.setText(profit);
    }

    public void refreshFundInfo(EsLoginAccountData.LoginAccount account) {
        dealTradeFundInfo(account);
    }


    /**
     * Fetches the money records for the account's company, user and address type, then picks the
     * first one whose currency and currency group both match the account.
     */
    private void dealTradeFundInfo(EsLoginAccountData.LoginAccount loginAccount) {
        List<MoneyData> listMoneyData = EsDataApi.getMoneyData(loginAccount.getCompanyNo(),
                loginAccount.getUserNo(), loginAccount.getAddrTypeNo());
        MoneyData accountMoneyData = null;
        boolean isEmpty = false;
        for (MoneyData tempMoneyData : listMoneyData) {
            if (tempMoneyData != null) {
                if (tempMoneyData.getCurrencyNo().equals(loginAccount.getCurrencyNo())
                        && tempMoneyData.getCurrencyGroupNo().
                        equals(loginAccount.getCurrencyGroupNo())) {
                    accountMoneyData = tempMoneyData;
                    break;
                }
            }
        }

        // If no record matches, the first record is used; an empty list or a null first record
        // shows zeros instead.
        if (accountMoneyData == null) {
            if (listMoneyData.size() == 0 || listMoneyData.get(0) == null) {
                isEmpty = true;
            } else {
                accountMoneyData = listMoneyData.get(0);
            }
        }

        // isEmpty is tested first, so the short circuit keeps accountMoneyData non-null before
        // entries 33 and 34 are read.
        if (isEmpty || accountMoneyData.getDataEx()[33] == null
                || accountMoneyData.getDataEx()[34] == null) {
            refreshFundInfo("0.00%", "0.00", "0.00");
        } else {
            double rate = 0;
            // A zero entry 33 would divide by zero, so rate stays 0 and is shown as "0.00%".
            if (accountMoneyData.getDataEx()[33].getValue() != 0)
            {
                // For example, entry 33 = 1000 and entry 34 = 750 give (1000 - 750) / 1000 = 0.25,
                // which shows as "25.00%" when the float preference is off.
                rate = (accountMoneyData.getDataEx()[33].getValue() -
                    accountMoneyData.getDataEx()[34].getValue())
                    / accountMoneyData.getDataEx()[33].getValue();
            }

            // Both branches send entries 33 and 34 to equity and available. In float mode the
            // third field shows entry 53 as a plain two-decimal number instead of the rate;
            // Locale.getDefault makes the decimal separator follow the device locale.
            if (mIsSelectFloat){
                refreshFundInfo(String.format(Locale.getDefault(), "%.2f",
                        accountMoneyData.getDataEx()[53].getValue()),
                        String.format(Locale.getDefault(), "%.2f",
                                accountMoneyData.getDataEx()[33].getValue()),
                        String.format(Locale.getDefault(), "%.2f",
                                accountMoneyData.getDataEx()[34].getValue()));
            }else{
                refreshFundInfo(String.format(Locale.getDefault(), "%.2f%%", rate * 100),
                        String.format(Locale.getDefault(), "%.2f",
                                accountMoneyData.getDataEx()[33].getValue()),
                        String.format(Locale.getDefault(), "%.2f",
                                accountMoneyData.getDataEx()[34].getValue()));
            }
        }
    }

    /**
     * Runs on an EventBus background thread. Only action 102 schedules work, and only while no
     * refresh is pending. The event's company, user and address are copied to finals for the
     * deferred account check.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void tradeEvent(TradeEvent event) {
        final int action = event.getAction();
        final String companyNo = event.getCompanyNo();
        final String userNo = event.getUserNo();
        final String addrNo = event.getAddressNo();

        // 102: funds changed; refresh after a short delay
        if ((action == 102)
                && mRunnable == null) {
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    // The refresh applies only when the current account matches the event's user,
                    // company and address. With no current account, the fields show zeros, except
                    // equity in click-order mode.
                    EsLoginAccountData.LoginAccount currentAccount = EsLoginAccountData.getInstance().getCurrentAccount();
                    if (currentAccount == null){
                        refreshFundInfo("0.00%", "0.00", "0.00");
                    }else if (currentAccount.getUserNo().equals(userNo) &&
                        currentAccount.getCompanyNo().equals(companyNo) &&
                        currentAccount.getAddrTypeNo().equals(addrNo)) {
                        dealTradeFundInfo(currentAccount);
                    }
                    // Cleared after the run so that a later 102 event can schedule again.
                    mRunnable = null;
                }
            };
            // For example, events at 0 ms and 800 ms give one refresh about 1500 ms after the
            // first event, and it reads whatever data is current at that moment.
            mHandler.postDelayed(mRunnable, 1500);
        }
    }

}
