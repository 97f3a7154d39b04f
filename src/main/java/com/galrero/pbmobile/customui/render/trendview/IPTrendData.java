/*
 * Source that a trend chart queries for its host activity, the single-day records, the per-day
 * record lists, and whether several days are drawn.
 */
package com.galrero.pbmobile.customui.render.trendview;

import android.app.Activity;

import com.galrero.hqunit.data.PbTrendRecord;
import com.galrero.pbmobile.customui.render.PbFFConstants;
import com.galrero.pbmobile.customui.render.IPDetail;

import java.util.ArrayList;

/**
 * 分时图的数据来源：当日分时、多日分时
 */
public interface IPTrendData extends IPDetail {
    Activity getActivityContext();

    ArrayList<PbTrendRecord> getTrendData();

    ArrayList<ArrayList<PbTrendRecord>> getMultiTrendData();

    boolean isDrawDays();

    /**
     * 0 全天，1 只看日盘，2 只看夜盘；不区分时用默认值
     */
    default int getNightMode() {
        return PbFFConstants.getDefaultNightMode();
    }
}
