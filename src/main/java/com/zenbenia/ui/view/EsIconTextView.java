/*
 * An AppCompatTextView subclass whose three constructors only pass their arguments on, so it
 * behaves as a plain AppCompatTextView.
 */
package com.zenbenia.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class EsIconTextView extends AppCompatTextView {

    public EsIconTextView(Context context) {
        super(context);
    }

    public EsIconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EsIconTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
