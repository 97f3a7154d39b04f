/*
 * initData resolves a contract (and, when coming from the order list, a working order) and
 * subscribes to its quote. initWidget then fills the form from that order or from saved defaults.
 * The buy and sell keys share onClick, which checks the input and builds an opening order plus up
 * to two market stop orders in the opposite direction with the same lots, then hands them to
 * EsInsertOrderHelper. EventBus events keep the screen current: quotes refresh the panel, a search
 * pick swaps the contract and its subscription, order events show the latest state for this
 * contract, and an account change may close the page. Each quote subscription is released when the
 * contract changes or the screen is destroyed.
 */
package com.zenbenia.ui.common.setting.stopLossOpen;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.api.event.EsEventMessage;
import com.zenbenia.data.api.event.QuoteEvent;
import com.zenbenia.data.api.event.TradeEvent;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.quote.bean.QuoteBetData;
import com.zenbenia.data.trade.bean.InsertOrder;
import com.zenbenia.data.trade.bean.OpenOrder;
import com.zenbenia.data.trade.bean.OrderData;
import com.zenbenia.ui.R;
import com.zenbenia.ui.api.EsUIApi;
import com.zenbenia.ui.common.EsBaseActivity;
import com.zenbenia.ui.data.setting.EsLoginAccountData;
import com.zenbenia.ui.trade.view.EsTradeSimplePanel;
import com.zenbenia.ui.util.EsInsertOrderHelper;
import com.zenbenia.ui.util.EsSPHelper;
import com.zenbenia.ui.view.EsBaseToolBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.math.BigInteger;
import java.util.List;

/**
 * Opens a position with its stop-loss and take-profit orders attached: lots and price, the trigger prices of
 * the stop orders (each left out when empty; with neither typed, those of the trade settings' default strategy),
 * buy or sell, confirmed with all of them (EsInsertOrderHelper.insertStopLossOrderWithMessages). Its contract is the extra contractNo (the K-line's),
 * the order's whose number that extra holds for the source "parOrderAdapter" (a working order's change, whose
 * price, lots and stop prices it starts from), or one chosen in the search (from Settings, or a tap on the
 * contract's name); the contract's quote shows on a simple trade panel.
 */
public class EsStopLossOpenActivity extends EsBaseActivity implements View.OnClickListener {

    /** The search's source for this page: its pick is the page's contract. */
    private static final String SEARCH_SOURCE = "EsStopLossOpenActivity";

    /**
     * Null until a contract is found or picked. showContract, showLastPrice, onClick and the quote
     * and trade handlers all check it before use.
     */
    private Contract mContract;
    /**
     * Set only for the parOrderAdapter source, and used only to prefill the form.
     */
    private OrderData mOrder;
    private TextView mTvName;
    private EsTradeSimplePanel mPanel;
    private EditText mEtPrice;
    private EditText mEtQty;
    private EditText mEtLoss;
    private EditText mEtProfit;
    private TextView mTvResult;
    /**
     * onClick tells buy from sell by comparing the clicked view with this one.
     */
    private View mBuy;

    @Override
    protected int getContentView() {
        return R.layout.es_activity_stop_loss_open;
    }

