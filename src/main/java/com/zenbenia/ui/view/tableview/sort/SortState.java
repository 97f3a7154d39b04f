package com.zenbenia.ui.view.tableview.sort;

/**
 * Sort state of a table column.
 */
public enum SortState {
    ASCENDING, DESCENDING, UNSORTED
}
