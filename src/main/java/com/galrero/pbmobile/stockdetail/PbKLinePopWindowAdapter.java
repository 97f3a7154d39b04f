/*
 * An adapter that shows one centered cycle name per row of a popup list. The row at mSelectedIndex
 * is drawn blue and all other rows dark grey. The fields are protected so subclasses can reach
 * them. setDatas and setSelectedIndex only store values, and the list shows them once the adapter
 * is notified.
 */
package com.galrero.pbmobile.stockdetail;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

/**
 * K线“更多”周期弹窗的列表：每行一个周期名称，选中的一行高亮
 */
public class PbKLinePopWindowAdapter extends BaseAdapter {
    protected Context mContext;
    protected ArrayList<String> mDatas;
    /**
     * -1 means no row is selected, because no position equals it.
     */
    protected int mSelectedIndex = -1;

    public PbKLinePopWindowAdapter(Context context, ArrayList<String> datas) {
        mContext = context;
        mDatas = datas;
    }

    public void setDatas(ArrayList<String> datas) {
        mDatas = datas;
    }

    public void setSelectedIndex(int index) {
        mSelectedIndex = index;
    }

    @Override
    public int getCount() {
        // Null data counts as empty.
        return mDatas == null ? 0 : mDatas.size();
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
        // A recycled TextView is reused, but its gravity, padding, text and color are all set
        // again, so a reused row keeps no old state.
        TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        textView.setGravity(Gravity.CENTER);
        int padding = PbViewTools.dip2px(mContext, 8);
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(mDatas.get(position));
        // For example, after setSelectedIndex(2), row 2 is blue and every other row is dark grey.
        textView.setTextColor(position == mSelectedIndex ? Color.rgb(0x33, 0x66, 0xCC) : Color.rgb(0x33, 0x33, 0x33));
        return textView;
    }
}
