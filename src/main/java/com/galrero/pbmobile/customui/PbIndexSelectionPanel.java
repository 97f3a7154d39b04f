/*
 * Builds a popup panel that lists the selected indexes from an IPAbsIndexData, lets the user pick
 * one, and offers buttons to close the panel or open the indicator settings screen. initView
 * inflates the layout, binds the list to a SubIndexSelectionAdapter and adds a scroll listener
 * that redraws the up and down arrows once scrolling stops. Close clicks, settings clicks and item
 * clicks are all passed to the one listener set through setViewOnClickListener. Item clicks first
 * store the position in both the adapter and the data. Callers size the popup with getTotalHeight
 * and getTotalWidth, and the height depends on how many rows the layout mode fits.
 */
package com.galrero.pbmobile.customui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.render.index.IPAbsIndexData;
import com.galrero.pbmobile.customui.render.index.indexgraph.PbIndexBean;
import com.galrero.pbmobile.settings.PbIndicatorSettingActivity;
import com.galrero.pbmobile.utils.PbDisplayUtils;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;

public class PbIndexSelectionPanel extends LinearLayout {

    /**
     * Its count and item height drive both getTotalHeight and the arrow logic.
     */
    SubIndexSelectionAdapter subIndexAdapter;

    protected Context mContext;
    /**
     * Only read when compactLayout is true, where it picks 7 rows instead of 5.
     */
    boolean wideLayout = true;
    int widthDp = 60;
    /**
     * Added to the height only when the list holds at least as many rows as the layout fits, which
     * is when the arrows can show.
     */
    int topExtraDp = 10;
    int bottomExtraDp = 10;
    /**
     * When false, the row count is COUNT_DEFAULT whatever wideLayout says. The XML constructor
     * leaves it false.
     */
    boolean compactLayout;

    TextView goSettingView;
     TextView closeView;
    ListView subIndexListView;
    View.OnClickListener clickListener;
    View panelView;
    /**
     * Narrow and default are both 5, so only a compact wide panel shows 7 rows.
     */
    final static int COUNT_NARROW = 5;
    final static int COUNT_DEFAULT = 5;
    final static int COUNT_WIDE = 7;
    ImageView upArrowView;
    ImageView downArrowView;
    /**
     * Null when built from XML or given null, in which case refreshData does nothing.
     */
    private IPAbsIndexData indexData;

    public PbIndexSelectionPanel(Context context, IPAbsIndexData data, boolean wide) {
        this(context, data, wide, true);
    }

    /**
     * A null indexData gives an empty index list.
     */
    public PbIndexSelectionPanel(Context context, IPAbsIndexData data, boolean wide, boolean compact) {
        // The fields must be set before initView, because initView reads indexData to fill the
        // adapter.
        super(context);
        mContext = context;
        indexData = data;
        wideLayout = wide;
        compactLayout = compact;
        initView();
    }

    public PbIndexSelectionPanel(Context context, AttributeSet attrs) {
        // indexData stays null here, so the list starts empty and shows 5 rows.
        super(context, attrs);
        mContext = context;
        initView();
    }

    public void hideSetting(boolean hide) {
        // This only hides the button. Passing false does not show it again, and INVISIBLE keeps
        // its space in the layout.
        if (hide && goSettingView != null) {
            goSettingView.setVisibility(INVISIBLE);
        }
    }

    public int getTotalHeight()
    {
        // Height is the header and footer dimensions, plus the extra padding when the list is
        // full, plus one item height per row shown. For example, a compact wide panel with 10
        // indexes and 40 px rows adds min(7,10)*40 = 280 px plus dp2px(20).
        int height = getContext().getResources().getDimensionPixelSize(R.dimen.pb_kline_index_setting_height)
                + getContext().getResources().getDimensionPixelSize(R.dimen.pb_kline_index_setting_bottom_height);
        if (!isIndexsNotFull())
        {
            height += PbDisplayUtils.dp2px(mContext, topExtraDp + bottomExtraDp);
        }
        return height + Math.min(getCountInLayout(), subIndexAdapter.getCount()) * subIndexAdapter.getItemHeight();
    }

