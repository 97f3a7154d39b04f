package com.zenbenia.ui.common.setting.pricewarning;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.api.event.EsEventMessage;
import com.zenbenia.data.api.event.MonitorEvent;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.common.bean.MonitorOrder;
import com.zenbenia.data.common.bean.MonitorOrderInsert;
import com.zenbenia.data.common.bean.MonitorOrderNotify;
import com.zenbenia.data.quote.bean.QuoteBetData;
import com.zenbenia.ui.R;
import com.zenbenia.ui.common.EsBaseActivity;
import com.zenbenia.ui.util.EsInsertOrderHelper;
import com.zenbenia.ui.util.ToastHelper;
import com.zenbenia.ui.view.EsBaseToolBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One price warning of a contract (extras contractNo and, for a warning already put in, orderNo): its
 * price and change limits. Saving checks them as the K-line's warning does, and replaces the old warning
 * once the new one is confirmed and taken; delete removes it.
 */
public class EsPriceWarnEditActivity extends EsBaseActivity {

    private Contract mContract;
    private MonitorOrder mOrder;
    /** The warning that save asked to put in, until the engine has taken it. */
    private MonitorOrderInsert mInsert;
    private EditText mEtMax;
    private EditText mEtMin;
    private EditText mEtGrowthMax;
    private EditText mEtGrowthMin;

    @Override
    protected int getContentView() {
        return R.layout.es_activity_price_warn_edit;
    }

    @Override
    protected void initData() {
        super.initData();
        String contractNo = getIntent().getStringExtra("contractNo");
        mContract = contractNo == null ? null : EsDataApi.getQuoteContract(contractNo);
        mOrder = find(getIntent().getStringExtra("orderNo"));
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        EsBaseToolBar toolBar = findViewById(R.id.es_activity_price_warn_edit_toolbar);
        toolBar.setSimpleBack(getString(R.string.es_price_warn_edit_title));
        TextView name = findViewById(R.id.es_activity_price_warn_edit_tv_contract);
        mEtMax = findViewById(R.id.es_activity_price_warn_edit_et_max);
        mEtMin = findViewById(R.id.es_activity_price_warn_edit_et_min);
        mEtGrowthMax = findViewById(R.id.es_activity_price_warn_edit_et_growth_max);
        mEtGrowthMin = findViewById(R.id.es_activity_price_warn_edit_et_growth_min);
        if (mContract != null) {
            name.setText(mContract.getContractName());
        }
        if (mOrder != null) {
            show(mEtMax, mOrder.getPriceMax1());
            show(mEtMin, mOrder.getPriceMin1());
            show(mEtGrowthMax, mOrder.getGrowthWidthMax());
            show(mEtGrowthMin, mOrder.getGrowthWidthMin());
        }
        findViewById(R.id.es_activity_price_warn_edit_tv_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        View delete = findViewById(R.id.es_activity_price_warn_edit_tv_delete);
        delete.setVisibility(mOrder == null ? View.GONE : View.VISIBLE);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EsDataApi.deleteMonitorOrder(mOrder.getOrderNo());
                finish();
            }
        });
    }

    private static MonitorOrder find(String orderNo) {
        for (MonitorOrder order : EsDataApi.getMonitorOrderData()) {
            if (order.getOrderNo().equals(orderNo)) {
                return order;
            }
        }
        return null;
    }

    private static void show(EditText edit, double value) {
        if (value != MonitorOrderInsert.UNSET) {
            edit.setText(String.valueOf(value));
        }
    }

    private void save() {
        if (mContract == null) {
            return;
        }
        String max = mEtMax.getText().toString(), min = mEtMin.getText().toString();
        String growthMax = mEtGrowthMax.getText().toString(), growthMin = mEtGrowthMin.getText().toString();
        // checked as the K-line's warning is: against the last price and its change in percent
        QuoteBetData quote = new QuoteBetData(mContract);
        try {
            if (!EsInsertOrderHelper.checkInPut(this, mContract, quote.getLastPrice(),
                    String.valueOf(quote.calculateDiffPrice() * 100 / quote.getPreSettlePrice()), max, min, growthMax, growthMin)) {
                return;
            }
            mInsert = EsInsertOrderHelper.getPriceMonitorOrderInsert(mContract, max, min, growthMax, growthMin);
        } catch (NumberFormatException e) {
            // a lone "." or "-", which these fields take and the K-line's price keyboard never gives
            ToastHelper.show(this, R.string.es_activity_price_warn_edit_insert_not_number);
            return;
        }
        EsInsertOrderHelper.insertPrice(this, mInsert);
    }

    /**
     * 130: a warning taken. Once the one saved here is, the old warning goes and the page edits the new one;
     * a save left at its confirm's cancel sends nothing, so the old warning stays.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MonitorEvent event) {
        if (event.getAction() != 130 || mInsert == null
                || !mInsert.getContractNo().equals(event.getContractNo())) {
            return;
        }
        mInsert = null;
        if (mOrder != null) {
            EsDataApi.deleteMonitorOrder(mOrder.getOrderNo());
        }
        mOrder = find(((MonitorOrderNotify) event.getData()).getOrderNo());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EsEventMessage event) {
        if (event.getAction() == 9000) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
