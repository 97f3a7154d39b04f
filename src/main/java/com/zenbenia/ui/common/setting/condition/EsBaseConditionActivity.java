package com.zenbenia.ui.common.setting.condition;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenbenia.data.trade.bean.OrderData;
import com.zenbenia.ui.R;
import com.zenbenia.ui.common.EsBaseActivity;
import com.zenbenia.ui.view.EsBaseToolBar;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of the account's strategy orders under a toolbar. The subclass loads mOrderDatas (getOrderData),
 * makes the adapter (initAdapter), names the toolbar (initViewValue) and answers its keys (bindOnClick).
 */
public abstract class EsBaseConditionActivity extends EsBaseActivity {

    protected EsBaseToolBar mBaseToolBar;
    protected RecyclerView mRecyclerView;
    protected RecyclerView.Adapter mAdapter;
    protected List<OrderData> mOrderDatas = new ArrayList<>();

    @Override
    protected int getContentView() {
        return R.layout.es_activity_es_stop_loss_profit_order;
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        mBaseToolBar = findViewById(R.id.es_condition_order_toolbar);
        mRecyclerView = findViewById(R.id.es_condition_order_rv);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        initAdapter();
        mRecyclerView.setAdapter(mAdapter);
        initViewValue();
        bindOnClick();
    }

    protected abstract void initViewValue();

    protected abstract void bindOnClick();

    protected abstract void initAdapter();

    protected abstract void getOrderData();

    /**
     * The list was scrolled (sideways rows report here).
     */
    public abstract void onScrollChange(int l, int t, int oldl, int oldt);
}
