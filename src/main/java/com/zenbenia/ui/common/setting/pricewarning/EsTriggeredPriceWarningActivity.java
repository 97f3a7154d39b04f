/*
 * Shows the price warnings in state 'H' as a read-only list, one text line each. It loads them in
 * initWidget and reloads them on every MonitorEvent. It uses EsPriceWarningActivity.load, so its
 * lines have the same form as those on the waiting list.
 */
package com.zenbenia.ui.common.setting.pricewarning;

import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbenia.data.api.event.MonitorEvent;
import com.zenbenia.data.common.bean.MonitorOrder;
import com.zenbenia.ui.R;
import com.zenbenia.ui.common.EsBaseActivity;
import com.zenbenia.ui.view.EsBaseToolBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The price warnings that were reached.
 */
public class EsTriggeredPriceWarningActivity extends EsBaseActivity {

    private final List<MonitorOrder> mOrders = new ArrayList<>();
    private final List<String> mLines = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private TextView mHeader;

    @Override
    protected int getContentView() {
        return R.layout.es_activity_simple_list;
    }

    @Override
    protected void initData() {
        super.initData();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        EsBaseToolBar toolBar = findViewById(R.id.es_activity_simple_list_toolbar);
        toolBar.setSimpleBack(getString(R.string.es_price_warning_triggered));
        mHeader = findViewById(R.id.es_activity_simple_list_tv_header);
        ListView list = findViewById(R.id.es_activity_simple_list_lv);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mLines);
        list.setAdapter(mAdapter);
        // The first load happens here because mAdapter and mHeader must exist before refresh
        // writes to them.
        refresh();
    }

    private void refresh() {
        // The same lists are cleared and refilled in place, which the ArrayAdapter needs because
        // it holds mLines by reference.
        EsPriceWarningActivity.load(this, 'H', mOrders, mLines);
        mHeader.setText(mOrders.isEmpty() ? getString(R.string.es_price_warning_none) : "");
        mAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MonitorEvent event) {
        refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
