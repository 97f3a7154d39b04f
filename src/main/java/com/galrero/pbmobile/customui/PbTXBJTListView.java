package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * List of one side of the option T-quote: the number of columns a screen shows, and whether
 * the side reads from left to right (puts) or right to left (calls).
 */
public class PbTXBJTListView extends PbTListView {
    private int mScreenItemNum = 1;
    private boolean mLeftToRight = true;

    public PbTXBJTListView(Context context) {
        this(context, null);
    }

    public PbTXBJTListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // the T-quote's lists scroll together in their pullable scroll view, with no pull row each
        removeHeaderView(mPullView);
    }

    public void setScreenItemNum(int num) {
        mScreenItemNum = Math.max(1, num);
    }

    public int getScreenItemNum() {
        return mScreenItemNum;
    }

    public void setLeftToRight(boolean leftToRight) {
        mLeftToRight = leftToRight;
    }

    public boolean isLeftToRight() {
        return mLeftToRight;
    }
}
