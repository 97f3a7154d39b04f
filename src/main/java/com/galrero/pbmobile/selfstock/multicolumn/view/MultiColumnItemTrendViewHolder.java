/*
 * Shows one grid cell as a compact intraday trend chart. The chart is an inner subclass of the
 * shared trend view, and it reads the trend records and stock through an anonymous IPTrendData
 * backed by this holder's fields. setTrendLineData stores the points, and updateData supplies the
 * stock and triggers the redraw. A redraw either switches the sub-index pane on or off to match
 * the screen-wide isShowIndex flag, or, when the pane already matches, resets and reloads the
 * chart. The subclass removes the border margins and the extra lines, names and labels, and it
 * uses small fonts.
 */
package com.galrero.pbmobile.selfstock.multicolumn.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.view.ViewGroup;

import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.hqunit.data.PbTrendRecord;
import com.galrero.pbmobile.customui.render.PbFFConstants;
import com.galrero.pbmobile.customui.render.PbRenderView;
import com.galrero.pbmobile.customui.render.trendview.IPTrendData;
import com.galrero.pbmobile.customui.render.trendview.PbFFTrendView;
import com.galrero.pbmobile.selfstock.multicolumn.MultiColumnSelfStockActivity;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

public class MultiColumnItemTrendViewHolder extends MultiColumnItemViewHolder {

    private TrendView trendView;

    private PbStockRecord stockRecord;

    /**
     * Null until setTrendLineData runs; the chart reads it through the data adapter on each
     * update.
     */
    private ArrayList<PbTrendRecord> trendData;

    public MultiColumnItemTrendViewHolder(ViewGroup parent) {
        super(parent);
        addTrendView(parent.getContext());
    }

    public void setTrendLineData(ArrayList<PbTrendRecord> trendList) {
        trendData = trendList;
    }

    private void addTrendView(Context context) {
        // The adapter returns no activity, no multi-day data, no contract and no description, and
        // it asks for no day markers. The chart therefore works from the stock and the single
        // trend list only.
        trendView = new TrendView(context, new IPTrendData() {
            @Override
            public Activity getActivityContext() {
                return null;
            }

            @Override
            public ArrayList<PbTrendRecord> getTrendData() {
                return trendData;
            }

            @Override
            public ArrayList<ArrayList<PbTrendRecord>> getMultiTrendData() {
                return null;
            }

            @Override
            public PbCodeInfo getCodeInfo() {
                // No contract is supplied for holding or entrust lines.
                return null;
            }

            @Override
            public String getDescription() {
                return null;
            }

            @Override
            public PbStockRecord getStockRecord() {
                return stockRecord;
            }

            @Override
            public boolean isDrawDays() {
                return false;
            }
        });
        trendChartContainer.addView(trendView);
    }

    /**
     * A null stock clears the stored one and returns before any redraw.
     */
    public void updateData(PbStockRecord stockRecord) {
        this.stockRecord = stockRecord;
        if (this.stockRecord == null) {
            return;
        }
        updateStock();
        refreshTrendView();
    }

    private void refreshTrendView() {
        if (trendView == null) {
            return;
        }
        // For example, the flag turning false while a pane is shown gives resetSubViewNum(0) and
        // no reload here. Only when the pane state already matches are the parameters reset and
        // the data reloaded.
        if (trendView.isShowSubIndex() != MultiColumnSelfStockActivity.isShowIndex) {
            trendView.resetSubViewNum(MultiColumnSelfStockActivity.isShowIndex ? 1 : 0);
        } else {
            trendView.resetParam();
            trendView.updateData();
        }
    }

    public void updateStock() {
        if (trendView != null) {
            trendView.onStockChanged();
        }
    }

    public class TrendView extends PbFFTrendView {

        public TrendView(Context context, IPTrendData trendData) {
            super(context, trendData);
        }

        /**
         * All three border margins are zero, so the chart fills the whole cell.
         */
        @Override
        protected void setBorderMargin() {
            HORIZONTAL_MARGIN_BORDER_LEFT = 0;
            HORIZONTAL_MARGIN_BORDER_RIGHT = 0;
            VERTICAL_MARGIN_BORDER = 0;
        }

        @Override
        protected boolean simpleZDFText() {
            return true;
        }

        @Override
        protected void initSubViewState() {
            // Starts with one sub-index pane when the screen flag is set, none otherwise.
            if (MultiColumnSelfStockActivity.isShowIndex) {
                setSubViewNum(1);
            } else {
                setSubViewNum(0);
            }
        }

        @Override
        protected void setFontSize() {
            mFontSize = PbFFConstants.getSmallFont(getContext());
            mFontH = PbViewTools.getFontHeight(mFontSize);
            mCountDownFontSize = PbFFConstants.getSmallCountFont(getContext());
            mCountFontH = PbViewTools.getFontHeight(mCountDownFontSize);
        }

        /**
         * True when at least one sub-index pane is shown; refreshTrendView compares it with the
         * screen flag.
         */
        protected boolean isShowSubIndex() {
            return showSubViewNum >= 1;
        }

        @Override
        protected void initStrokeWidth() {
            super.initStrokeWidth();
            // The background border is drawn 0.7 dp wide, converted to pixels for this screen.
            strokeWidthBackgroundBorder = PbViewTools.dip2pxF(getContext(), 0.7f);
        }

        @Override
        protected boolean isShowSubIndexName() {
            return false;
        }

        @Override
        protected boolean isShowSubYMinText() {
            return false;
        }

        @Override
        protected boolean supportZSZYLine() {
            return false;
        }

        @Override
        protected boolean supportHoldingLine() {
            return false;
        }

        @Override
        protected boolean supportEntrustLine() {
            return false;
        }

        @Override
        protected boolean isShowBottomTime() {
            return false;
        }

        @Override
        protected void drawNightDaySeparator(Canvas canvas, PbRenderView.PbDrawLimit limit) {
        }

    }

    @Override
    public void resetInitStatus() {
        super.resetInitStatus();
        // Clears the stock through updateData, which returns early on null, so the old chart is
        // not redrawn.
        updateData(null);
    }

}
