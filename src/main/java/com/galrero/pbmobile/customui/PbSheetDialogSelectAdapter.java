/*
 * Adapter that turns a list of strings into centred TextView rows. It marks the row equal to the
 * selected string with a tick and a blue text colour. setSelectedString moves the mark and
 * redraws. The list is kept as given and read on each getCount and getView call.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a bottom choice sheet, one per string; the selected string is marked.
 */
public class PbSheetDialogSelectAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<String> mDatas;
    private String mSelected;

    public PbSheetDialogSelectAdapter(Context context, List<String> datas, CharSequence selected) {
        mContext = context;
        mDatas = datas == null ? new ArrayList<>() : datas;
        // Kept as a String so getView can compare it with equals; a null selection marks no row.
        mSelected = selected == null ? null : selected.toString();
    }

    public List<String> getDatas() {
        return mDatas;
    }

    public void setSelectedString(String selected) {
        mSelected = selected;
        notifyDataSetChanged();
    }

    public String getSelectedString() {
        return mSelected;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled TextView is reused and anything else, null included, gets a new one. Every
        // property is set again, so no mark from an earlier row remains.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        int pad = (int) (14 * mContext.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        row.setGravity(Gravity.CENTER);
        String text = mDatas.get(position);
        // Matching is by equal text, so if the list holds duplicate strings, all of them are
        // marked.
        boolean selected = text != null && text.equals(mSelected);
        row.setText(selected ? text + " ✓" : text);
        row.setTextColor(selected ? Color.parseColor("#FF006AF0") : Color.parseColor("#FF333333"));
        return row;
    }
}
