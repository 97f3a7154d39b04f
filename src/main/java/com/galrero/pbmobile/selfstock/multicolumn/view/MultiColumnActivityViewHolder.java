/*
 * Binds the multi-column watch-list screen. It looks up the header, the swipe-to-refresh
 * container, the grid list, the five cycle radio buttons and the index and zoom icons, then styles
 * them. init creates the adapter but waits for the first layout pass to learn the list height,
 * hand it to the adapter and attach a staggered grid with the requested column count.
 * setonTapClickListener turns confirmed single taps on the list into adapter positions for a
 * caller callback, and it keeps isListIdle in step with scrolling. Theme changes repaint the
 * background, the radio text colours and every list item, and getVisibleItemsPositions reports the
 * range of items on screen.
 */
package com.galrero.pbmobile.selfstock.multicolumn.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.selfstock.multicolumn.widgets.MultiColumnAdapter;
import com.galrero.pbmobile.selfstock.multicolumn.widgets.MultiColumnSnapper;
import com.galrero.pbmobile.stockdetail.PbCycleBean;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.Arrays;

public class MultiColumnActivityViewHolder extends BaseViewHolder<Context> implements PbOnThemeChangedListener {

    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * 多列界面
     **/
    public RecyclerView rvMultiColumn;
    public MultiColumnAdapter multiColumnAdapter;
    /**
     * 标题
     **/
    public TextView tvMiddleName;
    private ImageView backImage;
    private TextView noSelfStockText;

    public ImageView showIndex, closeIndex, multi_cycle_setting, iv_multi_kline_scale, iv_multi_kline_shrink;
    public RadioGroup mRgTrendKline;
    public RadioButton mul_rb_zero_rb, mul_rb_first_rb, mul_rb_second_rb, mul_rb_third_rb, mul_rb_fourth_rb;

    /**
     * Height of the list in pixels, measured in the first layout pass after init; it stays 0 until
     * then.
     */
    private int listHeight = 0;
    /**
     * True only while the list's scroll state is idle. It starts false and changes only after
     * setonTapClickListener has added the scroll listener and the first state change arrives.
     */
    public boolean isListIdle;

    public MultiColumnActivityViewHolder(Context context) {
        super(context);
    }

    @Override
    protected int getViewResId() {
        return R.layout.pb_selfstock_multicolumn_view;
    }

