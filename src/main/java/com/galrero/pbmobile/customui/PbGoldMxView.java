package com.galrero.pbmobile.customui;

import android.content.Context;

import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhMxView;

/**
 * Trade ticks of a gold contract; linearMx switches between the ticks of the contract itself and
 * those of its deferred (延期) counterpart.
 */
public class PbGoldMxView extends PbQhMxView {
    private final boolean mShowVolume;
    private final boolean mShowTime;
    private boolean mBenWei = true;

    public PbGoldMxView(Context context, boolean isLandscape, boolean showVolume, boolean showTime) {
        super(context, isLandscape);
        mShowVolume = showVolume;
        mShowTime = showTime;
    }

    public void linearMx(boolean benWei) {
        mBenWei = benWei;
    }

    public boolean isBenWei() {
        return mBenWei;
    }
}
