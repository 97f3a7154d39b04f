package com.zenbenia.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * Row that scrolls sideways to uncover the menu buttons after its content; smoothClose scrolls back.
 * Its first child's first child is the content, stretched to the row's width.
 */
public class EsSwipeMenuLayout extends HorizontalScrollView {

    public EsSwipeMenuLayout(Context context) {
        super(context);
    }

    public EsSwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EsSwipeMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (getChildCount() > 0 && getChildAt(0) instanceof ViewGroup) {
            View content = ((ViewGroup) getChildAt(0)).getChildAt(0);
            if (content != null && width > 0 && content.getLayoutParams().width != width) {
                content.getLayoutParams().width = width;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void smoothClose() {
        smoothScrollTo(0, 0);
    }
}
