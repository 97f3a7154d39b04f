/*
 * Builds the grid in onCreate from the group's contracts held by SelfStockDataManager, which the
 * adapter reads for every cell. The cycle radio group drives chooseCycle, which resets the
 * manager's trend or K-line lists for that cycle and redraws; the engine's chart replies then fill
 * cells one at a time through onChartReturn. The quote listener is attached only between onResume
 * and onPause, and each push re-reads every item before the whole grid redraws.
 */
package com.galrero.pbmobile.selfstock.multicolumn;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.pbkit.hq.PbHQController;
import com.galrero.pbkit.hq.PbHQListener;
import com.galrero.pbkit.selfstock.PbSelfGroup;
import com.galrero.pbmobile.selfstock.multicolumn.data.BasicInfoBean;
import com.galrero.pbmobile.selfstock.multicolumn.data.SelfStockDataManager;
import com.galrero.pbmobile.selfstock.multicolumn.view.MultiColumnActivityViewHolder;
import com.galrero.pbmobile.selfstock.multicolumn.widgets.BaseActivity;
import com.galrero.pbmobile.selfstock.multicolumn.widgets.MultiColumnAdapter;
import com.galrero.pbmobile.stockdetail.PbCycleBean;
import com.galrero.pbmobile.stockdetail.PbCycleManager;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import net.minidev.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Self-selected stocks of one group ("plateId") as a grid of mini charts: per contract its price
 * cell and its trend or K-line of the chosen cycle (the common cycles of the multi-chart
 * settings); quote pushes redraw the cells, a tapped cell opens its detail page.
 */
public class MultiColumnSelfStockActivity extends BaseActivity {
    /** Whether the cells draw their sub-index chart under the price chart. */
    public static boolean isShowIndex = false;
    /**
     * Returned to the base class through getPagerId.
     */
    private static final int PAGE_ID = 803003;
    /**
     * Column count the view holder's grid is initialised with.
     */
    private static final int COLUMNS = 2;

    private MultiColumnActivityViewHolder mViewHolder;
    private MultiColumnAdapter mAdapter;
    private SelfStockDataManager mDataManager;
    private int mPlateId;
    private ArrayList<PbCycleBean> mCycles;
    /**
     * Index of the checked cycle button, kept so a pull-to-refresh asks again for the same cycle.
     */
    private int mCycleIndex;
    /**
     * View type of the current cycle; the adapter reads it through the lambda set in onCreate, so
     * it sees a new cycle at its next bind, and onChartReturn uses it to choose trend or K-line
     * filling.
     */
    private int mViewType;

    /** The engine's answers, on its thread: quotes redraw the cells, trends and K-lines fill theirs. */
    private final PbHQListener mHQListener = new PbHQListener() {
        @Override
        public void onHQQuotationPushResult(ArrayList<PbCodeInfo> codeList, int moduleId, int reservId, int size, JSONObject data) {
            // The pushed codes and data are not passed on: onDataPush re-reads every item from the
            // data manager, so the call carries only the module and size.
            runOnUiThread(() -> onDataPush(null, moduleId, 0, 0, size, 0, 0));
        }

        @Override
        public void onHQTrendDataResult(ArrayList<PbCodeInfo> codeList, int reqNo) {
            // Trend and K-line replies both go to onChartReturn, which decides by the current
            // mViewType how to fill the cells.
            runOnUiThread(() -> onChartReturn(codeList));
        }

        @Override
        public void onHQKLineDataResult(ArrayList<PbCodeInfo> codeList, int reqNo) {
            runOnUiThread(() -> onChartReturn(codeList));
        }
    };

    @Override
    protected int getPagerId() {
        return PAGE_ID;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPlateId = getIntent().getIntExtra("plateId", PbSelfGroup.PLATE_ID_DEFAULT_SELF);
        mViewHolder = new MultiColumnActivityViewHolder(this);
        setContentView(mViewHolder.getRootView());
        mViewHolder.init(this, COLUMNS);
        mDataManager = new SelfStockDataManager(this);
        mAdapter = mViewHolder.multiColumnAdapter;
        mAdapter.setSelfStockDataManager(mDataManager);
        mAdapter.setIPViewType(() -> mViewType);
        // Loads the plate's contracts through the data manager, which the adapter also keeps for
        // drawing; the empty-state view follows from the resulting item count.
        mAdapter.setBasicData(mDataManager.getSelfStock(mPlateId));
        mViewHolder.setHasSelfStock(mAdapter.getItemCount() > 0);

        // The cycle buttons are named from this same list, so a button's position in the group is
        // its index into mCycles.
        mCycles = new PbCycleManager(PbCycleManager.multi).getCommonCycles();
        mViewHolder.resetCycleButtonName(mCycles);
        // The checked button's index among the group's children picks the cycle; a cleared group
        // finds no view, giving -1, which chooseCycle rejects.
        mViewHolder.mRgTrendKline.setOnCheckedChangeListener((group, checkedId) ->
                chooseCycle(group.indexOfChild(group.findViewById(checkedId))));
        // Checked after the listener is attached so that, when this changes the checked button,
        // the charts of that button's cycle are requested.
        mViewHolder.mul_rb_zero_rb.setChecked(true);
        mViewHolder.showIndex.setOnClickListener(v -> showIndex(true));
        mViewHolder.closeIndex.setOnClickListener(v -> showIndex(false));
        // isShowIndex is static, so a newly opened page shows or hides the index as it was last
        // left.
        showIndex(isShowIndex);
        mViewHolder.setonTapClickListener(this, this::openDetail);
        // A refresh asks again for the current cycle's charts and stops the spinner at once,
        // without waiting for the replies.
        mViewHolder.swipeRefreshLayout.setOnRefreshListener(() -> {
            chooseCycle(mCycleIndex);
            mViewHolder.setRefreshing(false);
        });
    }

