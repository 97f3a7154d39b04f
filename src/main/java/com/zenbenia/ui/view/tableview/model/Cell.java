package com.zenbenia.ui.view.tableview.model;

/**
 * One cell of the table: its id and the data it shows.
 */
public class Cell {

    private final String mId;
    private final Object mData;

    public Cell(String id, Object data) {
        mId = id;
        mData = data;
    }

    public String getId() {
        return mId;
    }

    public Object getData() {
        return mData;
    }
}
