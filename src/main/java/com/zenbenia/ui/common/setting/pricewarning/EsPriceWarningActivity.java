/*
 * Lists the current price warnings that are in state '3', one text line each. Tapping a line opens
 * EsPriceWarnEditActivity with that warning's orderNo and contractNo. The list is rebuilt on every
 * onResume and on every MonitorEvent. load and describe are package-level statics that
 * EsTriggeredPriceWarningActivity also uses for state 'H'. A static weak reference points to the
 * latest instance, so finishActivity can close that instance from elsewhere.
 */
package com.zenbenia.ui.common.setting.pricewarning;

import android.content.Context;
import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.api.event.MonitorEvent;
import com.zenbenia.data.common.bean.MonitorOrder;
import com.zenbenia.data.common.bean.MonitorOrderInsert;
import com.zenbenia.ui.R;
import com.zenbenia.ui.common.EsBaseActivity;
import com.zenbenia.ui.common.setting.system.EsPriceWarningRingtoneActivity;
import com.zenbenia.ui.view.EsBaseToolBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The price warnings waiting to be reached; tapping one opens it to change or delete. The toolbar leads to
 * the reached ones, the sound row to the warning sound.
 */
public class EsPriceWarningActivity extends EsBaseActivity {

    /**
     * Set in initData, so it refers to the most recently created instance. It is weak, so it does
     * not keep a destroyed activity in memory.
     */
    public static WeakReference<EsPriceWarningActivity> weakReference = null;

    TextView mTvVoice;

    private final List<MonitorOrder> mOrders = new ArrayList<>();
    private final List<String> mLines = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private TextView mHeader;

    public static void finishActivity() {
        // Does nothing if no instance was created or the one referred to has been collected.
        if (weakReference != null && weakReference.get() != null) {
            weakReference.get().finish();
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.es_activity_price_warning;
    }

    @Override
    protected void initData() {
        super.initData();
        weakReference = new WeakReference<>(this);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        EsBaseToolBar toolBar = findViewById(R.id.es_activity_price_warn_toolbar);
        toolBar.setSimpleBack(getString(R.string.es_price_warning_title));
        toolBar.setRightIcons(new int[]{R.string.es_icon_condition_order_filltriggered_new});
        toolBar.setToolbarClickListener(new EsBaseToolBar.ToolbarClickListener() {
            @Override
            public void onClick(int id) {
                if (id == R.id.toolbar_right_first) {
                    startActivity(new Intent(EsPriceWarningActivity.this, EsTriggeredPriceWarningActivity.class));
                }
            }
        });
        mHeader = findViewById(R.id.es_activity_price_warn_tv_header);
        ListView list = findViewById(R.id.es_activity_price_warn_lv);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mLines);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(EsPriceWarningActivity.this, EsPriceWarnEditActivity.class);
            // Both extras are read from the same position, so the edit screen gets a matching
            // order and contract.
            intent.putExtra("orderNo", mOrders.get(position).getOrderNo());
            intent.putExtra("contractNo", mOrders.get(position).getContractNo());
            startActivity(intent);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on resume shows edits and deletions made on the edit screen once the user
        // returns.
        refresh();
    }

    /**
     * Keeps the warnings in the given state ('3' waiting, 'H' reached) and writes one line for each.
     */
    static void load(Context context, char state, List<MonitorOrder> orders, List<String> lines) {
        orders.clear();
        lines.clear();
        // Both lists are rebuilt together in the store's order, so position i in one matches
        // position i in the other.
        for (MonitorOrder order : EsDataApi.getMonitorOrderData()) {
            if (order.getOrderState() == state) {
                orders.add(order);
                lines.add(describe(context, order));
            }
        }
    }

    /**
     * The first line is the contract name, or the contract number when no name is found, followed
     * by one line for each limit that is not UNSET. A warning with only a maximum price set gives
     * two lines: the name and the maximum.
     */
    static String describe(Context context, MonitorOrderInsert order) {
        String name = EsDataApi.getContractName(order.getContractNo());
        StringBuilder line = new StringBuilder(name == null ? order.getContractNo() : name);
        if (order.getPriceMax1() != MonitorOrderInsert.UNSET) {
            line.append('\n').append(context.getString(R.string.es_price_warning_max, String.valueOf(order.getPriceMax1())));
        }
        if (order.getPriceMin1() != MonitorOrderInsert.UNSET) {
            line.append('\n').append(context.getString(R.string.es_price_warning_min, String.valueOf(order.getPriceMin1())));
        }
        if (order.getGrowthWidthMax() != MonitorOrderInsert.UNSET) {
            line.append('\n').append(context.getString(R.string.es_price_warning_growth_max,
                    String.valueOf(order.getGrowthWidthMax())));
        }
        if (order.getGrowthWidthMin() != MonitorOrderInsert.UNSET) {
            line.append('\n').append(context.getString(R.string.es_price_warning_growth_min,
                    String.valueOf(order.getGrowthWidthMin())));
        }
        return line.toString();
    }

    private void refresh() {
        // Only warnings in state '3' are listed; reached ones are shown on
        // EsTriggeredPriceWarningActivity.
        load(this, '3', mOrders, mLines);
        mHeader.setText(mOrders.isEmpty() ? getString(R.string.es_price_warning_none) : "");
        mAdapter.notifyDataSetChanged();
    }

    public void priceWarning() {
        startActivity(new Intent(this, EsPriceWarningRingtoneActivity.class));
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
