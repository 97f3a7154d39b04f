/*
 * Presenter holding the current account's money records. It loads them when constructed and again
 * on each TradeEvent with action 102 while registered on EventBus. The view decides when register
 * and unRegister are called.
 */
package com.zenbenia.ui.common.setting.trade;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.api.event.TradeEvent;
import com.zenbenia.data.trade.bean.MoneyData;
import com.zenbenia.ui.BasePresenter;
import com.zenbenia.ui.BaseView;
import com.zenbenia.ui.data.setting.EsLoginAccountData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the equity (money) records of the current account, read again whenever the engine reports a money
 * change (TradeEvent 102).
 */
public class EsBenefitPresenter extends BasePresenter<BaseView> {

    /**
     * Replaced, not mutated, on each refresh: a reference obtained from getMoneyData before a
     * refresh keeps the old list.
     */
    private List<MoneyData> mMoneyData = new ArrayList<>();

    public EsBenefitPresenter(BaseView view) {
        attactView(view);
        refresh();
    }

    @Override
    public void register() {
        // The isRegistered check lets register be called repeatedly, since EventBus throws when
        // the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void unRegister() {
        EventBus.getDefault().unregister(this);
    }

    public List<MoneyData> getMoneyData() {
        return mMoneyData;
    }

    private void refresh() {
        EsLoginAccountData.LoginAccount account = EsLoginAccountData.getInstance().getCurrentAccount();
        // With no current account the records become an empty list rather than keeping the
        // previous account's data.
        if (account == null) {
            mMoneyData = new ArrayList<>();
            return;
        }
        mMoneyData = EsDataApi.getMoneyData(account.getCompanyNo(), account.getUserNo(), account.getAddrTypeNo());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void tradeEvent(TradeEvent event) {
        if (event.getAction() == 102) {
            refresh();
        }
    }
}
