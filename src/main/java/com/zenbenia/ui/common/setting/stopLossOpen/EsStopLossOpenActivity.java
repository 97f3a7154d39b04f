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
import com.zenbenia.data.trade.bean.OrderData;
import com.zenbenia.ui.R;
import com.zenbenia.ui.common.EsBaseActivity;
import com.zenbenia.ui.data.setting.EsLoginAccountData;
import com.zenbenia.ui.util.EsInsertOrderHelper;
import com.zenbenia.ui.util.EsSPHelper;
import com.zenbenia.ui.view.EsBaseToolBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.math.BigInteger;

/**
 * Opens a position with its stop orders attached (extra contractNo): lots and price, buy or sell; the stop
 * loss and take profit follow the default strategy of the trade settings (EsInsertOrderHelper).
 */
public class EsStopLossOpenActivity extends EsBaseActivity implements View.OnClickListener {

    private Contract mContract;
    private TextView mTvLast;
    private EditText mEtPrice;
    private EditText mEtQty;
    private TextView mTvResult;
    private View mBuy;

    @Override
    protected int getContentView() {
        return R.layout.es_activity_stop_loss_open;
    }

    @Override
    protected void initData() {
        super.initData();
        String contractNo = getIntent().getStringExtra("contractNo");
        mContract = contractNo == null ? null : EsDataApi.getQuoteContract(contractNo);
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
        TextView name = findViewById(R.id.es_activity_stop_loss_open_tv_contract);
        mTvLast = findViewById(R.id.es_activity_stop_loss_open_tv_last);
        mEtPrice = findViewById(R.id.es_activity_stop_loss_open_et_price);
        mEtQty = findViewById(R.id.es_activity_stop_loss_open_et_qty);
        mTvResult = findViewById(R.id.es_activity_stop_loss_open_tv_result);
        mBuy = findViewById(R.id.es_activity_stop_loss_open_tv_buy);
        mBuy.setOnClickListener(this);
        findViewById(R.id.es_activity_stop_loss_open_tv_sell).setOnClickListener(this);
        if (mContract != null) {
            name.setText(mContract.getContractName());
            mEtQty.setText(String.valueOf(EsSPHelper.getCommodityNumByNo(this,
                    mContract.getCommodity().getCommodityNo())));
        } else {
            name.setText(R.string.es_trade_contract_edits_choose_contract);
        }
        showLastPrice();
    }

    private void showLastPrice() {
        if (mContract == null) {
            return;
        }
        QuoteBetData data = new QuoteBetData(mContract);
        mTvLast.setText(EsDataApi.formatPrice(mContract.getCommodity(), data.getLastPrice()));
        if (mEtPrice.getText().length() == 0 && data.getLastPrice() != 0) {
            mEtPrice.setText(EsDataApi.formatPrice(mContract.getCommodity(), data.getLastPrice()));
        }
    }

    @Override
    public void onClick(View v) {
        EsLoginAccountData.LoginAccount account = EsLoginAccountData.getInstance().getCurrentAccount();
        if (mContract == null || !EsInsertOrderHelper.checkCanTrade(this) || account == null) {
            return;
        }
        long qty;
        try {
            qty = Long.parseLong(mEtQty.getText().toString().trim());
        } catch (NumberFormatException e) {
            qty = 0;
        }
        String price = mEtPrice.getText().toString();
        if (!EsInsertOrderHelper.inputCheck(this, price, BigInteger.valueOf(qty), account, mContract, 1)) {
            return;
        }
        InsertOrder order = EsInsertOrderHelper.defaultOrder(this, account.getCompanyNo(), account.getUserNo(),
                account.getAddrTypeNo(), mContract.getContractNo());
        order.setContract(mContract);
        order.setDirect(v == mBuy ? 'B' : 'S');
        order.setOrderPrice(price);
        order.setOrderQty(BigInteger.valueOf(qty));
        EsInsertOrderHelper.insertStopLossOrder(this, order);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EsEventMessage event) {
        if (event.getAction() == 9000 && EsLoginAccountData.getInstance().getCurrentAccount() == null) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void quoteEvent(QuoteEvent event) {
        if (event.getAction() == 32 && mContract != null && mContract.getContractNo().equals(event.getContractNo())) {
            showLastPrice();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void tradeEvent(TradeEvent event) {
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
        if (mContract != null) {
            EsDataApi.unSubQuote(mContract.getContractNo());
        }
    }
}
