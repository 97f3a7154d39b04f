/*
 * Shows the host's hot option list as a header and one row per contract, with a name column plus
 * one column per host title setting. updateData rebuilds the header and reloads the rows. Push
 * updates go through updateHotStockList, which asks PbHQDataManager for the named records and then
 * redraws. Horizontal scroll callbacks set mScrolling, which holds back unforced push refreshes
 * while the columns move.
 */
package com.galrero.pbmobile.hq.qiquan;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.PbObserverCHScrollView;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbMyTitleSetting;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;

/**
 * "Hot contracts" tab of the option page: the most traded options with the host's columns; a
 * tap opens the contract's detail page (801001), a long tap its menu.
 */
public class PbNewQiQuanReChaoView extends LinearLayout implements PbOnThemeChangedListener {
    private final Activity mActivity;
    private final IPQiQuanData mQiQuanData;
    private final LinearLayout mHeader;
    private final ListView mListView;
    private final ArrayList<PbStockRecord> mRecords = new ArrayList<>();
    private final HotAdapter mAdapter = new HotAdapter();
    /**
     * True while the columns scroll; set by onScrollChanged and cleared by onScrollStoped.
     */
    private boolean mScrolling = false;

    public PbNewQiQuanReChaoView(Activity activity, IPQiQuanData qiQuanData) {
        super(activity);
        mActivity = activity;
        mQiQuanData = qiQuanData;
        setOrientation(VERTICAL);
        mHeader = new LinearLayout(activity);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mListView = new ListView(activity);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener((parent, view, position, id) -> openDetail(position));
        // Returning true consumes the long tap, so the item click does not also open the detail
        // page.
        mListView.setOnItemLongClickListener((parent, view, position, id) -> {
            PbStockRecord r = mRecords.get(position);
            PbCodeInfo info = new PbCodeInfo();
            info.MarketID = r.MarketID;
            info.ContractID = r.ContractID;
            info.ContractName = r.ContractName;
            info.GroupFlag = r.GroupFlag;
            mQiQuanData.qiquanViewItemLongClickMenu(info, null);
            return true;
        });
        addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Runs last, after the header and list exist, so both are filled before first display.
        updateData();
    }

    /**
     * Rebuilds the header and rows from the host's hot list.
     */
    public void updateData() {
        mHeader.removeAllViews();
        // The name column has weight 2 and each title weight 1, so with three titles the name
        // takes 2/5 of the width.
        mHeader.addView(cell("名称", 2));
        for (PbMyTitleSetting title : titles()) {
            mHeader.addView(cell(title.name, 1));
        }
        refreshHotSortList();
        // Applies the header colours and redraws the rows, which also picks up the new columns.
        onThemeChanged();
    }

    public void refreshHotSortList() {
        // Rows are copied into mRecords, so a later change to the host's list shows only after the
        // next refresh.
        mRecords.clear();
        ArrayList<PbStockRecord> hot = mQiQuanData.getCurrentHotOptionList();
        if (hot != null) {
            mRecords.addAll(hot);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Refreshes the rows the push names (all rows with force); nothing while the columns scroll.
     */
    public void updateHotStockList(ArrayList<PbCodeInfo> pushList, boolean force) {
        // A forced call still runs while scrolling.
        if (mScrolling && !force) {
            return;
        }
        for (PbStockRecord r : mRecords) {
            if (force || contains(pushList, r)) {
                // With force, every row is requested; otherwise only rows that the push matches by
                // market id and contract id.
                PbHQDataManager.getInstance().getHQData(r, r.MarketID, r.ContractID, r.GroupFlag);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    public void selfColorSingleLineRefresh() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * A null push list matches nothing, the group flag is not compared, and entries with a null
     * contract id never match.
     */
    private static boolean contains(ArrayList<PbCodeInfo> list, PbStockRecord r) {
        if (list == null) {
            return false;
        }
        for (PbCodeInfo c : list) {
            if (c.MarketID == r.MarketID && c.ContractID != null && c.ContractID.equals(r.ContractID)) {
                return true;
            }
        }
        return false;
    }

    private ArrayList<PbMyTitleSetting> titles() {
        ArrayList<PbMyTitleSetting> titles = mQiQuanData.getTitleSetting();
        // A null setting list leaves only the name column.
        return titles == null ? new ArrayList<>() : titles;
    }

    private TextView cell(String text, float weight) {
        TextView tv = new PbAutoScaleTextView(mActivity);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setSingleLine(true);
        // 8 dp in pixels, e.g. 24 at density 3.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        tv.setPadding(0, pad, 0, pad);
        // Zero width with a weight lets the row share its width among the cells in proportion to
        // their weights.
        tv.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
        return tv;
    }

    private void openDetail(int position) {
        PbStockRecord record = mRecords.get(position);
        // The global array is rebuilt to mirror mRecords in order, so the stockindex extra equals
        // the tapped row's place in it.
        PbGlobalData.getInstance().mCurrentStockArray.clear();
        for (PbStockRecord r : mRecords) {
            PbNameTableItem item = new PbNameTableItem();
            item.MarketID = r.MarketID;
            item.ContractID = r.ContractID;
            item.GroupFlag = r.GroupFlag;
            PbGlobalData.getInstance().mCurrentStockArray.add(item);
        }
        Intent intent = new Intent();
        intent.putExtra("market", record.MarketID);
        intent.putExtra("code", record.ContractID);
        intent.putExtra("groupflag", record.GroupFlag);
        intent.putExtra("stockindex", position);
        PbUIManager.getInstance().execUICommand(new PbUICommand(801001, mActivity, intent, false));
    }

    public void onScrollChanged(PbObserverCHScrollView.ScrollType scrollType) {
        // Any scroll type other than IDLE counts as scrolling.
        mScrolling = scrollType != PbObserverCHScrollView.ScrollType.IDLE;
    }

    public void onScrollStoped() {
        mScrolling = false;
        // Redraws the rows once scrolling ends.
        mAdapter.notifyDataSetChanged();
    }

    public void onScrollToLeftEdge() {
    }

    public void onScrollToRightEdge() {
    }

    public void onScrollToMiddle() {
    }

    @Override
    public void onThemeChanged() {
        setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_1"));
        // The cast holds because the header only ever contains cells made by cell().
        for (int i = 0; i < mHeader.getChildCount(); i++) {
            ((TextView) mHeader.getChildAt(i)).setTextColor(PbThemeManager.getInstance().getColorById("c_21_3"));
        }
        mAdapter.notifyDataSetChanged();
    }

    private class HotAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mRecords.size();
        }

        @Override
        public Object getItem(int position) {
            return mRecords.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is built on every call and convertView is ignored, so each bind picks up
            // the current titles and theme colours.
            LinearLayout row = new LinearLayout(mActivity);
            PbStockRecord r = mRecords.get(position);
            TextView name = cell(r.ContractName, 2);
            name.setTextColor(PbThemeManager.getInstance().getColorById("c_21_1"));
            row.addView(name);
            for (PbMyTitleSetting title : titles()) {
                // Each title's id is parsed as the field number PbViewTools uses for both the text
                // and its colour.
                int fieldId = PbSTD.StringToInt(title.id);
                TextView value = cell(PbViewTools.getStringByFieldID(r, fieldId), 1);
                value.setTextColor(PbViewTools.getColorByFieldID(r, fieldId));
                row.addView(value);
            }
            return row;
        }
    }
}
