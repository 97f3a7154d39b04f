/*
 * A NumberPicker subclass whose three constructors only pass their arguments to the matching
 * NumberPicker constructors, so it behaves as a plain NumberPicker.
 */
package com.zenbenia.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

public class EsCustomNumberPicker extends NumberPicker {

    public EsCustomNumberPicker(Context context) {
        super(context);
    }

    public EsCustomNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EsCustomNumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
