/*
 * Shows the option T-quote's strike column as centred text rows of one fixed height, one row per
 * string. The host passes strikes through setDatas and the marked row through setPosition. getView
 * compares each position with that row to pick one of two theme background colours. Neither setter
 * refreshes the list, so the host has to call notifyDataSetChanged afterwards.
 */
package com.galrero.pbmobile.hq.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;

/**
 * Middle column of the option T-quote: the strike prices, with the at-the-money row marked.
 */
public class PbTOfferMiddleListAdapter extends BaseAdapter {
    private final Context mContext;
    private ArrayList<String> mDatas;
    /**
     * -1 matches no row, so nothing is marked until setPosition gives a row index.
     */
    private int mPosition = -1;
    private final int mItemHeight;

    public PbTOfferMiddleListAdapter(Context context, ArrayList<String> datas) {
        mContext = context;
        mDatas = datas == null ? new ArrayList<>() : datas;
        // Adding 0.5 before the int cast rounds the dimension's pixels to the nearest whole
        // number, so 44.6 becomes 45 rather than 44.
        mItemHeight = (int) (context.getResources().getDimension(R.dimen.pb_hq_t_item_height) + 0.5);
    }

    public void setDatas(ArrayList<String> datas) {
        // A null list becomes an empty one, so getCount returns 0 instead of failing.
        mDatas = datas == null ? new ArrayList<>() : datas;
    }

    /**
     * @param position row of the at-the-money strike
     */
    public void setPosition(int position) {
        mPosition = position;
    }

    public int getPosition() {
        return mPosition;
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
        // A recycled view is reused only if it is a TextView; otherwise a new one is made.
        TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight));
        tv.setGravity(Gravity.CENTER);
        tv.setText(mDatas.get(position));
        boolean atMoney = position == mPosition;
        tv.setTextColor(PbThemeManager.getInstance().getColorById("c_21_1"));
        tv.setBackgroundColor(PbThemeManager.getInstance().getColorById(atMoney ? "c_22_23" : "c_22_4"));
        return tv;
    }
}
