package com.zenbenia.ui.quote.kline.draw;

import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.zenbenia.ui.data.quote.EsKLineData;
import com.zenbenia.ui.quote.kline.view.EsKLineDayView;

/**
 * The line paints of an indicator draw (one colour per line, in order) and what all indicators
 * share: line width, text size, a values row that fits the chart width.
 */
public abstract class BaseDrawInfo {

    protected Paint mMaxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mMidPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mMinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mFourthPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mFifthPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mSixthPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mSeventhPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mEighthPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * The paints in line order.
     */
    protected Paint[] linePaints() {
        return new Paint[]{mMaxPaint, mMidPaint, mMinPaint, mFourthPaint, mFifthPaint, mSixthPaint,
                mSeventhPaint, mEighthPaint};
    }

    /**
     * The values text of bar position, as drawn by drawTopValue; "" when there is none.
     */
    protected String getTopValueText(@NonNull EsKLineDayView view, int position) {
        return "";
    }

    public boolean isDoubleLine(@NonNull EsKLineDayView view, int position, float x) {
        return x + mMinPaint.measureText(getTopValueText(view, position)) > view.getViewWidth();
    }

    public void setMaxColor(int maxColor) {
        mMaxPaint.setColor(maxColor);
    }

    public void setMidColor(int midColor) {
        mMidPaint.setColor(midColor);
    }

    public void setMinColor(int minColor) {
        mMinPaint.setColor(minColor);
    }

    public void setFourthColor(int pointColor) {
        mFourthPaint.setColor(pointColor);
    }

    public void setFifthColor(int fifthColor) {
        mFifthPaint.setColor(fifthColor);
    }

    public void setSixthColor(int sixthColor) {
        mSixthPaint.setColor(sixthColor);
    }

    public void setSeventhColor(int seventhColor) {
        mSeventhPaint.setColor(seventhColor);
    }

    public void setEighthColor(int eighthColor) {
        mEighthPaint.setColor(eighthColor);
    }

    public void setLineWidth(float lineWidth) {
        for (Paint paint : linePaints()) {
            paint.setStrokeWidth(lineWidth);
        }
    }

    public void setTextSize(float textSize) {
        for (Paint paint : linePaints()) {
            paint.setTextSize(textSize);
        }
    }

    /**
     * Draws the texts one after another from x, each in its line's colour: the first row those that fit
     * before right, the second row of a two-row title the rest from x.
     */
    protected void drawTexts(Canvas canvas, String[] texts, float x, float y, float right) {
        Paint[] paints = linePaints();
        boolean second = EsKLineData.getInstance().getIsSecondLineTopValue();
        float left = x;
        boolean wrapped = false;
        String row = "";
        for (int i = 0; i < texts.length; i++) {
            Paint paint = paints[Math.min(i, paints.length - 1)];
            float width = paint.measureText(texts[i]);
            row += texts[i];
            // the row so far is measured whole, as isDoubleLine measures it, so that the two agree on a second row
            if (!wrapped && left + paint.measureText(row) > right) {
                wrapped = true;
                x = left;
            }
            if (wrapped == second) {
                canvas.drawText(texts[i], x, y, paint);
            }
            x += width;
        }
    }
}
