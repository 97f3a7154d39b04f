/*
 * Auto-complete field whose suggestion list opens after a single typed character instead of the
 * platform default of two.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * Auto-complete field that suggests from the first typed character.
 */
public class PbAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    public PbAutoCompleteTextView(Context context) {
        this(context, null);
    }

    public PbAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set in both attribute-taking constructors; the context-only constructor reaches it
        // through this one.
        setThreshold(1);
    }

    public PbAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setThreshold(1);
    }
}
