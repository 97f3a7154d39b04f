/*
 * Vertical layout holding one ListView whose adapter shares mRankList with this view. updateData
 * fills that list from the given data, or from the push input when passed null. onContractsPush
 * redraws only when a pushed contract matches a shown row, and onThemeChanged sets the background
 * and redraws the rows.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.pbmobile.customui.push.PbPushDataInput;
import com.galrero.pbmobile.customui.push.PbPushUpdate;
import com.galrero.pbmobile.hq.adapter.PbGPListViewAdapter;
import com.galrero.uimanager.data.PbTopRankData;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Leading risers or fallers of an index (领涨/领跌) under its chart; the rows follow the quote
 * pushes of their stocks.
 */
public class PbNLZView extends LinearLayout implements PbPushUpdate, PbOnThemeChangedListener {
    private final PbPushDataInput<PbTopRankData> mDataInput;
    /**
     * The adapter holds this same list object, so the list is cleared and refilled in place and
     * never replaced.
     */
    private final ArrayList<PbTopRankData> mRankList = new ArrayList<>();
    private final PbGPListViewAdapter mAdapter;

    public PbNLZView(Context context, PbPushDataInput<PbTopRankData> dataInput) {
        super(context);
        setOrientation(VERTICAL);
        mDataInput = dataInput;
        mAdapter = new PbGPListViewAdapter(context, mRankList);
        ListView listView = new ListView(context);
        listView.setAdapter(mAdapter);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        onThemeChanged();
    }

    public void updateData(List<PbTopRankData> data) {
        mRankList.clear();
        if (data != null) {
            mRankList.addAll(data);
        } else if (mDataInput != null && mDataInput.getListDatas() != null) {
            mRankList.addAll(mDataInput.getListDatas());
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onContractsPush(ArrayList<PbCodeInfo> contractIDs) {
        if (contractIDs == null || contractIDs.isEmpty()) {
            return;
        }
        // One redraw covers all matches, so the scan stops at the first hit; for example, ten
        // pushed codes of which two are shown cause a single notifyDataSetChanged.
        for (PbCodeInfo c : contractIDs) {
            for (PbTopRankData r : mRankList) {
                // A row matches only when both its market number and its code string equal the
                // pushed contract's.
                if (r.market == c.MarketID && r.code.equals(c.ContractID)) {
                    mAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    @Override
    public void onThemeChanged() {
        setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_1"));
        mAdapter.notifyDataSetChanged();
    }
}
