/*
 * Single-line TextView that scrolls its text horizontally with a linear Scroller whenever the
 * measured text is wider than the view. setText remeasures the text and calls startScroll, which
 * resets state and waits for the next pre-draw pass to read the view width before calling
 * resumeScroll. resumeScroll scrolls from mXPaused across the text's bound width and delays the
 * first pass by mFirstScrollDelay. computeScroll restarts from just off the right edge when a pass
 * ends, or stops in SCROLL_ONCE mode. pauseScroll keeps the current offset, and stopScroll drops
 * the Scroller so a later resume builds a new one.
 */
package com.zenbenia.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;
import android.widget.TextView;

import com.zenbenia.ui.R;

import skin.support.widget.SkinCompatTextView;

/**
 * 跑马灯效果 TextView，需要在不需要滚动的时候手动进行调用停止滚动的方法；
 * 提供 3 个方法：
 * 1. startScroll(); //开始滚动
 * 2. pauseScroll(); //暂停滚动
 * 3. stopScroll(); //停止滚动，一般在退到后台和不需要滚动的时候使用
 */

public class EsAutoMarqueeTextView extends SkinCompatTextView {
    private static final int ROLLING_INTERVAL_DEFAULT = 10 * 1000;
    private static final int FIRST_SCROLL_DELAY_DEFAULT = 1 * 1000;

    /**滚动模式- 滚动一次*/
    public static final int SCROLL_ONCE = 101;
    /**滚动模式- 滚动永久*/
    public static final int SCROLL_FOREVER = 100;

    /**滚动模式*/
    private int mScrollMode;

    /**滚动器*/
    private Scroller mScroller;

    /**滚动间隔*/
    private int mRollingInterval;

    /**首次/暂停/切换再次滚动的偏移地址*/
    private int mXPaused = 0;

    /**滚动暂停标志*/
    private boolean mPaused = true;

    /**控件测量后的最大宽度*/
    protected float mViewMaxWidth;

    /**文本的宽度*/
    protected float mTextWidth;

    /**首次滚动标志*/
    private boolean mFirst = true;

    /**第一次滚动启动的延迟时间*/
    private int mFirstScrollDelay;

    /**第一次滚动启动延迟线程runnable*/
    private Runnable mFirstRunnable;

    public EsAutoMarqueeTextView(Context context) {
        this(context, null);
    }

