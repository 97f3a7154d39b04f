/*
 * A RelativeLayout whose background is a rounded GradientDrawable border, drawn in NORMAL_COLOR
 * normally and FOCUS_COLOR while focused, with an optional title painted after its children. The
 * layout recolours itself only when onFocusChange is called or setBorderColor is called directly.
 * For the border to follow focus, the field inside must have this layout set as its
 * OnFocusChangeListener.
 */
package com.zenbenia.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Input box frame: a rounded border that is highlighted while the field inside has focus,
 * with an optional title drawn on its upper edge.
 */
public class EsCustomRelativeLayout extends RelativeLayout implements View.OnFocusChangeListener {

    private static final int NORMAL_COLOR = Color.GRAY;
    private static final int FOCUS_COLOR = 0xFF2F7CF6;

    private final GradientDrawable mBorder = new GradientDrawable();
    private final Paint mTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mTitle;

    public EsCustomRelativeLayout(Context context) {
        this(context, null);
    }

    public EsCustomRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EsCustomRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The 6 dip corner radius is converted to pixels as 6 * density.
        mBorder.setCornerRadius(6 * getResources().getDisplayMetrics().density);
        // Using scaledDensity makes the 11 sp title follow the user's font-size setting.
        mTitlePaint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
        TypedArray colors = context.obtainStyledAttributes(new int[]{android.R.attr.textColorSecondary});
        // The title colour comes from the theme's secondary text colour, falling back to
        // NORMAL_COLOR, and the array is recycled once it has been read.
        mTitlePaint.setColor(colors.getColor(0, NORMAL_COLOR));
        colors.recycle();
        setBorderColor(false);
        setWillNotDraw(false);
    }

    public void setBorderColor(boolean hasFocus) {
        // The stroke is one pixel per dip, truncated but never under 1 px: density 2.75 gives
        // (int) 2.75 = 2 px, and density 0.75 gives 1 px.
        mBorder.setStroke((int) Math.max(1, getResources().getDisplayMetrics().density), hasFocus ? FOCUS_COLOR : NORMAL_COLOR);
        // Setting the same drawable again makes the view pick up the new stroke.
        setBackground(mBorder);
    }

    public void setTitle(String title) {
        mTitle = title;
        invalidate();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        setBorderColor(hasFocus);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mTitle != null && !mTitle.isEmpty()) {
            // A baseline at -ascent puts the top of the glyphs at the view's top edge, so the
            // title sits on the border line, 8 px past the left padding. It is drawn after
            // super.dispatchDraw so that it lies over the children.
            canvas.drawText(mTitle, getPaddingLeft() + 8, -mTitlePaint.ascent(), mTitlePaint);
        }
    }
}
