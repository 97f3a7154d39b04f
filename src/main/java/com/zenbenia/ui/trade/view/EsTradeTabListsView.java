/*
 * Tabbed lists with four tab labels, four header rows and one RecyclerView whose adapter is
 * swapped per tab. The update methods load each adapter from TradeInstance and then notify it.
 * updateTabViewTitleUI reads each list's saved column setting through EsSPHelper, gives it to the
 * adapter for its rows and applies it to the header through showColumns, so a header and its rows
 * hide the same tagged columns. The position header and the position rows scroll horizontally
 * together through a pair of listeners. The sort icons and their header containers are public
 * fields for the host to wire.
 */
package com.zenbenia.ui.trade.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenbenia.ui.R;
import com.zenbenia.ui.trade.TradeInstance;
import com.zenbenia.ui.trade.adapter.EsTradeMatchListAdapter;
import com.zenbenia.ui.trade.adapter.EsTradeOrderListAdapter;
import com.zenbenia.ui.trade.adapter.EsTradeParOrderListAdapter;
import com.zenbenia.ui.trade.adapter.EsTradePositionListAdapter;
import com.zenbenia.ui.util.EsSPHelper;
import com.zenbenia.ui.view.EsHorizontalScrollView;
import com.zenbenia.ui.view.EsIconTextView;

import java.util.Arrays;
import java.util.List;

/**
 * The lists under the trade board, one tab each: positions (0), working orders (1), orders (2) and fills
 * (3), each under the titles of its columns: those that the trade settings' list columns show (all until set).
 * The lists show what TradeInstance holds; the headers of the first three sort them.
 */
public class EsTradeTabListsView extends LinearLayout implements View.OnClickListener {

    /** Each list's columns, as the rows and the headers' titles (tagged with them) name them, and their titles. */
    public static final String[] POSITION_COLUMNS = {"contractName", "longShort", "totalGains", "gains",
            "positionQty", "availableQty", "todayQty", "coverQty", "coveredFreeze", "positionAveragePrice",
            "calculatePrice", "settlePrice", "hedge", "contractType", "exchange", "marketValue", "virtualActual",
            "optionAvailableQty"};
    /**
     * These are in the same order as POSITION_COLUMNS, with one title per column, 18 each; the
     * other title arrays likewise match their columns.
     */
    public static final int[] POSITION_TITLES = {R.string.es_trade_tab_lists_contract,
            R.string.es_trade_tab_lists_long_short, R.string.es_trade_tab_lists_total_gains,
            R.string.es_trade_tab_lists_float, R.string.es_trade_tab_lists_position_qty,
            R.string.es_trade_tab_lists_available_qty, R.string.es_trade_tab_lists_today_qty,
            R.string.es_trade_tab_lists_cover_qty, R.string.es_trade_tab_lists_covered_freeze,
            R.string.es_trade_tab_lists_open_price, R.string.es_trade_tab_lists_calculate_price,
            R.string.es_trade_tab_lists_settle_price, R.string.es_trade_tab_lists_hedge,
            R.string.es_trade_tab_lists_contract_type, R.string.es_trade_tab_lists_exchange,
            R.string.es_trade_tab_lists_market_value, R.string.es_trade_tab_lists_virtual_actual,
            R.string.es_trade_tab_lists_exercise_qty};
    /**
     * Working orders and orders share these five columns, but each list has its own saved setting.
     */
    public static final String[] ORDER_COLUMNS = {"contractName", "directOffset", "orderPrice", "orderQty", "orderState"};
    public static final int[] ORDER_TITLES = {R.string.es_trade_tab_lists_contract, R.string.es_trade_tab_lists_direct,
            R.string.es_trade_tab_lists_price, R.string.es_trade_tab_lists_order_qty, R.string.es_trade_tab_lists_state};
    public static final String[] MATCH_COLUMNS = {"contractName", "directOffset", "matchPrice", "matchQty",
            "matchTime", "matchSource", "serviceCharge", "royalty", "contractType", "exchange", "flatSurplus"};
    public static final int[] MATCH_TITLES = {R.string.es_trade_tab_lists_contract, R.string.es_trade_tab_lists_direct,
            R.string.es_trade_tab_lists_price, R.string.es_trade_tab_lists_qty, R.string.es_trade_tab_lists_time,
            R.string.es_trade_tab_lists_source, R.string.es_trade_tab_lists_fee, R.string.es_trade_tab_lists_premium,
            R.string.es_trade_tab_lists_contract_type, R.string.es_trade_tab_lists_exchange,
            R.string.es_layout_close_profit};

