/*
 * Shows the current account's working conditional orders and passes each row's keys to the data
 * layer. getOrderData rebuilds mOrderDatas, and every rebuild through updateLists is followed by
 * notifyDataSetChanged. The page listens to the event bus only between onStart and onStop and
 * reloads on each onStart, so changes made while it was hidden show when it returns.
 */
package com.zenbenia.ui.common.setting.condition;

import android.content.Intent;
import android.util.SparseArray;
import android.widget.PopupWindow;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.api.event.EsEventMessage;
import com.zenbenia.data.api.event.TradeEvent;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.trade.bean.OrderData;
import com.zenbenia.ui.R;
import com.zenbenia.ui.api.EsUIApi;
import com.zenbenia.ui.common.setting.condition.adapter.EsConditionalOrderAdapter;
import com.zenbenia.ui.data.quote.EsFavoriteListData;
import com.zenbenia.ui.data.setting.EsLoginAccountData;
import com.zenbenia.ui.util.EsInsertOrderHelper;
import com.zenbenia.ui.view.EsBaseToolBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The account's working conditional orders (strategy types 'C' price condition and 'D' time condition);
 * each can be suspended, resumed or cancelled. The toolbar leads to a new conditional order and to the
 * triggered ones.
 */
public class EsConditionalOrderActivity extends EsBaseConditionActivity {

    /**
     * Set in initData so that finishActivity can close the page from outside it; the weak
     * reference lets a destroyed page be collected.
     */
    public static WeakReference<EsConditionalOrderActivity> weakReference = null;

    /**
     * Does nothing when no page has been created yet or the last one has been collected.
     */
    public static void finishActivity() {
        if (weakReference != null && weakReference.get() != null) {
            weakReference.get().finish();
        }
    }

    @Override
    protected void initData() {
        super.initData();
        getOrderData();
        weakReference = new WeakReference<>(this);
    }

    @Override
    protected void initViewValue() {
        mBaseToolBar.setTitle(getString(R.string.es_conditional_order_title));
        mBaseToolBar.setLeftIcons(R.string.es_icon_toolbar_back);
        mBaseToolBar.setRightIcons(new int[]{R.string.es_icon_condition_order_filltriggered_new});
    }

    @Override
    protected void bindOnClick() {
        mBaseToolBar.setToolbarClickListener(new EsBaseToolBar.ToolbarClickListener() {
            @Override
            public void onClick(int id) {
                if (id == R.id.toolbar_left_first) {
                    finish();
                } else if (id == R.id.toolbar_right_first) {
                    startActivity(new Intent(EsConditionalOrderActivity.this,
                            EsTriggeredConditionalOrderActivity.class));
                }
            }
        });
    }

    @Override
    protected void initAdapter() {
        // Rows come from mOrderDatas, which updateLists refills before notifying this adapter.
        mAdapter = new EsConditionalOrderAdapter(this);
        ((EsConditionalOrderAdapter) mAdapter).setOrderData(mOrderDatas);
        ((EsConditionalOrderAdapter) mAdapter).setOnItemClick(new EsConditionalOrderAdapter.OnItemClick() {
            @Override
            public void itemClick(char action, OrderData orderData) {
                // Every key first passes the trade check; if the check fails, nothing is sent.
                if (!EsInsertOrderHelper.checkCanTrade(EsConditionalOrderActivity.this)) {
                    return;
                }
                // 'S' suspends, 'R' resumes and 'C' cancels the order; any other action char is
                // ignored.
                if (action == 'S') {
                    EsDataApi.suspendTradeOrder(orderData);
                } else if (action == 'R') {
                    EsDataApi.resumeTradeOrder(orderData);
                } else if (action == 'C') {
                    EsDataApi.deleteTradeOrder(orderData);
                }
            }

            @Override
            public void toKLine(String contractNo) {
                // A contract unknown to the quote side does nothing. The contract is added to the
                // favourites first because the chart is opened by its favourite index. The last
                // argument, 1, marks the conditional list as the source.
                Contract contract = EsDataApi.getQuoteContract(contractNo);
                if (contract != null) {
                    EsFavoriteListData.getInstance().addFavoriteContract(contract, false);
                    EsUIApi.startEsKLineActivity(1, EsFavoriteListData.getInstance().getFavoriteIndex(contractNo), 1);
                }
            }

            @Override
            public void deleteAllOrder(List<OrderData> orderDatas, PopupWindow popupWindow,
                                       SparseArray<PopupWindow> popupWindowSparseArray) {
            }

            @Override
            public void modifyConditionOrder(OrderData orderData) {
            }
        });
    }

    /**
     * True for strategy types 'C' and 'D' only; getOrderData uses it to drop every other strategy
     * order.
     */
    static boolean isConditionOrder(char strategyType) {
        return strategyType == 'C' || strategyType == 'D';
    }

    @Override
    protected void getOrderData() {
        // Cleared first, so with no logged-in account the list ends up empty rather than keeping
        // the last account's orders.
        mOrderDatas.clear();
        EsLoginAccountData.LoginAccount account = EsLoginAccountData.getInstance().getCurrentAccount();
        if (account == null) {
            return;
        }
        List<OrderData> orders = EsDataApi.getOrderData(account.getCompanyNo(), account.getUserNo(),
                account.getAddrTypeNo(), 'C', '\0', "", -1, true);
        for (OrderData order : orders) {
            if (order == null || !isConditionOrder(order.getStrategyType())) {
                continue;
            }
            char state = order.getOrderState();
            // Orders in these states, including the zero char, are left out of the working list.
            if (state == 'H' || state == '9' || state == 'F' || state == 0) {
                continue;
            }
            mOrderDatas.add(order);
        }
    }

    private void updateLists() {
        getOrderData();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart can run many times in a page's life, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        updateLists();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EsEventMessage event) {
        // On this message the page closes if no account is logged in any more; otherwise it
        // reloads for the account that is now current.
        if (event.getAction() == 9000) {
            if (EsLoginAccountData.getInstance().getCurrentAccount() == null) {
                finish();
            } else {
                updateLists();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void tradeEvent(TradeEvent event) {
        if (event.getAction() == 115) {
            updateLists();
        }
    }

    @Override
    public void onScrollChange(int l, int t, int oldl, int oldt) {
    }
}
