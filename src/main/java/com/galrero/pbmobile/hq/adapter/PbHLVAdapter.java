package com.galrero.pbmobile.hq.adapter;

import android.content.Context;

import com.galrero.pbmobile.customui.PbHorizontalListView;
import com.galrero.pbmobile.selfstock.PbSelfGroupHLVAdatper;

import java.util.List;

/**
 * Tab labels of a horizontal list, the selected one marked (the same cells as the self-stock
 * group tabs).
 */
public class PbHLVAdapter extends PbSelfGroupHLVAdatper {
    private final PbHorizontalListView mListView;
    private final int mItemCount;

    public PbHLVAdapter(Context context, List<String> labels, PbHorizontalListView listView, int itemCount) {
        super(context, labels);
        mListView = listView;
        mItemCount = itemCount;
    }

    public PbHorizontalListView getListView() {
        return mListView;
    }

    public int getItemCountShown() {
        return mItemCount;
    }
}
