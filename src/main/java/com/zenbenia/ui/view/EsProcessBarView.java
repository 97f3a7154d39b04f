/*
 * Draws a pill-shaped progress bar: a stroked rounded outline over the whole view and a filled
 * rounded bar inset by a gap, whose right edge scales with progress over max. The two rectangles
 * are recomputed on size change and in setProgress, and onDraw only paints them, each with a
 * corner radius of half its own height.
 */
package com.zenbenia.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

public class EsProcessBarView extends View {

    private Paint mOuterPaint;
    private Paint mInnerPaint;
    /**
     * Inner bar and outline rectangles, created in init and reused on every draw.
     */
    private@Nullable RectF mInBound, mOutBound;

    /**
     * Progress defaults to 1 of 5; setMax does not recompute the bar, so a new max shows only
     * after the next setProgress or size change.
     */
    private int mMax = 5;
    private int mProcess = 1;
    private float mBoundGap = 6;

    public EsProcessBarView(Context context) {
        super(context);
        init();
    }

    public EsProcessBarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EsProcessBarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        mOuterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mOuterPaint.setStyle(Paint.Style.STROKE);
        mOuterPaint.setStrokeWidth(3);
        mOuterPaint.setColor(Color.parseColor("#000000"));

        mInnerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mInnerPaint.setStyle(Paint.Style.FILL);
        mOuterPaint.setColor(Color.parseColor("#000000"));

        // Gap in pixels between outline and bar; replaces the field's initial 6.
        mBoundGap = 10;

        mInBound = new RectF();
        mOutBound = new RectF();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mOutBound.set(0, 0,w, h);
        // Right edge is (width - gap) * progress / max in float arithmetic, e.g. width 500, gap
        // 10, progress 1, max 5 gives 98, with the left edge at 10.
        mInBound.set(mBoundGap, mBoundGap, (getWidth() - mBoundGap) * mProcess / mMax,
                getHeight() - mBoundGap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRoundRect(mOutBound, mOutBound.height() / 2, mOutBound.height() / 2,
                mOuterPaint);
        canvas.drawRoundRect(mInBound, mInBound.height() / 2, mInBound.height() / 2,
                mInnerPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setMax(int max) {
        mMax = max;
    }

    public void setProgress(int process){
        mProcess = process;
        mInBound.set(mBoundGap, mBoundGap, (getWidth() - mBoundGap) * mProcess / mMax,
                getHeight() - mBoundGap);
        invalidate();
    }

    public void setOuterColor(@ColorInt int color){
        if (mOuterPaint != null){
            mOuterPaint.setColor(color);
        }
    }

    public void setInterColor(@ColorInt int color){
        if (mInnerPaint != null){
            mInnerPaint.setColor(color);
        }
    }

    /**
     * Sets the gap only; it takes effect on the next setProgress or size change. This overloads,
     * and does not override, View.setPadding.
     */
    public void setPadding(float boundGap){
        mBoundGap = boundGap;
    }
}
