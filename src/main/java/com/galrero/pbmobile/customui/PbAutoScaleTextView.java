/*
 * Keeps a single line of text within the view's width by stepping the text size down one pixel at
 * a time from initTextSize. Changes of text or width call refitText, which measures with a copy of
 * the view's paint so the view's own text size is set at most once per refit.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * Themed text view that shrinks its text until one line fits its width, never below a third of
 * the initial size.
 */
public class PbAutoScaleTextView extends PbTextView {
    private float initTextSize;
    private final Paint testPaint = new Paint();

    public PbAutoScaleTextView(Context context) {
        this(context, null);
    }

    public PbAutoScaleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starts from the size given by the XML attributes or the style.
        initTextSize = getTextSize();
    }

    /**
     * @param size the size in pixels to start from
     */
    public void setInitTextSize(float size) {
        initTextSize = size;
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        // Before the first layout getWidth is 0 and refitText returns at once; onSizeChanged fits
        // the text later.
        refitText(getText().toString(), getWidth());
    }

    private void refitText(String text, int viewWidth) {
        if (viewWidth <= 0 || text == null || initTextSize <= 0) {
            return;
        }
        int available = viewWidth - getPaddingLeft() - getPaddingRight();
        // Each refit starts again from initTextSize, so shorter text grows back to the full size.
        float size = initTextSize;
        float min = initTextSize / 3;
        testPaint.set(getPaint());
        testPaint.setTextSize(size);
        // Example: initTextSize 30 gives min 10; text too wide at 30 is tried at 29, 28 and so on,
        // stopping at the first size that fits, or at 10.
        while (size > min && testPaint.measureText(text) > available) {
            size -= 1;
            testPaint.setTextSize(size);
        }
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // If this runs from the superclass constructor, initTextSize is still 0 and testPaint
        // unassigned, so the refit is skipped.
        if (initTextSize > 0) {
            refitText(text.toString(), getWidth());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            refitText(getText().toString(), w);
        }
    }
}
