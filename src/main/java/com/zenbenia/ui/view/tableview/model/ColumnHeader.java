package com.zenbenia.ui.view.tableview.model;

/**
 * A column header cell of the table.
 */
public class ColumnHeader extends Cell {

    public ColumnHeader(String id, Object data) {
        super(id, data);
    }
}
