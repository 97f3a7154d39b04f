package com.galrero.hqunit.data;

import java.util.ArrayList;

/**
 * A list answer of the quote engine (trend, K-line, ticks) with its result code.
 */
public class PbHQArrayRetData<T> {
    public int m_result;
    private ArrayList<T> datas;

    public ArrayList<T> getDatas() {
        return datas;
    }

    public void setDatas(ArrayList<T> datas) {
        this.datas = datas;
    }
}
