/*
 * Builds its whole layout in code. On the left, a tappable title sits over one RecyclerView; on
 * the right, a HorizontalScrollView holds a title row over a second RecyclerView. Callers attach
 * both lists' adapters through setAdapter and add right titles one view at a time. The left title
 * text always ends in an arrow showing the stored sort direction.
 */
package com.galrero.pbmobile.customui.scrolltable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbThemeManager;

/**
 * Table with one fixed column (its title sorts up or down) and further columns that scroll
 * sideways; both halves are lists of the same rows.
 */
public class PbSingleColScrollTableView extends LinearLayout {
    private final TextView mLeftTitle;
    private final LinearLayout mRightTitleLayout;
    private final RecyclerView mLeftListView;
    private final RecyclerView mRightListView;
    /**
     * Starts true, matching the arrow set during construction.
     */
    private boolean mLeftTitleAscend = true;
    /**
     * Kept separately so a direction change can redraw the arrow without the caller passing the
     * title again.
     */
    private String mLeftTitleText = "合约";

    public PbSingleColScrollTableView(Context context) {
        this(context, null);
    }

    public PbSingleColScrollTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Both title strips use this height, so the two lists start at the same y.
        int titleHeight = (int) getResources().getDimension(R.dimen.pb_hq_t_item_height);

        LinearLayout left = new LinearLayout(context);
        left.setOrientation(VERTICAL);
        mLeftTitle = new TextView(context);
        mLeftTitle.setGravity(Gravity.CENTER);
        left.addView(mLeftTitle, new LayoutParams(LayoutParams.MATCH_PARENT, titleHeight));
        mLeftListView = new RecyclerView(context);
        mLeftListView.setId(R.id.listview_left);
        mLeftListView.setLayoutManager(new LinearLayoutManager(context));
        left.addView(mLeftListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The left column wraps its content width, and the scroll area takes all remaining width
        // through width 0 with weight 1.
        addView(left, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        HorizontalScrollView scroll = new HorizontalScrollView(context);
        scroll.setHorizontalScrollBarEnabled(false);
        LinearLayout right = new LinearLayout(context);
        right.setOrientation(VERTICAL);
        mRightTitleLayout = new LinearLayout(context);
        mRightTitleLayout.setOrientation(HORIZONTAL);
        // as wide as the rows below, each title over its column
        right.addView(mRightTitleLayout, new LayoutParams(LayoutParams.MATCH_PARENT, titleHeight));
        mRightListView = new RecyclerView(context);
        mRightListView.setId(R.id.listview_right);
        mRightListView.setLayoutManager(new LinearLayoutManager(context));
        // The right list wraps its width, so the scroll view can scroll sideways when rows are
        // wider than the space left.
        right.addView(mRightListView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        scroll.addView(right, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(scroll, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        // A null title keeps the default text, so the initial title is that text plus the up
        // arrow.
        setLeftTitle(null, true);
        // Theme colours are applied once here, and onThemeChange has to be called again after a
        // theme switch.
        onThemeChange();
    }

    public RecyclerView getLeftListView() {
        return mLeftListView;
    }

    public RecyclerView getRightListView() {
        return mRightListView;
    }

    public void setAdapter(RecyclerView.Adapter<?> leftAdapter, RecyclerView.Adapter<?> rightAdapter) {
        mLeftListView.setAdapter(leftAdapter);
        mRightListView.setAdapter(rightAdapter);
    }

    /**
     * @param title the new title, or null to keep the current one
     * @param ascend the sort direction the arrow shows
     */
    public void setLeftTitle(String title, boolean ascend) {
        if (title != null) {
            mLeftTitleText = title;
        }
        mLeftTitleAscend = ascend;
        // For example, title "合约" with ascend false shows "合约↓".
        mLeftTitle.setText(mLeftTitleText + (ascend ? "↑" : "↓"));
    }

    public boolean getLeftTitleAscendOrder() {
        return mLeftTitleAscend;
    }

    /**
     * The listener decides the new order; this view does not flip the arrow itself.
     */
    public void setLeftTitleClickListener(View.OnClickListener listener) {
        mLeftTitle.setOnClickListener(listener);
    }

    public void addRightTitleView(View view) {
        // Each title gets weight 1 with width 0, so n titles share the row width equally.
        mRightTitleLayout.addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    public void clearRightTitleView() {
        mRightTitleLayout.removeAllViews();
    }

    public void onThemeChange() {
        // The colours are looked up on each call, so calling this again picks up the current
        // theme.
        setBackgroundColor(PbThemeManager.getInstance().getColorById("c_22_23"));
        mLeftTitle.setTextColor(PbThemeManager.getInstance().getColorById("c_21_3"));
    }
}
