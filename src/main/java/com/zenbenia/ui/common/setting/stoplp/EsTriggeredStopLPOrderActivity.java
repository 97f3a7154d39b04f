/*
 * Lists the current account's orders that are in state 'H' and have a stop strategy type, reusing
 * the conditional-order screen and adapter of EsBaseConditionActivity. getOrderData clears and
 * refills mOrderDatas, the same list handed to the adapter in initAdapter, so after a refill only
 * notifyDataSetChanged is needed. A refill happens on account event 9000 and on trade event 115.
 */
package com.zenbenia.ui.common.setting.stoplp;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.api.event.EsEventMessage;
import com.zenbenia.data.api.event.TradeEvent;
import com.zenbenia.data.trade.bean.OrderData;
import com.zenbenia.ui.R;
import com.zenbenia.ui.common.setting.condition.EsBaseConditionActivity;
import com.zenbenia.ui.common.setting.condition.adapter.EsConditionalOrderAdapter;
import com.zenbenia.ui.data.setting.EsLoginAccountData;
import com.zenbenia.ui.view.EsBaseToolBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * The stop-loss and take-profit orders of the account that have triggered (state 'H').
 */
public class EsTriggeredStopLPOrderActivity extends EsBaseConditionActivity {

    @Override
    protected void initData() {
        super.initData();
        getOrderData();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initViewValue() {
        mBaseToolBar.setTitle(getString(R.string.es_triggered_order_title));
        mBaseToolBar.setLeftIcons(R.string.es_icon_toolbar_back);
    }

    @Override
    protected void bindOnClick() {
        mBaseToolBar.setToolbarClickListener(new EsBaseToolBar.ToolbarClickListener() {
            @Override
            public void onClick(int id) {
                if (id == R.id.toolbar_left_first) {
                    finish();
                }
            }
        });
    }

    @Override
    protected void initAdapter() {
        // The adapter is given mOrderDatas itself, so later refills of that list appear after
        // notifyDataSetChanged.
        mAdapter = new EsConditionalOrderAdapter(this);
        ((EsConditionalOrderAdapter) mAdapter).setOrderData(mOrderDatas);
        ((EsConditionalOrderAdapter) mAdapter).setOnItemClick(triggeredRowKeys(2));
    }

    /**
     * Stop orders are the strategy types 'L' loss, 'P' profit, 'F' floating, 'B' break-even and 'O', 'S',
     * 'U', 'T' of the stop-loss open.
     */
    static boolean isStopOrder(char strategyType) {
        // For example, 'P' gives true and 'N' gives false. An unset strategy type, the character
        // 0, never counts as a stop order.
        return "LPFBOSUT".indexOf(strategyType) >= 0 && strategyType != 0;
    }

    @Override
    protected void getOrderData() {
        // Cleared first so that with no account the list ends up empty instead of keeping the
        // previous account's orders.
        mOrderDatas.clear();
        EsLoginAccountData.LoginAccount account = EsLoginAccountData.getInstance().getCurrentAccount();
        if (account == null) {
            return;
        }
        // No contract filter is given; state and strategy type are filtered in the loop below.
        List<OrderData> orders = EsDataApi.getOrderData(account.getCompanyNo(), account.getUserNo(),
                account.getAddrTypeNo(), 'C', '\0', "", -1, true);
        for (OrderData order : orders) {
            if (order != null && order.getOrderState() == 'H' && isStopOrder(order.getStrategyType())) {
                mOrderDatas.add(order);
            }
        }
    }

    @Override
    public void onScrollChange(int l, int t, int oldl, int oldt) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EsEventMessage event) {
        // An account change reloads the list, which may leave it empty.
        if (event.getAction() == 9000) {
            getOrderData();
            mAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void tradeEvent(TradeEvent event) {
        // Every action 115 reloads the whole list rather than updating one row.
        if (event.getAction() == 115) {
            getOrderData();
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