    /**
     * itemPostion is the tab index, 0 to 3, as used by showTab.
     */
    public interface TabItemSelectListener {
        void tabItemSelect(int itemPostion);
    }

    public RelativeLayout mRlPositionName;
    public RelativeLayout mRlPositionDirect;
    public RelativeLayout mRlParorderName;
    public RelativeLayout mRlOrderName;
    public EsIconTextView mItvPositionContractSortTop;
    public EsIconTextView mItvPositionContractSortDown;
    public EsIconTextView mItvPositionLongshorttSortTop;
    public EsIconTextView mItvPositionLongShortSortDown;
    public EsIconTextView mItvParorderContractSortTop;
    public EsIconTextView mItvParorderContractSortDown;
    public EsIconTextView mItvOrderContractSortTop;
    public EsIconTextView mItvOrderContractSortDown;

    /**
     * Indexed by tab: 0 positions, 1 working orders, 2 orders, 3 fills. mHeaders uses the same
     * indexes.
     */
    private final TextView[] mTabs = new TextView[4];
    private final View[] mHeaders = new View[4];
    private final RecyclerView mRecyclerView;
    private final EsTradePositionListAdapter mPositionAdapter;
    private final EsTradeParOrderListAdapter mParOrderAdapter;
    private final EsTradeOrderListAdapter mOrderAdapter;
    private final EsTradeMatchListAdapter mMatchAdapter;
    private TabItemSelectListener mTabListener;
    /**
     * The tab whose header and adapter are showing; updateTabViewTitleUI uses it for the
     * highlight.
     */
    private int mCurrentTab;

    public EsTradeTabListsView(Context context) {
        this(context, null);
    }

