package com.galrero.pbmobile.customui.keyboard;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.galrero.pbmobile.customui.quick.PbQuickTradePriceKeyBoard;

/**
 * Price keyboard of the standard order page: the quick-trade price keys, plus whether FOK/FAK
 * may be chosen and which market-price type (PbQqSJPopWindow list entry, -1 none) is chosen.
 */
public class PbTradeOrderCodePriceKeyBoard extends PbQuickTradePriceKeyBoard {
    private boolean mFOKFAKEnabled = true;
    private int mSJSelectIndex = -1;

    public PbTradeOrderCodePriceKeyBoard(Context context) {
        super(context);
    }

    public PbTradeOrderCodePriceKeyBoard(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFOKFAKEnabled(boolean enabled) {
        mFOKFAKEnabled = enabled;
    }

    public boolean isFOKFAKEnabled() {
        return mFOKFAKEnabled;
    }

    public void setSJListAdapterSelectIndex(int index) {
        mSJSelectIndex = index;
    }

    public int getSJListAdapterSelectIndex() {
        return mSJSelectIndex;
    }
}
