package com.zenbenia.ui.view.tableview.model;

/**
 * A row header cell of the table.
 */
public class RowHeader extends Cell {

    public RowHeader(String id, Object data) {
        super(id, data);
    }
}
