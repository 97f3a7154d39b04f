/*
 * A trend view for landscape layout that differs from PbFFTrendView only in that isPortrait()
 * reports false.
 */
package com.galrero.pbmobile.customui.render.trendview;

import android.content.Context;

public class PbFFTrendViewForLand extends PbFFTrendView{

    public PbFFTrendViewForLand(Context context, IPTrendData trendData) {
        super(context, trendData);
    }


    @Override
    protected boolean isPortrait() {
        return false;
    }

}