    /** Draws the cells in the cycle of the button at index, asking each contract's chart again. */
    private void chooseCycle(int index) {
        // Rejects -1 and any index past the end of mCycles.
        if (index < 0 || index >= mCycles.size()) {
            return;
        }
        mCycleIndex = index;
        mViewType = mCycles.get(index).viewType;
        int count = mAdapter.getItemCount();
        // Trend cycles reset the trend list for every cell; any other cycle resets the K-line list
        // for all cells with this view type.
        if (PbCycleBean.isQHTrendView(mViewType)) {
            mDataManager.initTrendList(count);
        } else {
            mDataManager.initKLineList(count, mViewType);
        }
        // Redraws the whole grid so each cell shows its chart for the new cycle.
        mAdapter.notifyDataSetChanged();
    }

    private void showIndex(boolean show) {
        // Only one of the two toggles is visible: showIndex while the index is hidden, closeIndex
        // while it is shown.
        isShowIndex = show;
        mViewHolder.showIndex.setVisibility(show ? View.GONE : View.VISIBLE);
        mViewHolder.closeIndex.setVisibility(show ? View.VISIBLE : View.GONE);
        mAdapter.notifyDataSetChanged();
    }

    private void onChartReturn(ArrayList<PbCodeInfo> codes) {
        // Replies are posted from the engine thread and may arrive after the page is gone, so a
        // destroyed page ignores them.
        if (isDestroyed() || codes == null) {
            return;
        }
        for (PbCodeInfo code : codes) {
            int pos = mAdapter.getPositionInList(code.ContractID, code.MarketID);
            // Codes that are not in this grid are skipped.
            if (pos == MultiColumnAdapter.NOT_IN_LIST) {
                continue;
            }
            boolean filled = PbCycleBean.isQHTrendView(mViewType) ? mDataManager.onTrendReturn(pos) : mDataManager.onKLineReturn(mViewType, pos);
            // Only cells whose chart the data manager reports as filled are redrawn; the others
            // wait for a later reply.
            if (filled) {
                mAdapter.notifyItemChanged(pos);
            }
        }
    }

    /** The tapped contract's detail page, the grid's contracts to page through. */
    private boolean openDetail(int pos) {
        List<PbNameTableItem> contracts = mDataManager.selfStockNameTable;
        // A position beyond the name table returns false and opens nothing.
        if (contracts == null || pos >= contracts.size()) {
            return false;
        }
        PbNameTableItem item = contracts.get(pos);
        // The global current-stock list is replaced by the grid's contracts, and stockindex marks
        // where the tapped contract sits in it, e.g. tapping the third cell passes 2.
        PbGlobalData.getInstance().mCurrentStockArray.clear();
        PbGlobalData.getInstance().mCurrentStockArray.addAll(contracts);
        Intent intent = new Intent();
        intent.putExtra("market", item.MarketID);
        intent.putExtra("code", item.ContractID);
        intent.putExtra("groupflag", item.GroupFlag);
        intent.putExtra("stockindex", pos);
        PbUIManager.getInstance().execUICommand(new PbUICommand(801001, this, intent, false));
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is attached only while the page is resumed, and each resume has the data
        // manager request pushes for the grid again.
        PbHQController.getInstance().addHQListener(mHQListener);
        mDataManager.requestHQPush();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pushes and chart replies that come while paused are not delivered to this page.
        PbHQController.getInstance().removeHQListener(mHQListener);
    }

    @Override
    public void onThemeChanged() {
        mViewHolder.onThemeChanged();
    }

    @Override
    public boolean onPreProcessMsg(JSONObject jData, int module, int status, int includeNo, int dataSize, int requestNO, int errorNo) {
        return true;
    }

    @Override
    public void onDataAllReturn(JSONObject jData, int module, int status, int includeNo, int dataSize, int requestNO, int errorNo) {
        mViewHolder.multiColumnAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDataRepReturn(JSONObject jData, int module, int status, int includeNo, int dataSize, int requestNO, int errorNo) {
    }

    @Override
    public void onDataPush(JSONObject jData, int module, int status, int includeNo, int dataSize, int requestNO, int errorNo) {
        // Also reached from the posted push runnable, which may run after the page is destroyed.
        if (isDestroyed()) {
            return;
        }
        // Every entry of selfList is refreshed from the latest push before a single full redraw.
        for (int i = 0; i < mDataManager.selfList.size(); i++) {
            mDataManager.updateItemPush(i);
        }
        mViewHolder.multiColumnAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDataTimeOut(JSONObject jData, int module, int status, int includeNo, int dataSize, int requestNO, int errorNo) {
    }

    @Override
    public void onModuleCurrentStatus(Bundle bundle, JSONObject jData, int module, int status, int includeNo, int dataSize, int requestNO, int errorNo) {
    }
}
