package com.zenbenia.ui.view.tableview;

import android.content.Context;

/**
 * The table the cell and header holders belong to.
 */
public interface ITableView {

    Context getContext();
}
