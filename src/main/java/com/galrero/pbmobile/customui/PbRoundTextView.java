/*
 * Text view that builds its own rounded background at construction: a 16 dp corner radius, a thin
 * outline in its text colour, and padding of 16 dp at the sides and 8 dp at top and bottom.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text button drawn on a rounded, outlined background.
 */
public class PbRoundTextView extends AppCompatTextView {

    public PbRoundTextView(Context context) {
        this(context, null);
    }

    public PbRoundTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(16 * density);
        // The outline colour is read once here, so a later text colour change does not recolour
        // it. The stroke width truncates the density, for example to 1 px at density 1.5 and 3 px
        // at density 3.
        bg.setStroke((int) density, getCurrentTextColor());
        setBackground(bg);
        int pad = (int) (8 * density);
        setPadding(pad * 2, pad, pad * 2, pad);
    }
}