    @Override
    protected void initData() {
        super.initData();
        String contractNo = getIntent().getStringExtra("contractNo");
        EsLoginAccountData.LoginAccount account = EsLoginAccountData.getInstance().getCurrentAccount();
        if ("parOrderAdapter".equals(getIntent().getStringExtra("source")) && account != null && contractNo != null) {
            // the extra is the working order's number
            List<OrderData> orders = EsDataApi.getOrderData(account.getCompanyNo(), account.getUserNo(),
                    account.getAddrTypeNo(), '\0', '\0', contractNo, -1, true);
            // Takes the first order returned. With no match, mOrder stays null, contractNo becomes
            // null, and the page starts with no contract.
            mOrder = orders.isEmpty() ? null : orders.get(0);
            contractNo = mOrder == null ? null : mOrder.getContractNo();
        }
        mContract = contractNo == null ? null : EsDataApi.getQuoteContract(contractNo);
        // Registration comes before subQuote, so quote events that the subscription causes reach
        // this screen.
        EventBus.getDefault().register(this);
        if (mContract != null) {
            EsDataApi.subQuote(mContract.getContractNo());
        }
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        EsBaseToolBar toolBar = findViewById(R.id.es_activity_stop_loss_open_toolbar);
        toolBar.setSimpleBack(getString(R.string.es_setting_row_stop_open));
        mTvName = findViewById(R.id.es_activity_stop_loss_open_tv_contract);
        mPanel = findViewById(R.id.es_activity_stop_loss_open_panel);
        mEtPrice = findViewById(R.id.es_activity_stop_loss_open_et_price);
        mEtQty = findViewById(R.id.es_activity_stop_loss_open_et_qty);
        mEtLoss = findViewById(R.id.es_activity_stop_loss_open_et_loss);
        mEtProfit = findViewById(R.id.es_activity_stop_loss_open_et_profit);
        mTvResult = findViewById(R.id.es_activity_stop_loss_open_tv_result);
        mBuy = findViewById(R.id.es_activity_stop_loss_open_tv_buy);
        mBuy.setOnClickListener(this);
        findViewById(R.id.es_activity_stop_loss_open_tv_sell).setOnClickListener(this);
        mTvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EsUIApi.startSearchActivity(SEARCH_SOURCE);
            }
        });
        // showContract sets the lots from the commodity's saved default. For an order being
        // changed, the block below overwrites them with the lots still open.
        showContract();
        if (mOrder != null && mContract != null) {
            EsLoginAccountData.LoginAccount account = EsLoginAccountData.getInstance().getCurrentAccount();
            mEtPrice.setText(EsDataApi.formatPrice(mContract.getCommodity(), mOrder.getOrderPrice()));
            // Open lots are ordered minus matched; for example, 5 ordered with 2 filled gives 3.
            mEtQty.setText(mOrder.getOrderQty().subtract(mOrder.getMatchQty()).toString());
            for (OrderData stop : EsDataApi.getStopLossOrderByOrder(account.getCompanyNo(), account.getUserNo(),
                    account.getAddrTypeNo(), mOrder.getOrderNo())) {
                // A stop of type 'S' or 'P' fills the take-profit field, and any other type fills
                // the stop-loss field. When there are several of one kind, the last one listed
                // wins.
                EditText field = stop.getStrategyType() == 'S' || stop.getStrategyType() == 'P' ? mEtProfit : mEtLoss;
                field.setText(EsDataApi.formatPrice(mContract.getCommodity(), stop.getStopPrice()));
            }
        }
        // Runs last so that a price taken from the order is kept; the last price only fills an
        // empty price field.
        showLastPrice();
    }

    private void showContract() {
        if (mContract != null) {
            mTvName.setText(mContract.getContractName());
            // Resets the lots to the commodity's saved count, also when a new contract is picked.
            mEtQty.setText(String.valueOf(EsSPHelper.getCommodityNumByNo(this,
                    mContract.getCommodity().getCommodityNo())));
        } else {
            mTvName.setText(R.string.es_trade_contract_edits_choose_contract);
        }
    }

    /**
     * The contract's quote on the panel; the last price is the order price until one is typed.
     */
    private void showLastPrice() {
        if (mContract == null) {
            return;
        }
        QuoteBetData data = new QuoteBetData(mContract);
        // Without a valid quote, the panel and price stay as they were, and a later quote event
        // tries again.
        if (!data.isValid()) {
            return;
        }
        mPanel.setPriceDataFromStopLoss(mContract.getCommodity(), data.getLastPrice(), data.getBuyPrice(),
                data.getSellPrice(), data.getPreSettlePrice());
        mPanel.setQtyDataFromStopLoss(data.getBuyQty(), data.getSellQty(), data.getLastQty());
        mPanel.setDataOnView();
        // A last price of 0 does not fill the field.
        if (mEtPrice.getText().length() == 0 && data.getLastPrice() != 0) {
            mEtPrice.setText(EsDataApi.formatPrice(mContract.getCommodity(), data.getLastPrice()));
        }
    }

    @Override
    public void onClick(View v) {
        EsLoginAccountData.LoginAccount account = EsLoginAccountData.getInstance().getCurrentAccount();
        // Nothing happens without a contract, a current account or a positive checkCanTrade.
        if (mContract == null || !EsInsertOrderHelper.checkCanTrade(this) || account == null) {
            return;
        }
        long qty;
        try {
            // Anything that is not a whole number, including an empty field, is passed to
            // inputCheck as 0.
            qty = Long.parseLong(mEtQty.getText().toString().trim());
        } catch (NumberFormatException e) {
            qty = 0;
        }
        String price = mEtPrice.getText().toString();
        if (!EsInsertOrderHelper.inputCheck(this, price, BigInteger.valueOf(qty), account, mContract, 1)) {
            return;
        }
        // defaultOrder fills the account's default fields; the lines below set the contract,
        // direction, opening offset, price and lots.
        InsertOrder order = EsInsertOrderHelper.defaultOrder(this, account.getCompanyNo(), account.getUserNo(),
                account.getAddrTypeNo(), mContract.getContractNo());
        order.setContract(mContract);
        order.setDirect(v == mBuy ? 'B' : 'S');
        order.setOffset('O');
        order.setOrderPrice(price);
        order.setOrderQty(BigInteger.valueOf(qty));
        // the stop orders close the new position
        char coverDirect = order.getDirect() == 'B' ? 'S' : 'B';
        // Both stop orders carry the same lots as the opening order.
        InsertOrder lossOrder = stopOrder('O', mEtLoss, coverDirect, order.getOrderQty());
        InsertOrder profitOrder = stopOrder('S', mEtProfit, coverDirect, order.getOrderQty());
        if (lossOrder == null && profitOrder == null) {
            // none typed: those of the trade settings' default strategy
            EsInsertOrderHelper.insertStopLossOrder(this, order);
        } else {
            EsInsertOrderHelper.insertStopLossOrderWithMessages(this, mContract, order, lossOrder, profitOrder, null);
        }
    }

    /**
     * The stop order of the strategy type ('O' stop-loss, 'S' take-profit) that closes at the market once
     * the price reaches the one typed; none when the field is empty.
     */
    private InsertOrder stopOrder(char strategyType, EditText field, char direct, BigInteger qty) {
        double stopPrice = EsInsertOrderHelper.turnPriceStrToDouble(mContract, field.getText().toString().trim());
        // A stop price of 0 counts as not typed, so a typed 0 also gives no stop order.
        if (stopPrice == 0) {
            return null;
        }
        OpenOrder openOrder = new OpenOrder();
        openOrder.setStrategyType(strategyType);
        openOrder.setOffset('C');
        openOrder.setValidType('5');
        openOrder.setOrderType('1');
        openOrder.setOrderPriceType('m');
        openOrder.setStopPriceType('P');
        openOrder.setStopPrice(stopPrice);
        return EsInsertOrderHelper.openOrderToInsertOrder(this, mContract, openOrder, direct, qty);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EsEventMessage event) {
        // Action 9000 closes the page only when no account is current any more.
        if (event.getAction() == 9000 && EsLoginAccountData.getInstance().getCurrentAccount() == null) {
            finish();
        } else if (event.getAction() == 10 && event.getSender() == 6 && SEARCH_SOURCE.equals(event.getData())) {
            // the contract picked in the search
            Contract contract = EsDataApi.getQuoteContract(event.getContent());
            // An unknown contract number leaves the page unchanged. Otherwise the old quote is
            // released before the new one is subscribed, and the price and stop fields are cleared
            // so that values typed for the old contract are not sent with the new one.
            if (contract != null) {
                if (mContract != null) {
                    EsDataApi.unSubQuote(mContract.getContractNo());
                }
                mContract = contract;
                EsDataApi.subQuote(mContract.getContractNo());
                mEtPrice.setText("");
                mEtLoss.setText("");
                mEtProfit.setText("");
                showContract();
                showLastPrice();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void quoteEvent(QuoteEvent event) {
        // Only action 32 for this contract refreshes the panel.
        if (event.getAction() == 32 && mContract != null && mContract.getContractNo().equals(event.getContractNo())) {
            showLastPrice();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void tradeEvent(TradeEvent event) {
        // Actions 99 and 115 that carry an order show its number and state for any order of this
        // contract, not only orders placed from this page.
        if ((event.getAction() == 99 || event.getAction() == 115) && event.getData() instanceof OrderData
                && mContract != null) {
            OrderData order = (OrderData) event.getData();
            if (mContract.getContractNo().equals(order.getContractNo())) {
                mTvResult.setText(order.getOrderNo() + " "
                        + com.zenbenia.data.api.util.EstarTransformation.OrderState2String(this, order.getOrderState(),
                        order.getOrderType()));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Releases the quote subscription held for the current contract.
        if (mContract != null) {
            EsDataApi.unSubQuote(mContract.getContractNo());
        }
    }
}
