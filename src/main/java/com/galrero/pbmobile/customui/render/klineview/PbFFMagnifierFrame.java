/*
 * Shows a magnifier over a K-line or intraday trend chart that enlarges the area around the
 * current touch point. The frame holds at most one child, either a K-line magnifier or a trend
 * magnifier, each created on first use and swapped in by attachView according to the chart type.
 * setSourceView must run before touches arrive: it binds the magnifier to the full-size chart,
 * sharing that chart's data, and records the main drawing area's bounds. Each touch then goes
 * through updateTouch, which recenters the magnified window on the touched bar and price and, in
 * landscape, moves the frame away from the finger.
 */
package com.galrero.pbmobile.customui.render.klineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.hqunit.data.PbKLineRecord;
import com.galrero.hqunit.data.PbTrendRecord;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.render.IPTouchEvent;
import com.galrero.pbmobile.customui.render.PbFFConstants;
import com.galrero.pbmobile.customui.render.PbFFView;
import com.galrero.pbmobile.customui.render.PbRenderView;
import com.galrero.pbmobile.customui.render.index.indexgraph.IndexDrawInterface;
import com.galrero.pbmobile.customui.render.line.PbPoint;
import com.galrero.pbmobile.customui.render.line.view.PbDrawingView;
import com.galrero.pbmobile.customui.render.trendview.IPTrendData;
import com.galrero.pbmobile.customui.render.trendview.PbFFTrendView;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

public class PbFFMagnifierFrame extends FrameLayout {
    /**
     * The log tag takes the simple name of the inner K-line magnifier class, so the frame and that
     * view log under the same tag.
     */
    public static final String TAG = PbFFMagnifierKLineView.class.getSimpleName();
    /**
     * Selects the magnification factor used by both inner views (2 in portrait, 3 otherwise) and
     * whether locationLandWindow and the landscape sizing in setSourceView take effect.
     */
    boolean portrait = true;
    /**
     * These main-area bounds are copied from the source chart in setSourceView and read only by
     * locationLandWindow, so they stay zero until a source is bound.
     */
    int topOfMain;
    int leftOfMain;
    /**
     * Scratch rectangle shared by both inner views for their price and date label backgrounds;
     * every label reset it with setEmpty before filling it in, so no state carries between labels.
     */
    Rect loupeRect = new Rect();
    int rightOfMain;

    public PbFFMagnifierFrame(Context context) {
        super(context);
    }

