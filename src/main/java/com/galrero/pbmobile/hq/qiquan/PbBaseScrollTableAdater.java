/*
 * Base of a scroll table's RecyclerView adapters. Row count, items, column titles and the
 * highlighted position are all read from the shared PbScrollTableAdadperImpl. Creating and binding
 * rows is forwarded to the abstract Impl methods a subclass writes. No row data is held here, so
 * after the shared data changes the adapter must still be notified.
 */
package com.galrero.pbmobile.hq.qiquan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galrero.pbmobile.customui.scrolltable.PbScrollTableAdadperImpl;

import java.util.List;

/**
 * One side (fixed column or scrolled columns) of a scroll table. Rows, titles and the highlighted
 * row come from the table's shared data; subclasses make and fill the rows.
 */
public abstract class PbBaseScrollTableAdater extends RecyclerView.Adapter<PbCommonViewHolder> {
    protected final PbScrollTableAdadperImpl mAdapterImpl;
    protected final Context mContext;
    protected final LayoutInflater mInflate;
    protected final RecyclerView mRecyclerView;

    public PbBaseScrollTableAdater(PbScrollTableAdadperImpl adapterImpl, Context context, RecyclerView recyclerView) {
        mAdapterImpl = adapterImpl;
        mContext = context;
        // The inflater is made once here, for subclasses to inflate rows with.
        mInflate = LayoutInflater.from(context);
        mRecyclerView = recyclerView;
    }

    /**
     * The RecyclerView hooks below only forward to these two, passing the same parent, view type
     * and position.
     */
    public abstract PbCommonViewHolder onCreateViewHolderImpl(ViewGroup parent, int viewType);

    public abstract void onBindViewHolderImpl(PbCommonViewHolder holder, int position);

    @Override
    public PbCommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateViewHolderImpl(parent, viewType);
    }

    @Override
    public void onBindViewHolder(PbCommonViewHolder holder, int position) {
        onBindViewHolderImpl(holder, position);
    }

    @Override
    public int getItemCount() {
        List<?> data = mAdapterImpl.getData();
        // A null data list counts as zero rows.
        return data == null ? 0 : data.size();
    }

    public Object getItem(int position) {
        return mAdapterImpl.getItem(position);
    }

    public List<?> getTitleSettings() {
        return mAdapterImpl.getTitleSettings();
    }

    public int getPZPosition() {
        return mAdapterImpl.getPZPosition();
    }
}
