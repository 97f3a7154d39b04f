/*
 * The futures variant of the popup cycle list adapter. It adds nothing and behaves exactly like
 * PbKLinePopWindowAdapter.
 */
package com.galrero.pbmobile.stockdetail;

import android.content.Context;

import java.util.ArrayList;

/**
 * 期货详情指标栏“更多”周期弹窗的列表
 */
public class PbQhKLinePopWindowAdapter extends PbKLinePopWindowAdapter {
    public PbQhKLinePopWindowAdapter(Context context, ArrayList<String> datas) {
        super(context, datas);
    }
}
