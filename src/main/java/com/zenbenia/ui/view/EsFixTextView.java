/*
 * While single-line, shrinks its text in 1 px steps until the text fits the measured width inside
 * the padding. Each fit starts from the size the view had at construction and goes no lower than 8
 * px.
 */
package com.zenbenia.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView that keeps its text on one line by shrinking the text size to the width it has,
 * unless it is allowed to break into new lines.
 */
public class EsFixTextView extends AppCompatTextView {

    private boolean mIsNewLine = false;
    private float mDefaultTextSize;

    public EsFixTextView(Context context) {
        this(context, null);
    }

    public EsFixTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public EsFixTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Captured once, so text can grow back when more room appears later. A later setTextSize
        // call does not change this starting size.
        mDefaultTextSize = getTextSize();
    }

    public void setIsNewLine(boolean isNewLine) {
        mIsNewLine = isNewLine;
        setSingleLine(!isNewLine);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // This is the width left for text; for example, 300 px measured minus 16 px of padding on
        // each side leaves 268 px.
        int available = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        // In multi-line mode the last size set is kept; before the width is known, no fitting is
        // done.
        if (mIsNewLine || available <= 0 || getText() == null) {
            return;
        }
        float current = getTextSize();
        float size = mDefaultTextSize;
        getPaint().setTextSize(size);
        // Trial sizes go on the paint only. For example, text measuring about 300 px at a default
        // 28 px, with 268 px available, steps through 27, 26 and 25 and stops at 25, where it
        // measures about 268 px.
        while (size > 8 && getPaint().measureText(getText().toString()) > available) {
            size -= 1;
            getPaint().setTextSize(size);
        }
        // The paint is restored so that the comparison below is against the size actually set.
        getPaint().setTextSize(current);
        if (size != current) {
            // setTextSize requests another layout, which runs onMeasure again; that pass ends with
            // the same size, so nothing changes further.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
