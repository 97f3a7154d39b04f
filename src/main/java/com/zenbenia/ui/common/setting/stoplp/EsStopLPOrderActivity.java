/*
 * Lists conditional orders of the current login account in a RecyclerView. With no parent number
 * in the intent, it keeps only orders whose strategy type is one of eight letters and whose state
 * is outside a skip list. Otherwise it shows what the data API returns for that parent number and
 * order type. getOrderData refills the shared mOrderDatas list, which initAdapter hands to the
 * adapter, and each refill posts the list size as event 32. onStart registers for EventBus and
 * refreshes, and onStop unregisters, so account and trade events refresh the list only while the
 * activity is started.
 */
package com.zenbenia.ui.common.setting.stoplp;

import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.api.event.EsEventMessage;
import com.zenbenia.data.api.event.TradeEvent;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.trade.bean.OrderData;
import com.zenbenia.ui.R;
import com.zenbenia.ui.api.EsUIApi;
import com.zenbenia.ui.common.setting.condition.EsBaseConditionActivity;
import com.zenbenia.ui.common.setting.condition.adapter.EsConditionalOrderAdapter;
import com.zenbenia.ui.data.quote.EsFavoriteListData;
import com.zenbenia.ui.data.setting.EsLoginAccountData;
import com.zenbenia.ui.util.EsInsertOrderHelper;
import com.zenbenia.ui.view.EsBaseToolBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 止盈止损条件单，Activity，展示止盈止损策略的条件单列表
 */
@Route(path = "/strategy/stopLPOrderActivity")
public class EsStopLPOrderActivity extends EsBaseConditionActivity {

    private String mParentNo;                   // 	父策略编号，非空时获取该策略的止盈止损单
    private char mParentOrderType;              //    父策略OrderType
    /**
     * Static weak handle to the latest instance recorded in initWidget, letting finishActivity
     * close it from elsewhere without keeping a finished activity in memory.
     */
    public static WeakReference<EsStopLPOrderActivity> weakReference = null;