    public EsAutoMarqueeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EsAutoMarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        TypedArray attr = context.obtainStyledAttributes(attrs, R.styleable.EsAutoMarqueeTextView);
        mRollingInterval = attr.getInt(R.styleable.EsAutoMarqueeTextView_scroll_interval, ROLLING_INTERVAL_DEFAULT);
        mScrollMode = attr.getInt(R.styleable.EsAutoMarqueeTextView_scroll_mode, SCROLL_FOREVER);
        mFirstScrollDelay = attr.getInt(R.styleable.EsAutoMarqueeTextView_scroll_first_delay, FIRST_SCROLL_DELAY_DEFAULT);
        attr.recycle();
        setSingleLine();
        setEllipsize(null);
    }

    @Override
    public boolean isFocused() {
        return true;
    }

    /**
     * Only focus gains reach TextView; losses are swallowed, consistent with isFocused always
     * reporting true.
     */
    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        if (focused) {
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean focused) {
        if (focused) {
            super.onWindowFocusChanged(focused);
        }
    }


    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
        // Measured with a copy of the current paint, so mTextWidth follows the new text at the
        // current size; every setText restarts scrolling from the start.
        Paint paint = new Paint(getPaint());
        mTextWidth = paint.measureText(getText().toString());
        startScroll();
    }

    /**
     * 开始滚动
     */
    public void startScroll() {
        // Resets to a paused first-run state so resumeScroll passes its mPaused guard and applies
        // the first-run delay.
        mXPaused = 0;
        mPaused = true;
        mFirst = true;
        //获取控件的最大宽度
        final ViewTreeObserver viewTreeObserver = getViewTreeObserver();
        // The width is unknown until layout, so it is read in a one-shot pre-draw listener;
        // scrolling starts only if the text is wider than a nonzero width.
        viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (getViewTreeObserver().isAlive()) {
                    getViewTreeObserver().removeOnPreDrawListener(this);
                }
                mViewMaxWidth = getMeasuredWidth();
                if (mTextWidth > mViewMaxWidth && mViewMaxWidth > 0) {
                    resumeScroll();
                }
                return true;
            }
        });

    }

    /**
     * 继续滚动
     */
    public void resumeScroll() {

        // Returns while a pass is running, so repeated calls do not restart it.
        if (!mPaused) {
            return;
        }

        setHorizontallyScrolling(true);

        if (mScroller == null) {
            mScroller = new Scroller(getContext(), new LinearInterpolator());
            setScroller(mScroller);
        }

        int scrollingLen = calculateScrollingLen();

        final int distance = scrollingLen - mXPaused;
        // Duration scales with the remaining distance to keep speed constant: interval 10000 ms,
        // length 400 px, paused at 100 gives distance 300 and 7500 ms.
        final int duration = Double.valueOf(mRollingInterval * distance * 1.0 / scrollingLen).intValue();

        if (mFirst) {
            // Only one delayed first start is pending at a time; distance and duration are fixed
            // when it is posted, and if stopScroll dropped the Scroller meanwhile the runnable
            // just clears itself.
            if (null == mFirstRunnable) {
                mFirstRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (mScroller == null) {
                            mFirstRunnable = null;
                            return;
                        }
                        mScroller.startScroll(mXPaused, 0, distance, 0, duration);
                        invalidate();
                        mPaused = false;
                        mFirst = false;
                        mFirstRunnable = null;
                    }
                };
                // The Handler is bound to the calling thread's looper, normally the UI thread
                // here.
                new Handler().postDelayed(mFirstRunnable, mFirstScrollDelay);
            }
        } else {
            mScroller.startScroll(mXPaused, 0, distance, 0, duration);
            invalidate();
            mPaused = false;
        }

    }

    /**
     * 暂停滚动
     */
    public void pauseScroll() {
        if (mScroller == null)
            return;

        if (mPaused)
            return;

        mPaused = true;
        // Saves the offset so resumeScroll continues from it with a proportionally shorter
        // duration.
        mXPaused = mScroller.getCurrX();
        mScroller.abortAnimation();
    }

    /**
     * 停止滚动，重置X坐标，不会重新执行动画，当设置setText时，新文字执行动画
     */
    public void stopScroll() {
        if (mScroller == null)
            return;
        mPaused = true;
        // A zero-length scroll replaces the running one before the reference is dropped;
        // computeScroll then returns early until resumeScroll creates a new Scroller.
        mScroller.startScroll(0, 0, 0, 0);
        mScroller = null;
    }


    /**
     * 计算滚动距离(滚动文字的长短计算在不同语言度量单位时需要==》getTextBounds)
     */
    private int calculateScrollingLen() {
        // Uses the tight glyph bounds of the whole text rather than the advance width held in
        // mTextWidth, so the scroll length can differ slightly from the width compared against the
        // view.
        TextPaint tp = getPaint();
        Rect rect = new Rect();
        String strTxt = getText().toString();
        tp.getTextBounds(strTxt, 0, strTxt.length(), rect);
        return rect.width();
    }

    @Override
    public void computeScroll() {
        if (mScroller == null || mPaused)
            return;

        // Text that fits, or a view not yet measured, never scrolls even if a Scroller exists.
        if (mTextWidth <= mViewMaxWidth || mViewMaxWidth <= 0) {
            return;
        }

        // TextView's computeScroll copies the Scroller's current offset into the view's scroll
        // position.
        super.computeScroll();

        //滚动完毕, 重复滚动
        if (mScroller.isFinished()) {
            if (mScrollMode == SCROLL_ONCE) {
                stopScroll();
                return;
            }

            // Marked paused so resumeScroll passes its guard; starting at minus the view width
            // puts the text just off the right edge, e.g. width 200 and length 400 give distance
            // 600 and 15000 ms at a 10000 ms interval.
            mPaused = true;
            mXPaused = -1 * getWidth();
            resumeScroll();
        }
    }

    public int getRndDuration() {
        return mRollingInterval;
    }

    public void setRndDuration(int duration) {
        this.mRollingInterval = duration;
    }

    public void setScrollMode(int mode) {
        this.mScrollMode = mode;
    }

    public int getScrollMode() {
        return mScrollMode;
    }

    public boolean isPaused() {
        return mPaused;
    }

    public void setScrollFirstDelay(int firstScrollDelay) {
        this.mFirstScrollDelay = firstScrollDelay;
    }

    public int getScrollFirstDelay() {
        return mFirstScrollDelay;
    }

}