    /**
     * Must run after the views are assigned. The back arrow closes the screen only when the
     * context is an Activity; otherwise it gets no click listener.
     */
    public void init(Context context, int columnNumber) {
        if (context instanceof Activity) {
            backImage.setOnClickListener((v) -> {
                        finishActivity(context, v);
                    }
            );
        }
        multiColumnAdapter = new MultiColumnAdapter();
        // The list has no height until it has been laid out, so attaching the adapter and layout
        // manager waits for the first layout change of the root view.
        rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                listHeight = rvMultiColumn.getHeight();
                multiColumnAdapter.setTotalHeight(listHeight);
                rvMultiColumn.setAdapter(multiColumnAdapter);
                // columnNumber becomes the span count, so 2 gives two vertical columns.
                StaggeredGridLayoutManager layout = new StaggeredGridLayoutManager(columnNumber, StaggeredGridLayoutManager.VERTICAL);
                rvMultiColumn.setLayoutManager(layout);

                enableSnapping(false);
                DefaultItemAnimator defaultItemAnimator = (DefaultItemAnimator) rvMultiColumn.getItemAnimator();
                // The list's default animator is a DefaultItemAnimator. Turning off change
                // animations stops items from cross-fading when they are rebound after a data
                // change.
                defaultItemAnimator.setSupportsChangeAnimations(false);
                // Removing the listener makes this setup run once; otherwise every later layout
                // would replace the adapter and layout manager again.
                rootView.removeOnLayoutChangeListener(this);
            }
        });
    }

    private static void finishActivity(Context context, View v) {
        ((Activity) context).finish();
    }

    /**
     * Returns 0 before init has created the adapter.
     */
    public int getDefaultItemHeight() {
        return multiColumnAdapter == null ? 0 : multiColumnAdapter.getDefaultItemHeight();
    }

    private void enableSnapping(boolean enableSnapping) {
        if (enableSnapping) {
            MultiColumnSnapper snapper = new MultiColumnSnapper();
            snapper.attachToRecyclerView(rvMultiColumn);
            rvMultiColumn.setOnFlingListener(snapper);
        }
    }

    /**
     * Labels the five cycle buttons from the first five entries, in order. A null list, or one
     * with fewer than five entries, leaves every label as it is; entries past the fifth are
     * ignored.
     */
    public void resetCycleButtonName(ArrayList<PbCycleBean> cycleList) {
        if (cycleList == null || cycleList.size() < 5) {
            return;
        }
        mul_rb_zero_rb.setText(cycleList.get(0).viewTypeString);
        mul_rb_first_rb.setText(cycleList.get(1).viewTypeString);
        mul_rb_second_rb.setText(cycleList.get(2).viewTypeString);
        mul_rb_third_rb.setText(cycleList.get(3).viewTypeString);
        mul_rb_fourth_rb.setText(cycleList.get(4).viewTypeString);
    }

    /**
     * true hides both zoom icons with GONE, so they take no layout space; false shows both.
     */
    public void setScaleIconVisibility(boolean hidden) {
        if (hidden) {
            iv_multi_kline_shrink.setVisibility(View.GONE);
            iv_multi_kline_scale.setVisibility(View.GONE);
        } else {
            iv_multi_kline_shrink.setVisibility(View.VISIBLE);
            iv_multi_kline_scale.setVisibility(View.VISIBLE);
        }
    }

    public void setRefreshing(boolean refreshing) {
        this.swipeRefreshLayout.setRefreshing(refreshing);
    }

    /**
     * Needs init to have created the adapter, because every list item is rebound at the end to
     * pick up the new colours.
     */
    @Override
    public void onThemeChanged() {
        // 更换背景颜色
        View backgroundView = findViewById(R.id.ll_background_self_multi);
        PbThemeManager.getInstance().setBackgroundColor(backgroundView, "c_24_4");
        PbViewTools.traversalViewTheme((ViewGroup) backgroundView);
        applyRadioTextColor();
        multiColumnAdapter.notifyDataSetChanged();
    }

    /**
     * Each call adds another touch listener and another scroll listener to the list; earlier ones
     * are not replaced.
     */
    public void setonTapClickListener(Context context, OnSingleTapListener onSingleTapListener) {
        rvMultiColumn.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            // The same detector sees events both before the list intercepts them and afterwards,
            // so a tap is recognised whichever path the events take.
            final GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    try {
                        // A tap between or below the items hits no child and gives -1, which
                        // reports the tap as not handled.
                        int pos = getTappedPosition(e);
                        if (pos < 0) {
                            return false;
                        }
                        return onSingleTapListener.onTapped(pos);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return false;
                }

                private int getTappedPosition(MotionEvent e) {
                    View view = rvMultiColumn.findChildViewUnder(e.getX(), e.getY());
                    if (view == null) {
                        return -1;
                    }
                    return rvMultiColumn.getChildAdapterPosition(view);
                }
            });

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // What the detector reports for this event decides whether the list takes over the
                // rest of the gesture.
                return gestureDetector.onTouchEvent(e);
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                gestureDetector.onTouchEvent(e);
            }

        });

        rvMultiColumn.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any other state, such as dragging or settling, sets the flag to false.
                isListIdle = newState == RecyclerView.SCROLL_STATE_IDLE;
            }
        });
    }

    @Override
    protected void assignViews(View rootView) {
        backImage = (ImageView) findViewById(R.id.img_public_head_left_back);
        rvMultiColumn = findViewById(R.id.rv_multicolumn);
        tvMiddleName = findViewById(R.id.tv_public_head_middle_name);
        swipeRefreshLayout = findViewById(R.id.refreshing_container);
        noSelfStockText = findViewById(R.id.tv_no_selfstock);
        closeIndex = findViewById(R.id.iv_multi_close_subindex);
        showIndex = findViewById(R.id.iv_multi_show_subindex);
        mRgTrendKline = findViewById(R.id.mul_rg_trend_kline);
        mul_rb_zero_rb = findViewById(R.id.mul_rb_fenshi);
        mul_rb_first_rb = findViewById(R.id.mul_rb_ri_kline);
        mul_rb_second_rb = findViewById(R.id.mul_rb_minute_kline);
        mul_rb_third_rb = findViewById(R.id.mul_rb_five_minute_kline);
        mul_rb_fourth_rb = findViewById(R.id.mul_rb_fifteen_minute_kline);
        multi_cycle_setting = findViewById(R.id.multi_cycle_setting);
        iv_multi_kline_scale = findViewById(R.id.iv_multi_kline_scale);
        iv_multi_kline_shrink = findViewById(R.id.iv_multi_kline_shrink);
        // Runs after the lookups because it styles the five radio buttons found above.
        applyRadioTextColor();
    }

    private void applyRadioTextColor() {
        // One colour state list from the theme is shared by all five buttons, so each button's
        // text colour follows its own checked state.
        ColorStateList colorStateList = PbThemeManager.getInstance().createColorStateList();
        mul_rb_zero_rb.setTextColor(colorStateList);
        mul_rb_first_rb.setTextColor(colorStateList);
        mul_rb_second_rb.setTextColor(colorStateList);
        mul_rb_third_rb.setTextColor(colorStateList);
        mul_rb_fourth_rb.setTextColor(colorStateList);
    }

    public void setHasSelfStock(boolean hasSelf) {
        // The empty-list message is shown only when hasSelf is false.
        this.noSelfStockText.setVisibility(hasSelf ? View.GONE : View.VISIBLE);
    }

    public int[] getVisibleItemsPositions() {
        // Returns {first, end}. Example: first visible positions [4,5] and last [9,10] give {3,
        // min(11, itemCount)}. This needs the layout manager set by init.
        int[] ret = new int[2];
        // Only the first span's first-visible position is read, moved back by one and clamped at
        // 0. A first position of 0 therefore still gives 0.
        ret[0] = Math.max(0, ((StaggeredGridLayoutManager) rvMultiColumn.getLayoutManager()).findFirstVisibleItemPositions(null)[0] - 1);
        int[] lastPos = ((StaggeredGridLayoutManager) rvMultiColumn.getLayoutManager()).findLastVisibleItemPositions(null);
        Arrays.sort(lastPos);
        // After sorting, the largest last-visible position plus one, capped at the current item
        // count.
        ret[1] = Math.min(lastPos[lastPos.length - 1] + 1, rvMultiColumn.getLayoutManager().getItemCount());
        return ret;
    }

    @Override
    protected void onFinishInstantiate() {
        super.onFinishInstantiate();
        // Shows the back arrow and the screen title. The pull-to-refresh spinner takes its colour
        // from the current theme.
        backImage.setVisibility(View.VISIBLE);
        tvMiddleName.setText(R.string.IDS_MULTI_COLUMN);
        tvMiddleName.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setColorSchemeColors(PbThemeManager.getInstance().getColorById("c_1_1"));
    }

    /**
     * Callback for confirmed single taps. pos is the adapter position of the tapped item, and the
     * return value reports whether the tap was handled.
     */
    public interface OnSingleTapListener {
        boolean onTapped(int pos);
    }

}
