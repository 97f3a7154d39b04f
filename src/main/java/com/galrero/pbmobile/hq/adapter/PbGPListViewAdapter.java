/*
 * Builds every leaders-list row from scratch: a new PbStockRecord is filled from PbHQDataManager
 * for the rank's market and code, the name comes from the name table, and three equal-width
 * centred cells are added to a new row. convertView is not reused.
 */
package com.galrero.pbmobile.hq.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.uimanager.data.PbTopRankData;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

/**
 * Rows of an index's leaders list: name, last price and change of each ranked stock.
 */
public class PbGPListViewAdapter extends BaseAdapter {
    private final Context mContext;
    private final ArrayList<PbTopRankData> mRankList;

    public PbGPListViewAdapter(Context context, ArrayList<PbTopRankData> rankList) {
        mContext = context;
        // A null list becomes an empty one with a count of 0. Otherwise the caller's list is kept
        // itself, so the caller's changes show once the view is refreshed.
        mRankList = rankList == null ? new ArrayList<>() : rankList;
    }

    @Override
    public int getCount() {
        return mRankList.size();
    }

    @Override
    public Object getItem(int position) {
        return mRankList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PbTopRankData rank = mRankList.get(position);
        PbStockRecord record = new PbStockRecord();
        PbHQDataManager.getInstance().getHQData(record, rank.market, rank.code, 0);
        PbNameTableItem item = PbHQDataManager.getInstance().getNameTableItem(rank.market, rank.code);
        LinearLayout row = new LinearLayout(mContext);
        // 8 dp converted to pixels: at a density of 2.0 the padding is 16 px.
        int pad = (int) (8 * mContext.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        // Falls back to the code when the name table has no entry for the contract.
        row.addView(cell(item != null ? item.ContractName : rank.code,
                PbThemeManager.getInstance().getColorById("c_21_1")));
        row.addView(cell(PbViewTools.getStringByFieldID(record, 5), PbViewTools.getColorByFieldID(record, 5)));
        // This cell also takes field 5's colour, so both value columns share one colour.
        row.addView(cell(PbViewTools.getStringByFieldID(record, 23), PbViewTools.getColorByFieldID(record, 5)));
        return row;
    }

    private TextView cell(String text, int color) {
        TextView tv = new TextView(mContext);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER);
        // Width 0 with weight 1 makes the three cells split the row equally.
        tv.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return tv;
    }
}
