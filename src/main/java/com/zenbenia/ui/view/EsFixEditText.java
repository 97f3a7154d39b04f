/*
 * An AppCompatEditText subclass whose constructors only pass their arguments on, so it behaves as
 * a plain AppCompatEditText.
 */
package com.zenbenia.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatEditText;

public class EsFixEditText extends AppCompatEditText {

    public EsFixEditText(Context context) {
        super(context);
    }

    public EsFixEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EsFixEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
