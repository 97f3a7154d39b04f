package com.galrero.pbmobile.customui.hqdetail;

import android.content.Context;

/**
 * Order-book panel of the gold detail page; linearPankou switches between the panel of the
 * contract itself and that of its deferred (延期) counterpart.
 */
public class PbGoldPanKouView extends PbQhPanKouView {
    private boolean mBenWei = true;

    public PbGoldPanKouView(Context context, boolean isLongClick) {
        super(context, isLongClick);
    }

    public void linearPankou(boolean benWei) {
        mBenWei = benWei;
    }

    public boolean isBenWei() {
        return mBenWei;
    }
}
