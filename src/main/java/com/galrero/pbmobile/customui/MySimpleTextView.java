package com.galrero.pbmobile.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

/**
 * Light text cell of the quote tables: draws one line, centred, in the last colour given.
 * Quote pushes change it many times a second, hence no TextView layout pass on each change.
 */
public class MySimpleTextView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mText = "";

    public MySimpleTextView(Context context) {
        this(context, null);
    }

    public MySimpleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setText(String text) {
        updateText(text);
        invalidate();
    }

    public String getText() {
        return mText;
    }

    /**
     * Changes the text; it shows with the next draw.
     */
    public void updateText(String text) {
        mText = text == null ? "" : text;
    }

    public void setTextSize(float px) {
        mPaint.setTextSize(px);
        invalidate();
    }

    public int getTextColor() {
        return mPaint.getColor();
    }

    public void updateTextColorAndInvalidateNow(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        int h = (int) (fm.descent - fm.ascent) + getPaddingTop() + getPaddingBottom();
        int w = (int) mPaint.measureText(mText) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (TextUtils.isEmpty(mText)) {
            return;
        }
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        float y = getHeight() / 2f - (fm.ascent + fm.descent) / 2f;
        canvas.drawText(mText, getWidth() / 2f, y, mPaint);
    }
}