    public int getTotalWidth()
    {
        return PbDisplayUtils.dp2px(mContext, widthDp);
    }

    public void setViewOnClickListener(OnClickListener listener)
    {
        clickListener = listener;
    }

    public void initView() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        // Inflated with no parent, so panelView has no layout params until addView supplies
        // default ones.
        panelView = LayoutInflater.from(mContext).inflate(R.layout.pb_kline_index_selection_panel, null);
        // This must run after inflation, since it looks up a child of panelView.
        applyBackground();
        this.addView(panelView);
        // This is only non-null because addView ran first. The params are then stretched to fill
        // this panel.
        ViewGroup.LayoutParams layoutParams = panelView.getLayoutParams();
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.MATCH_PARENT;
        panelView.setLayoutParams(layoutParams);
        upArrowView = panelView.findViewById(R.id.pb_detail_kline_uparrow);
        downArrowView = panelView.findViewById(R.id.pb_detail_kline_downarrow);
        goSettingView = panelView.findViewById(R.id.indicator_setting_go_setting_tv);
        closeView = panelView.findViewById(R.id.indicator_setting_close_tv);
        goSettingView.setOnClickListener(PbIndexSelectionPanel.this::openSetting);
        closeView.setOnClickListener(this::onCloseClick);
        subIndexListView = panelView.findViewById(R.id.pb_qihuo_landscape_right_subIndexList);
        // Null data gives an empty list, so the panel still builds with no rows.
        final ArrayList<PbIndexBean> list = indexData != null ? indexData.getSelectedIndexes() : new ArrayList<>();
        subIndexAdapter = new SubIndexSelectionAdapter(getContext(), list);
        subIndexListView.setAdapter(subIndexAdapter);
        subIndexListView.setOnItemClickListener(this::onSubIndexClick);
        // Only the idle state is handled, so the arrows update once when scrolling stops rather
        // than on every scroll frame.
        AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        updateArrowVisibility();
                        break;
                        case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                            break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        break;
                }

             }
            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

                }
        };
        subIndexListView.setOnScrollListener(onScrollListener);
        // Before the first layout the list has no children, so a full list starts with the up
        // arrow invisible and the down arrow visible.
        updateArrowVisibility();

        getViewTreeObserver().addOnGlobalLayoutListener(() ->

        {
            onLayoutReady();
        });
    }

    private static void onLayoutReady() {
    }

    /**
     * The context must be an Activity, because the settings screen is started for a result with
     * request code 100. The shared listener is called afterwards with the settings view.
     */
    private void openSetting(View view) {
        ((Activity) getContext()).startActivityForResult(new Intent(getContext(), PbIndicatorSettingActivity.class), 100);
        if (clickListener != null) {
            clickListener.onClick(view);
        }
    }

    private void onCloseClick(View view) {
        if (clickListener != null) {
            clickListener.onClick(view);
        }
    }

    private void onSubIndexClick(AdapterView adapterView, View view, int i, long l) {
        // The position goes to the adapter for highlighting and to indexData. Invalidating makes
        // the list rebuild its rows so the highlight moves.
        subIndexAdapter.setSelectedPosition(i);
        indexData.setSelectedPosition(i);
        subIndexAdapter.notifyDataSetInvalidated();
        if (clickListener != null) {
            clickListener.onClick(view);
        }
    }

    private void applyBackground() {
        View radioButtonsPanel = panelView.findViewById(R.id.ll_kline_radiobutton_right_panel);
        radioButtonsPanel.setBackground(PbThemeManager.getInstance().createBackgroundRectShape(3.0F, "c_4_1", "c_5_18"));
    }

    private void updateArrowVisibility() {
        // When every index fits, both arrows are GONE. Otherwise they switch between INVISIBLE and
        // VISIBLE and keep their space.
        if(isIndexsNotFull())
        {
            downArrowView.setVisibility(GONE);
            upArrowView.setVisibility(GONE);
            return;
        }
        // The up arrow hides only when row 0 is first and its top is not cut off. A negative top
        // means the first row is partly scrolled out.
        if (subIndexListView.getFirstVisiblePosition() == 0) {
            View topView = subIndexListView.getChildAt(0);
            if (topView == null) {
                upArrowView.setVisibility(INVISIBLE);
            } else if (topView.getTop() >= 0) {
                upArrowView.setVisibility(INVISIBLE);
            } else {
                upArrowView.setVisibility(VISIBLE);
            }
        } else {
            upArrowView.setVisibility(VISIBLE);
        }

        if(isLastItemVisible(subIndexListView)){
            downArrowView.setVisibility(INVISIBLE);
        } else {
            downArrowView.setVisibility(VISIBLE);
        }
    }

    /**
     * 判断是否滚动到底部
     */
    protected boolean isLastItemVisible(ListView lv) {
        final Adapter adapter = lv.getAdapter();

        // No adapter or an empty one counts as not at the bottom.
        if (null == adapter || adapter.isEmpty()) {
            return false;
        }

        final int lastItemPosition = adapter.getCount() - 1;
        final int lastVisiblePosition = lv.getLastVisiblePosition();

        /**
         * Allow one extra item before treating the list as scrolled to the bottom.
         */
        if (lastVisiblePosition >= lastItemPosition - 1) {
            // Child indices count from the first visible position and are clamped to the last
            // child. For example, first visible 3, last visible 8 and six children give min(5,5) =
            // 5.
            final int childIndex = Math.min(lastVisiblePosition - lv.getFirstVisiblePosition(), lv.getChildCount() - 1);
            final View lastVisibleChild = lv.getChildAt(childIndex);
            if (lastVisibleChild != null) {
                PbLog.d("onflingscroll", " last child bottom:" + lastVisibleChild.getBottom() + " top:" + lastVisibleChild.getTop());
                PbLog.d("onflingscroll", " list view bottom:" + lv.getBottom() + " top:" + lv.getTop());

                // Child bottoms are relative to the list, so the list's own height is the limit.
                // For example, a row ending at 282 in a 280 px list returns false.
                return lastVisibleChild.getBottom() <= lv.getBottom() - lv.getTop();
            }
        }

        return false;
    }

    public void setSelection(int index) {
        // The highlight changes at once, but the scroll is posted so it runs on a later pass of
        // the main thread, after this call returns.
        subIndexAdapter.setSelectedPosition(index);
        subIndexAdapter.notifyDataSetInvalidated();
        subIndexListView.post(() -> {
            scrollToPosition(index);
        });
    }

    private void scrollToPosition(int index) {
        subIndexListView.smoothScrollToPosition(index);
    }


    /**
     * 将指标类型传给适配器
     */
    public void setIndexType(int indexType) {
        // This does nothing before the adapter exists.
        if (subIndexAdapter != null) {
            subIndexAdapter.setIndexType(indexType);
        }

    }

    public void updateData() {
        refreshData();
    }

    /**
     * The selected indexes are read fresh from indexData each time. The arrows are refreshed
     * because the row count may cross the full or not-full line.
     */
    private void refreshData() {
        if (subIndexAdapter != null && indexData != null) {
            subIndexAdapter.setIndexList(indexData.getSelectedIndexes());
            subIndexAdapter.notifyDataSetChanged();
            updateArrowVisibility();
        }
    }

    private int getCountInLayout() {
        if (!compactLayout) {
            return COUNT_DEFAULT;
        }
        // For example, compact and narrow gives 5, compact and wide gives 7, and non-compact gives
        // 5 either way.
        return wideLayout ? COUNT_WIDE : COUNT_NARROW;
    }

    public boolean isIndexsNotFull()
    {
        // With no adapter the list counts as not full. For example, 4 indexes in a 5-row layout is
        // not full, so the arrows hide and the extra padding is left out of the height.
        if (subIndexAdapter == null) return true;
        return subIndexAdapter.getCount() < getCountInLayout();
    }

}
