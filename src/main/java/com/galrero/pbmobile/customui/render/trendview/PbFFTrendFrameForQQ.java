/*
 * Portrait option frame whose createTrendView builds PbFFTrendViewForQQ from trendData alone,
 * passing null as the second data source.
 */
package com.galrero.pbmobile.customui.render.trendview;

import android.content.Context;

/**
 * 期权竖屏分时框架：使用带标的走势的期权分时图
 */
public class PbFFTrendFrameForQQ extends PbFFTrendDrawingFrame {
    public PbFFTrendFrameForQQ(Context context, IPTrendData trendData, IPTrendData biaodiData) {
        super(context, trendData, biaodiData);
    }

    @Override
    protected PbFFTrendView createTrendView(Context context) {
        return new PbFFTrendViewForQQ(context, trendData, null);
    }
}
