package com.galrero.pbmobile.trade.tradedetailpages.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.galrero.pbmobile.customui.PbAutoCompleteTextView;

/**
 * Auto-complete text view whose right compound drawable works as a clear button. A touch released
 * between that drawable's left edge and the right padding empties the text and consumes the event.
 * Every other touch goes to the parent's handling. setOnTouchListener has an empty body, so
 * listeners passed to it have no effect.
 */
public class PbClearableTextView extends PbAutoCompleteTextView {


    // 继承原始PbAutoCompleteTextView
    public PbClearableTextView(Context context){
        this(context, null);
    }

    public PbClearableTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public PbClearableTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void setOnTouchListener(View.OnTouchListener l) {
    }

    /*监听TouchEvent,抬起时满足条件则清除文字*/
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (getCompoundDrawables()[2] != null) {
                // Example: width 300, total right padding 60 and right padding 10 accept x
                // strictly between 240 and 290.
                if (event.getX() > (getWidth() - getTotalPaddingRight())
                        && event.getX() < (getWidth() - getPaddingRight())) {
                    setText("");
                    return true; // 已经消费过了
                }
            }
        }
        return super.onTouchEvent(event);
    }
}
