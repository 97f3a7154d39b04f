/*
 * Passes account data from the engine to the presenter through the default EventBus. Each refresh
 * method reads one kind of data from EsDataApi right away and posts it wrapped in an
 * EsEventMessage. Engine events reach the subscriber methods only after register. Those methods
 * run on a background thread, keep only events for the logged-in account and call the matching
 * refresh. queryF10ByCommodity starts a query whose result arrives later as a news event, which
 * newsEvent forwards.
 */
package com.zenbenia.ui;

import android.content.Context;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.api.event.EsEventMessage;
import com.zenbenia.data.api.event.NewsEvent;
import com.zenbenia.data.api.event.QuoteEvent;
import com.zenbenia.data.api.event.TradeEvent;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.ui.data.quote.EsFavoriteListData;
import com.zenbenia.ui.data.setting.EsLoginAccountData;
import com.zenbenia.ui.trade.TradeCombination;
import com.zenbenia.ui.trade.TradeInstance;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Model of the trade tab: reads the account's money, positions, orders and matches from the engine and
 * hands them to the presenter as EsEventMessage (39 money, 40 quote of a contract, 41 positions,
 * 42 working orders, 43 all orders, 44 matches, 45 lock quantities, 46 F10 content). Engine events
 * (orders 99, matches 100, positions 101, money 102, quotes 32, F10 124) trigger the matching refresh.
 */
public class TradeModel implements TradeCombination.Mode {

    public void register() {
        // EventBus throws if the same subscriber registers twice, so repeated register calls are
        // guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void unRegister() {
        // The guard makes calling unRegister before or after register harmless.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Sends the result as the message's data; only quoteEvent sends its value as content instead.
     */
    private static void post(int action, Object data) {
        EventBus.getDefault().post(new EsEventMessage.Builder(action).setData(data).buildEvent());
    }

    @Override
    public void refreshTradeFund(String companyNo, String userNo, String addrNo) {
        post(39, EsDataApi.getMoneyData(companyNo, userNo, addrNo));
    }

    @Override
    public void refreshTradeLock(String companyNo, String userNo, String addrNo) {
        post(45, null);
    }

    @Override
    public void refreshPositionData(String companyNo, String userNo, String addrNo) {
        post(41, EsDataApi.getPositionData(companyNo, userNo, addrNo, "", -1, true));
    }

    @Override
    public void refreshParorderData(String companyNo, String userNo, String addrNo) {
        post(42, EsDataApi.getPutOrderData(companyNo, userNo, addrNo, '\0', "", -1, true));
    }

    @Override
    public void refreshDelegateorderData(String companyNo, String userNo, String addrNo) {
        post(43, EsDataApi.getOrderData(companyNo, userNo, addrNo, '\0', '\0', "", -1, true));
    }

    @Override
    public void refreshMatchorderData(String companyNo, String userNo, String addrNo) {
        post(44, EsDataApi.getMatchData(companyNo, userNo, addrNo, "", -1, true));
    }

    @Override
    public void queryF10ByCommodity(Context context, String commodityNo) {
        // The commodity is recorded before the query starts, so it is already set when any reply
        // arrives.
        TradeInstance.getInstance().setF10CommodityNo(commodityNo);
        EsDataApi.queryF10ByCommodity(commodityNo);
    }

    @Override
    public List<Contract> getFavoriteContractList() {
        // Returns a new list, so callers that add or remove items do not change the stored
        // favorites; the Contract objects are shared.
        return new ArrayList<Contract>(EsFavoriteListData.getInstance().getFavoriteContractArrayList());
    }

    private boolean isCurrentAccount(TradeEvent event) {
        EsLoginAccountData.LoginAccount account = EsLoginAccountData.getInstance().getCurrentAccount();
        // If no account is logged in, every trade event is dropped. Company and user must both
        // match, and the address is not compared.
        return account != null && account.getCompanyNo().equals(event.getCompanyNo())
                && account.getUserNo().equals(event.getUserNo());
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void tradeEvent(TradeEvent event) {
        if (!isCurrentAccount(event)) {
            return;
        }
        String companyNo = event.getCompanyNo();
        String userNo = event.getUserNo();
        String addrNo = event.getAddressNo();
        switch (event.getAction()) {
            // Actions 99 and 115 both refresh the working orders and then all orders, so one order
            // event produces two posts (42 and 43).
            case 99:
            case 115:
                refreshParorderData(companyNo, userNo, addrNo);
                refreshDelegateorderData(companyNo, userNo, addrNo);
                break;
            case 100:
                refreshMatchorderData(companyNo, userNo, addrNo);
                break;
            // A position event also triggers the lock refresh, so it produces both 41 and 45.
            case 101:
                refreshPositionData(companyNo, userNo, addrNo);
                refreshTradeLock(companyNo, userNo, addrNo);
                break;
            case 102:
                refreshTradeFund(companyNo, userNo, addrNo);
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void quoteEvent(QuoteEvent event) {
        // Quote events without a contract number are ignored. The contract number goes out as the
        // message content, not its data.
        if (event.getAction() == 32 && event.getContractNo() != null) {
            EventBus.getDefault().post(new EsEventMessage.Builder(40).setContent(event.getContractNo()).buildEvent());
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void newsEvent(NewsEvent event) {
        if (event.getAction() == 124) {
            // The news payload is forwarded exactly as received.
            post(46, event.getData());
        }
    }
}
