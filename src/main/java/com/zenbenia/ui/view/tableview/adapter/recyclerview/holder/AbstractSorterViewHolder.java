/*
 * Extends a view holder with the sort state of its column, which starts UNSORTED and changes when
 * onSortingStatusChanged is called.
 */
package com.zenbenia.ui.view.tableview.adapter.recyclerview.holder;

import android.view.View;

import androidx.annotation.NonNull;

import com.zenbenia.ui.view.tableview.sort.SortState;

/**
 * A column header holder that keeps the column's sort state.
 */
public abstract class AbstractSorterViewHolder extends AbstractViewHolder {

    /**
     * Starts UNSORTED and changes only through onSortingStatusChanged.
     */
    private SortState mSortState = SortState.UNSORTED;

    public AbstractSorterViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public void onSortingStatusChanged(@NonNull SortState sortState) {
        mSortState = sortState;
    }

    @NonNull
    public SortState getSortState() {
        return mSortState;
    }
}
