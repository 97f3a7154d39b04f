/*
 * Shows one grid cell as a compact K-line chart. The chart is an inner subclass of the shared
 * K-line view, and it reads its records, stock and cycle through an IPKlineData adapter backed by
 * this holder's fields. The caller therefore stores the cycle and records with setKLineData first,
 * then hands over the stock with updateData. updateData tells the chart the stock changed. It then
 * either switches the sub-index pane on or off to match the screen-wide isShowIndex flag, or, if
 * the pane already matches, recomputes and reloads the chart. The subclass trims the full chart
 * down to small fonts, thin borders and no extra lines, labels or rules.
 */
package com.galrero.pbmobile.selfstock.multicolumn.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.ViewGroup;

import com.galrero.hqunit.data.PbKLineRecord;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.customui.render.PbFFConstants;
import com.galrero.pbmobile.customui.render.PbRenderView;
import com.galrero.pbmobile.customui.render.klineview.IPKlineData;
import com.galrero.pbmobile.customui.render.klineview.PbFFKLineView;
import com.galrero.pbmobile.selfstock.multicolumn.MultiColumnSelfStockActivity;
import com.galrero.pbmobile.selfstock.multicolumn.data.KLineDataBean;
import com.galrero.pbmobile.stockdetail.util.PbContractDetailUtil;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

public class MultiColumnItemKLineViewHolder extends MultiColumnItemViewHolder {

    protected Context mContext;
    private KLine kLineView;
    protected PbStockRecord mOptionData;
    /**
     * Passed to the chart as both its cycle and its view type; it is 0 until setKLineData is
     * called.
     */
    protected int mCycle = 0;
    /**
     * Null until setKLineData runs. getKLineRecords reads through it, so the records must be set
     * before the chart asks for them.
     */
    private KLineDataBean kLineData;

    public MultiColumnItemKLineViewHolder(ViewGroup parent) {
        super(parent);
        // The chart is built here while kLineData is still null. It only keeps the data adapter
        // and reads the fields later.
        addKLineView(parent.getContext());
    }

    @Override
    public void resetInitStatus() {
        super.resetInitStatus();
    }

    /**
     * Only stores the values; nothing is redrawn until updateData or updateAllView runs.
     */
    public void setKLineData(int cycle, KLineDataBean data) {
        mCycle = cycle;
        this.kLineData = data;
    }

    private void addKLineView(Context context) {
        kLineView = new KLine(context);
        trendChartContainer.addView(kLineView);
    }

    public void updateData(PbStockRecord option) {
        this.mOptionData = option;
        updateStock();
        updateAllView();
    }

    /**
     * When the chart's sub-pane state differs from the screen flag, only the pane count is reset.
     * For example, the flag turning true with no pane shown gives resetSubViewNum(1). When they
     * agree, the parameters are reset and the data is reloaded.
     */
    public void updateAllView() {
        if (kLineView != null) {
            if(kLineView.isShowSubIndex() != MultiColumnSelfStockActivity.isShowIndex) {
                kLineView.resetSubViewNum(MultiColumnSelfStockActivity.isShowIndex ? 1 : 0);
            } else {
                kLineView.resetParam();
                kLineView.updateData();
            }
        }
    }

    public void updateStock() {
        if (kLineView != null) {
            kLineView.onStockChanged();
        }
    }

    public IPKlineData getKLineData() {
        // A new adapter object is made on each call. Every one reads the holder's current fields,
        // so later setKLineData and updateData calls are seen.
        return new IPKlineData() {
            @Override
            public PbCodeInfo getCodeInfo() {
                // No contract is supplied for holding or entrust lines.
                return null;
            }

            @Override
            public ArrayList<PbKLineRecord> getKLineRecords() {
                return kLineData.kLineRecords;
            }

            @Override
            public PbStockRecord getStockRecord() {
                return mOptionData;
            }

            @Override
            public int getCycle() {
                return mCycle;
            }

            // Returns the cycle as well, so view type and cycle are always the same value.
            @Override
            public int getViewType() {
                return mCycle;
            }

            @Override
            public String getDescription() {
                return null;
            }

        };
    }

    /**
     * Inner class, so its constructor can call getKLineData on the enclosing holder.
     */
    public class KLine extends PbFFKLineView {

        public KLine(Context context) {
            super(context, getKLineData(), null);
        }

        @Override
        protected void initSubViewState() {
            // The pane count at creation follows the screen-wide flag: one sub-index pane when it
            // is set, none otherwise.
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
         * Reports whether at least one sub-index pane is shown; updateAllView compares this with
         * the screen flag.
         */
        protected boolean isShowSubIndex() {
            return showSubViewNum >= 1;
        }

        @Override
        public float getItemWidth() {
            return PbContractDetailUtil.getMultiKLineWidthAfterAdjust(getContext());
        }

        @Override
        protected void initStrokeWidth() {
            super.initStrokeWidth();
            // The background border is drawn 0.7 dp wide, converted to pixels for this screen.
            strokeWidthBackgroundBorder = PbViewTools.dip2pxF(getContext(), 0.7f);
        }

        /**
         * These overrides return false or draw nothing. They turn off the extra labels, lines,
         * rule and price marks of the full chart for the small cell.
         */
        @Override
        protected boolean isShowSubYMinText() {
            return false;
        }

        @Override
        protected boolean isShowSubIndexName() {
            return false;
        }

        @Override
        protected boolean supportZSZYLine() {
            return false;
        }

        @Override
        protected void drawRule(Canvas canvas) {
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
        protected void drawBandHighLowPrice(Canvas canvas, ArrayList<PbKLineRecord> time, PbRenderView.PbDrawLimit limit) {
        }

        @Override
        protected boolean drawMaxHighPrice(Canvas canvas, int i, boolean isFirstKline, PbKLineRecord record, int x, int y) {
            return false;
        }

        @Override
        protected boolean drawMinLowPrice(Canvas canvas, int i, boolean isFirstKline, PbKLineRecord record, int x, int y) {
            return false;
        }

        @Override
        protected void drawInit(Rect rect) {
            super.drawInit(rect);
        }

        @Override
        public void getShowNum() {
            super.getShowNum();
        }

        @Override
        protected void drawYPrice(Canvas canvas) {
            drawYPrice(canvas, drawAR0, 2);
        }

        @Override
        protected void drawPriceDivider(Canvas canvas) {
            drawPriceDivider(canvas, 2);
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
        }

        @Override
        protected void drawARBorder(Canvas canvas, PbRenderView.PbDrawLimit limit, Paint shadowPaint) {
            // With no drawing area, nothing is drawn.
            if (limit == null) {
                return;
            }

            int borderTop = limit.top;
            // The main chart's shading starts at the top of the client rect instead of at its own
            // area top, so it also covers the space above the price area. Other areas start at
            // their own top.
            if (limit.isMainDrawLimit()) {
                borderTop = mClientRect.top;
            }

            Rect aRect = new Rect(mClientRect.left, borderTop, mClientRect.right, limit.bottom);
            canvas.drawRect(aRect, shadowPaint);
        }

        @Override
        protected void drawBackground(Canvas canvas) {
            super.drawBackground(canvas);
        }

    }
}
