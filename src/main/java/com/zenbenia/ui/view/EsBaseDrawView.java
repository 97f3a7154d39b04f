package com.zenbenia.ui.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import skin.support.content.res.SkinCompatResources;

/**
 * Base of the views that draw their text themselves: their size, and helpers to place and fit text.
 */
public class EsBaseDrawView extends View {

    protected int mWidth;
    protected int mHeight;

    public EsBaseDrawView(Context context) {
        super(context);
    }

    public EsBaseDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EsBaseDrawView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
    }

    protected float getDimension(int id) {
        return getResources().getDimension(id);
    }

    protected String getString(int id) {
        return getContext().getString(id);
    }

    protected int getColor(int id) {
        return SkinCompatResources.getColor(getContext(), id);
    }

    /**
     * The baseline that centres text of these metrics between top and bottom.
     */
    protected float getTextBaseLine(float top, float bottom, Paint.FontMetrics fontMetrics) {
        return (top + bottom - fontMetrics.top - fontMetrics.bottom) / 2;
    }

    protected float getTextWidth(Paint paint, String text) {
        return text == null ? 0 : paint.measureText(text);
    }

    /**
     * Sets the paint to textSize, made smaller until text fits in maxWidth.
     */
    protected void fixTextSize(Paint paint, String text, float textSize, float maxWidth) {
        paint.setTextSize(textSize);
        if (text == null || maxWidth <= 0) {
            return;
        }
        float size = textSize;
        while (size > 1 && paint.measureText(text) > maxWidth) {
            size -= 1;
            paint.setTextSize(size);
        }
    }
}
