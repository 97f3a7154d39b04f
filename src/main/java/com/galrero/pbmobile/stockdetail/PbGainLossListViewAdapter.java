/*
 * An adapter over a list of PbProfitRecord that builds each row in code as three equal-width
 * cells: underlying change rate, profit and profit rate. A row is reused when the list passes back
 * a LinearLayout. Every cell's text and color is set again on each bind, so no old value carries
 * over. setLists only swaps the reference, and the list shows the new data once the adapter is
 * notified.
 */
package com.galrero.pbmobile.stockdetail;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.hqunit.data.PbProfitRecord;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.List;
import java.util.Locale;

/**
 * 期权损益表：每行为标的涨跌幅、收益、收益率
 */
public class PbGainLossListViewAdapter extends BaseAdapter {
    private final Context mContext;
    private List<PbProfitRecord> mLists;

    public PbGainLossListViewAdapter(Context context, List<PbProfitRecord> lists) {
        mContext = context;
        mLists = lists;
    }

    public void setLists(List<PbProfitRecord> lists) {
        mLists = lists;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are requested.
        return mLists == null ? 0 : mLists.size();
    }

    @Override
    public Object getItem(int position) {
        return mLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private TextView newCell() {
        TextView textView = new TextView(mContext);
        textView.setGravity(Gravity.CENTER);
        // Width 0 with weight 1 splits the row into three equal cells, each 32dp high.
        textView.setLayoutParams(new LinearLayout.LayoutParams(0, PbViewTools.dip2px(mContext, 32), 1));
        return textView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row;
        // A recycled row already has its three cells, so only new rows get cells added.
        if (convertView instanceof LinearLayout) {
            row = (LinearLayout) convertView;
        } else {
            row = new LinearLayout(mContext);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.addView(newCell());
            row.addView(newCell());
            row.addView(newCell());
        }
        // Rates are stored as fractions: rate 0.0525 prints as 5.25% and syl -0.1 prints as
        // -10.00%. Locale.US keeps a dot as the decimal mark.
        PbProfitRecord record = mLists.get(position);
        // The profit color is red above zero, green below zero and dark grey at exactly zero.
        int color = record.sy > 0 ? Color.rgb(0xE6, 0x3B, 0x3B) : (record.sy < 0 ? Color.rgb(0x1C, 0xA0, 0x5A) : Color.rgb(0x33, 0x33, 0x33));
        ((TextView) row.getChildAt(0)).setText(String.format(Locale.US, "%.2f%%", record.rate * 100));
        ((TextView) row.getChildAt(1)).setText(String.format(Locale.US, "%.2f", record.sy));
        ((TextView) row.getChildAt(2)).setText(String.format(Locale.US, "%.2f%%", record.syl * 100));
        // The first cell always stays dark grey. The other two take the profit color, so sy -12.5
        // turns both of them green.
        for (int i = 0; i < 3; i++) {
            ((TextView) row.getChildAt(i)).setTextColor(i == 0 ? Color.rgb(0x33, 0x33, 0x33) : color);
        }
        return row;
    }
}
