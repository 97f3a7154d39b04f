/*
 * Declares no members of its own; the constructor hands both data sources unchanged to
 * PbFFTrendView.
 */
package com.galrero.pbmobile.customui.render.trendview;

import android.content.Context;

/**
 * 期权分时图：期权走势与其标的的走势画在同一图中
 */
public class PbFFTrendViewForQQ extends PbFFTrendView {
    public PbFFTrendViewForQQ(Context context, IPTrendData trendData, IPTrendData biaodiData) {
        super(context, trendData, biaodiData);
    }
}
