/*
 * Supplies a K-line view with its bar records, chart cycle and view type, extending IPDetail.
 */
package com.galrero.pbmobile.customui.render.klineview;

import com.galrero.hqunit.data.PbKLineRecord;
import com.galrero.pbmobile.customui.render.IPDetail;

import java.util.ArrayList;

/**
 * K线图的数据来源
 */
public interface IPKlineData extends IPDetail {
    ArrayList<PbKLineRecord> getKLineRecords();

    int getCycle();

    int getViewType();
}
