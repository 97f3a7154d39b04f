/*
 * Builds and sends a conditional order for the contract named by the contractNo extra. initData
 * resolves the contract and hands it to the shared EsStrategyData, which subscribes its quote and
 * works out the coverable lots. refresh copies those lots to the screen on a quote of this
 * contract, on a position event, or on an order event for this contract. onClick reads the inputs
 * and splits the lots into a cover order and an open order, sent in that order.
 */
package com.zenbenia.ui.common.setting.condition;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.api.event.EsEventMessage;
import com.zenbenia.data.api.event.TradeEvent;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.trade.bean.InsertOrder;
import com.zenbenia.data.trade.bean.OrderData;
import com.zenbenia.ui.R;
import com.zenbenia.ui.common.EsBaseActivity;
import com.zenbenia.ui.common.setting.condition.EsStrategyData.EsStrategyData;
import com.zenbenia.ui.common.setting.condition.EsStrategyView.EsStrategyInputs;
import com.zenbenia.ui.common.setting.condition.EsStrategyView.EsStrategyPanel;
import com.zenbenia.ui.common.setting.condition.EsStrategyView.EsStrategyToolBar;
import com.zenbenia.ui.data.setting.EsLoginAccountData;
import com.zenbenia.ui.util.EsInsertOrderHelper;
import com.zenbenia.ui.util.EsSPHelper;
import com.zenbenia.ui.util.ToastHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.math.BigInteger;

/**
 * A new conditional order for a contract (extras source, contractNo): it waits in the engine until the
 * last price reaches the trigger price, then sends the order. The lots the account can cover on each side
 * are shown; a buy or sell closes them and opens the rest.
 */
public class EsStrategyActivity extends EsBaseActivity {

    EsStrategyToolBar mToolBar;
    EsStrategyPanel mPanel;
    EsStrategyInputs mInputs;
    TextView mBtnBuy;
    TextView mBtnSell;
    LinearLayout mOffsetLL;
    TextView mOffsetBuy;
    TextView mOffsetSell;
    LinearLayout mLlOffsetQtyBuy;
    LinearLayout mLlOffsetQtySell;

    private Contract mContract;

    @Override
    protected int getContentView() {
        return R.layout.es_activity_strategy;
    }

    @Override
    protected void initData() {
        super.initData();
        String contractNo = getIntent().getStringExtra("contractNo");
        // A missing extra or an unknown contract leaves mContract null. The page still opens, but
        // with the generic title, and onClick then does nothing.
        mContract = contractNo == null ? null : EsDataApi.getQuoteContract(contractNo);
        EsStrategyData.getInstance().register();
        EsStrategyData.getInstance().setContract(mContract);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        mToolBar.setTitle(mContract == null ? getString(R.string.es_conditional_order_title) : mContract.getContractName());
        if (mContract != null) {
            // The lots field starts from the number saved for this contract's commodity.
            mInputs.setQty(EsSPHelper.getCommodityNumByNo(this, mContract.getCommodity().getCommodityNo()));
        }
        refresh();
    }

    private void refresh() {
        mPanel.setContract(mContract);
        EsStrategyData data = EsStrategyData.getInstance();
        mOffsetBuy.setText(getString(R.string.es_strategy_cover_buy, data.getCoverBuyQty().toString()));
        mOffsetSell.setText(getString(R.string.es_strategy_cover_sell, data.getCoverSellQty().toString()));
    }

    public void onClick(View view) {
        EsLoginAccountData.LoginAccount account = EsLoginAccountData.getInstance().getCurrentAccount();
        if (mContract == null || account == null || !EsInsertOrderHelper.checkCanTrade(this)) {
            return;
        }
        double triggerPrice;
        long qty;
        try {
            // The trigger text goes through the data layer's conversion with the commodity's price
            // denominator before it is parsed. An unparsable trigger price or lots value,
            // including an empty lots field, ends in the invalid-input toast.
            triggerPrice = Double.parseDouble(EsDataApi.getDoubleStrFromFractionStr(mInputs.getTriggerPrice(),
                    mContract.getCommodity().getPriceDeno()));
            qty = Long.parseLong(mInputs.getQty().trim());
        } catch (NumberFormatException e) {
            ToastHelper.show(this, R.string.es_strategy_input_invalid);
            return;
        }
        // Zero or negative lots or trigger price are rejected the same way.
        if (qty <= 0 || triggerPrice <= 0) {
            ToastHelper.show(this, R.string.es_strategy_input_invalid);
            return;
        }
        InsertOrder order = EsInsertOrderHelper.defaultOrder(this, account.getCompanyNo(), account.getUserNo(),
                account.getAddrTypeNo(), mContract.getContractNo());
        order.setContract(mContract);
        order.setStrategyType('C');
        order.setTriggerMode('L');
        order.setTriggerCondition(mInputs.getTriggerCondition());
        order.setTriggerPrice(triggerPrice);
        order.setDirect(view == mBtnBuy ? 'B' : 'S');
        order.setOrderPrice(mInputs.getOrderPrice().isEmpty() ? "0" : mInputs.getOrderPrice());
        // as the click board's orders: the lots that the page shows this side can cover close, the rest open
        EsStrategyData data = EsStrategyData.getInstance();
        // The cover part is the smaller of the requested lots and the lots coverable on this side,
        // as EsStrategyData holds them at the moment of the tap. For example, 5 lots with 3
        // coverable sends 3 to cover and 2 to open; with 8 coverable it sends 5 to cover and none
        // to open.
        BigInteger cover = (view == mBtnBuy ? data.getCoverBuyQty() : data.getCoverSellQty()).min(BigInteger.valueOf(qty));
        order.setOrderQty(cover);
        int ret = EsDataApi.coverTradeOrder(order, false);
        // The same order object is reused, so its quantity is set to the remainder only after the
        // cover call has been made.
        order.setOrderQty(BigInteger.valueOf(qty).subtract(cover));
        // The open order is skipped when the cover call failed or no lots are left to open. The
        // sent toast shows only if the last call made returned zero or more.
        if (ret >= 0 && order.getOrderQty().signum() > 0) {
            ret = EsDataApi.openTradeOrder(order);
        }
        if (ret >= 0) {
            ToastHelper.show(this, R.string.es_strategy_sent);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EsEventMessage event) {
        // EsStrategyData posts this message when a quote of the held contract arrives; the
        // contract check keeps other action-40 messages from causing a refresh.
        if (event.getAction() == 40 && mContract != null && mContract.getContractNo().equals(event.getContent())) {
            refresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void tradeEvent(TradeEvent event) {
        if (event.getAction() == 101) {
            refresh();
        } else if (event.getAction() == 115 && event.getData() instanceof OrderData && mContract != null
                && mContract.getContractNo().equals(((OrderData) event.getData()).getContractNo())) {
            refresh();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // This also unsubscribes the contract's quote, which setContract subscribed in initData.
        EsStrategyData.getInstance().unRegister();
    }
}
