/*
 * Hosts one KLineView in a ViewFlipper and interprets touch gestures on top of it. In portrait,
 * vertical drags scroll the container between 0 and a maximum set by the caller. A released swipe
 * that travels far enough posts a KLineEvent on the default EventBus asking for the next or
 * previous contract or tab. Events not used for scrolling go to the child together with the
 * current offset mOffsetY. switchView builds a fresh KLineView, adds it and animates it in with
 * showNext, while updateTitle posts a title event whenever mOffsetY crosses a dimension threshold.
 */
package com.zenbenia.ui.quote.kline;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.OverScroller;
import android.widget.ViewFlipper;

import androidx.core.view.GestureDetectorCompat;

import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.ui.R;
import com.zenbenia.ui.data.quote.EsKLineData;
import com.zenbenia.ui.event.KLineEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as its own GestureDetector listener, so onScroll and onLongPress can set the flags that
 * onTouchEvent reads in ACTION_MOVE and ACTION_UP.
 */
public class FlipperAndScrollView extends ViewFlipper implements GestureDetector.OnGestureListener {

    /**
     * Duration in milliseconds for the vertical contract-switch animations; tab animations use 60
     * * 10 = 600 ms, twice this value.
     */
    private final static int TIME_FLIPPER_ANIMATION_DURATION = 300;
    private KLineListener mListener;
    private OverScroller mScroller;
    private GestureDetectorCompat mDetector;

    /**
     * Raw screen coordinate captured at ACTION_DOWN; together with mFirstY it marks where the
     * gesture started for the chart hit test on release.
     */
    private int mLastX;
    private int mFirstY;
    /**
     * Starts at the down position but is moved by onScroll during horizontal drags, so the
     * vertical distance checked on ACTION_UP is measured from there.
     */
    private int mLastY;
    private int mMoveY;
    /**
     * Current vertical scroll position, clamped to [0, getMaxScrollValue()] while dragging and
     * compared against a dimension in isBetShow.
     */
    private int mOffsetY;
    private int mMaxOffsetY;
    /**
     * Remembers which title event was posted last, so updateTitle posts only when the state
     * changes and not on every move.
     */
    private boolean mIsDoubleTitle;

    /**
     * Decides whether the current event is forwarded to the child; it is cleared only for moves
     * that this container scrolls itself.
     */
    private boolean mTouchChild;
    private boolean mIsTouch;
    private boolean mIsFling;
    private boolean mIsScrollable;
    /**
     * Set by onScroll when horizontal travel dominates; it blocks vertical scrolling until
     * ACTION_UP clears it.
     */
    private boolean mMoveX;
    private boolean mIsLongPress;
    private boolean mIsMulPress;

    private KLineView mView;

    public FlipperAndScrollView(Context context) {
        this(context, null);
    }

