package com.galrero.pbmobile.customui.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.galrero.pbmobile.customui.quick.PbQuickTradePriceKeyBoard;

import java.util.List;

/**
 * Price keyboard of the standard order page: the quick-trade price keys, plus whether FOK/FAK
 * may be chosen and which market-price type (PbQqSJPopWindow list entry, -1 none) is chosen.
 */
public class PbTradeOrderCodePriceKeyBoard extends PbQuickTradePriceKeyBoard {
    private boolean mFOKFAKEnabled = true;
    private int mSJSelectIndex = -1;
    private LinearLayout mSJRow;

    /** Hears the choice of a market-price type: its position in the list shown. */
    public interface OnSJSelectListener {
        void onSJSelected(int index);
    }

    public PbTradeOrderCodePriceKeyBoard(Context context) {
        super(context);
    }

    public PbTradeOrderCodePriceKeyBoard(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the market-price types of the contract's exchange as a row of keys above the others. */
    public void setSJList(List<String> types, OnSJSelectListener listener) {
        if (mSJRow == null) {
            mSJRow = new LinearLayout(getContext());
            ((LinearLayout) getChildAt(0)).addView(mSJRow, 0);
        }
        mSJRow.removeAllViews();
        mSJSelectIndex = -1;
        for (int i = 0; i < types.size(); i++) {
            final int index = i;
            Button key = new Button(getContext());
            key.setText(types.get(i));
            key.setAllCaps(false);
            key.setOnClickListener(v -> {
                mSJSelectIndex = index;
                listener.onSJSelected(index);
            });
            mSJRow.addView(key, new LinearLayout.LayoutParams(0, -2, 1));
        }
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