    public PbFFMagnifierFrame(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PbFFMagnifierFrame(Context context, boolean isPortrait) {
        super(context);
        portrait = isPortrait;
    }

    /**
     * 刷新
     *
     * @param type
     */
    public void invalidateFrame(int type) {
        // Re-runs dataInit on whichever magnifier already exists for the type; nothing is created
        // here, so before the first attach this does nothing.
        if (PbViewTools.isTrendViewType(type)) {
            if (trendView != null)
                trendView.dataInit();
        } else {
            if (kLineView != null)
                kLineView.dataInit();
        }
    }

    /**
     * 显示
     *
     * @param show
     */
    public void showWindow(boolean show, int type) {
        // Showing attaches the view for the type before making the frame visible, while hiding
        // only sets GONE and leaves the current child in place.
        if (show) {
            attachView(this.getContext(), type);
        }
        if (show)
            setVisibility(VISIBLE);
        else
            setVisibility(GONE);
    }

    /**
     * 设置画图数据
     *
     * @param drawLineItems
     */
    public void setDrawLineItems(IPDrawingLineData drawLineItems, int type) {
        // Goes through getViewForType, so the matching magnifier is created on demand even if it
        // has not been attached yet.
        PbFFView view = getViewForType(getContext(), type);
        view.setDrawLineItems(drawLineItems);
    }

    /**
     * Each magnifier is built once and kept for the frame's lifetime; switching type detaches one
     * but does not discard it.
     */
    private PbFFMagnifierKLineView kLineView;
    private PbFFMagnifierTrendView trendView;

    private PbFFView getKLineView(Context context) {

        if (kLineView == null) {
            kLineView = new PbFFMagnifierKLineView(context, null, null);
        }
        return kLineView;
    }

    private PbFFView getTrendView(Context context) {

        if (trendView == null) {
            trendView = new PbFFMagnifierTrendView(context, null);
        }
        return trendView;
    }


    /**
     * Trend types are checked first; a type that matches neither check yields null.
     */
    private PbFFView getViewForType(Context context, int type) {
        PbFFView view = null;
        if (PbViewTools.isTrendViewType(type)) {
            view = getTrendView(context);
        } else if(PbViewTools.isKLineViewType(type)) {
           view = getKLineView(context);
        }
       return view;
    }

    private void attachView(Context context, int type) {

        PbFFView view = getViewForType(context, type);

        // Only when the wanted view is not already a child are all children removed and it added,
        // so the frame never holds both magnifiers at once and repeated calls with the same type
        // cost nothing.
        if (indexOfChild(view) == -1) {
            removeAllViews();
            addView(view);
            PbLog.d("PbLineTrade", " checkViewIsAdded. add view. view type:" + type);
        }
    }

    /**
     * 设置视图
     *
     * @param sourceView
     */
    public void setSourceView(PbFFView sourceView, int type) {
        // The child is attached before binding so the inner-view field for this type is set by the
        // time bindSource is called below.
        attachView(this.getContext(), type);
        ViewGroup.LayoutParams params = getLayoutParams();

        // In landscape the frame takes the source chart's last drawn bottom as its height, but
        // only once the source reports a non-zero main height, and gets an 8dp elevation whose
        // shadow follows the outline from clipToSize.
        if (!portrait) {
            if (sourceView.getMainHeight() != 0) {
                params.height = sourceView.getLastDrawBottom();
                setLayoutParams(params);
            }
            setElevation(PbViewTools.dip2px(getContext(), 8));
            // Uses the size measured before the new layout params take effect, so the outline can
            // lag one layout pass behind a height change.
            clipToSize(getMeasuredWidth(), getMeasuredHeight());
        }

        // The source is cast to the chart class matching the type, so a trend type needs a
        // PbFFTrendView source and any other type a PbFFKLineView.
        if (PbViewTools.isTrendViewType(type)) {
            trendView.bindSource((PbFFTrendView) sourceView);
        } else {
            kLineView.bindSource((PbFFKLineView) sourceView);
        }
        // The main drawing area bounds are stored after binding; locationLandWindow uses them to
        // keep the frame inside that area.
        topOfMain = sourceView.getTopOfMain();
        leftOfMain = sourceView.getLeftOfMain();
        rightOfMain = sourceView.getRightOfMain();

    }

    /**
     * 横屏时  分时和K线放大镜位置判断
     *
     * @param touchEvent
     */
    public void locationLandWindow(PointF touchEvent) {
        if (touchEvent == null)
            return;

        // Portrait placement is left to the surrounding layout; only landscape moves the frame
        // here.
        if (portrait)
            return;

        int x = (int) touchEvent.x;

        PbLog.d(PbDrawingView.TAG, " locationLandWindow. motion getRawX:" + x);

        int myX = (int) getX();
        int myY;
        //放大镜的padding
        int loupeRectPadding = PbFFConstants.getLoupeTouchPointPadding(getContext());

        // The frame sits on the side its current x falls on; if the finger comes within the
        // frame's width plus padding of that side it jumps to the other. For example with main
        // area 0 to 1000, width 300 and padding 20, a frame at x 0 moves to 700 when the touch x
        // is below 320, and a frame at 700 moves back to 0 when the touch x exceeds 680.
        boolean isLeft = myX < (rightOfMain + leftOfMain) / 2;

        if (isLeft) {
            if (x < leftOfMain + getMeasuredWidth() + loupeRectPadding) {
                myX = rightOfMain - getMeasuredWidth();
            }
        } else {
            if (x > rightOfMain - getMeasuredWidth() - loupeRectPadding) {
                myX = leftOfMain;
            }
        }

        // Vertically the frame always lines up with the top of the source chart's main area.
        myY = this.topOfMain;

        setX(myX);
        setY(myY);
    }

    /**
     * 手势移动
     *
     * @param touchPointF
     */
    public void updateTouch(PointF touchPointF, int type) {

        // The magnifier content is updated first, then the frame is repositioned with the same
        // point; the view for the type must already exist.
        if (PbViewTools.isTrendViewType(type)) {
            trendView.moveTouch(touchPointF);
        } else {
            kLineView.moveTouch(touchPointF);
        }
        locationLandWindow(touchPointF);
    }

    /**
     * 设置视图轮廓大小
     *
     * @param width
     * @param height
     */
    private void clipToSize(final int width, final int height) {

        // The outline captures width and height as they are when this runs and does not follow
        // later size changes.
        this.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRect(0, 0, width, height);
            }
        });
    }

    /**
     * K-line magnifier that reuses the source chart's data and scales but draws only a narrow
     * window of bars around the touched index, with a fixed price range centered on the touched
     * price.
     */
    class PbFFMagnifierKLineView extends PbFFKLineView {

        protected PbFFKLineView sourceView;
        int touchPrice;
        private String showPrice = "";
        double priceRange;

        public PbFFMagnifierKLineView(@NonNull Context context, IPKlineData ipData, IPTouchEvent ipEvent) {
            super(context, ipData, ipEvent);
        }

        /**
         * The data, main index, event handler, line trade injector and drawing items are shared
         * with the source by reference, not copied, then the scales are derived from the source.
         */
        public void bindSource(PbFFKLineView source) {
            this.sourceView = source;
            this.ipData = sourceView.ipData;
            this.ipMainIndex = sourceView.ipMainIndex;
            this.ipEvent = sourceView.ipEvent;
            this.lineTradeInjector = sourceView.lineTradeInjector;
            this.drawLineItems = sourceView.drawLineItems;
            updateScale();
        }

        private float getScaleFactor() {

            return portrait ? 2f : 3.0f;
        }

        public void updateScale() {
            if (sourceView == null)
                return;
            double sourceYScale = sourceView.getYScale();

            // The vertical scale is the source's scale times 2 or 3, while the horizontal scale is
            // this view's own step width, so bars are wider without depending on how far the
            // source is zoomed.
            mYScales = sourceYScale * getScaleFactor();
            mXScales = getStepWidth();

            if (drawAR0 == null) {
                drawAR0 = new PbDrawLimit(0);
            }
            drawAR0.YScale = mYScales;
            drawAR0.XScale = mXScales;
            PbLog.d("PbLineTrade", "source  kline  x scale:" + sourceView.getStepWidth() + " y scale:" + sourceYScale);
            PbLog.d("PbLineTrade", "set scale: x scale:" + getStepWidth() + " y scale:" + drawAR0.YScale);

            // Four middle divider prices and the main index data come from the source, so dividers
            // and index lines match the full chart's values.
            middlePrices = sourceView.getMiddleYPrice(4);
            mainIndexData = sourceView.getMainIndexData();
        }

        private int getPriceAt(PointF currentPoint) {
            int price;
            // The price comes from converting the touch y through the source chart; a PbPoint
            // carrying a non-zero price overrides that, while a zero price keeps the converted
            // value.
            price = sourceView.getPriceFromCordiY(currentPoint.y);
            if (currentPoint instanceof PbPoint) {
                PbPoint pbPoint = (PbPoint) currentPoint;
                if (pbPoint.price != 0)
                    price = pbPoint.price;
            }
            return price;
        }

        /**
         * 移动
         *
         * @param currentPoint
         */
        public void moveTouch(PointF currentPoint) {

            if (null == currentPoint) {
                return;
            }

            if (sourceView == null)
                return;

            // The touched bar index is read from the source chart's x mapping, and the price is
            // snapped to the price movement before being formatted for display.
            touchIndex = sourceView.getIndexFromCordiX(currentPoint.x);
            touchPoint.set(currentPoint.x, currentPoint.y);
            int price = getPriceAt(currentPoint);
            touchPrice = formatPriceByPriceMovement(price);
            showPrice = sourceView.getFormattedShowPrice(touchPrice);

            if (ipData == null || ipData.getKLineRecords() == null)
                return;
            int klineNum = ipData.getKLineRecords().size();
            int minIndex = 0;
            int middleScreen = m_iScreenNum / 2;
            // The window is centered on the touched bar, then shifted left when its right edge
            // passes the data end. For example with 20 bars on screen, touch index 50 and 55
            // records, the start is 40, the right edge is 50 + 10 - 2 = 58, so extra is 3 and the
            // start becomes 37.
            m_iStart = Math.max(minIndex, touchIndex - middleScreen);
            int curBarRight = touchIndex + m_iScreenNum / 2 - 2;
            int extra = curBarRight - klineNum;
            // The left shift is allowed only when the source's empty space on screen is less than
            // half this view's bar count.
            boolean isKLineCanMoveRight = sourceView.m_iScreenNum - sourceView.m_iShowNum < m_iScreenNum / 2 ;
            if (extra > 0 && isKLineCanMoveRight) {
                m_iStart = Math.max(0, m_iStart - extra);
                PbLog.e("PbLineTrade", " extra:" + extra + " klineNUM:"
                        + klineNum + " index:" + touchIndex + " screenNUM:" + m_iScreenNum);

            }
            // The magnified window never starts before the first bar visible in the source chart.
            if (m_iStart < sourceView.m_iStart) {
                m_iStart = sourceView.m_iStart;
            }

            // The visible price span is the drawing height divided by the magnified scale, using
            // the bounds from the last drawInit; for a height of 300 and scale 0.5 the span is 600
            // price units.
            priceRange = 1.0f * (drawAR0.bottom - drawAR0.top) / drawAR0.YScale;
            PbLog.d("PbLineTrade", " set price range" + priceRange);
            // Shows the bars from the start to the end of the data, capped at one screen; with the
            // example above 55 - 37 = 18 bars.
            m_iShowNum = klineNum - m_iStart;
            if (m_iShowNum > m_iScreenNum) {
                m_iShowNum = m_iScreenNum;
            }

            PbLog.d("PbLineTrade", " get show num:" + m_iShowNum);
            PbLog.d("PbLineTrade", " update location i start:" + m_iStart + " touch price:" + price);
            // Recenters the price range on the touched price and repaints the K-line magnifier.
            setFixedRange(price);
            kLineView.invalidate();
        }

        @Override
        protected void drawInit(Rect clipBounds) {
            mLineLeft = clipBounds.left + HORIZONTAL_MARGIN_BORDER_LEFT;
            mLineRight = clipBounds.right - HORIZONTAL_MARGIN_BORDER_RIGHT;
            mLineTopY = mClientRect.top;
            mLineBottomY = mClientRect.bottom;
            // The area is split into four bands and the middle line sits two bands above the
            // bottom; with top 0 and bottom 200 each band is 50 and the middle is 100.
            mLineSpace = ((double) (mLineBottomY - mLineTopY)) / 4;
            mLineMidY = (int) (mLineBottomY - mLineSpace * 2);
            m_iItemWidth = getItemWidth();
            if (drawAR0 == null) {
                drawAR0 = new PbRenderView.PbDrawLimit(0);
            }
            drawAR0.bottom = mLineBottomY;
            drawAR0.top = mLineTopY;
            drawAR0.left = mLineLeft;
            drawAR0.right = mLineRight;
            drawAR0.midY = mLineMidY;
            PbLog.d("PbLineTrade", " draw init. top y:" + mLineTopY + " bottomY:" + mLineBottomY + " width:" + m_iItemWidth);
        }

        @Override
        protected void initSubViewState() {
            // The magnifier shows only the main chart, no sub-index panels.
            setSubViewNum(0);
        }

        @Override
        protected void setFontSize() {
            mFontSize = PbFFConstants.getFont(getContext());
            // A font height of zero leaves no room reserved for title text above the chart.
            mFontH = 0;
        }

        @Override
        public float getItemWidth() {

            return PbFFConstants.getMagnifierKLineItemWidth(getContext());
        }

        @Override
        protected int getScreenNum() {
            // Counts how many whole bar steps fit across the drawing width; 300 pixels with a 6
            // pixel step gives 50 bars.
            return (int) ((mLineRight - mLineLeft) / getStepWidth());
        }

        @Override
        protected void drawBandHighLowPrice(Canvas canvas, ArrayList<PbKLineRecord> records, PbDrawLimit drawAR) {
        }

        protected void setFixedRange(float middleY) {
            // The range is half the span on each side of the center; with center 10000 and span
            // 600 it is 9700 to 10300, truncated to integers.
            mMaxPrice = (int) (middleY + priceRange / 2);
            mMinPrice = (int) (middleY - priceRange / 2);
            if (drawAR0 == null) {
                drawAR0 = new PbRenderView.PbDrawLimit(0);
            }
            drawAR0.minValue = mMinPrice;
            drawAR0.maxValue = mMaxPrice;

            int newMiddlePrice = (int) middleY;
            // Because the range is centered on the touched price, this y lands at the vertical
            // middle of the view.
            mCurrentTouchY = getCordiYFromPriceWithRate(newMiddlePrice);

            PbLog.d("PbLineTrade", " mini kline. fixed range. max price value:"
                    + mMaxPrice + " min price value:" + mMinPrice);
        }

        @Override
        protected void drawMain(Canvas canvas) {

            ArrayList<PbKLineRecord> allRecords = getKLineRecords();
            if (allRecords == null) {
                return;
            }
            int size = allRecords.size();
            if (size == 0 || getStockRecord() == null) {
                return;
            }

            // Nothing is drawn while the current index is negative.
            if (m_iIndex < 0)
                return;

            // Price movement is taken from the source each frame so price snapping and formatting
            // match the full chart.
            priceMovement = sourceView.getCalculatedPriceMove();

            // Dividers go first so candles draw over them, then the cross lines and labels, then
            // the main index graph on top.
            drawPriceDivider(canvas);
            //画K线图
            drawKline(canvas, drawAR0, allRecords, false);

            drawYPrice(canvas);

            mPaint.setTextSize(mFontSize);
            mPaint.setTextAlign(Paint.Align.LEFT);
            drawMainGraph(canvas, drawAR0, mainIndexData, getMainIndex());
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
        protected void drawMainTitle(Canvas canvas, PbDrawLimit drawAR, IndexDrawInterface drawInterface, double[][] indexD) {
        }

        @Override
        protected void drawSubIndex(Canvas canvas) {

        }

        @Override
        protected void drawYPrice(Canvas canvas) {

            ArrayList<PbKLineRecord> allRecords = ipData.getKLineRecords();
            if (allRecords == null || allRecords.size() == 0) {
                return;
            }
            // The record under the touched bar supplies the price type label and the date label.
            PbKLineRecord record = allRecords.get(touchIndex);
            float fontSize = getResources().getDimension(R.dimen.pb_font_11);
            mPaint.setTextSize(fontSize);
            mPaint.setTextAlign(Paint.Align.LEFT);

            int padding = PbViewTools.dip2px(getContext(), 4);
            String priceText = getPriceLabel(record);
            // The formatted price is followed by a label naming which of the bar's prices it
            // equals, if any.
            String text = showPrice + priceText;

            float lineX = getCordiXFromIndex(touchIndex);
            // The vertical line runs through the touched bar and the horizontal line through the
            // middle, where the touched price sits.
            crossPath.reset();
            crossPath.moveTo(lineX, mLineTopY);
            crossPath.lineTo(lineX, mLineBottomY);

            crossPath.moveTo(drawAR0.left, drawAR0.midY);
            crossPath.lineTo(drawAR0.right, drawAR0.midY);

            linePaint.setAntiAlias(true);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setColor(PbFFConstants.getRuleLineColor());
            // The cross lines are drawn at two thirds of the usual rule stroke width.
            linePaint.setStrokeWidth(strokeWithRule * 2f / 3);
            canvas.drawPath(crossPath, linePaint);

            // The price label box hangs below the middle line at the left edge, one font height
            // tall and 4dp of padding on each side of the text.
            int startY = mLineMidY;

            int endY = startY + PbViewTools.getFontHeight(fontSize);
            int startX = mLineLeft;


            int endX = (int) (startX + padding + mPaint.measureText(text));

            loupeRect.setEmpty();
            loupeRect.bottom = endY;
            loupeRect.top = startY;
            loupeRect.left = mLineLeft;
            loupeRect.right = endX + padding;
            mPaint.setColor(PbFFConstants.getLoupePriceBGColor());
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawRect(loupeRect, mPaint);

            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mPaint.setStrokeWidth(strokeWidthText);//文字变细
            mPaint.setColor(PbThemeManager.getInstance().getColorById("c_24_11"));
            PbViewTools.DrawText(canvas, text, startX + padding, endX, startY, endY, mPaint);


            drawDateLabel(canvas, getDateText(record), lineX, fontSize);
            // The font size is reset so later text drawn by the main graph uses the regular size
            // instead of the label size.
            mPaint.setTextSize(mFontSize);
        }

        private void drawDateLabel(Canvas canvas, String text, float x, float fontSize) {

            int padding = PbViewTools.dip2px(getContext(), 4);


            int startX = (int) x;

            int endX = (int) (startX + padding + mPaint.measureText(text));

            loupeRect.setEmpty();
            // The date box starts at the cross line x and sits on the bottom edge, one font height
            // tall.
            loupeRect.left = (int) x;
            loupeRect.top = mLineBottomY - PbViewTools.getFontHeight(fontSize);


            loupeRect.right = endX + padding;
            loupeRect.bottom = mLineBottomY;

            mPaint.setColor(PbFFConstants.getLoupePriceBGColor());
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawRect(loupeRect, mPaint);

            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mPaint.setStrokeWidth(strokeWidthText);//文字变细
            mPaint.setColor(PbThemeManager.getInstance().getColorById("c_24_11"));
            PbViewTools.DrawText(canvas, text, startX + padding, endX, loupeRect.top, loupeRect.bottom, mPaint);

        }

        protected String getDateText(PbKLineRecord record) {
            // A null record gives an empty date text.
            return record != null ? formatKLineYYYYMMDD(getCycle(), record.date, record.time) : "";
        }

        private String getPriceLabel(PbKLineRecord record) {
            String priceType = "";
            if (null != record) {
                // Checks high, low, open and close in that order and stops at the first match, so
                // a touched price equal to both high and close is labelled as the high; no match
                // gives an empty label.
                if (touchPrice == record.high) {
                    priceType = "(最高价)";
                } else if (touchPrice == record.low) {
                    priceType = "(最低价)";
                } else if (touchPrice == record.open) {
                    priceType = "(开盘价)";
                } else if (touchPrice == record.close) {
                    priceType = "(收盘价)";
                }
            }
            return priceType;
        }

        @Override
        protected void drawRule(Canvas canvas) {
        }

        @Override
        protected void drawBackground(Canvas canvas) {
            // Fills with the theme background, then outlines the client area with a 1dp border;
            // clearing the path effect keeps dashes left by the divider drawing off the border.
            canvas.drawColor(PbThemeManager.getInstance().getColorById("c_5_9"));

            linePaint.setAntiAlias(true);
            linePaint.setPathEffect(null);
            linePaint.setColor(PbFFConstants.getLoupeBorderColor());
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(PbViewTools.dip2pxF(getContext(), 1));

            int startX = mClientRect.left;
            int endX = mClientRect.right;
            //上边线
            canvas.drawLine(startX, mLineTopY, endX, mLineTopY, linePaint);

            //底线
            canvas.drawLine(startX, mLineBottomY, endX, mLineBottomY, linePaint);

            //左边线
            canvas.drawLine(startX, mLineTopY, startX, mLineBottomY, linePaint);

            //右边线
            canvas.drawLine(endX, mLineTopY, endX, mLineBottomY, linePaint);


        }

        PathEffect dashEffect;

        /**
         * Built once and cached: 6dp dashes with 6dp gaps.
         */
        private PathEffect getDashEffect() {
            if (dashEffect == null) {
                int length = PbViewTools.dip2px(getContext(), 6);
                dashEffect = new DashPathEffect(new float[]{length, length, length, length}, 0);
            }
            return dashEffect;
        }

        @Override
        protected void drawPriceDivider(Canvas canvas) {

            if (middlePrices == null || middlePrices.length == 0) {
                return;
            }

            linePaint.setColor(PbFFConstants.getBaseCenterLineColor());
            linePaint.setStrokeWidth(strokeWidthDash);
            linePaint.setPathEffect(getDashEffect());

            basePath.reset();
            // Each divider price is mapped through the magnified range, so dividers outside the
            // visible span fall outside the drawing area.
            for (int i = 0; i < middlePrices.length; i++) {
                int y = middlePrices[i];
                float cordiYFromIndexRate = drawAR0.getYFromValue(y);
                basePath.moveTo(mLineLeft, cordiYFromIndexRate);
                basePath.lineTo(mLineRight, cordiYFromIndexRate);
            }
            canvas.drawPath(basePath, linePaint);
        }

        @Override
        protected boolean supportEntrustLine() {
            return false;
        }

        @Override
        protected boolean supportHoldingLine() {
            return false;
        }

        @Override
        protected boolean drawTJDPriceRect() {
            return false;
        }

        /**
         * touchIndex and touchPoint are set by moveTouch and read by drawYPrice; mainIndexData and
         * middlePrices are refreshed by updateScale.
         */
        int touchIndex;
        double[][] mainIndexData;
        PointF touchPoint = new PointF();
        Path crossPath = new Path();

        int[] middlePrices;
    }

    /**
     * Trend magnifier that shares the source trend chart's five-day data and draws a magnified
     * window around the touched minute with a fixed price range centered on the touched price.
     */
    class PbFFMagnifierTrendView extends PbFFTrendView {
        Path crossPath = new Path();
        int touchIndex;
        protected PbFFTrendView sourceView;

        String showPrice = "";

        public PbFFMagnifierTrendView(Context context, IPTrendData iTrendData) {
            super(context, iTrendData);
        }

        /**
         * Shares the source's data, injector and drawing items, uses a thicker 2dp trend curve,
         * then derives the scales through dataInit.
         */
        public void bindSource(PbFFTrendView source) {
            this.sourceView = source;
            ipData = sourceView.ipData;
            lineTradeInjector = sourceView.lineTradeInjector;
            drawLineItems = sourceView.drawLineItems;

            strokeTrendWidthCurve = PbViewTools.dip2pxF(getContext(), 2);
            dataInit();
        }

        @Override
        protected void dataInit() {
            if (sourceView == null)
                return;
            PbLog.i(PbFFMagnifierFrame.TAG + "-dataInit-", "trend view dataInit");

            // Copies the trend records and day length from the source and recomputes the bar count
            // from this view's own width, which is zero until drawInit has set the line bounds.
            mTrendDataFiveArray = sourceView.mTrendDataFiveArray;
            mOneDayTrendNum = sourceView.mOneDayTrendNum;
            m_iScreenNum = getScreenNum();
            priceMovement = sourceView.getCalculatedPriceMove();

            calculateXScale();
            calculateYScale();
            if (drawAR0 == null) {
                drawAR0 = new PbDrawLimit(0);
            }
            drawAR0.YScale = mYScales;
            drawAR0.XScale = mXScales;

        }

        private float getScaleFactor() {
            return portrait ? 2f : 3.0f;
        }

        @Override
        protected void calculateXScale() {
            nightLineNum = sourceView.nightLineNum;
            mXScales = getItemWidth();
        }

        @Override
        protected void calculateYScale() {
            if (sourceView == null)
                return;
            // The vertical scale is the source's times 2 or 3 and the price offset is shared so
            // prices map the same way as on the full chart.
            double yScale = sourceView.getYScale() * getScaleFactor();
            mYScales = yScale;
            mPriceOffset = sourceView.mPriceOffset;
        }

        private int getPriceAt(PointF currentPoint) {
            int price;
            price = sourceView.getPriceFromCordiY(currentPoint.y);
            if (currentPoint instanceof PbPoint) {
                PbPoint pbPoint = (PbPoint) currentPoint;
                if (pbPoint.price != 0)
                    price = pbPoint.price;
            }
            return price;
        }

        public void moveTouch(PointF currentPoint) {

            if (null == currentPoint) {
                return;
            }

            if (sourceView == null)
                return;

            if (drawAR0 == null)
                return;

            // Does nothing until the source has trend records to index.
            int triTrendNum = getAllDaysTrendNum();
            if (triTrendNum <= 0) {
                return;
            }

            touchIndex = sourceView.getIndexFromCordiX(currentPoint.x);
            int touchCenter = getPriceAt(currentPoint);

            // The center price drives the fixed range below and is kept as the view's center
            // price.
            mCenterPrice = touchCenter;
            showPrice = sourceView.getFormattedShowPrice(touchCenter);

            int middleScreen = m_iScreenNum / 2;
            // The same window centering and right-edge shift as the K-line magnifier, measured
            // against the total trend count instead of the record count.
            m_iStart = Math.max(0, touchIndex - middleScreen);
            int curBarRight = touchIndex + m_iScreenNum / 2 - 2;
            int extra = curBarRight - triTrendNum;
            boolean isKLineCanMoveRight = sourceView.m_iScreenNum - sourceView.m_iShowNum < m_iScreenNum / 2 ;
            if (extra > 0 && isKLineCanMoveRight) {
                m_iStart = Math.max(0, m_iStart - extra);

            }
            if (m_iStart < sourceView.m_iStart) {
                m_iStart = sourceView.m_iStart;
            }


            // The visible span is the drawing height over the magnified scale, split evenly above
            // and below the touched price.
            float priceRange = (float) (1.0f * (drawAR0.bottom - drawAR0.top) / drawAR0.YScale);
            mMaxPrice = (int) (touchCenter + priceRange / 2);
            mMinPrice = (int) (touchCenter - priceRange / 2);
            drawAR0.minValue = mMinPrice;
            drawAR0.maxValue = mMaxPrice;

            int newMiddlePrice = touchCenter;
            mCurrentTouchY = getCordiYFromPriceWithRate(newMiddlePrice);
            trendView.invalidate();
        }

        @Override
        protected void initSubViewState() {
            setSubViewNum(0);
        }


        @Override
        protected void drawInit(Rect clipBounds) {
            mLineLeft = clipBounds.left;
            mLineRight = clipBounds.right;

            if (drawAR0 == null) {
                drawAR0 = new PbDrawLimit(0);
            }


            mLineTopY = clipBounds.top;
            mLineBottomY = clipBounds.bottom;
            mLineSpace = (mLineBottomY - mLineTopY) / 4.0;
            // The middle line is placed one pixel below the exact midpoint; with top 0 and bottom
            // 200 it is at 101.
            mLineMidY = (mLineBottomY + mLineTopY) / 2 + 1;

            drawAR0.top = mLineTopY;
            drawAR0.bottom = mLineBottomY;
            drawAR0.midY = mLineMidY;
            drawAR0.left = clipBounds.left;
            drawAR0.right = clipBounds.right;


            PbLog.d("PbLineTrade", "-------- drawInit----------. top:" + mLineTopY + "  bottom:" + mLineBottomY);
        }

        @Override
        public float getItemWidth() {
            return PbFFConstants.getMagnifierTrendItemWidth(getContext());
        }

        @Override
        protected int getScreenNum() {
            // Counts how many whole trend items fit across the drawing width.
            return (int) ((mLineRight - mLineLeft) / getItemWidth());
        }

        @Override
        protected void drawNightDaySeparator(Canvas canvas, PbDrawLimit drawAR) {
            super.drawNightDaySeparator(canvas, drawAR);
        }

        @Override
        protected void drawSomethingElse(Canvas canvas) {
            // Index zero or below, or past the end of the trend array, draws no cross or labels.
            if (touchIndex <= 0 || touchIndex >= mTrendDataFiveArray.size()) {
                return;
            }
            PbTrendRecord record = mTrendDataFiveArray.get(touchIndex);
            if (null == record) {
                return;
            }
            float lineX = getCordiXFromIndex(touchIndex);

            // The vertical line runs through the touched minute and the horizontal line through
            // the middle, where the touched price lies.
            crossPath.reset();
            crossPath.moveTo(lineX, mLineTopY);
            crossPath.lineTo(lineX, mLineBottomY);


            crossPath.moveTo(drawAR0.left, drawAR0.midY);
            crossPath.lineTo(drawAR0.right, drawAR0.midY);

            linePaint.setAntiAlias(true);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setColor(PbFFConstants.getRuleLineColor());
            linePaint.setStrokeWidth(strokeWithRule);
            canvas.drawPath(crossPath, linePaint);
            PbLog.d("PbLineTrade", "-------- drawInit----------. touch index: " + touchIndex + "  cross line X:" + lineX + " cross line Y:" + drawAR0.midY);


            float fontSize = getResources().getDimension(R.dimen.pb_font_11);
            mPaint.setTextSize(fontSize);
            mPaint.setTextAlign(Paint.Align.LEFT);
            int padding = PbViewTools.dip2px(getContext(), 4);
            String priceText = showPrice;

            // The price box hangs below the middle line at the left edge, padded by 4dp on each
            // side of the text.
            int startY = drawAR0.midY;
            int endY = startY + PbViewTools.getFontHeight(fontSize);
            int startX = mLineLeft;


            int endX = (int) (startX + padding + mPaint.measureText(priceText));

            loupeRect.setEmpty();
            loupeRect.bottom = endY;
            loupeRect.top = startY;
            loupeRect.left = mLineLeft;
            loupeRect.right = endX + padding;
            mPaint.setColor(PbFFConstants.getLoupePriceBGColor());
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawRect(loupeRect, mPaint);

            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mPaint.setStrokeWidth(strokeWidthText);//文字变细
            mPaint.setColor(PbThemeManager.getInstance().getColorById("c_24_11"));

            PbViewTools.DrawText(canvas, priceText, startX + padding, endX, startY, endY, mPaint);

            //信息框
            drawDateLabel(canvas, formatTrendYYDDMM(record.date, record.time), lineX, fontSize);
            mPaint.setTextSize(mFontSize);

        }

        private void drawDateLabel(Canvas canvas, String text, float x, float fontSize) {
            int padding = PbViewTools.dip2px(getContext(), 4);

            // The text starts 4dp right of the cross line and the box extends 4dp past the text
            // end.
            int startX = (int) (x + padding);

            int endX = (int) (startX + mPaint.measureText(text));

            loupeRect.setEmpty();
            loupeRect.left = (int) x;
            loupeRect.top = mLineBottomY - PbViewTools.getFontHeight(fontSize);
            loupeRect.right = endX + padding;
            loupeRect.bottom = mLineBottomY;
            mPaint.setColor(PbFFConstants.getLoupePriceBGColor());
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawRect(loupeRect, mPaint);

            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mPaint.setStrokeWidth(strokeWidthText);//文字变细
            mPaint.setColor(PbThemeManager.getInstance().getColorById("c_24_11"));


            PbViewTools.DrawText(canvas, text, startX, endX, loupeRect.top, loupeRect.bottom, mPaint);
        }

        @Override
        protected void drawBackground(Canvas canvas) {
            canvas.drawColor(PbThemeManager.getInstance().getColorById("c_5_9"));

            // The theme color fills the view before the base class draws its own background on
            // top.
            super.drawBackground(canvas);
        }

        @Override
        protected boolean isShowBottomTime() {
            // Bottom time labels, holding lines and entrust lines are turned off in the trend
            // magnifier.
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
    }
}