    public FlipperAndScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

    }


    private void init() {
        mTouchChild = true;
        mIsFling = false;
        mIsScrollable = true;

        mScroller = new OverScroller(getContext());
        mDetector = new GestureDetectorCompat(getContext(), this);
        EsKLineData.getInstance().setSubParamsKey(0);

        // 初始化主内容页，将主内容页添加到viewFlipper中
        mView = initChildView();
        addView(mView);

    }

    public void setKLineListener(KLineListener listener) {
        this.mListener = listener;
    }

    /**
     * 切换Tab对应的视图
     */
    public void switchTabView(int index, boolean isNext) {
        if (isNext) {
            // isNext 为true时 表示向左滑，右边的页面进来，所以next的动画资源应该是从右边进来的view，和左边出去的view
            Animation inAnim = AnimationUtils.loadAnimation(getContext(), R.anim.es_kline_view_slide_in_right);
            // These animations are stored on the flipper and apply the next time it changes its
            // displayed child; the tab change itself is delegated to the child view.
            inAnim.setDuration(60 * 10);
            setInAnimation(inAnim);

            Animation outAnim = AnimationUtils.loadAnimation(getContext(), R.anim.es_kline_view_slide_out_left);
            outAnim.setDuration(60 * 10);
            setOutAnimation(outAnim);
        } else {
            // previou 资源同理
            Animation inAnim = AnimationUtils.loadAnimation(getContext(), R.anim.es_kline_view_slide_in_left);
            inAnim.setDuration(60 * 10);
            setInAnimation(inAnim);

            Animation outAnim = AnimationUtils.loadAnimation(getContext(), R.anim.es_kline_view_slide_out_right);
            outAnim.setDuration(60 * 10);
            setOutAnimation(outAnim);
        }

        if (mView != null) {
            mView.switchView(index);
        }

    }


    /**
     * Order matters: the outgoing view is reset and stopped before mView is reassigned at the
     * creation step, because after that the old reference is gone.
     */
    public void switchView(Contract contract ,boolean isNext) {

        // 注销默认的订阅处理器
        EsKLineData.getInstance().unregisterQuote(false);

        // Drops the oldest child when two are present, which keeps the flipper at two children at
        // most so showNext moves from the current view to the one added below.
        if (getChildCount() > 1) {
            removeViewAt(0);
        }

        EsKLineData.getInstance().setContract(contract);
        mView.resetView();
        stopView();
        EsKLineData.getInstance().refreshTimeCount();
        mView = initChildView();
        addView(mView);

        if (isNext) {
            Animation inAnim = AnimationUtils.loadAnimation(getContext(), R.anim.es_kline_view_slide_in_top);
            inAnim.setDuration(TIME_FLIPPER_ANIMATION_DURATION);
            setInAnimation(inAnim);

            Animation outAnim = AnimationUtils.loadAnimation(getContext(), R.anim.es_kline_view_slide_out_bottom);
            outAnim.setDuration(TIME_FLIPPER_ANIMATION_DURATION);
            setOutAnimation(outAnim);
        } else {
            Animation inAnim = AnimationUtils.loadAnimation(getContext(), R.anim.es_kline_view_slide_in_bottom);
            inAnim.setDuration(TIME_FLIPPER_ANIMATION_DURATION);
            setInAnimation(inAnim);

            Animation outAnim = AnimationUtils.loadAnimation(getContext(), R.anim.es_kline_view_slide_out_top);
            outAnim.setDuration(TIME_FLIPPER_ANIMATION_DURATION);
            setOutAnimation(outAnim);
        }
        showNext();
        // Started only after showNext has made the new view the displayed child.
        startView();

    }

    // 开始
    public void startView() {
        if (mView != null) {
            mView.startView();
        }
    }

    // 结束
    public void stopView() {
        if (mView != null) {
            mView.stopView();
        }
    }

    /**
     * 根据索引显示相应的视图
     */
    public void showViewByIndex(int index) {
        if (mView != null) {
            mView.switchView(index);
        }
    }

    private KLineView initChildView() {
        return new KLineView(getContext());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int y = (int) event.getRawY();
        int x = (int) event.getRawX();

        // The detector runs first so onScroll and onLongPress update mMoveX, mLastY and
        // mIsLongPress before the switch reads them.
        mDetector.onTouchEvent(event);

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mLastY = y;
                mFirstY = y;
                mMoveY = y;
                mLastX = x;
                mIsTouch = true;
                mTouchChild = true;
                break;

            case MotionEvent.ACTION_UP:
                int offsetX = mLastX - x;
                int offsetY = mLastY - y;
                // Example: down at (500, 1200), up at (480, 850) gives offsetX 20 and offsetY 350;
                // vertical wins and 350 > 280 requests the next contract.
                if (Math.abs(offsetY) > Math.abs(offsetX)) {
                    slideToChangeContract(offsetY);
                } else {
                    // Uses the down position, since mLastY may have been moved by onScroll; swipes
                    // that started on the chart or followed a long press never switch tabs.
                    if (!mView.isTouchKLineChart(mLastX, mFirstY) && !mIsLongPress) {
                        slideToChangeTab(offsetX);
                    }
                }
                // Per-gesture flags are cleared so the next ACTION_DOWN starts fresh.
                mIsLongPress = false;
                mMoveX = false;
                mIsMulPress = false;
                mIsTouch = false;
                mTouchChild = true;
                break;

            case MotionEvent.ACTION_MOVE:

                // Once a second pointer is seen the flag stays set until ACTION_UP, which also
                // suppresses swipe switching on release.
                if (event.getPointerCount() > 1) {
                    mIsMulPress = true;
                }

                // 如果是进行多指操作或是横屏时不进行滚动交给子视图处理
                if (mIsMulPress || EsKLineData.getInstance().isLand()
                        || mIsLongPress || mMoveX || !mIsScrollable) {
                    mTouchChild = true;
                } else {
                    // Incremental delta since the last move: a finger moving up 10 px adds 10 to
                    // mOffsetY; from 5, a 20 px move down gives -15, clamped to 0.
                    offsetY = mMoveY - y;
                    mOffsetY += offsetY;

                    if (mOffsetY < 0) {
                        mOffsetY = 0;
                    } else if (mOffsetY > getMaxScrollValue()) {
                        mOffsetY = getMaxScrollValue();
                    }
                    scrollTo(0, mOffsetY);

                    mTouchChild = false;
                }
                mMoveY = y;
                updateTitle();
                break;
            default:
                break;
        }

        if (mTouchChild && mView != null) {
            // The child receives mOffsetY so it can account for how far the container is scrolled.
            mView.onKLineTouchEvent(event, mIsFling, mOffsetY);
        }
        // Always consumes the event so this view keeps receiving the rest of the gesture.
        return true;
    }


    /**
     * 根据手势滑动切换合约操作
     *
     * @param offsetY 正值为向上滑，负值为向下滑
     */
    private void slideToChangeContract(int offsetY) {
        if (!mIsMulPress) {
            // The 280 px threshold is in raw pixels and is not scaled by screen density.
            if (offsetY > 280) {
                // 向上滑动切换到下一个合约
                slideToNextContract();
            } else if (offsetY < -280) {
                // 向下滑动切换到上一个合约
                slideToPreviousContract();
            }
        }
    }

    /**
     * 根据手势滑动切换Tab操作
     * @param offsetX 正值为向左滑，负值为向右滑
     */
    private void slideToChangeTab(int offsetX) {

        if (!mIsMulPress) {
            // 向左滑动切换到下一个Tab
            if (offsetX > 360) {

                slideToNextTab();

                // 向右滑动切换到上一个Tab
            } else if (offsetX < -360) {

                slideToPreviousTab();
            }

        }
    }

    private void slideToNextTab() {
        // 向左滑动切换到下一个Tab
        KLineEvent event = new KLineEvent.Builder()
                .setSender(2)
                .setAction(1901)
                .buildEvent();
        // Subscribers on the default EventBus carry out the switch; this view only reports the
        // gesture.
        EventBus.getDefault().post(event);
    }

    private void slideToPreviousTab() {
        // 向右滑动切换到上一个Tab
        KLineEvent event = new KLineEvent.Builder()
                .setSender(2)
                .setAction(1902)
                .buildEvent();
        EventBus.getDefault().post(event);
    }

    /**
     * 切换到下一个合约
     */
    private void slideToNextContract(){
        // 向上滑动切换到下一个合约
        KLineEvent event = new KLineEvent.Builder()
                .setSender(2)
                .setAction(17)
                .buildEvent();

        EventBus.getDefault().post(event);
    }

    /**
     * 切换上一个合约
     */
    private void slideToPreviousContract(){
        // 向下滑动切换到上一个合约
        KLineEvent event = new KLineEvent.Builder()
                .setSender(2)
                .setAction(18)
                .buildEvent();
        EventBus.getDefault().post(event);
    }

    /**
     * Example: if R.dimen.x180 resolves to 180 px, offset 179 keeps isBetShow true, while reaching
     * 180 posts action 16 once; scrolling back below 180 posts action 15 once.
     */
    public void updateTitle() {
        if (!mIsDoubleTitle && !isBetShow()) {
            KLineEvent event = new KLineEvent.Builder()
                    .setSender(2)
                    .setAction(16)
                    .buildEvent();
            EventBus.getDefault().post(event);
            mIsDoubleTitle = true;
        } else if (mIsDoubleTitle && isBetShow()) {
            KLineEvent event= new KLineEvent.Builder()
                    .setSender(2)
                    .setAction(15)
                    .buildEvent();
            EventBus.getDefault().post(event);
            mIsDoubleTitle = false;
        }
    }


    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Compares total displacement since the gesture started; equal distances count as
        // horizontal.
        if (Math.abs(e2.getRawX() - e1.getRawX()) >= Math.abs(e2.getRawY() - e1.getRawY())) {
            mMoveX = true;
            mLastY = (int) e2.getRawY();
        } else {
            mMoveX = false;
        }
        return false;
    }


    @Override
    public void onLongPress(MotionEvent e) {
        if (mView != null) {
            mIsLongPress = true;
            // Flags both this container and the child, stopping container scrolling and tab swipes
            // for the rest of the gesture.
            mView.setLongPress(true);
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void computeScroll() {
        // Acts only while the scroller is still animating; if a finger is down, the scroller is
        // stopped so the drag keeps control of the position.
        if (mScroller.computeScrollOffset()) {
            mIsFling = false;
            if (!mIsTouch) {
                scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
                mOffsetY = mScroller.getCurrY();
            } else {
                mScroller.forceFinished(true);
            }
            updateTitle();
        }
    }


    private int getMaxScrollValue() {
        // Landscape returns 0, so the clamp in ACTION_MOVE pins the offset to the top.
        if (EsKLineData.getInstance().isLand()) {
            return 0;
        }
        return mMaxOffsetY;
    }

    /**
     * Sets the upper bound for mOffsetY during drags and then refreshes the touch delegate.
     */
    public void setMaxScrollValue(int maxScrollValue) {
        mMaxOffsetY = maxScrollValue;
        mMaxOffsetY = Math.max(mMaxOffsetY, maxScrollValue);
        largeTouchArea(mMaxOffsetY);
    }


    public boolean getIsDoubleTitle() {
        return mIsDoubleTitle;
    }


    /**
     * Registers a TouchDelegate whose area is this view's current hit rectangle in parent
     * coordinates and whose target is this view.
     */
    private void largeTouchArea(float y) {
        Rect inputRect = new Rect();
        setEnabled(true);
        getHitRect(inputRect);
        setTouchDelegate(new TouchDelegate(inputRect, FlipperAndScrollView.this));
    }


    @Override
    public void showNext() {

        // A running scroller is stopped before the flip so it does not keep moving content while
        // the new child animates in.
        if (mOffsetY != 0) {
            mScroller.forceFinished(true);
        }
        super.showNext();
    }

    public void resetView() {
        // Only acts when scrolled: it stops the scroller, returns content to the top and zeroes
        // the offset, so later drags and isBetShow start from 0.
        if (mOffsetY != 0) {
            mScroller.forceFinished(true);
            scrollTo(0, 0);
            mOffsetY = 0;
        }
    }

    public void changeScreen() {
        // The container's scroll is reset before the child resets itself.
        resetView();
        if (mView != null) {
            mView.resetView();
        }
    }

    public void resetTCNews() {
        if (mView != null) {
        }
    }

    public boolean isBetShow() {
        // getDimension returns pixels, so the comparison uses the same units as mOffsetY.
        return mOffsetY < getResources().getDimension(R.dimen.x180);
    }

    public void setScrollable(boolean scrollable) {
        mIsScrollable = scrollable;
        // Disabling scrolling also snaps back to the top, so the view does not stay scrolled while
        // drags are ignored.
        if (!mIsScrollable) {
            resetView();
        }
    }

    public interface KLineListener {
        void updateToolbarUI(boolean isDoubleTitle);
    }

}
