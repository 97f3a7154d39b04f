/*
 * A text view that centres its text vertically, with a String overload of setText that passes the
 * text on as a normal buffer.
 */
package com.zenbenia.ui.quote.funds;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The title over a commodity flow chart.
 */
public class EsFundsCommodityTitleView extends AppCompatTextView {

    public EsFundsCommodityTitleView(Context context) {
        this(context, null);
    }

    public EsFundsCommodityTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EsFundsCommodityTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * An overload, not an override: a String argument picks this method and goes to setText with a
     * CharSequence and a buffer type.
     */
    public void setText(String text) {
        super.setText(text, TextView.BufferType.NORMAL);
    }
}
