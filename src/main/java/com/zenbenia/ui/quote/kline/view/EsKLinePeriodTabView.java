/*
 * Keeps a scrolling row of period tabs in step with the shared K-line data, reading both the
 * period list and the selected index from EsKLineData on every build. updateTabs discards all tabs
 * and makes new ones, and both the constructor and setViewLandscape go through it. A tap marks its
 * own tab selected in the view and then passes its index to the listener; the view never writes
 * the choice back to EsKLineData.
 */
package com.zenbenia.ui.quote.kline.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.zenbenia.data.quote.bean.KLinePeriod;
import com.zenbenia.ui.R;
import com.zenbenia.ui.api.EsUIApi;
import com.zenbenia.ui.data.quote.EsKLineData;

import java.util.ArrayList;

/**
 * The row of K-line periods (EsKLineData's periods) above the K-line chart; a tap selects one and
 * tells the listener its index.
 */
public class EsKLinePeriodTabView extends HorizontalScrollView {

    private final LinearLayout mContainer;
    /**
     * Same order as the periods, so index i here is both container child i and period i.
     */
    private final ArrayList<EsKLinePeriodTabItem> mItems = new ArrayList<>();
    private KLineTabSelectListener mListener;
    private boolean mIsLand;

    public EsKLinePeriodTabView(Context context) {
        this(context, null);
    }

    public EsKLinePeriodTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.HORIZONTAL);
        // A WRAP_CONTENT width lets the tab row grow wider than the view, which is what makes it
        // scroll.
        addView(mContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        updateTabs();
    }

    /**
     * Builds one tab per period and selects the current one.
     */
    public void updateTabs() {
        // Clearing both keeps a rebuild from leaving old tabs behind or shifting indices.
        mContainer.removeAllViews();
        mItems.clear();
        ArrayList<KLinePeriod> periods = EsKLineData.getInstance().getKLinePeriods();
        // No period list leaves an empty row with nothing selected.
        if (periods == null) {
            return;
        }
        for (int i = 0; i < periods.size(); i++) {
            final int index = i;
            EsKLinePeriodTabItem item = new EsKLinePeriodTabItem(getContext());
            item.setText(getPeriodName(getContext(), periods.get(i)));
            item.setViewLandscape(mIsLand);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tab is marked before the listener runs, so the listener already sees it
                    // selected.
                    selectTab(index);
                    if (mListener != null) {
                        mListener.onPeriodTabSelected(index);
                    }
                }
            });
            mItems.add(item);
            mContainer.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // An index outside the list, such as -1, selects no tab.
        selectTab(EsKLineData.getInstance().getSelectedPeriodIndex());
    }

    /**
     * A period's name on its tab (and in the chart settings' period list).
     */
    public static String getPeriodName(Context context, KLinePeriod period) {
        // Example: name 0 gives the minute-chart text and name 1 the day-line text; name 2 with
        // slice 5 gives "5" then the type text; any other name gives the type text alone when the
        // slice is 1, or "15" plus the type text when the slice is 15.
        int periodName = period.getPeriodName();
        if (periodName == 0) {
            return context.getString(R.string.es_kline_period_minute_chart);
        } else if (periodName == 1) {
            return context.getString(R.string.es_kline_period_day_line);
        } else if (periodName == 2 || period.getKLineShowSlice() != 1) {
            return period.getKLineShowSlice() + EsUIApi.convertKLinePeriodType(context, period.getKLineShowType());
        }
        return EsUIApi.convertKLinePeriodType(context, period.getKLineShowType());
    }

    private void selectTab(int index) {
        for (int i = 0; i < mItems.size(); i++) {
            mItems.get(i).setSelected(i == index);
        }
    }

    /**
     * Rebuilds the tabs (the periods may have changed) for the orientation.
     */
    public void setViewLandscape(boolean isLand) {
        mIsLand = isLand;
        updateTabs();
    }

    public void setOnKLineTabSelectListener(KLineTabSelectListener listener) {
        mListener = listener;
    }

    public interface KLineTabSelectListener {
        void onPeriodTabSelected(int index);
    }
}