    /**
     * Does nothing if no instance was ever recorded or the recorded one has already been
     * garbage-collected.
     */
    public static void finishActivity() {
        if (weakReference != null && weakReference.get() != null) {
            weakReference.get().finish();
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.es_activity_es_stop_loss_profit_order;
    }

    @Override
    protected void initData() {
        super.initData();
        Intent intent = getIntent();
        // A missing extra yields null here and char 0 below; a null or empty parent number makes
        // getOrderData list all matching account orders instead of one parent's.
        mParentNo = intent.getStringExtra("parentNo");
        mParentOrderType = intent.getCharExtra("orderType", (char) 0);

        // Fills the list from the extras just read, so it must run after them.
        getOrderData();
    }

    @Override
    protected void initWidget() {
        super.initWidget();

        // Any scroll state change, including the return to idle, asks the adapter to recoverList.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                ((EsConditionalOrderAdapter)mAdapter).recoverList();
            }
        });
        // Recorded here so finishActivity can reach this instance; a later instance overwrites it.
        weakReference = new WeakReference<>(EsStopLPOrderActivity.this);
    }

    @Override
    protected void initViewValue() {

        mBaseToolBar.setTitle(getString(R.string.es_activity_stopLP_conditional_order_basetoolbar));
        mBaseToolBar.setLeftIcons(R.string.es_icon_toolbar_back);
        // A single right-hand icon, reported as toolbar_right_first, which bindOnClick turns into
        // a start of EsTriggeredStopLPOrderActivity.
        mBaseToolBar.setRightIcons(new int[]{
                R.string.es_icon_condition_order_filltriggered_new
        });


    }

    @Override
    protected void bindOnClick() {
        mBaseToolBar.setToolbarClickListener(new EsBaseToolBar.ToolbarClickListener() {
            @Override
            public void onClick(int id) {
                if (id == R.id.toolbar_left_first) { // 返回
                    finish();
                }else if(id == R.id.toolbar_right_first){
                    //已触发
                    startActivity(new Intent(EsStopLPOrderActivity.this, EsTriggeredStopLPOrderActivity.class));

                }

            }
        });
    }

    @Override
    protected void initAdapter() {
        // The adapter receives the mOrderDatas list itself; getOrderData creates that list once
        // and afterwards only clears and refills it, so a later notifyDataSetChanged shows the new
        // contents.
        mAdapter = new EsConditionalOrderAdapter(this);
        ((EsConditionalOrderAdapter)mAdapter).setOrderData(mOrderDatas);
        ((EsConditionalOrderAdapter)mAdapter).setOnItemClick(new EsConditionalOrderAdapter.OnItemClick() {
            @Override
            public void itemClick(char action, OrderData orderData) {
                // Every action is dropped when checkCanTrade fails; for example action 'S' then
                // never reaches suspendTradeOrder.
                if (!EsInsertOrderHelper.checkCanTrade(EsStopLPOrderActivity.this)) return;
                // 'S' suspends, 'R' resumes and 'C' deletes the order; any other character is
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
                // An unknown contract number gives null and nothing opens; otherwise the contract
                // is added to the favorites first so getFavoriteIndex can find its position for
                // the K-line screen.
                Contract contract = EsDataApi.getQuoteContract(contractNo);
                if (contract != null) {
                    EsFavoriteListData.getInstance().addFavoriteContract(contract, false);
                    EsUIApi.startEsKLineActivity(
                            1, EsFavoriteListData.getInstance().getFavoriteIndex(contractNo), 2
                    );
                }
            }

            @Override
            public void deleteAllOrder(List<OrderData> orderDatas, PopupWindow popupWindow, SparseArray<PopupWindow> popupWindowSparseArray) {
                
            }

            @Override
            public void modifyConditionOrder(OrderData orderData) {

            }
        });

    }

    /**
     * 条件单数据获取方法
     * <p> 如果父编号为空，获取当前账户所有止盈止损条件单，否则获取该策略的止盈止损单
     */
    @Override
    protected void getOrderData() {
        // The list is created only once and then cleared, so its identity stays the same across
        // refills.
        if (mOrderDatas == null){
            mOrderDatas = new ArrayList<>();
        }
        mOrderDatas.clear();

        EsLoginAccountData.LoginAccount account = EsLoginAccountData.getInstance().getCurrentAccount();
        // Without a current account the list stays empty and the method returns before posting the
        // count event.
        if (account == null) {
            return;
        }
        // TextUtils.isEmpty treats both null and an empty string as no parent.
        if (TextUtils.isEmpty(mParentNo)) {
            //  获取当前账户的所有条件单
            List<OrderData> orderDatas = getCurrentAccountOrderData(
                    account.getUserNo(), account.getCompanyNo(), account.getAddrTypeNo());

            // A row is kept only if its strategy type is L, P, F, B, O, S, U or T and its state is
            // outside the skip list; for example type 'L' with state 'H' is skipped, while type
            // 'P' with an unlisted state is added.
            for (OrderData data : orderDatas) {
                if (data == null) continue;
                // 如果非止盈止损，跳过
                char strategyType = data.getStrategyType();
                char orderState = data.getOrderState();
                // The three grouped tests form one "none of the eight types" check, so the loop
                // continues past the order unless its type matches one of them.
                if ( (strategyType != 'L' && strategyType != 'P' && strategyType != 'F')
                        && ( strategyType != 'B' && strategyType != 'O' && strategyType != 'S')
                           && (strategyType != 'U' && strategyType != 'T')
                ) continue;
                // 以下状态跳过，不展示在条件单界面
                if (orderState == 'H' || orderState == 'M' || orderState == 'B' || orderState == '9'
                        || orderState == 'F' || orderState == 'N'|| orderState == 'S' || orderState == 0) continue;
                mOrderDatas.add(data);
            }
        } else {
            //  止盈止损单ONLY
            List<OrderData> orderDatas = EsDataApi.getStopLossOrderByOrder(
                    account.getCompanyNo(), account.getUserNo(), account.getAddrTypeNo() , mParentNo, mParentOrderType
            );
            // Unlike the account branch, rows are added as returned, with no type or state
            // filtering.
            mOrderDatas.addAll(orderDatas);
        }

        // 发送条件单个数
        EsEventMessage esEventMessage = new EsEventMessage.Builder(
                32
        ).setData(mOrderDatas.size()).buildEvent();
        // Posted after every refill that reaches this point, including an empty one, carrying the
        // current row count.
        EventBus.getDefault().post(esEventMessage);
    }

    private List<OrderData> getCurrentAccountOrderData(String userNo, String companyNo, String addrTypeNo) {
        // Arguments are reordered here: the data API takes the company number before the user
        // number.
        return EsDataApi.getOrderData(companyNo, userNo, addrTypeNo, 'C', '\0', "", -1, true);
    }

    /**
     * Resets the adapter's popups before refilling, then redraws every row.
     */
    private void updateLists() {
        ((EsConditionalOrderAdapter)mAdapter).resetPopupWindow();
        getOrderData();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registers only when not yet registered, since onStart runs again after each onStop.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }

        ((EsConditionalOrderAdapter) mAdapter).reSetOpenedIndex();
        // Refreshing on every start picks up changes made while the activity was stopped and
        // receiving no events.
        updateLists();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // After unregistering, the handlers below get no events until the next onStart.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Runs on the main thread so the adapter can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EsEventMessage event){
        switch (event.getAction()){

            case 9000:
                // Event 9000 closes the screen when no account remains and otherwise refreshes the
                // list with popups reset.
                if(EsLoginAccountData.getInstance().getCurrentAccount() == null){
                    finish();
                }else {
                    updateLists();
                }
                break;
            // Event 33 refills the data and notifies the adapter, with no popup reset.
            case 33:
                getOrderData();
                mAdapter.notifyDataSetChanged();
                break;

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void tradeEvent(TradeEvent event){
        // Only trade action 115 carrying an order is handled; the list refreshes when that order's
        // strategy type is one of the same eight letters getOrderData keeps.
        if(event.getAction() == 115){

            OrderData orderData = (OrderData)event.getData();
            if (orderData == null) return;
            char action = orderData.getStrategyType();
            if (action == 'O'
                    ||action == 'P'
                    ||action == 'B'
                    ||action == 'F'
                    ||action == 'S'
                    ||action == 'L'
                    ||action == 'U'
                    ||action == 'T'){
                updateLists();

            }
        }

    }

    @Override
    public void onScrollChange(int l, int t, int oldl, int oldt) {

    }



}