    public EsTradeTabListsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The layout is inflated into this view, so the findViewById calls below find its
        // children.
        LayoutInflater.from(context).inflate(R.layout.es_trade_view_tab_lists, this);
        mTabs[0] = findViewById(R.id.tv_trade_tab_position);
        mTabs[1] = findViewById(R.id.textView_trade_parorder);
        mTabs[2] = findViewById(R.id.tv_trade_tab_order);
        mTabs[3] = findViewById(R.id.tv_trade_tab_match);
        mHeaders[0] = findViewById(R.id.ll_trade_tab_position_header);
        mHeaders[1] = findViewById(R.id.ll_trade_tab_parorder_header);
        mHeaders[2] = findViewById(R.id.ll_trade_tab_order_header);
        mHeaders[3] = findViewById(R.id.ll_trade_tab_match_header);
        mRlPositionName = findViewById(R.id.rl_trade_position_name);
        mRlPositionDirect = findViewById(R.id.rl_trade_position_direct);
        mRlParorderName = findViewById(R.id.rl_trade_parorder_name);
        mRlOrderName = findViewById(R.id.rl_trade_order_name);
        mItvPositionContractSortTop = findViewById(R.id.itv_trade_position_name_top);
        mItvPositionContractSortDown = findViewById(R.id.itv_trade_position_name_down);
        mItvPositionLongshorttSortTop = findViewById(R.id.itv_trade_position_direct_top);
        mItvPositionLongShortSortDown = findViewById(R.id.itv_trade_position_direct_down);
        mItvParorderContractSortTop = findViewById(R.id.itv_trade_parorder_name_top);
        mItvParorderContractSortDown = findViewById(R.id.itv_trade_parorder_name_down);
        mItvOrderContractSortTop = findViewById(R.id.itv_trade_order_name_top);
        mItvOrderContractSortDown = findViewById(R.id.itv_trade_order_name_down);
        mRecyclerView = findViewById(R.id.rv_trade_tab_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mPositionAdapter = new EsTradePositionListAdapter(context);
        // A tapped position row opens its toolbar under it; the list scrolls so the row stays in view.
        mPositionAdapter.setOnItemClickListener(new EsTradePositionListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.Adapter adapter, int pos) {
                mRecyclerView.smoothScrollToPosition(pos);
            }
        });
        // The position header's titles scroll with the rows' columns, and the rows with the titles.
        final EsHorizontalScrollView header = findViewById(R.id.hsv_trade_tab_position_header);
        mPositionAdapter.setOnScrollListener(new EsTradePositionListAdapter.OnScrollListener() {
            @Override
            public void scrollTo(int x) {
                // Only the horizontal offset is mirrored; y stays 0.
                header.scrollTo(x, 0);
            }
        });
        header.setOnScrollChangeListener(new EsHorizontalScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(int x, int y, int oldX, int oldY) {
                // Every holder the adapter hands back here is scrolled to the header's x, keeping
                // the rows' columns under their titles.
                for (EsTradePositionListAdapter.ViewHolder holder : mPositionAdapter.getViewHolderCacheList()) {
                    holder.mScrollViewPosition.scrollTo(x, 0);
                }
            }
        });
        mParOrderAdapter = new EsTradeParOrderListAdapter();
        mOrderAdapter = new EsTradeOrderListAdapter();
        mMatchAdapter = new EsTradeMatchListAdapter();
        for (TextView tab : mTabs) {
            tab.setOnClickListener(this);
        }
        // Starting on tab 0 sets the position adapter and applies the saved columns before
        // anything shows.
        showTab(0);
    }

    public void setOnPositionSelectListener(EsTradePositionListAdapter.OnPositionSelectListener listener) {
        mPositionAdapter.setOnPositionSelectListener(listener);
    }

    public void setParOrderChangeListener(EsTradeParOrderListAdapter.OnTextViewClickListener listener) {
        mParOrderAdapter.setOnTextViewClickListener(listener);
    }

    public void setOrderItemListener(EsTradeOrderListAdapter.OnItemClickListener listener) {
        mOrderAdapter.setOnItemClickListener(listener);
    }

    public void setMatchItemListener(EsTradeMatchListAdapter.OnItemClickListener listener) {
        mMatchAdapter.setMatchItemClickListener(listener);
    }

    public void setTabItemSelectListener(TabItemSelectListener listener) {
        mTabListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Only the tab labels use this listener. The tab listener is told after the switch, so it
        // sees the new adapter in place.
        for (int i = 0; i < mTabs.length; i++) {
            if (v == mTabs[i]) {
                showTab(i);
                if (mTabListener != null) {
                    mTabListener.tabItemSelect(i);
                }
                return;
            }
        }
    }

    private void showTab(int index) {
        mCurrentTab = index;
        for (int i = 0; i < mHeaders.length; i++) {
            // A header that was not found is skipped here.
            if (mHeaders[i] != null) {
                mHeaders[i].setVisibility(i == index ? VISIBLE : GONE);
            }
        }
        // Any index other than 0, 1 or 2 selects the fills adapter.
        RecyclerView.Adapter adapter = index == 0 ? mPositionAdapter : index == 1 ? mParOrderAdapter
                : index == 2 ? mOrderAdapter : mMatchAdapter;
        // The adapter is set only when it differs, because setting it again makes the RecyclerView
        // drop its rows and rebind.
        if (mRecyclerView.getAdapter() != adapter) {
            mRecyclerView.setAdapter(adapter);
        }
        // Runs on every switch so that the tab highlight and the columns are current.
        updateTabViewTitleUI();
    }

    /**
     * Marks the tab in use, and shows the columns that the settings name in each list and its header.
     */
    public void updateTabViewTitleUI() {
        for (int i = 0; i < mTabs.length; i++) {
            mTabs[i].setSelected(i == mCurrentTab);
            mTabs[i].setBackgroundResource(i == mCurrentTab ? R.color.es_trade_list_selected
                    : android.R.color.transparent);
        }
        Context context = getContext();
        // Working orders and orders read separate settings even though both use ORDER_COLUMNS.
        List<String> position = shownColumns(EsSPHelper.getPositionTitleConfig(context), POSITION_COLUMNS);
        List<String> parOrder = shownColumns(EsSPHelper.getParOrderTitleConfig(context), ORDER_COLUMNS);
        List<String> order = shownColumns(EsSPHelper.getOrderTitleConfig(context), ORDER_COLUMNS);
        List<String> match = shownColumns(EsSPHelper.getMatchTitleConfig(context), MATCH_COLUMNS);
        mPositionAdapter.setOrderListTitleData(position);
        mParOrderAdapter.setOrderListTitleData(parOrder);
        mOrderAdapter.setOrderListTitleData(order);
        mMatchAdapter.setMatchListTitleData(match);
        EsTradeOrderListAdapter.showColumns(mHeaders[0], position);
        EsTradeOrderListAdapter.showColumns(mHeaders[1], parOrder);
        EsTradeOrderListAdapter.showColumns(mHeaders[2], order);
        EsTradeOrderListAdapter.showColumns(mHeaders[3], match);
        // Only the adapter on screen is notified; the others rebind when showTab sets them, which
        // applies their new columns then.
        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** The columns that a list's setting (their keys joined by '+') shows: all until one is saved. */
    public static List<String> shownColumns(String config, String[] columns) {
        // config must not be null. An empty setting shows every column: "" gives all 18 position
        // columns, while "contractName+gains" gives those two. The list is fixed-size, backed by
        // the array.
        return Arrays.asList(config.isEmpty() ? columns : config.split("\\+"));
    }

    public void updatePositionList() {
        // Each update method loads from TradeInstance and then notifies, since updateOrderData
        // does not notify by itself.
        mPositionAdapter.updatePosData(TradeInstance.getInstance().getPositionData());
        mPositionAdapter.notifyDataSetChanged();
    }

    public void updateParList() {
        mParOrderAdapter.updateOrderData(TradeInstance.getInstance().getParorderList());
        mParOrderAdapter.notifyDataSetChanged();
    }

    public void updateOrderList() {
        mOrderAdapter.updateOrderData(TradeInstance.getInstance().getDelegateorderList());
        mOrderAdapter.notifyDataSetChanged();
    }

    public void updateMatchList() {
        mMatchAdapter.updateMatchData(TradeInstance.getInstance().getMatchOrderList());
        mMatchAdapter.notifyDataSetChanged();
    }

    /**
     * Redraws the profit of one position row and of the summary row.
     */
    public void refreshPositionFloat(int index) {
        // An index out of range is skipped; the "float" payload is passed to the adapter with the
        // change.
        if (index >= 0 && index < mPositionAdapter.getItemCount()) {
            mPositionAdapter.notifyItemChanged(index, "float");
        }
        // With more than one row, the last row is also redrawn as the summary row; with a single
        // row it is not.
        if (mPositionAdapter.getItemCount() > 1) {
            mPositionAdapter.notifyItemChanged(mPositionAdapter.getItemCount() - 1, "float");
        }
    }

    /**
     * Clears the selected position.
     */
    public void recoverList() {
        // resetSelected also redraws the list, so the highlight clears at once.
        mPositionAdapter.resetSelected();
    }

    /**
     * Clears the selected working order.
     */
    public void recoverParOrder() {
        mParOrderAdapter.resetSelected();
    }
}
