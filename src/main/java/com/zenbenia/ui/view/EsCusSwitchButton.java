/*
 * A Switch subclass whose three constructors only pass their arguments to the matching Switch
 * constructors, so it behaves as a plain Switch.
 */
package com.zenbenia.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

public class EsCusSwitchButton extends Switch {

    public EsCusSwitchButton(Context context) {
        super(context);
    }

    public EsCusSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EsCusSwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
