/*
 * Reuses the futures landscape head unchanged for the futures-option page; both constructors only
 * pass through to it, so any change of behaviour belongs in the parent class.
 */
package com.galrero.pbmobile.customui.hqdetail;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

/**
 * Landscape head of the futures-option detail page.
 */
public class PbHqDetailQqLanHeadPanKou extends PbHqDetailQhxhLanHeadPanKou {

    public PbHqDetailQqLanHeadPanKou(Context context) {
        super(context);
    }

    public PbHqDetailQqLanHeadPanKou(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
