/*
 * ListView that adds a zero-height TextView as its first header and grows it while the user drags
 * down from the top, calling the refresh listener when the release comes past 60 dp. A refresh
 * stays shown until onRefreshComplete is called. While touched or flinging, the list also keeps
 * other ListViews aligned with its first visible row and that row's offset. Because it registers
 * itself as its own scroll listener, it forwards scroll events to an outside listener.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.uicontroll.PbUIListener;

import java.util.ArrayList;

/**
 * Quote list with a pull-down refresh row as its first header (so data rows start at position
 * 1) and optional related lists that follow its vertical scroll.
 */
public class PbTListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final int PULL_TRIGGER_DP = 60;

    protected final TextView mPullView;
    /**
     * Head row of a list whose columns scroll sideways; a horizontal scroller may take it over.
     */
    public View mListHead;
    /**
     * Set while a drag of the row moves sideways, so that the lifted finger is no tap.
     */
    public boolean mbNegation = false;
    private float mDownX;
    private OnRefreshListener mRefreshListener;
    private OnScrollListener mOuterScrollListener;
    private final ArrayList<ListView> mRelatedListViews = new ArrayList<>();
    private PbUIListener mUIListener;
    /**
     * -1 means the press did not happen with the top of the list showing, which turns off pulling
     * for that gesture.
     */
    private float mDownY = -1;
    /**
     * True from a release past the trigger until onRefreshComplete; while it is set, pulls neither
     * resize the row nor start another refresh.
     */
    private boolean mRefreshing = false;
    private boolean mTouching = false;
    private int mScrollState = SCROLL_STATE_IDLE;

    public PbTListView(Context context) {
        this(context, null);
    }

    public PbTListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPullView = new TextView(context);
        mPullView.setGravity(Gravity.CENTER);
        mPullView.setText("下拉刷新");
        mPullView.setHeight(0);
        // Added as a non-selectable header, so it takes position 0 and shifts every data row down
        // by one.
        addHeaderView(mPullView, null, false);
        // Calls super to register this object itself; the overridden setOnScrollListener only
        // stores an outside listener, so registering through it would never reach the list.
        super.setOnScrollListener(this);
    }

    public void setonRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setPbUIListener(PbUIListener listener) {
        mUIListener = listener;
    }

    public PbUIListener getPbUIListener() {
        return mUIListener;
    }

    public void onRefreshComplete() {
        mRefreshing = false;
        mPullView.setText("下拉刷新");
        mPullView.setHeight(0);
    }

    public void initPullViewColors() {
        mPullView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
        mPullView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_1"));
    }

    public void addRelatedListView(ListView listView) {
        // Refuses null, this list itself and duplicates.
        if (listView != null && listView != this && !mRelatedListViews.contains(listView)) {
            mRelatedListViews.add(listView);
        }
    }

    public void removeAllRelatedListView() {
        mRelatedListViews.clear();
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // The outside listener is stored and called from this class's own callbacks, so it gets
        // every event while the related lists stay in sync.
        mOuterScrollListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouching = true;
                mbNegation = false;
                mDownX = ev.getX();
                // Pulling is armed only when the first row, the pull header, is on screen at the
                // press.
                mDownY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // A sideways move of more than 8 dp marks the gesture as a swipe through
                // mbNegation.
                if (Math.abs(ev.getX() - mDownX) > dip(8)) {
                    mbNegation = true;
                }
                if (mDownY >= 0 && !mRefreshing) {
                    // Halving the drag makes the row grow at half the finger's speed. For example,
                    // a 200 px drag gives a 100 px row; at density 1.5 the trigger is 90 px, so
                    // the text switches.
                    int pulled = (int) (ev.getY() - mDownY) / 2;
                    mPullView.setHeight(Math.max(0, pulled));
                    mPullView.setText(pulled > dip(PULL_TRIGGER_DP) ? "松开刷新" : "下拉刷新");
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Uses the same halved drag as the move case. Past 60 dp the refresh starts and
                // the row keeps its height; short of that, the row collapses. A cancel is handled
                // like a lift, so a cancel can start a refresh too.
                if (mDownY >= 0 && !mRefreshing && (ev.getY() - mDownY) / 2 > dip(PULL_TRIGGER_DP)) {
                    mRefreshing = true;
                    mPullView.setText("正在刷新…");
                    if (mRefreshListener != null) {
                        mRefreshListener.onRefresh();
                    }
                } else if (!mRefreshing) {
                    mPullView.setHeight(0);
                }
                // Reset so that the next gesture has to arm pulling again.
                mDownY = -1;
                mTouching = false;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private int dip(int dp) {
        // The result is truncated; for example, 8 dp at density 2.75 gives 22 px.
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mScrollState = scrollState;
        if (mOuterScrollListener != null) {
            mOuterScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Syncs only while touched or flinging, so scrolls set from code, such as another list
        // syncing this one, are not passed on again.
        if ((mTouching || mScrollState == SCROLL_STATE_FLING) && !mRelatedListViews.isEmpty() && getChildCount() > 0) {
            View first = getChildAt(0);
            int top = first == null ? 0 : first.getTop();
            for (ListView related : mRelatedListViews) {
                // A related list is moved only when its first position or that row's top differs
                // from this list's. Positions are copied as they are, pull header included.
                if (related.getFirstVisiblePosition() != firstVisibleItem
                        || (related.getChildAt(0) != null && related.getChildAt(0).getTop() != top)) {
                    related.setSelectionFromTop(firstVisibleItem, top);
                }
            }
        }
        if (mOuterScrollListener != null) {
            mOuterScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
