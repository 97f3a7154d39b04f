/*
 * Holds one contract for the conditional order page as a process-wide singleton, keeps its quote
 * subscribed and caches the lots that a buy and a sell could cover. setContract swaps the quote
 * subscription and recomputes the lots, and position events recompute them again. Quote events for
 * the contract are posted again on the bus as message 40. register and unRegister bracket the
 * page's use.
 */
package com.zenbenia.ui.common.setting.condition.EsStrategyData;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.api.event.EsEventMessage;
import com.zenbenia.data.api.event.QuoteEvent;
import com.zenbenia.data.api.event.TradeEvent;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.trade.bean.AvailableQty;
import com.zenbenia.ui.data.setting.EsLoginAccountData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.math.BigInteger;

/**
 * The contract of the conditional order screen: its quote is subscribed while it is shown, a quote of it
 * is passed on as EsEventMessage 40 (content: the contract), and the lots the account can cover on each side
 * are kept up to date from the positions (TradeEvent 101).
 */
public class EsStrategyData {

    private static final EsStrategyData INSTANCE = new EsStrategyData();

    private Contract mContract;
    private BigInteger mCoverBuyQty = BigInteger.ZERO;
    private BigInteger mCoverSellQty = BigInteger.ZERO;

    public static EsStrategyData getInstance() {
        return INSTANCE;
    }

    public void register() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void unRegister() {
        EventBus.getDefault().unregister(this);
        if (mContract != null) {
            EsDataApi.unSubQuote(mContract.getContractNo());
        }
    }

    public Contract getContract() {
        return mContract;
    }

    public void setContract(Contract contract) {
        // The old contract's quote is released before the new one is subscribed, so this class
        // holds at most one subscription. Passing null only releases the old one and zeroes the
        // lots.
        if (mContract != null) {
            EsDataApi.unSubQuote(mContract.getContractNo());
        }
        mContract = contract;
        if (contract != null) {
            EsDataApi.subQuote(contract.getContractNo());
        }
        refreshCoverQty();
    }

    /**
     * Lots a buy can cover (the short position) and a sell can cover (the long position).
     */
    public BigInteger getCoverBuyQty() {
        return mCoverBuyQty;
    }

    public BigInteger getCoverSellQty() {
        return mCoverSellQty;
    }

    private void refreshCoverQty() {
        // Both values are reset first, so with no contract, no account or no answer from the data
        // layer, the lots read as zero.
        mCoverBuyQty = BigInteger.ZERO;
        mCoverSellQty = BigInteger.ZERO;
        EsLoginAccountData.LoginAccount account = EsLoginAccountData.getInstance().getCurrentAccount();
        if (mContract == null || account == null) {
            return;
        }
        char hedge = mContract.isForeignContract() ? '\0' : 'T';
        // Querying the sell side ('S') gives what a buy can cover, and the buy side ('B') gives
        // what a sell can cover.
        AvailableQty buy = EsDataApi.getAvailableQty(mContract, 'S', hedge, account.getCompanyNo(),
                account.getUserNo(), account.getAddrTypeNo());
        AvailableQty sell = EsDataApi.getAvailableQty(mContract, 'B', hedge, account.getCompanyNo(),
                account.getUserNo(), account.getAddrTypeNo());
        mCoverBuyQty = buy == null ? BigInteger.ZERO : buy.getAvailable();
        mCoverSellQty = sell == null ? BigInteger.ZERO : sell.getAvailable();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void tradeEvent(TradeEvent event) {
        if (event.getAction() == 101) {
            // Only the cache is updated here; the page reads the new values itself through its own
            // handler for the same event.
            refreshCoverQty();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void quoteEvent(QuoteEvent event) {
        // Only quote event 32 for the held contract is passed on, and the message carries the
        // contract number as its content.
        if (event.getAction() == 32 && mContract != null && mContract.getContractNo().equals(event.getContractNo())) {
            EventBus.getDefault().post(new EsEventMessage.Builder(40).setContent(mContract.getContractNo())
                    .buildEvent());
        }
    }
}
