/*
 * Landscape option frame whose createTrendView builds PbFFTrendViewForQQLand from trendData alone,
 * passing null as the second data source.
 */
package com.galrero.pbmobile.customui.render.trendview;

import android.content.Context;

/**
 * 期权横屏分时框架
 */
public class PbFFTrendFrameForQQLand extends PbFFTrendDrawingFrame {
    public PbFFTrendFrameForQQLand(Context context, IPTrendData trendData, IPTrendData biaodiData) {
        super(context, trendData, biaodiData);
    }

    @Override
    protected PbFFTrendView createTrendView(Context context) {
        return new PbFFTrendViewForQQLand(context, trendData, null);
    }
}
