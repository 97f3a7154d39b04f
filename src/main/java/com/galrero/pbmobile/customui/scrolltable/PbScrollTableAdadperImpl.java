/*
 * Holds one row list, one title list and a highlighted position shared by a left and a right
 * PbBaseScrollTableAdater. setData replaces all three and notifies both adapters so the two halves
 * stay in step.
 */
package com.galrero.pbmobile.customui.scrolltable;

import android.content.Context;

import com.galrero.pbmobile.hq.qiquan.PbBaseScrollTableAdater;

import java.util.ArrayList;
import java.util.List;

/**
 * Data shared by the two sides of a scroll table: rows of type T, column titles of type H, and
 * the highlighted row (e.g. the at-the-money strike).
 */
public class PbScrollTableAdadperImpl<T, H> {
    protected Context mContext;
    private List<T> mData = new ArrayList<>();
    private List<H> mTitles = new ArrayList<>();
    /**
     * This is -1 until setData runs, and it is stored as given without a check against the row
     * count.
     */
    private int mPZPosition = -1;
    private PbBaseScrollTableAdater mLeftAdapter;
    private PbBaseScrollTableAdater mRightAdapter;

    public PbScrollTableAdadperImpl(Context context) {
        mContext = context;
    }

    public void setAdapterImpl(PbBaseScrollTableAdater leftAdapter, PbBaseScrollTableAdater rightAdapter) {
        mLeftAdapter = leftAdapter;
        mRightAdapter = rightAdapter;
    }

    public PbBaseScrollTableAdater getLeftAdapter() {
        return mLeftAdapter;
    }

    public PbBaseScrollTableAdater getRigthAdaptr() {
        return mRightAdapter;
    }

    public void setData(List<T> data, List<H> titles, int pzPosition) {
        // Null inputs become empty lists, so getItemCount and getItem never see null. Non-null
        // lists are kept by reference, so later outside changes show up here.
        mData = data == null ? new ArrayList<>() : data;
        mTitles = titles == null ? new ArrayList<>() : titles;
        mPZPosition = pzPosition;
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return mData;
    }

    public int getItemCount() {
        return mData.size();
    }

    public T getItem(int position) {
        // Out-of-range positions return null instead of throwing; for example, position 5 on a
        // 5-row list.
        if (position < 0 || position >= mData.size()) {
            return null;
        }
        return mData.get(position);
    }

    public List<H> getTitleSettings() {
        return mTitles;
    }

    public int getPZPosition() {
        return mPZPosition;
    }

    public void notifyDataSetChanged() {
        // Either adapter may be unset, and each is notified only if present.
        if (mLeftAdapter != null) {
            mLeftAdapter.notifyDataSetChanged();
        }
        if (mRightAdapter != null) {
            mRightAdapter.notifyDataSetChanged();
        }
    }
}
