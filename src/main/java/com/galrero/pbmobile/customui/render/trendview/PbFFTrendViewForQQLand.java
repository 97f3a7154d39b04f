/*
 * A landscape variant of PbFFTrendViewForQQ that passes both trend data sources through and only
 * makes isPortrait() report false.
 */
package com.galrero.pbmobile.customui.render.trendview;

import android.content.Context;

public class PbFFTrendViewForQQLand extends PbFFTrendViewForQQ{
    public PbFFTrendViewForQQLand(Context context, IPTrendData trendData, IPTrendData ipTrendData) {
        super(context, trendData, ipTrendData);
    }

    @Override
    protected boolean isPortrait() {
        return false;
    }


}
