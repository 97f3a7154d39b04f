package com.galrero.pbmobile.customui.hqdetail;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.galrero.hqunit.data.PbCodeInfo;

/**
 * Landscape head of the futures, spot, gold and outer-market detail pages: name and code, price
 * and change, the main fields, the contract-list switcher and the self-stock button.
 */
public class PbHqDetailQhxhLanHeadPanKou extends PbHqDetailGeGuLanHeadPankou {
    private PbCodeInfo mDefaultCode;

    public PbHqDetailQhxhLanHeadPanKou(Context context) {
        super(context);
    }

    public PbHqDetailQhxhLanHeadPanKou(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param code the contract the page trades (a main contract's real month)
     */
    public void setDefaultCode(PbCodeInfo code) {
        mDefaultCode = code;
    }

    public PbCodeInfo getDefaultCode() {
        return mDefaultCode;
    }
}
