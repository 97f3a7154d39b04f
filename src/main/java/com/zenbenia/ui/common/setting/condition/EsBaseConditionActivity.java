package com.zenbenia.ui.common.setting.condition;

import android.util.SparseArray;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.trade.bean.OrderData;
import com.zenbenia.ui.R;
import com.zenbenia.ui.api.EsUIApi;
import com.zenbenia.ui.common.EsBaseActivity;
import com.zenbenia.ui.common.setting.condition.adapter.EsConditionalOrderAdapter;
import com.zenbenia.ui.data.quote.EsFavoriteListData;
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

    /**
     * The keys of a triggered list's rows: only the K-line key shows (the adapter hides suspend and cancel), and
     * it opens the contract's chart as the working list does (kLineSource 1 conditional, 2 stop).
     */
    protected EsConditionalOrderAdapter.OnItemClick triggeredRowKeys(final int kLineSource) {
        return new EsConditionalOrderAdapter.OnItemClick() {
            @Override
            public void itemClick(char action, OrderData orderData) {
            }

            @Override
            public void toKLine(String contractNo) {
                Contract contract = EsDataApi.getQuoteContract(contractNo);
                if (contract != null) {
                    EsFavoriteListData.getInstance().addFavoriteContract(contract, false);
                    EsUIApi.startEsKLineActivity(1, EsFavoriteListData.getInstance().getFavoriteIndex(contractNo), kLineSource);
                }
            }

            @Override
            public void deleteAllOrder(List<OrderData> orderDatas, PopupWindow popupWindow,
                                       SparseArray<PopupWindow> popupWindowSparseArray) {
            }

            @Override
            public void modifyConditionOrder(OrderData orderData) {
            }
        };
    }
}
