/*
 * Drives the favorite quote list: it loads the favorite contracts from EsFavoriteListData,
 * subscribes or unsubscribes live and history quotes for a visible range or a single row, and
 * turns incoming EventBus quote events into row refreshes on its view. The contract list is shared
 * state that every other method reads, so initContratData must run before any subscribe call or
 * event arrives. EventBus registration follows the BasePresenter register and unRegister
 * lifecycle.
 */
package com.zenbenia.ui.quote.favorite.favoritequote;

import androidx.annotation.NonNull;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.api.event.HisQuoteEvent;
import com.zenbenia.data.api.event.QuoteEvent;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.ui.BasePresenter;
import com.zenbenia.ui.data.quote.EsFavoriteListData;
import com.zenbenia.ui.util.EsQuoteUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EsFavoriteQuotePresenterImpl extends BasePresenter<EsFavoriteQuoteView>
        implements EsFavoriteQuotePresenter {

    private List<Contract> mContractData;

    public EsFavoriteQuotePresenterImpl(@NonNull EsFavoriteQuoteView view) {
        attactView(view);
    }

    @Override
    protected void register() {
        super.register();
        // EventBus throws if the same subscriber registers twice, so the isRegistered check keeps
        // repeated register calls harmless.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void unRegister() {
        super.unRegister();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void subscribeQuoteInList(int firstIndex, int lastIndex) {
        EsQuoteUtil.subShowContract(firstIndex, lastIndex, (ArrayList<Contract>) mContractData);
        EsQuoteUtil.subHisShowContract(firstIndex, lastIndex, mContractData);
    }

    @Override
    public void initContratData() {
        mContractData = EsFavoriteListData.getInstance().getFavoriteContractArrayList();
    }

    //订阅当前显示合约
    @Override
    public void subscribeSingleShowingQuote(int index) {
        // Indexes outside the list are ignored instead of throwing; mContractData must already be
        // loaded by initContratData.
        if (index < 0 || index >= mContractData.size()) return;

        EsDataApi.subQuote(mContractData.get(index).getContractNo());
        EsDataApi.subHisQuote(mContractData.get(index).getContractNo());
    }

    @Override
    public void unSubscribeSingleShowingQuote(int index) {
        if (index < 0 || index >= mContractData.size()) return;

        EsDataApi.unSubQuote(mContractData.get(index).getContractNo());
        EsDataApi.unSubHisQuote(mContractData.get(index).getContractNo());
    }

    @Override
    public List<Contract> getContractData() {
        // Before initContratData runs this returns a new empty list, so callers never get null.
        return mContractData != null ? mContractData : new ArrayList<>();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void quoteEvent(QuoteEvent quoteEvent) {
        // Only live quote events whose action equals 32 refresh a row; every other action is
        // dropped.
        if (quoteEvent.getAction() == 32) {
            updateQuoteItem(quoteEvent.getContractNo());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void hisQuoteEvent(HisQuoteEvent hisQuoteEvent) {
        // History events work the other way round: every action except 65 refreshes the matching
        // row.
        if (hisQuoteEvent.getAction() == 65) {
            return;
        }

        updateQuoteItem(hisQuoteEvent.getContractNo());
    }

    private void updateQuoteItem(String contractNo) {
        int index = getIndexOfContract(contractNo);

        // The view receives -1 when the contract number is not in the favorite list.
        mView.refreshQuoteItemUI(index);
    }

    private int getIndexOfContract(String contractNo) {
        for (Contract contract : mContractData) {
            if (contract.getContractNo().equals(contractNo)) {
                return mContractData.indexOf(contract);
            }
        }

        return -1;
    }
}
