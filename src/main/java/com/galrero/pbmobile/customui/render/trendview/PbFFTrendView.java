/*
 * Draws an intraday minute price chart on a canvas. It covers the price curve with an optional
 * filled shadow, the average-price line, dashed base lines, price and percent labels, time labels,
 * night/day session shading, volume bars in one sub area, a touch cross-hair, and optionally a
 * second underlying-asset curve with its own vertical scale. updateData runs dataInit, which
 * gathers records from the IPTrendData source into mTrendDataFiveArray and derives the point
 * counts, night point count, pixels per point (mXScales), price step and pixels per price unit
 * (mYScales). onDraw then paints the layers in a fixed order from that shared state. dataInit
 * reads layout bounds that drawInit sets, and every coordinate conversion reads the scales
 * dataInit sets, so both must have run before drawing or touch handling gives meaningful
 * positions.
 */
package com.galrero.pbmobile.customui.render.trendview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Pair;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbKLineRecord;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.hqunit.data.PbTrendRecord;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.customui.render.IPPopWindow;
import com.galrero.pbmobile.customui.render.IPTouchEvent;
import com.galrero.pbmobile.customui.render.PbFFConstants;
import com.galrero.pbmobile.customui.render.PbFFIndexView;
import com.galrero.pbmobile.customui.render.PbRenderView;
import com.galrero.pbmobile.customui.render.index.PbIndexSelection;
import com.galrero.pbmobile.customui.render.index.PbTrendIndexSelection;
import com.galrero.pbmobile.customui.render.line.PbPoint;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

public class PbFFTrendView extends PbFFIndexView {
    /**
     * Canonical class name used only as a log tag in this class.
     */
    static final String className = PbFFTrendView.class.getCanonicalName();
    /**
     * Default number of points in one day's chart; setTrendNum uses it, and
     * getDayTrendNumFromOption falls back to it when the computed count is zero.
     */
    public static final int TREND_NUM = 241;

    /**
     * Number of leading points of a single-day chart that belong to the night session.
     * calculateXScale recomputes it on each dataInit, and it stays 0 for instrument kinds or
     * multi-day charts where calculateNightLineNum does not count night points.
     */
    public int nightLineNum = 0; //夜盘分时点数

    /**
     * The path objects are kept as fields and reset at the start of each draw, so each frame
     * rebuilds them without allocating new paths.
     */
    Path averagePath = new Path();

    /**
     * curvePath holds the price line; shadowPath holds the closed outline filled under it. Both
     * are rebuilt together in drawTrendCurveAndShadow.
     */
    Path curvePath = new Path();
    Path shadowPath = new Path();

    /**
     * 当前的中心价格
     */
    protected int mCenterPrice;
    /**
     * 上下涨跌幅中线与中心价格的差值
     */
    public int mPriceOffset;

    /**
     * Point count of the current day (position 0). dataInit sets it from getOneDayTrendNum(0), and
     * the night-area width and the single-day checks read it.
     */
    public int mOneDayTrendNum;

    /**
     * 定位十字的位置点
     */
    protected PbTrendRecord mCurrentItem;

    /**
     * Touch and popup host; isPopinfoDisplay and getNightMode query it, and both fall back to
     * defaults when it is null.
     */
    public IPTouchEvent ipEvent;

    //index
    protected ArrayList<PbKLineRecord> kLineRecordsForIndex;//for index computing
    /**
     * Passed as the auto-zoom flag to getPriceOffset. While it stays false, the even-step rounding
     * branch there is skipped.
     */
    boolean useMovementStep = false;
    /**
     * Y position of the horizontal cross-hair line; updatePopWindow sets it, and drawRule clamps
     * it between the main area's top and the time text bottom.
     */
    float popWindowY;
    /**
     * drawVertialTimeLine writes it and drawDayTime reads it. While it is 0, the two intermediate
     * time labels of a one-segment day are not drawn.
     */
    int stepMinutes = 0;//如果是单日图，且1条分时线，绘制分时线下方时间标签需要

    /**
     * The merged point series that every drawing, hit-test and scale method indexes into. dataInit
     * replaces it through collectTrends, so for multi-day charts it holds the oldest day first.
     */
    public ArrayList<PbTrendRecord> mTrendDataFiveArray = new ArrayList<>();
    /**
     * Data source of the main instrument: stock record, today's points and the per-day point
     * lists.
     */
    public IPTrendData ipData;
    //标的资产
    /**
     * 标的资产综合价格缩放(每个像素代表的数值)
     */
    protected double mYScales_Stock;
    /**
     * Second data source for the underlying asset. The option-style chart draws the extra curve
     * and legend only when it is non-null and needDrawStock passes.
     */
    IPTrendData biaodiData;
    /**
     * biaodiPriceOffset is half the underlying's price range, as in calculateYScale.
     * biaodiNightOffset is the start index of the underlying curve, set in calculateXScale from
     * the night mode.
     */
    int biaodiPriceOffset, biaodiNightLineNum, biaodiNightOffset = 0;
    /**
     * The three-argument constructor allocates this list; dataInit later replaces it with
     * collectTrends output whenever biaodiData is set.
     */
    ArrayList<PbTrendRecord> biaodiTrendList;
    Path stockCurvePath = new Path();

    /**
     * Paint for the coloured dots in the underlying-asset legend drawn by drawStockTitle.
     */
    Paint circlePaint = new Paint();
    Paint dotPaint = new Paint();
    /**
     * Size of the series at the last data-based price-step inference; calculatePriceStep keeps
     * re-inferring while this is below 10.
     */
    int lastTrendCount = 0;
    public boolean mbIsFromTrendDetailPage = false;

    /**
     * One sub view is reserved; drawInit lays out a single sub area (volume) below the main chart
     * when showSubViewNum is non-zero.
     */
    @Override
    protected void initSubViewState(){
        setSubViewNum(1);
    }

    /**
     * The order is fixed: the day count is set first, then the data source, then the index
     * selection and its implementations, and initSubViewState runs last so the sub view count is
     * in place before layout.
     */
    public PbFFTrendView(Context context, IPTrendData ipTrendData) {
        super(context);
        mCurrentPoint = new PointF();
        setTrendNum();
        ipData = ipTrendData;
        indexSelection = getIndexSelection();
        setIpIndexData(indexSelection.getIndexDataImpls());
        initSubViewState();
    }

    /**
     * Only this constructor allocates biaodiTrendList. setBiaodiData alone leaves it null until
     * the next dataInit fills it from collectTrends.
     */
    public PbFFTrendView(Context context, IPTrendData ipTrendData, IPTrendData ipTrendDataBiaodi) {
        this(context,ipTrendData);
        biaodiData = ipTrendDataBiaodi;
        biaodiTrendList = new ArrayList<>();
    }

    public void setIPEvent(IPTouchEvent ipEvent) {
        this.ipEvent = ipEvent;
    }

    public void setIpData(IPTrendData ipData) {
        this.ipData = ipData;
    }

    public void setBiaodiData(IPTrendData data){
        biaodiData = data;
    }

    /**
     * Trend charts use the trend-specific index selection, whose implementations the constructor
     * binds through setIpIndexData.
     */
    @Override
    protected PbIndexSelection getIndexSelection() {
        return new PbTrendIndexSelection();
    }

    /**
     * drawRule returns early when this is false, so the cross-hair only appears while the host
     * reports its popup as shown.
     */
    @Override
    protected boolean isPopinfoDisplay() {
        if (ipEvent != null){
            return ipEvent.isPopWindowShown();
        }else {
            return false;
        }
    }

    /**
     * Returns the real prices at the bottom and top of the main area by dividing the raw integer
     * price by PriceRate, for example 1234 with PriceRate 100 gives 12.34. With no stock record
     * both entries stay 0.
     */
    public float[] getPriceRange(){
        PbStockRecord stockRecord = ipData.getStockRecord();
        float[] range = new float[2];
        if (stockRecord != null){
            range[0] = 1f * getPriceFromCordiY(mLineBottomY) / stockRecord.PriceRate;
            range[1] = 1f * getPriceFromCordiY(mLineTopY) / stockRecord.PriceRate;
        }
        return range;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Empties the cached series (and the underlying's list) without touching the scales; the next
     * dataInit rebuilds them.
     */
    public void clearCache() {
        mTrendDataFiveArray.clear();
        if (biaodiTrendList != null) {
            biaodiTrendList.clear();
        }
    }

    /**
     * Overlay lines (trade lines, stop lines and drawLines items) are painted directly on each
     * frame after the chart layer, so they are never captured in the cached bitmap.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // In cached mode the chart layer is rendered once into a bitmap sized to mClientRect and
        // reused until canvasSaved is cleared; the old bitmap is recycled before a new one is
        // created.
        if (saveCanvas) {
            if (!canvasSaved) {
                if (bitmap != null) {
                    bitmap.recycle();
                }
                bitmap = Bitmap.createBitmap(mClientRect.width(), mClientRect.height(), Bitmap.Config.ARGB_8888);
                Canvas canvasSave = new Canvas();
                canvasSave.setBitmap(bitmap);
                updateTrendDraw(canvasSave, mTrendDataFiveArray);
                canvasSaved = true;
                PbLog.d("PbLineTrade", " *BITMAP* create save bitmap");
            }
            canvas.drawBitmap(bitmap, 0,0,null);
            PbLog.d("PbLineTrade","  *BITMAP* use save bitmap");
        } else {
            updateTrendDraw(canvas, mTrendDataFiveArray);
        }
        drawTJDTradeLine(canvas, lineTradeInjector);
        drawZSZYLine(canvas, dataInjectorForTJD);
        drawLines(canvas, drawAR0, drawLineItems);
    }

    /**
     * Recomputes all series and scales, then requests a redraw so onDraw paints with the new
     * state.
     */
    public void updateData() {
        dataInit();
        invalidate();
    }

    /**
     * 获取基准值
     *
     * @return 基准值
     */
    @Override
    protected int getLastBase() {
        PbStockRecord stockRecord = ipData.getStockRecord();
        int price = PbViewTools.getCustomZDPrice(stockRecord);
        // When the custom comparison price is the -999999999 sentinel, the previous day's last
        // comparison price is used instead; if that is also missing, the sentinel is returned and
        // callers such as drawYPriceZDF skip drawing.
        if (price == -999999999){
            int lastPrice = getPreDayLastBase();
            if( lastPrice!= -999999999){
                price = lastPrice;
            }
        }
        return price;
    }

    private int getPreDayLastBase(){
        // Day 1 of the multi-day data is the previous day; returns -999999999 when it has no points.
        if(ipData.getMultiTrendData() != null && ipData.getMultiTrendData().size()>1) {
            ArrayList<PbTrendRecord> records = ipData.getMultiTrendData().get(1);
            if (records != null && records.size()>0) {
                return PbViewTools.getCustomZDComparePriceForTrend(ipData.getStockRecord(), records.get(records.size() - 1));
            }
        }
        return -999999999;
    }

    /**
     * Returns 0 when the record, its HQRecord or its trade date is absent. isHistroyDay compares
     * the first point's tradeDate against this value.
     */
    protected int getStockDate(PbStockRecord stockRecord) {
        if (stockRecord == null) {
            return 0;
        } else if (stockRecord.HQRecord == null) {
            return 0;
        } else {
            if (stockRecord.HQRecord.nTradeDate != 0) {
                return stockRecord.HQRecord.nTradeDate;
            } else {
                return 0;
            }
        }
    }
    /**
     * Hook for subclasses; here the day count starts at the fixed default until dataInit replaces
     * it.
     */
    protected void setTrendNum() {
        mOneDayTrendNum = TREND_NUM;
    }

    /**
     * Adds the minutes of each of the TradeFields segments and then one more point, so the opening
     * minute and the closing minute each get a point. Two segments of 120 minutes give 241.
     */
    protected int getTrendNumFromStock(){
        PbStockRecord stockRecord = ipData.getStockRecord();
        int trendNum = 0;
        if (stockRecord != null){
            for (int i = 0; i < stockRecord.TradeFields; i++) {
                int minutes = PbSTD.getMinutes(stockRecord.Start[i], stockRecord.End[i]);
                trendNum += minutes;
            }
        }
        return trendNum + 1;
    }

    /**
     * Starts from the schedule-based count. When isHistroyDay is true and data exists, it uses the
     * actual record count instead, since a finished day's list is complete. A result of 0 falls
     * back to TREND_NUM.
     */
    protected int getDayTrendNumFromOption() {
        //get from stockRecord
        int dayTrendNum = getTrendNumFromStock();
        //get from trend data
        PbStockRecord stockRecord = ipData.getStockRecord();
        ArrayList<PbTrendRecord> trendDataArray = ipData.getTrendData();
        if (trendDataArray != null && trendDataArray.size() > 0) {
            if (isHistroyDay()) {
                dayTrendNum = trendDataArray.size();
            }
        }
        return dayTrendNum == 0 ? TREND_NUM : dayTrendNum;
    }
    /**
     * Position 0 is the current day and uses the schedule or data count. Other positions return
     * the size of that day's list in the multi-day data, or 0 when the day is missing or empty.
     */
    protected int getOneDayTrendNum(int position){
        if (position == 0) {
            return getDayTrendNumFromOption();
        }
        if (ipData.getMultiTrendData() != null && position < ipData.getMultiTrendData().size()) {
            ArrayList<PbTrendRecord> trendRecords = ipData.getMultiTrendData().get(position);
            if (trendRecords != null && trendRecords.size()>0) {
                return trendRecords.size();
            }
        }
        return 0;
    }
    /**
     * A single-day chart uses today's count. A multi-day chart sums every day's count, which sets
     * the total point width that calculateXScale spreads across the chart.
     */
    protected int getAllDaysTrendNum() {
        int allDaysTrendNum = 0;
        if(getTrendLinesDays() == 1){
            allDaysTrendNum = getOneDayTrendNum(0);
        }else {
            for(int i = 0 ; i< ipData.getMultiTrendData().size(); i++){
                if(i == 0){
                    allDaysTrendNum += getOneDayTrendNum(0);
                } else{
                    allDaysTrendNum += getOneDayTrendNum(i);
                }
            }
        }
        return allDaysTrendNum;
    }
    /**
     * Nothing is drawn without a data source, a series or a stock record. The layers are painted
     * in order, so the cross-hair rule sits above the curves and the holding and entrust lines sit
     * above the rule.
     */
    protected void updateTrendDraw(Canvas canvasSave, ArrayList<PbTrendRecord> trendRecords) {
        if (ipData == null || trendRecords == null) {
            return;
        }

        PbStockRecord stockRecord = ipData.getStockRecord();
        if (stockRecord == null) {
            return;
        }
        drawBackground(canvasSave);
        drawTrendLine(canvasSave, trendRecords);
        drawRule(canvasSave, trendRecords);

        drawHoldingLine(canvasSave, ipData.getCodeInfo(), ipData.getStockRecord());
        drawEntrustLine(canvasSave, ipData.getCodeInfo(), ipData.getStockRecord());
        drawSubIndex(canvasSave);
        drawSomethingElse(canvasSave);
    }
    /**
     * Hook for subclasses; the base version only draws the chart border.
     */
    protected void drawBackground(Canvas canvas){
        drawBorder(canvas);
    }

    /**
     * The grid, time labels, separators, night shading and price labels are drawn before the
     * curves, so the price line and average line stay on top of the shading.
     */
    protected void drawTrendLine(Canvas canvas, ArrayList<PbTrendRecord> trendRecords) {

        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        drawBaseLine(canvas);
        if (isShowBottomTime()) {
            drawBottomTime(canvas);
        }
        drawVertialTimeLine(canvas);
        // Shades the night session, or the historical days, over the main area from drawAR0's top
        // down to the time text.
        drawNightDaySeparator(canvas, drawAR0);
        drawYPriceZDF(canvas);
        //设置分时曲线、背景等
        drawTrendCurveAndShadow(canvas, m_iStart, trendRecords);
        drawAveragePath(canvas, m_iStart, trendRecords);
        //标的资产（期权走势图）
        if (biaodiData != null) {
            //标题
            drawStockTitle(canvas);
            if (trendRecords != null && trendRecords.size() > 0) {
                //正股走势
                drawStockPath(canvas, biaodiNightOffset, biaodiTrendList);
            }
        }
    }


    /**
     * Returns the half-range prices above and below the base, snapped by
     * formatPriceByPriceMovement; the scale argument is not used. With base 1000 and mPriceOffset
     * 50, the prices before snapping are 1050 and 950.
     */
    @Override
    public int[] getMiddleYPrice(int scale) {
        int lastBase = getLastBase();
        int iStartPrice = formatPriceByPriceMovement(lastBase + mPriceOffset);
        int iEndPrice = formatPriceByPriceMovement(lastBase - mPriceOffset);

        int[] prices = new int[2];
        prices[0] = iStartPrice;
        prices[1] = iEndPrice;
        return prices;
    }

    /**
     * 绘制分时走势 基线（中心线，上涨线，下跌线）
     *
     * @param canvas
     */
    protected void drawBaseLine(Canvas canvas) {
        //划出零轴中线
        linePaint.setStrokeWidth(strokeWidthDash);
        linePaint.setStyle(Paint.Style.STROKE);
        PathEffect pathEffect = getTrendBaseLineEffect();
        linePaint.setPathEffect(pathEffect);
        basePath.reset();
        // The dashed zero line sits at the base price, which maps to mLineMidY only when the base
        // equals mCenterPrice, as dataInit sets it.
        int centerPrice = getLastBase();
        linePaint.setColor(PbFFConstants.getBaseCenterLineColor());
        float yMiddle = getYFromPrice(centerPrice);
        basePath.moveTo(mLineLeft, yMiddle);
        basePath.lineTo(mLineRight, yMiddle);
        canvas.drawPath(basePath, linePaint);

        // The two dashed middle lines sit halfway between the centre and the edges, and are
        // skipped when simpleZDFText is true.
        if (!simpleZDFText()){
            //划出上下涨跌幅中线
            int[] middlePrices = getMiddleYPrice(2);
            basePath.reset();
            linePaint.setColor(PbFFConstants.getBaseLineColor());
            for (int i = 0; i < middlePrices.length; i++) {
                int price = middlePrices[i];
                float yFromPrice = getYFromPrice(price);
                basePath.moveTo(mLineLeft, yFromPrice);
                basePath.lineTo(mLineRight, yFromPrice);
            }
            canvas.drawPath(basePath, linePaint);
        }
        //打开期权界面中资产走势线
        if (biaodiData != null) {
            // For the option chart with an underlying asset, a dashed line is also drawn along the
            // main area's top edge, below the legend row reserved by getTitleMargin.
            mPaint.setPathEffect(getTrendBaseLineEffect());
            Path middlePath = new Path();
            mPaint.setColor(PbFFConstants.getBaseLineColor());
            middlePath.moveTo(mLineLeft, mLineTopY);
            middlePath.lineTo(mLineRight, mLineTopY);
            canvas.drawPath(middlePath, mPaint);
        }
    }

    //竖边
    protected void drawTimePath(Canvas canvas, Path timePath, float x) {
        // Appends one vertical segment through the main area and one through each sub area at
        // offset x from mLineLeft. The path is not reset here, so a later call also redraws
        // segments that earlier calls added to the same path.
        timePath.moveTo(mLineLeft + x, mLineTopY);//顶部
        timePath.lineTo(mLineLeft + x, mLineBottomY);//底部
        for (PbRenderView.PbDrawLimit it : subViews) {
            timePath.moveTo(mLineLeft + x, it.top);
            timePath.lineTo(mLineLeft + x, it.bottom);
        }
        canvas.drawPath(timePath, mPaint);
    }

    /**
     * Draws the average-price line point by point from mLineLeft, one mXScales step per record
     * starting at index istart. It does nothing when no scanned record carries a non-zero average.
     */
    protected void drawAveragePath(Canvas canvas, int istart, ArrayList<PbTrendRecord> trendDataArray) {
        int nMaxCount = trendDataArray.size();
        if (nMaxCount <= 0) {
            return;
        }
        //判断是否有均价数据
        boolean bHasAvgPrice = false;
        // The scan for an available average stops at the first non-zero value found.
        for (int i = 0; i < nMaxCount - 1; i++) {
            PbTrendRecord tempRecord = trendDataArray.get(i);

            if (tempRecord.average != 0) {
                bHasAvgPrice = true;
                break;
            }
        }
        if (!bHasAvgPrice) {
            return;
        }
        double xEnd = mLineLeft;
        averagePath.reset();
        // Leading points without an average are drawn at mCenterPrice, and later gaps repeat the
        // last known average, so the line has no zero-price drops.
        int lastAvgPrice = mCenterPrice;
        PbTrendRecord lastTrendRecord = null;
        for (int i = istart; i < nMaxCount; i++) {
            double xPos = xEnd;
            xEnd += mXScales;
            // Points beyond the right edge end the loop, since later points would only lie further
            // right.
            if (xPos > mLineRight) {
                break;
            }
            PbTrendRecord record = trendDataArray.get(i);
            if (record == null) {
                continue;
            }
            if (record.average != 0) {
                lastAvgPrice = record.average;
            }
            double y = getYFromPrice(lastAvgPrice);
            if (i == istart) {
                averagePath.moveTo((float) xPos, (float) y);
                lastTrendRecord = record;
                continue;
            } else {
                // A change of tradeDate starts a new subpath, so consecutive days in a multi-day
                // chart are not joined by a connecting segment.
                if (lastTrendRecord != null && record.tradeDate != lastTrendRecord.tradeDate) {
                    averagePath.moveTo((float) xPos, (float) y);
                } else {
                    averagePath.lineTo((float) xPos, (float) y);
                }
                lastTrendRecord = record;
            }
        }
        linePaint.setAntiAlias(true);
        linePaint.setPathEffect(null);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(strokeTrendWidthCurve);
        linePaint.setColor(PbFFConstants.getTrendAverageCurveColor());
        canvas.drawPath(averagePath,linePaint);
    }

    /**
     * Thins the stroke only for the shadow when many points are drawn: above 800 points it uses a
     * quarter, above 300 points half. With 500 points and a base width of 4 the result is 2.
     */
    protected float getScaleCurveWidth(int count, boolean bShadow){
        float curveWidth = strokeWidthCurve;
        if (bShadow){
            if (count > 800){
                curveWidth = strokeWidthCurve/4;
            }else  if (count > 300){
                curveWidth = strokeWidthCurve/2;
            }
        }
        PbLog.d("scaleCurveWidht"," draw trend count:"+count + " org curve:"+ strokeWidthCurve
                + " scaled:" + curveWidth +" xscale:"+mXScales);
        return curveWidth;
    }
    /**
     * 写上下涨跌幅数比
     *
     * @param canvas
     */
    protected void drawYPriceZDF(Canvas canvas) {
        //得到业务参数
        PbStockRecord stockRecord = ipData.getStockRecord();
        if (stockRecord == null) return;

        // A missing base price (the sentinel) would place every label at a meaningless position,
        // so no labels are drawn.
        int lastBase = getLastBase();
        if(lastBase==-999999999){
            return;
        }
        mPaint.setTextSize(mFontSize);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setPathEffect(null);
        mPaint.setShader(null);

        mPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setStrokeWidth(strokeWidthText);
        // The middle-row prices come from getMiddleYPrice, so the labels match the dashed lines
        // drawn by drawBaseLine.
        int[] iMidPrice = getMiddleYPrice(2);// 计算上下涨跌幅
        int iStartPrice = iMidPrice[0];
        float iStartYPos = getYFromPrice(iStartPrice);

        int iEndPrice = iMidPrice[1];
        float iEndYPos = getYFromPrice(iEndPrice);

        iStartYPos = (int) iStartYPos;
        iEndYPos = (int) iEndYPos;

        int lastPrice = lastBase;//中心文字
        float iLastPriceYpos = getYFromPrice(lastPrice);

        iLastPriceYpos = (int) iLastPriceYpos;

        int priceShowLeft = 2;
        int zdfShowRight = 2;

        mPaint.setColor(PbFFConstants.getZDCenterTextColor());
        PbViewTools.DrawPrice_ZQ(canvas,mLineLeft + priceShowLeft, (int)iLastPriceYpos, lastPrice, 1, lastBase,  stockRecord.PriceDecimal, stockRecord.PriceRate,  mPaint, false);
        PbViewTools.DrawZDF_ZQ(canvas, mLineRight - zdfShowRight, (int)iLastPriceYpos, 0, 1, lastBase, true, true, mPaint, false);

        // The top label uses base + 2 × mPriceOffset, which is about the full price offset and
        // lands near mLineTopY. With priceOffset 201, mPriceOffset is 100 and the label uses 200
        // units, just under the top.
        int iStartZdDrawPrice = lastPrice + mPriceOffset *2;
        int iStartZdfY = (int)getYFromPrice(iStartZdDrawPrice);
        mPaint.setColor(PbThemeManager.getInstance().getUpColor());
        PbViewTools.DrawPrice_ZQ(canvas,  (mLineLeft + priceShowLeft), iStartZdfY, iStartZdDrawPrice, 1,lastBase, stockRecord.PriceDecimal, stockRecord.PriceRate, mPaint,false);
        PbViewTools.DrawZDF_ZQ(canvas, mLineRight - zdfShowRight, iStartZdfY , mPriceOffset *2, 1, lastBase, true, true, mPaint,false);

        // The middle-row text is skipped when its price equals the edge-row price, so the two
        // labels cannot overlap at the same y.
        boolean bStartPriceEqualsZDPrice = (iStartPrice == iStartZdDrawPrice);
        if (!simpleZDFText() && !bStartPriceEqualsZDPrice) {
            mPaint.setColor(PbThemeManager.getInstance().getUpColor());
            PbViewTools.DrawPrice_ZQ(canvas, mLineLeft + priceShowLeft, (int) iStartYPos, iStartPrice, 1, lastBase, stockRecord.PriceDecimal,  stockRecord.PriceRate, mPaint, false);
            PbViewTools.DrawZDF_ZQ(canvas, mLineRight - zdfShowRight, (int) iStartYPos, iStartPrice - lastBase, 1, lastBase, true, true, mPaint, false);
        }

        int iEndZdDrawPrice = lastPrice - mPriceOffset *2;
        // The bottom label is lifted by one font height so its text sits above the bottom edge
        // instead of below it.
        int iEndZdfY = (int)getYFromPrice(iEndZdDrawPrice) - mFontH;
        mPaint.setColor(PbThemeManager.getInstance().getDownColor());
        PbViewTools.DrawPrice_ZQ(canvas, mLineLeft + priceShowLeft, iEndZdfY, iEndZdDrawPrice , 1,lastBase, stockRecord.PriceDecimal, stockRecord.PriceRate, mPaint,false);
        PbViewTools.DrawZDF_ZQ(canvas, mLineRight - zdfShowRight, iEndZdfY , -mPriceOffset *2, 1, lastBase, true, true, mPaint,false);

        boolean bEndPriceEqualsZDPrice = (iEndPrice == iEndZdDrawPrice);
        if (!simpleZDFText() && !bEndPriceEqualsZDPrice) {
            mPaint.setColor(PbThemeManager.getInstance().getDownColor());
            PbViewTools.DrawPrice_ZQ(canvas, mLineLeft + priceShowLeft, (int) iEndYPos, iEndPrice, 1, lastBase,stockRecord.PriceDecimal, stockRecord.PriceRate, mPaint, false);
            PbViewTools.DrawZDF_ZQ(canvas, mLineRight - zdfShowRight, (int) iEndYPos, iEndPrice - lastBase, 1, lastBase, true, true, mPaint, false);
        }
    }

    /**
     * 画走势图
     *
     * @param canvas
     * @param start
     * @param trendDataFiveArray
     */
    private void drawTrendCurveAndShadow(Canvas canvas, int start, final ArrayList<PbTrendRecord> trendDataFiveArray) {
        // Walks the series from start, one mXScales step per point from mLineLeft. It builds the
        // price line and a closed shadow outline from the bottom-left corner, along the prices,
        // down to the bottom at the last x. Null points drop both to the bottom, and points whose
        // y falls outside the main area are left out of both paths.
        double xPos = mLineLeft;
        curvePath.reset();
        shadowPath.reset();
        int nMaxCount = trendDataFiveArray.size();
        xEnd = (float) xPos;
        // Starting the shadow at the bottom-left corner, together with the final lineTo at the
        // bottom, makes the outline enclose the area under the curve for filling.
        shadowPath.moveTo(mLineLeft, mLineBottomY);
        int countToDraw = 0;
        PbTrendRecord lastTrendRecord = null;
        boolean offChart = false;

        for (int i = start; i < nMaxCount; i++) {
            float x = (float) xPos;
            xEnd = x;
            double xNext = xPos + mXScales;
            // When a point lies past the right edge, xPos is still advanced one step before
            // breaking, so the xEnd stored at the end is one step beyond the last drawn x.
            if (xPos > mLineRight) {
                xPos = xNext;
                break;
            }
            PbTrendRecord shadowItem = trendDataFiveArray.get(i);
            // A null point moves the curve's pen to the bottom, so the next valid point begins a
            // new line segment, while the shadow dips to the baseline.
            if (shadowItem == null) {
                curvePath.moveTo(x, mLineBottomY);
                shadowPath.lineTo(x, mLineBottomY);
            } else {
                double ady = getYFromPrice(shadowItem.now);
                boolean inChart = (ady >= mLineTopY) && (ady <= mLineBottomY);
                if (inChart) {
                    // The curve breaks at the first point, after a point off the chart and whenever
                    // the trade date changes; the shadow keeps using lineTo so its fill stays one
                    // closed shape.
                    if (i != start && !offChart && (lastTrendRecord == null || shadowItem.tradeDate == lastTrendRecord.tradeDate)) {
                        curvePath.lineTo(x, (float) ady);
                        shadowPath.lineTo(x, (float) ady);
                    } else {
                        curvePath.moveTo(x, (float) ady);
                        shadowPath.lineTo(x, (float) ady);
                    }
                }
                // Remembering that this point was off the chart makes the next on-chart point use
                // moveTo, so the curve is not bridged across the gap.
                offChart = !inChart;
                countToDraw += 1;
                lastTrendRecord = shadowItem;
            }
            xPos = xNext;
        }
        // Closes the fill outline down to the bottom at the x of the last visited point.
        shadowPath.lineTo(xEnd, mLineBottomY);

        PbPreferenceEngine preferenceEngine = PbPreferenceEngine.getInstance();
        // The shadow is drawn unless the user setting under this key is false; a missing setting
        // counts as true.
        boolean mShowShadow = preferenceEngine.getBoolean("MySettingConfig",  "PREF_KEY_IS_TREND_SHADOW", true);

        linePaint.setAntiAlias(true);
        linePaint.setPathEffect(null);
        if (mShowShadow) {
            linePaint.setStyle(Paint.Style.FILL);
            // The thinning from getScaleCurveWidth applies only to this fill paint; the curve
            // below always uses strokeTrendWidthCurve.
            linePaint.setStrokeWidth(getScaleCurveWidth(countToDraw, true));
            linePaint.setColor(PbFFConstants.getTrendFillColor());//设置阴影颜色
            canvas.drawPath(shadowPath, linePaint);
        }

        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(strokeTrendWidthCurve);
        linePaint.setColor(PbFFConstants.getTrendCurveColor());
        canvas.drawPath(curvePath, linePaint);
        // The holding-line label flag is true while the curve's end lies left of the chart's
        // horizontal centre, and turns false once it reaches the centre.
        bHoldLineShowOnRight = (xPos >= mLineLeft + (mLineRight - mLineLeft) / 2.0) ? false : true;//持仓位置突破中线交换
        // Leaves xEnd one step past the last point, where other drawing can start.
        xEnd = (float) xPos;
    }

    /**
     * Shades the night session of a single-day chart, or all days before today in a multi-day
     * chart, then draws a small rounded label button just above limit.bottom, centred on the
     * boundary or on the chart centre.
     */
    protected void drawNightDaySeparator(Canvas canvas, PbRenderView.PbDrawLimit limit){
        PbStockRecord stockRecord = ipData.getStockRecord();
        if (stockRecord == null){
            return;
        }
        int nightWidth = 0;
        boolean inOneDay = false;
        // Single-day shading covers the night points still visible after m_iStart. With
        // nightLineNum 361, m_iStart 0 and mXScales 1.5, the width is 541 px.
        if (getTrendLinesDays() == 1 && mOneDayTrendNum >= 1) {
            inOneDay = true;
            if (nightLineNum == 0){
                return;
            }
            nightWidth = (int) ((nightLineNum - m_iStart) * mXScales);
            // In mode 1 m_iStart equals nightLineNum, so the width would be 0; forcing it to 1
            // lets the method go on to draw the session button.
            if (getNightMode() == 1) {
                nightWidth = 1;
            }
        } else {
            int allCount = getAllDaysTrendNum();
            // Multi-day shading covers every point except the current day's. With 723 points in
            // total and 241 today, 482 points are shaded.
            nightWidth = (int) ((allCount - mOneDayTrendNum - m_iStart) * mXScales);
        }
        PbLog.d(className, "night line num:" + nightLineNum + " iStart:" + m_iStart);
        // A zero or negative width means no night or historical area is visible, so neither the
        // shading nor the button is drawn.
        if (nightWidth <= 0) {
            return;
        }
        //绘制夜盘部分背景色
        int nightWight = mLineLeft + nightWidth;
        mPaint.setColor(PbFFConstants.getDayNightCoverColor());
        mPaint.setStyle(Paint.Style.FILL);
        // The shading runs from the main area's top through the sub area down to the time text
        // bottom.
        canvas.drawRect(new RectF(mLineLeft, drawAR0.top, nightWight, getTimeTextBottom()), mPaint);
        //绘制"日盘""夜盘"按钮
        float deltaWidth = PbViewTools.dip2px(getContext(),18);
        int dividerHeight = PbViewTools.dip2px(getContext(), 2);
        // The button occupies the strip from 18 dp above limit.bottom down to 2 dp above it.
        float searUp = limit.bottom - deltaWidth;
        //"日盘""夜盘"按钮中心位置
        int center ;
        String text1, text2;
        // In modes 1 and 2 a single label is centred on the chart, because only one session is
        // shown. Otherwise the two labels are placed on either side of the night/day boundary, and
        // in multi-day charts around the history/today boundary.
        if (inOneDay){
            if (getNightMode() == 2) {
                text1 = "夜盘";
                text2 = "";
                center = (mLineLeft + mLineRight) / 2;
            } else if (getNightMode() == 1) {
                text1 = "日盘";
                text2 = "";
                center = (mLineLeft + mLineRight) / 2;
            } else {
                text1 = "夜盘";
                text2 = "日盘";
                center = nightWight;
            }
        } else {
            text1 = "历史";
            text2 = "当日";
            center = nightWight;
        }
        //"日盘""夜盘"按钮文字区域
        int textWidth = (int) (mPaint.measureText(text1) + mPaint.measureText(text2));//文字总宽度
        int padding = PbViewTools.dip2px(getContext(),4);
        // The button is as wide as both texts plus four paddings and is centred on center; mPaint
        // still carries the fill cover colour set above.
        int totalWidth = textWidth + padding * 4;//按钮总宽度
        int searchWidth = totalWidth;
        //"日盘""夜盘"按钮文字区域中心点计算
        float startX = center - searchWidth/2;//按钮文字区域起点
        //绘制"日盘""夜盘"按钮区域
        float endX = startX + searchWidth;
        float searDown = limit.bottom - dividerHeight;
        float radius = PbViewTools.dip2px(getContext(),2);
        canvas.drawRoundRect(new RectF(startX, searUp, endX, searDown), radius, radius, mPaint);

        mPaint.setTextSize(mFontSize);
        mPaint.setColor(PbFFConstants.getDayNightTextColor());
        mPaint.setTextAlign(Paint.Align.CENTER);
        // In mode 1 or 2 only text1 is drawn, centred; otherwise text1 ends one padding left of
        // center and text2 starts one padding right of it.
        int textTop = (int) searUp - dividerHeight / 2;
        //"日盘""夜盘"按钮文字排版
        if (getNightMode() == 2 || getNightMode() == 1) {
            float textWidth1 = mPaint.measureText(text1);
            int textLeft = (int) (center - textWidth1 / 2);
            PbViewTools.DrawText(canvas, text1, textLeft, (int) (textLeft + textWidth1), textTop, (int) searDown, mPaint);
        } else{
            float textWidth1 = mPaint.measureText(text1);
            int textLeft = (int) (center - textWidth1 - padding);
            PbViewTools.DrawText(canvas, text1, textLeft, (int) (textLeft + textWidth1), textTop, (int) searDown, mPaint);

            float textWidth2 = mPaint.measureText(text2);
            int textLeft2 = center + padding;
            PbViewTools.DrawText(canvas, text2, textLeft2, (int) (textLeft2 + textWidth2), textTop, (int) searDown, mPaint);
        }
    }

    /**
     * A single-day chart gets session times under the axis. A multi-day chart gets one date label
     * per day, placed at the left edge of that day's region, oldest day first.
     */
    protected void drawBottomTime(Canvas canvas) {
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setTextSize(mFontSize);
        mPaint.setColor(PbThemeManager.getInstance().getColorById("c_1_7"));
        mPaint.setTextAlign(Paint.Align.CENTER);
        int days = getTrendLinesDays();

        if(days == 1 && mOneDayTrendNum >= 1) {
            int bottom = getTimeTextBottom();
            drawDayTime(canvas, bottom);
        }else {
            int iStartY = getTimeTextBottom();
            float xEnd = mLineLeft;
            for(int i = 0 ; i< days ;i++){
                // Keys count down from the oldest day to key 0, the current day, matching the
                // concatenation order in collectTrends.
                int key = getTrendLinesDays() - 1 - i;
                ArrayList<PbTrendRecord>trendArray = ipData.getMultiTrendData().get(key);
                if(trendArray != null && trendArray.size()>0) {
                    PbTrendRecord record = trendArray.get(trendArray.size() - 1);
                    String lastDate = PbSTD.IntToString(record.tradeDate);
                    // An eight-digit date keeps only its last four digits for the label.
                    if (lastDate.length()>4){
                        lastDate = lastDate.substring(4);
                    }
                    PbViewTools.DrawText(canvas, lastDate, (int)xEnd,
                            (int)xEnd + (int)mPaint.measureText(lastDate), iStartY, 0, mPaint);
                    // Advances by this day's point width, less the m_iStart hidden points, so the
                    // next label starts at the following day's boundary.
                    xEnd = xEnd + (int)((getOneDayTrendNum(key) - m_iStart) * mXScales);
                }
            }
        }
        mPaint.setTextSize(mFontSize);
    }
    /**
     * Draws a date label 2 px to the right of the point where day dayIdx's points end, measured
     * from mLineLeft; the date is shortened the same way as in drawBottomTime.
     */
    protected void drawDate(Canvas canvas, int iStartY, int iTradeDate, int dayIdx){
        String lastDate = PbSTD.IntToString(iTradeDate);
        if (lastDate.length()>4){
            lastDate = lastDate.substring(4);
        }
        float timeWidth = mPaint.measureText(lastDate);
        int left = (int) (mLineLeft + (float)(getOneDayTrendNum(dayIdx) * mXScales) + 2);
        PbViewTools.DrawText(canvas, lastDate, left, (int)(left + timeWidth),
                iStartY, 0, mPaint);
    }

    //return true if not draw line in left side.
    protected boolean igNoreTimeSegment(int startTime){
        // Mode 0 never skips a segment. Mode 1 skips segments starting in night hours, and mode 2
        // skips segments starting in day hours, matching the points that calculateXScale keeps on
        // screen.
        if (getNightMode() == 0){
            return false;
        }

        boolean isNightTime = isNightTime(startTime);
        if (isNightTime && getNightMode() == 1){
            return true;
        }
        if (!isNightTime && getNightMode() == 2){
            return true;
        }
        return false;
    }

    /**
     * True only for night-hour times in night-only mode; drawDayTime then also prints each night
     * segment's end time and not just the last segment's.
     */
    private boolean isNightTimeInNightOnlyMode(int timeLine){
        if (isNightTime(timeLine) && getNightMode() == 2){
            return true;
        }
        return false;
    }
    /**
     * The default direction lays separators out left to right from the first segment.
     */
    protected void drawVertialTimeLine(Canvas canvas){
        drawVertialTimeLine(canvas, true);
    }
    /**
     * Draws vertical grid lines. A single-segment day gets two lines at round-minute steps. A
     * multi-segment day gets one line per segment boundary, accumulated left to right or, when
     * ishoriDraw is false, right to left from the right edge. A multi-day chart gets one line
     * after each day except the last.
     */
    protected void drawVertialTimeLine(Canvas canvas, boolean ishoriDraw) {
        float line_offset = 0f;
        float donResult = 0f;
        int vertial_xCount = 0;
        basePath.reset();
        PbStockRecord stockRecord = ipData.getStockRecord();
        if (stockRecord == null){
            return;
        }
        mPaint.setColor(PbFFConstants.getBaseLineColor());
        if(getTrendLinesDays() == 1) {
            if (stockRecord.TradeFields <= 1){
                if (!igNoreTimeSegment(stockRecord.Start[0])){
                    // A third of the segment is rounded down to a multiple of 30 minutes. For 240
                    // minutes, a third is 80, the remainder 20 leaves 60, and lines fall at 60 and
                    // 120 minutes.
                    int timeStep = PbSTD.getMinutes(stockRecord.Start[0], stockRecord.End[0]) / 3;
                    int mathTime = timeStep % 30;
                    int step = (mathTime != 0) ? (timeStep - mathTime) : timeStep;
                    stepMinutes = step;
                    // Offsets start at −m_iStart steps, so points hidden at the start shift every
                    // line left by the same amount as the curve.
                    line_offset = (float)(m_iStart * (-1) * mXScales);
                    for (int i = 0; i<2; i++){
                        donResult = (float) (line_offset + step * mXScales);
                        line_offset = donResult;
                        drawTimePath(canvas, basePath, line_offset);
                    }
                }
                vertial_xCount = 1;
            }else {
                vertial_xCount = stockRecord.TradeFields;
            }
            // Skipped segments do not advance the offset, so the next boundary is measured from
            // where the last drawn one ended.
            if (ishoriDraw){
                line_offset = (float)(m_iStart * (-1) * mXScales);
                for (int i = 1; i < vertial_xCount; i++) {
                    if (!igNoreTimeSegment(stockRecord.Start[i-1])){
                        int minutes = PbSTD.getMinutes(stockRecord.Start[i - 1], stockRecord.End[i - 1]);
                        donResult = (float) (line_offset + minutes * mXScales);
                        line_offset = donResult;
                        drawTimePath(canvas, basePath, line_offset);
                    }
                }
            }else {
                // Right-to-left layout starts at the chart width and subtracts each later
                // segment's minutes, so the boundaries line up with the right edge.
                line_offset = mLineRight - mLineLeft;
                for (int i = vertial_xCount -1; i >= 1; i--) {
                    if (!igNoreTimeSegment(stockRecord.Start[i])){
                        int minutes = PbSTD.getMinutes(stockRecord.Start[i], stockRecord.End[i]);
                        donResult = (float) (line_offset - minutes * mXScales);
                        line_offset = donResult;
                        drawTimePath(canvas, basePath, line_offset);
                    }
                }
            }
        }else{
            // Each day's width is added in display order (oldest first); key 0 is the last day,
            // and no line is drawn after it at the right edge.
            donResult = (float)(m_iStart * (-1) * mXScales);
            for(int i = 0 ; i< getTrendLinesDays();i++){
                int key = getTrendLinesDays() - 1 - i;
                donResult = (float) (donResult + getOneDayTrendNum(key) * mXScales);
                line_offset = donResult;
                if (key != 0) {
                    drawTimePath(canvas, basePath, line_offset);
                }
            }
        }
    }

    /**
     * 绘制一天的时间标记
     *
     * @param canvas
     */
    protected void drawDayTime(Canvas canvas, int iStartY) {
        PbStockRecord stockRecord = ipData.getStockRecord();
        if (stockRecord == null) return;
        // The minute table follows Start.length rather than TradeFields, so it covers every stored
        // segment; the overload below only reads up to tradeFields.
        int[] timeSegs = new int[stockRecord.Start.length];
        for (int i = 0; i < timeSegs.length; i++) {
            timeSegs[i] = PbSTD.getMinutes(stockRecord.Start[i], stockRecord.End[i]);
        }
        drawDayTime(canvas, iStartY, stockRecord.TradeFields, stockRecord.Start, stockRecord.End, timeSegs);
    }

    /**
     * For a one-segment day, two intermediate labels are drawn left to right at the grid steps.
     * Then, from the right edge leftwards, the end time of the last segment is right-aligned, and
     * each segment's start time is centred on its left boundary.
     */
    protected void drawDayTime(Canvas canvas, int iStartY, int tradeFields, short[] starts, short ends[], int[] timeSegs){
        //只有1条分时线时，在两条分隔线处绘制时间
        if (tradeFields == 1 && stepMinutes > 0) {
            // Each intermediate label starts at its grid line rather than centring on it, because
            // xTime is the label's left edge.
            float xTime = mLineLeft;
            for (int i = 1; i <= 2; i++) {
                String stepText = PbSTD.getTimeSringhhmm(PbSTD.getTimeWithAdd(starts[0], stepMinutes * i));
                int step = stepMinutes;
                float timeWidth = mPaint.measureText(stepText);
                xTime += (float) (step * mXScales);
                PbViewTools.DrawText(canvas, stepText, (int) xTime, (int) (timeWidth + xTime), iStartY, 0, mPaint);
            }
        }
        //从右向左计算各交易时段的时间
        float xTime = mLineRight;
        // Walking from the last segment backwards lets each start label be pushed left when the
        // segment is too narrow to fit beside the label already placed to its right.
        int lastField = tradeFields - 1;
        float timeWidth = 0;
        for (int i = lastField; i >= 0 ; i--) {
            if (igNoreTimeSegment(starts[i])){
                continue;
            }
            // An end time is printed for the last segment and, in night-only mode, for night
            // segments too.
            if (i == lastField || isNightTimeInNightOnlyMode(ends[i])) {
                String endTime = PbSTD.getTimeSringhhmm(ends[i]);
                timeWidth = mPaint.measureText(endTime);
                PbViewTools.DrawText(canvas, endTime, (int) (xTime - timeWidth), (int) xTime, iStartY, 0, mPaint);
            }
            String startTime = PbSTD.getTimeSringhhmm(starts[i]);
            int segTime = (timeSegs != null && i < timeSegs.length) ? timeSegs[i] : 0;
            float segWidth = (float) (segTime * mXScales);
            float timeWidhStart = mPaint.measureText(startTime);
            float minWidth;
            // On the last segment the right neighbour is the right-aligned end label, so its full
            // width counts; elsewhere the neighbouring start label is centred, so only half of it
            // counts.
            if (i == lastField){
                minWidth = timeWidth + timeWidhStart / 2;
            }else{
                minWidth = timeWidth / 2 + timeWidhStart / 2;
            }
            float xOffset;
            // When the segment is narrower than minWidth, the label is shifted further left by the
            // shortfall. With segWidth 30 and minWidth 60, xOffset is 30 and xTime moves 60 px.
            if (segWidth > minWidth){
                xOffset = 0;
            }else {
                xOffset = minWidth - segWidth;
            }
            xTime = xTime - segWidth - xOffset;//减的时候保证准备画的时间点在线内
            // Both the anchor and the label's left edge are clamped to mLineLeft, so crowded early
            // labels stack at the left edge instead of leaving the chart.
            if (xTime <= mLineLeft){
                xTime = mLineLeft;
            }
            int xS = (int)(xTime - timeWidhStart/2);
            if (xS <= mLineLeft){
                xS = mLineLeft;
            }
            int xE = (int)(xS + timeWidhStart);
            PbViewTools.DrawText(canvas, startTime, xS, xE, iStartY, 0, mPaint);
            timeWidth = timeWidhStart;
        }
    }

    /**
     * "分时走势"十字光标竖线
     *
     * @param canvas
     */
    protected void drawRule(Canvas canvas,  ArrayList<PbTrendRecord> trendDataFiveArray) {
        // Draws the cross-hair while the popup is shown: a vertical line at the touched index
        // through the main and sub areas, a horizontal line at popWindowY, and a time box under
        // the chart.
        if(!isPopinfoDisplay()) return;
        int bottom = getTimeTextBottom();
        //竖
        int totalCount = trendDataFiveArray.size();
        if (totalCount <= 0) {
            return;
        }
        float indexX = getCordiXFromIndex(m_iIndex);
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(PbFFConstants.getRuleLineColor());
        linePaint.setStrokeWidth(strokeWithRule);
        basePath.reset();
        basePath.moveTo(indexX, mLineTopY);
        basePath.lineTo(indexX, bottom);
        for (PbRenderView.PbDrawLimit it : subViews) {
            basePath.moveTo(indexX, it.top);
            basePath.lineTo(indexX, it.bottom);
        }
        canvas.drawPath(basePath, linePaint);
        //横
        basePath.reset();
        // Clamps the horizontal line between the main area's top and the time text bottom, so a
        // touch above the chart still draws the line inside it.
        float indexY = Math.min(bottom, Math.max(popWindowY, drawAR0.top));
        basePath.moveTo(mLineLeft, indexY);
        basePath.lineTo(mLineRight, indexY);
        canvas.drawPath(basePath, linePaint);
        // The lines are drawn even when the index lies past the data, but the time box needs a
        // record, so it stops here.
        if (m_iIndex >= trendDataFiveArray.size()) {
            return;
        }
        PbTrendRecord record = trendDataFiveArray.get(m_iIndex);
        if (record == null) {
            return;
        }
        mPaint.setColor(PbThemeManager.getInstance().getColorById("c_24_17"));
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setTextSize(mFontSize);
        mPaint.setTextAlign(Paint.Align.CENTER);
        boolean isOneDay = (getTrendLinesDays() == 1);
        // The box width is measured from sample text in the single-day or the date-and-time
        // format, plus 10 px of padding.
        int textWidth = isOneDay ? ((int) mPaint.measureText("00:00")) + 10 : ((int) mPaint.measureText("01-01 00:00")) + 10;

        RectF timeRect = new RectF();
        // The box is centred on the line, moved inside the client's right edge when it would
        // overflow, then offset to stay within mLineLeft and mLineRight near the ends.
        if (indexX + textWidth /2 < mClientRect.right) {
            timeRect.set(indexX - textWidth / 2, bottom + 1, indexX + textWidth / 2, mClientRect.bottom - 2);
        } else {
            timeRect.set(mClientRect.right - 1 - textWidth, bottom + 1, mClientRect.right - 1, mClientRect.bottom - 2);
        }
        if (indexX < mLineLeft + textWidth / 2) {
            timeRect.offsetTo(mLineLeft, timeRect.top);
        } else if (indexX > mLineRight - textWidth / 2) {
            timeRect.offsetTo(mLineRight - textWidth, timeRect.top);
        }
        canvas.drawRect(timeRect, mPaint);
        mPaint.setColor(PbThemeManager.getInstance().getColorById("c_21_9"));
        mPaint.setTextSize(mFontSize);
        // A single-day chart shows only the time; a multi-day chart also shows the date, since
        // times repeat across days.
        String iTes = (isOneDay ? formatMMSS(record.time) : formatTrendYYDDMM(record.date, record.time));
        PbViewTools.DrawText(canvas, iTes, (int) timeRect.left, (int) timeRect.right, (int) timeRect.top, (int) timeRect.bottom, mPaint);
    }
    /**
     * Formats a price string to the instrument's PriceDecimal digits.
     */
    @Override
    protected String getFormattedDecimalPrice(String priceStr) {
        return PbViewTools.getFromatDotlenPrice(priceStr, ipData.getStockRecord().PriceDecimal);
    }
    /**
     * Returns the largest volume among non-null records, seeded with maxVolume so callers can fold
     * several lists together.
     */
    protected long getMaxVolume(long maxVolume, ArrayList<PbTrendRecord> trendAnalysisArray) {
        long max = maxVolume;
        for (int i = 0; i < trendAnalysisArray.size(); i++) {
            PbTrendRecord shadowItem = trendAnalysisArray.get(i);
            if (shadowItem == null) {
                continue;
            }
            max = (long) Math.max(shadowItem.volume, max);
        }
        return max;
    }

    /**
     * Only positive values count. A zero max and a zero or negative min are replaced by the first
     * positive value, which gives the maximum and the smallest positive value.
     */
    protected Pair<Long, Long> getMaxCCL(Pair<Long, Long> maxCCLMinCCL, ArrayList<PbTrendRecord> iTrendAnalysisArray) {
        long max = maxCCLMinCCL.first;
        long min = maxCCLMinCCL.second;

        for (int i = 0; i < iTrendAnalysisArray.size(); i++) {
            PbTrendRecord shadowItem = iTrendAnalysisArray.get(i);
            if (shadowItem == null) {
                continue;
            }
            if (shadowItem.ccl > 0) {
                if (max == 0) {
                    max = (long) shadowItem.ccl;
                } else {
                    max = (long) Math.max(shadowItem.ccl, max);
                }
                if (min > 0) {
                    min = (long) Math.min(shadowItem.ccl, min);
                } else {
                    min = (long) shadowItem.ccl;
                }
            }
        }
        // A flat or empty range is widened by 100 above the minimum. Values all at 500 give max
        // 600, min 500.
        max = (max <= min) ? min + 100 : max;// 最大小于等于最小时，动态增高
        return new Pair<Long, Long>(max, min);
    }

    /**
     * The x origin for volume bars and for index lookups from x coordinates.
     */
    @Override
    protected float getDrawStart() {
        return mLineLeft;
    }

    /**
     * Ignores the passed volume and K-line arrays and draws bars from the trend series, starting
     * at the same m_iStart as the price curve.
     */
    @Override
    protected void drawVolStick(Canvas canvas, PbRenderView.PbDrawLimit drawLimit, double[] volume, ArrayList<PbKLineRecord> kLineRecords){
        PbStockRecord stockRecord = getStockRecord();
        drawVolumePath(canvas, m_iStart, drawLimit, stockRecord, mTrendDataFiveArray, linePaint);
    }

    /**
     * 绘制"分时走势"下边量柱图
     *
     * @param canvas
     * @param iStart
     * @param borderInfo
     * @param paint
     */
    protected double drawVolumePath(Canvas canvas, int iStart, PbRenderView.PbDrawLimit borderInfo,PbStockRecord stockRecord, ArrayList<PbTrendRecord> kLineRecords, Paint paint) {
        // Draws one vertical bar per point, half a step wide, from the sub area's bottom up by
        // volume × YScale, clamped to the top. It returns the x one step past the last drawn bar.
        double xEnd = getDrawStart();
        int nClrRed = PbFFConstants.getTrendVolumeColor1();
        int nClrGreen = PbFFConstants.getTrendVolumeColor2();
        int nClrGray = PbFFConstants.getTrendVolumeColor3();
        // Bar width follows the point spacing, so bars never overlap neighbours whatever the zoom.
        if (mXScales > 0) {
            strokeWithVolume = (float) (mXScales / 2.0);
        }
        paint.setStrokeWidth(strokeWithVolume);
        for (int i = iStart; i < kLineRecords.size(); i++) {
            float arx = (float) xEnd;
            xEnd += mXScales;

            if (arx > mLineRight) {
                break;
            }
            int nCurPrice = kLineRecords.get(i).now;
            // Colour compares the point's price with the previous point's price, or with the day's
            // open for the first point: rising uses colour 1, falling colour 2, unchanged colour
            // 3.
            int nOpenPrice = i == 0 ? stockRecord.HQRecord.nOpenPrice : kLineRecords.get(i - 1).now;
            paint.setColor((nCurPrice > nOpenPrice ? nClrRed : (nCurPrice < nOpenPrice ? nClrGreen : nClrGray)));

            PbTrendRecord shadowItem = kLineRecords.get(i);
            if (shadowItem == null) {
                continue;
            }
            float srcY = (float) (borderInfo.bottom - 1 - shadowItem.volume * borderInfo.YScale);
            if(srcY < borderInfo.top){
                srcY = (float) borderInfo.top;
            }
            // After the clamp to the top, only a bar starting at or below the sub area's bottom is
            // skipped, for example a point with zero volume.
            if (!(srcY < (float) (borderInfo.top) || srcY >= (float)(borderInfo.bottom))) {
                canvas.drawLine(arx, srcY, arx, (float) (borderInfo.bottom - 1), paint);
            }
        }
        return xEnd;
    }

    /**
     * True for the listed market kinds (options, futures, spot gold deferred and cash futures);
     * false with no stock record.
     */
    protected boolean needDrawCCL(PbStockRecord stockRecord){

        if (stockRecord == null){
            return false;
        }
        return  PbDataTools.isStockQiQuan(stockRecord.MarketID)
                || PbDataTools.isStockQH(stockRecord.MarketID, stockRecord.GroupFlag)
                || PbDataTools.isStockSHGoldTD(stockRecord.MarketID,stockRecord.GroupFlag)
                || PbDataTools.isStockCash_QH(stockRecord.MarketID, stockRecord.GroupFlag);
    }

    /**
     * Reserves one text row plus 2 dp at the top for the underlying legend, only when
     * needDrawStock holds; drawStockTitle paints into the band 0 to mFontH.
     */
    protected int getTitleMargin() {
        int margin = 0;
        if (needDrawStock()) {
            margin = mFontH + PbViewTools.dip2px(getContext(),2);
        }
        return margin;
    }
    protected void drawInit(){
        drawInit(mClientRect);
    }
    /**
     * Derives the main drawing area and, when a sub view is enabled, the sub area below it,
     * leaving the bottom time band free. It then binds the index implementations to those areas.
     */
    @Override
    protected void drawInit(Rect outRect) {
        mLineLeft = outRect.left + HORIZONTAL_MARGIN_BORDER_LEFT;
        mLineRight = outRect.right - HORIZONTAL_MARGIN_BORDER_RIGHT;
        if (subViews == null) {
            subViews = new ArrayList<>();
        }
        subViews.clear();
        if (drawAR0 == null){
            drawAR0 = new PbRenderView.PbDrawLimit(0);
        }
        mLineTopY = VERTICAL_MARGIN_BORDER + getTitleMargin();
        int reserveBottom = getBottomTimeHeight();
        int bottom = outRect.bottom - VERTICAL_MARGIN_BORDER - reserveBottom;
        // Without a sub view, the main area extends to the top of the reserved time band, with no
        // bottom margin.
        if (showSubViewNum == 0){
            mLineBottomY = outRect.bottom - reserveBottom;
        }else{
            // The sub area sits just above the time band, and the main area ends getSpaceOfSub
            // above the sub area.
            int top = bottom - getSubViewHeight();
            PbRenderView.PbDrawLimit subView = new PbRenderView.PbDrawLimit(1);
            subView.bottom = bottom;
            subView.top = top;
            mLineBottomY = subView.top - getSpaceOfSub();
            subViews.add(subView);
        }

        // Four grid intervals and a midpoint biased one pixel down. With top 10 and bottom 410,
        // the spacing is 100 and the midpoint is 211.
        mLineSpace = (mLineBottomY - mLineTopY) / 4.0;
        mLineMidY = (mLineBottomY + mLineTopY) / 2 + 1;

        drawAR0.top = mLineTopY;
        drawAR0.bottom = mLineBottomY;
        drawAR0.midY = mLineMidY;

        // Runs last because the index implementations need the final area bounds.
        bindIndexImplToArea();
    }

    /**
     * Resets scroll offset, first visible point and touch index to the chart start and clears the
     * countdown text.
     */
    public void resetParam() {
        mOffset_right = 0;// 当前右移位置
        m_iStart = 0;// 开始位置
        m_iIndex = 0;// 当前触摸位置
        countDownText="";
    }

    /**
     * The order matters. The series comes first, then today's count, which calculateNightLineNum
     * reads. The base price is set before the Y scale, since getPriceOffset measures distance from
     * mCenterPrice. The X scale precedes the price step, and the price step precedes the Y scale.
     * The scales are then copied into drawAR0, and the underlying series is prepared last.
     */
    @Override
    protected void dataInit() {
        PbLog.i(className + "-dataInit-", "trend view dataInit");
        mTrendDataFiveArray = collectTrends(ipData);
        kLineRecordsForIndex = PbHQDataManager.transferTrendLine(mTrendDataFiveArray);
        // Must be set before calculateXScale, because calculateNightLineNum checks mOneDayTrendNum
        // ≥ 1.
        mOneDayTrendNum = getOneDayTrendNum(0);
        getShowNum();

        // Fixes the price drawn at mLineMidY for both getYFromPrice and getPriceFromY.
        mCenterPrice = getLastBase();
        calculateXScale();
        calculatePriceStep();
        calculateYScale();

        indexSelection.loadAllSelectedIndexes();
        updateIndexData(indexSelection.getIndexDataImpls());
        if (drawAR0 != null) {
            drawAR0.XScale = mXScales;
            drawAR0.YScale = mYScales;
        }
        // Without an underlying source, the old underlying points are cleared so needDrawStock
        // turns false.
        if (biaodiData != null) {
            biaodiTrendList = collectTrends(biaodiData);
            getBiaodiPriceOffset(biaodiTrendList);
        } else {
            if (biaodiTrendList != null) {
                biaodiTrendList.clear();
            }
        }
    }

    /**
     * Mode 2 shows only night points, mode 1 only day points, and mode 0 both. Night-only mode
     * falls back to 0 when there are no night points, so the chart is never empty. Without a touch
     * host, the default from PbFFConstants is used.
     */
    private int getNightMode(){
        if (ipEvent!= null) {
            int nightMode = ipEvent.getNightMode();
            if (nightMode ==  2 && nightLineNum == 0){//no night access show day.
                return 0;
            }
            return nightMode;
        }else {
            return PbFFConstants.getDefaultNightMode();
        }
    }
    /**
     * Spreads the visible points across the width so the first sits at mLineLeft and the last at
     * mLineRight − 1. With width 481 and 241 points, the step is 480 / 240 = 2 px.
     */
    protected void calculateXScale(){
        nightLineNum = calculateNightLineNum(ipData.getStockRecord());
        m_iStart = 0;
        int allCount = getAllDaysTrendNum();
        if(getTrendLinesDays() == 1 ){
            int nightMode = getNightMode();
            // Night-only mode keeps just the first nightLineNum points. Day-only mode hides them
            // by starting at m_iStart = nightLineNum and dropping them from the count.
            if (nightMode == 2){
                allCount = nightLineNum;
            }else if (nightMode == 1){
                allCount -= nightLineNum;
                m_iStart = nightLineNum;
            }
        }
        mXScales = (double) (mLineRight - mLineLeft -1) / (allCount - 1);
        // The underlying curve starts at its own night count in day-only mode, so its first
        // visible point lines up with the main curve's.
        if (biaodiData != null) {
            biaodiNightLineNum = calculateNightLineNum(biaodiData.getStockRecord());
            biaodiNightOffset = 0;
            if (getTrendLinesDays() == 1) {
                int nightMode = ipEvent.getNightMode();
                if (nightMode == 2) {
                    biaodiNightOffset = 0;
                } else if (nightMode == 1) {
                    biaodiNightOffset = biaodiNightLineNum;
                }
            }
        }
    }
    /**
     * Takes the hour from the hhmm form and treats it as night when it is at or after the night
     * start hour or before the night end hour, which covers a session running past midnight.
     */
    protected boolean isNightTime(int time){
        String timeStr = PbSTD.getTimeSringhhmm(time);
        timeStr = timeStr.substring(0, 2);
        int value = PbSTD.StringToInt(timeStr);
        if (value >= PbFFConstants.getNightMarketStartTime() || value < PbFFConstants.getNightMarketEndTime()) {
            return true;
        }else {
            return false;
        }
    }
    /**
     * Counts records whose time/100 falls in the night window, for historical days where the
     * actual data decides how many night points exist.
     */
    protected int getNightNumFromTrendData(ArrayList<PbTrendRecord> trendDataArray) {
        int nightNum = 0;
        if (trendDataArray == null || trendDataArray.size() == 0) {
            return 0;
        }
        for (PbTrendRecord record : trendDataArray) {
            int timeMinute = record.time / 100;
            if (timeMinute >= PbFFConstants.getNightMarketStartTime() || timeMinute < PbFFConstants.getNightMarketEndTime()) {
                nightNum++;
            }
        }
        return nightNum;
    }

    /**
     * A day counts as historical when its first point's trade date differs from the quote's trade
     * date, or when the last point already sits at the final segment's end time. Times above 2400
     * are wrapped, so 2530 compares as 130.
     */
    protected boolean isHistroyDay() {
        ArrayList<PbTrendRecord> trendDataArray = ipData.getTrendData();
        PbStockRecord stockRecord = ipData.getStockRecord();
        //是否历史记录由数据判断，如果为当日,是可以从零点直接回显上次一的数据点的.
        if (trendDataArray != null && trendDataArray.size() > 0) {
            if (trendDataArray.get(0).tradeDate != getStockDate(ipData.getStockRecord())) {
                return true;
            } else {
                PbTrendRecord record = trendDataArray.get(trendDataArray.size() - 1);
                if (stockRecord != null && stockRecord.End != null){
                    int stockEnd = stockRecord.End[stockRecord.End.length-1];
                    if (stockEnd > 2400){
                        stockEnd = stockEnd -2400;
                    }
                    if (record.time == stockEnd){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Sums the minutes of segments starting in night hours.
     */
    protected int getNightNumFromStock(PbStockRecord stockRecord){
        int nightNum = 0;
        int tradeSegmentNum = stockRecord.TradeFields;
        for (int i = 0; i < tradeSegmentNum; i++) {
            if (isNightTime(stockRecord.Start[i])){
                nightNum += PbSTD.getMinutes(stockRecord.Start[i], stockRecord.End[i]);
            }
        }
        return nightNum;
    }


    /**
     * Night points are counted only for futures and futures or index options on a single-day
     * chart. A live day uses the schedule's night minutes plus one opening point; a historical day
     * counts the night points actually in the data.
     */
    protected int calculateNightLineNum(PbStockRecord stockRecord) {
        int nightNum = 0;
        if(stockRecord == null){
            return 0;
        }

        if ((PbDataTools.isStockQH(stockRecord.MarketID, stockRecord.GroupFlag)
                ||PbDataTools.isStockGZQiQuan(stockRecord.MarketID, stockRecord.GroupFlag)
                ||PbDataTools.isStockQHQiQuan(stockRecord.MarketID, stockRecord.GroupFlag))
                && (getTrendLinesDays() == 1 && mOneDayTrendNum >= 1)){

            if (!isHistroyDay() ) {
                //当前日期
                nightNum = getNightNumFromStock(stockRecord);
                if (nightNum > 0) {
                    nightNum = nightNum + 1;
                }
            }else{
                //历史数据
                nightNum = getNightNumFromTrendData(ipData.getTrendData());
            }
        }
        return nightNum;
    }

    //1分钟1个点
    @Override
    public float getStepWidth() {
        // One point per minute, so one step is the pixel distance between consecutive minutes.
        return (float)mXScales;
    }

    /**
     * 点到值
     *
     * @param py
     * @return value
     */
    @Override
    public int getPriceFromY(float py) {
        // Inverse of getYFromPrice. With mid 200, centre 1000 and 0.5 px per unit, y 150 gives
        // (200 − 150) / 0.5 + 1000 = 1100.
        int sy = mLineMidY;
        double price = mCenterPrice;
        price = (sy - py) / mYScales + price;
        return (int) price;
    }

    /**
     * 值换算到点
     *
     * @param value
     * @return point Y
     */
    @Override
    public float getYFromPrice(int value) {
        int result;
        // Higher prices map above the midpoint, and the result is truncated to whole pixels. Price
        // 1100 with the values above gives 200 − 100 × 0.5 = 150.
        result = (int) (mLineMidY - (value - mCenterPrice) * mYScales);
        return result;
    }

    /**
     * Exposes the main instrument's quote to the base view and to drawVolStick.
     */
    @Override
    public PbStockRecord getStockRecord(){
        return ipData.getStockRecord();
    }

    /**
     * Converts the record under x into a K-line record through the same helper used for index
     * input.
     */
    public PbKLineRecord getKlineFromX(float x){
        return PbHQDataManager.transferTrendLine(getTrendRecordFromX(x));
    }

    /**
     * The index comes from getIndexFromCordiX, which clamps it to the series range.
     */
    public PbTrendRecord getTrendRecordFromX(float x) {

        int index = getIndexFromCordiX(x);
        return mTrendDataFiveArray.get(index);
    }

    //true: point time updated.
    @Override
    public boolean getKLineInfo(PbPoint point) {

        // Outside the series the point is left unchanged and false is returned. Otherwise the
        // point snaps to the record's x, date and time, and its price is rounded to the price
        // step.
        int index = getIndexFromCordiX(point.x);
        if(index <0 || index >= mTrendDataFiveArray.size()){
            return false;
        }
        PbKLineRecord kLineRecord = PbHQDataManager.transferTrendLine(mTrendDataFiveArray.get(index));
        if (kLineRecord != null) {
            point.price =  formatPriceByPriceMovement(getPriceFromY(point.y));
            point.date = kLineRecord.date;
            point.time = kLineRecord.time;
            point.cycle = getCycle();
            point.x = getCordiXFromIndex(index);
            PbLog.d(className + "_span", " point x:" + point.x + " y:" + point.y
                    + "  adjustPoint to kline date:" + point.date + " time:" + point.time+" cycle:"+point.cycle);
            return true;
        }
        return false;
    }

    @Override
    public boolean isPointOutOfDataBoundary(float x , float y) {
        int index = getIndexFromCordiX(x);
        // Both the first and the last index count as outside, so only points strictly inside the
        // data are accepted.
        if (index <= 0 || index >= mTrendDataFiveArray.size() - 1) {
            return true;
        }
        return false;
    }
    /**
     * Maps a date and time to the x of the matching record; a miss yields index −1, which
     * getCordiXFromIndex receives unchanged.
     */
    @Override
    public float getXFormDateTime(int cycle,int date, int time){
        int index = getIndexFromDateTime(date,time);
        return getCordiXFromIndex(index);
    }

    /**
     * 根据日期和时间查找数组索引
     */
    @Override
    public int getIndexFromDateTime(int date, int time){
        // The time is divided by 100 before the search, so the record times must be stored in that
        // reduced form for a match.
        time = time / 100;
        return findIndexByDateTime(mTrendDataFiveArray, date, time);
    }

    /**
     * Binary search over records ordered by date, then by time, returning the exact match or −1.
     * For dates {1,1,2} and times {5,6,5}, searching date 1, time 6 checks the middle record first
     * and returns index 1.
     */
    int findIndexByDateTime(ArrayList<PbTrendRecord> appendArray, int date, int time) {
        int index = -1;
        if (appendArray == null || appendArray.size() == 0) {
            return index;
        }
        int min = 0;
        int max = appendArray.size() - 1;
        while (min <= max) {
            int Mid = (max - min) / 2 + min;
            if (appendArray.get(Mid).date > date) {
                max = Mid - 1;
            } else if (appendArray.get(Mid).date < date) {
                min = Mid + 1;
            } else {
                if ((appendArray.get(Mid).time) > time) {
                    max = Mid - 1;
                } else if ((appendArray.get(Mid).time) < time) {
                    min = Mid + 1;
                } else {
                    index = Mid;
                    break;
                }
            }
        }

        return index;
    }

    /**
     * Pixels per price unit are chosen so that the largest distance from the centre fits between
     * the midpoint and the bottom, with the same distance above. With 200 px and a price offset of
     * 400, mYScales is 0.5 and mPriceOffset 200.
     */
    protected void calculateYScale() {
        if (mTrendDataFiveArray == null) {
            return;
        }
        PbStockRecord stockRecord = ipData.getStockRecord();
        if (stockRecord == null) {
            return;
        }
        int priceOffset = getPriceOffset(stockRecord,useMovementStep);

        mYScales = (double) (mLineBottomY - mLineMidY) / priceOffset;
        mPriceOffset = priceOffset / 2;
    }

    /**
     * Starts the range at the base price and widens it to the day's high and low when they are not
     * the sentinel; returns null without a quote.
     */
    protected Pair<Integer,Integer> getInitialCeil(PbStockRecord stockRecord){
        int lastBase = getLastBase();
        int maxFloat = lastBase;
        int minFloat = lastBase;
        if(stockRecord == null || stockRecord.HQRecord == null){
            return null;
        }
        if (stockRecord.HQRecord.nHighPrice != -999999999) {
            maxFloat = stockRecord.HQRecord.nHighPrice;
        }
        if (stockRecord.HQRecord.nLowPrice != -999999999) {
            minFloat = stockRecord.HQRecord.nLowPrice;
        }
        return new Pair<Integer, Integer>(maxFloat,minFloat);
    }

    /**
     * For multi-day charts the per-day lists are appended from the highest key down to key 0, so
     * the oldest day comes first and today last. For a single day it returns the provider's own
     * list object, or a new empty list when there is none.
     */
    protected ArrayList<PbTrendRecord> collectTrends(IPTrendData ipData){
        ArrayList<PbTrendRecord> result = new ArrayList<>();
        if(ipData.isDrawDays()){

            for(int key = ipData.getMultiTrendData().size()-1 ;key >= 0;key --){
                ArrayList<PbTrendRecord>trendArray = ipData.getMultiTrendData().get(key);
                if(trendArray != null && trendArray.size()>0){
                    result.addAll(trendArray);
                }
            }

        }else {
            result = ipData.getTrendData();
            if(result == null){
                result = new ArrayList<>();
            }
        }
        return result;
    }

    /**
     * Widens the initial range with every non-zero price and every average within a factor of 5 of
     * the last price. With last price 1000, an average of 250 counts (1250 > 1000 and 250 < 5000),
     * but 150 does not (750 is not above 1000).
     */
    protected Pair<Integer,Integer> getMinMaxInOneDay(Pair<Integer,Integer> ceil, PbStockRecord stockRecord, ArrayList<PbTrendRecord> trendRecords){
        int maxFloat = 0;
        int minFloat = 0;
        if (ceil != null){
            maxFloat = ceil.first;
            minFloat = ceil.second;
        }else {
            if (trendRecords != null && trendRecords.size() > 0) {
                PbTrendRecord record = trendRecords.get(0);
                maxFloat = record.now;
                minFloat = record.now;
            }
        }

        int trendCount = trendRecords.size();
        for (int i = 0; i < trendCount; i++) {
            PbTrendRecord shadowItem = trendRecords.get(i);
            if (shadowItem.now != 0) {
                if (maxFloat == 0) {
                    maxFloat = shadowItem.now;
                }
                if (minFloat == 0) {
                    minFloat = shadowItem.now;
                }
                maxFloat = Math.max(shadowItem.now, maxFloat);
                minFloat = Math.min(shadowItem.now, minFloat);
            }
            if (shadowItem.average != 0) {
                if (shadowItem.average * 5 > stockRecord.HQRecord.nLastPrice
                        && shadowItem.average < stockRecord.HQRecord.nLastPrice * 5) {
                    maxFloat = Math.max(shadowItem.average, maxFloat);
                    minFloat = Math.min(shadowItem.average, minFloat);
                }
            }
        }
        return  new Pair<>(maxFloat,minFloat);
    }
    protected int getPriceOffset(PbStockRecord stockRecord, boolean openAutoStepZoom){
        Pair<Integer,Integer> initialCeil = getInitialCeil(stockRecord);
        Pair<Integer,Integer> ceil = getMinMaxInOneDay(initialCeil,stockRecord,mTrendDataFiveArray);

        // The offset is the larger distance of the high or low from the centre, so the chart stays
        // symmetric about the base. Centre 1000, high 1030 and low 980 give 30.
        int priceOffset = Math.max(Math.abs(ceil.first - mCenterPrice), (Math.abs(mCenterPrice - ceil.second)));
        // A flat day would give a zero scale, so a default is taken from the table by PriceDecimal
        // and multiplied by 4; PriceDecimal 2 gives 400.
        if (priceOffset == 0) {
            int priceOffsetDef[] = {10000, 1000, 100, 10, 1};
            if (stockRecord.PriceDecimal >= 0 && stockRecord.PriceDecimal < priceOffsetDef.length) {
                priceOffset = priceOffsetDef[stockRecord.PriceDecimal] * 4;
            }
        }
        // Floor of 2, so the later halving into mPriceOffset never reaches zero.
        priceOffset = Math.max(priceOffset, 2);

        // With auto zoom, an odd number of price steps is rounded up to the next even count, so
        // half the offset is a whole number of steps. Offset 30 with a step value of 10 is 3
        // steps, which becomes 4, giving 40.
        if (openAutoStepZoom && priceMovement != 0) {
            int nPriceRate = getPriceRate();
            float valuePerPix2 = priceMovement * nPriceRate;
            if(valuePerPix2 != 0) {
                int countPerPix2 = (int) (priceOffset / valuePerPix2);
                if (countPerPix2 % 2 == 1) {
                    countPerPix2 = (countPerPix2 / 2 + 1) * 2;
                    priceOffset = (int) (countPerPix2 * valuePerPix2);
                }
            }
        }
        return priceOffset;
    }
    @Override
    protected void calculatePriceStep() {
        // The instrument's own minimum price move is preferred. Only when it is zero is the step
        // inferred from the data, and an empty series keeps the previous value.
        float priceStep = getStockPriceMove();
        if (priceStep != 0) {
            priceMovement = priceStep;
        }else if(mTrendDataFiveArray == null || mTrendDataFiveArray.size() == 0){
        }else if (priceMovement == 0 || lastTrendCount < 10){
            // Collects the first price and every non-zero absolute change between neighbours for
            // getPriceMoveFromData. The inferred step only ever replaces a zero or a larger one,
            // and inference repeats while fewer than 10 points were seen last time.
            ArrayList<Integer> timeLinePriceSteps = new ArrayList<>();
            timeLinePriceSteps.add(mTrendDataFiveArray.get(0).now);
            if(mTrendDataFiveArray.size()>1) {
                for (int i = 1; i < mTrendDataFiveArray.size(); i++) {
                    int stepTime = mTrendDataFiveArray.get(i).now - mTrendDataFiveArray.get(i - 1).now;
                    if (stepTime == 0) {
                        continue;
                    }
                    stepTime = Math.abs(stepTime);
                    timeLinePriceSteps.add(stepTime);
                }
            }
            float realPriceMovement = getPriceMoveFromData(timeLinePriceSteps);
            if (priceMovement == 0 || realPriceMovement < priceMovement) {
                PbLog.d(className + "-priceMovement-", " trendview old price movement:" + priceMovement);
                priceMovement = realPriceMovement;
                PbLog.d(className + "-priceMovement-", " trendview set price movement:" + priceMovement);
            }
            lastTrendCount = mTrendDataFiveArray.size();
        }
    }
    /**
     * Number of days shown, at least 1 even when the multi-day data is empty.
     */
    public int getTrendLinesDays() {
        if (ipData.isDrawDays()) {
            return Math.max(ipData.getMultiTrendData().size(), 1);
        }
        return 1;
    }
    public int getNightLineNum() {
        return nightLineNum;
    }
    /**
     * Pixel width of the visible night area in mode 0, measured from mLineLeft; in the other modes
     * the area is not shown and 0 is returned.
     */
    public int getNightAreaRightXCord() {
        int nightAreaRightXCord = getNightMode() == 0? (int)((nightLineNum - m_iStart)* mXScales):0;//if display night area on the screen.
        return nightAreaRightXCord;
    }
    @Override
    public int getIndexFromCordiX(float cordX) {
        float xScale = getStepWidth();
        cordX = cordX - getDrawStart();
        // Truncates to the point at or left of x, then clamps into the series. With x 31 px right
        // of the start, a 2 px step and m_iStart 0, the index is 15.
        int index = (int)(cordX / xScale + m_iStart);
        if (index >= mTrendDataFiveArray.size()) {
            index = mTrendDataFiveArray.size() - 1;
        }
        if (index < 0) {
            index = 0;
        }
        return index;
    }

    /**
     * Fixed to false, so the horizontal cross line and popup price follow the touch y rather than
     * the selected record's price.
     */
    private boolean isCrossLineFollowTrend(){
        return false;
    }
    /**
     * Returns the record price's y when following the trend, using mCenterPrice for a zero price;
     * otherwise the touch y.
     */
    private float getCordiYForRecord(PbTrendRecord currentItem, float y){
        boolean followTrend = isCrossLineFollowTrend();
        if (followTrend){
            int now = currentItem.now == 0 ? mCenterPrice : currentItem.now;
            return getCordiYFromPriceWithRate(now);
        }else {
            return y;
        }
    }
    /**
     * byCord true maps x to a new index; false keeps the current m_iIndex. The popup is dismissed
     * when there is no quote, when x lies outside the client rect, or when the index is out of
     * range. On success it stores the record and y, shows the popup with the previous record
     * alongside, and redraws so drawRule shows the cross-hair.
     */
    @Override
    public boolean updatePopWindow(boolean byCord, float x, float y, IPPopWindow ipPopWindow) {
        if (mTrendDataFiveArray == null || mTrendDataFiveArray.size() == 0) {
            return false;
        }
        PbStockRecord stockRecord = ipData.getStockRecord();
        if (stockRecord == null) {
            ipPopWindow.dismiss();
            return false;
        }
        // A touch outside the view's client rect dismisses the popup without changing the index.
        if (byCord && (x < mClientRect.left || x > mClientRect.right)) {
            ipPopWindow.dismiss();
            return false;
        }
        if (byCord) {
            m_iIndex = getIndexFromCordiX(x);
            if (m_iIndex < 0){
                PbLog.d("INDEX<0","updatePopWindow index < 0");
            }
        }
        if (m_iIndex >= 0 && m_iIndex < mTrendDataFiveArray.size()) {
            PbTrendRecord currentItem = mTrendDataFiveArray.get(m_iIndex);
            mCurrentItem = currentItem;
            PbTrendRecord preItem = null;
            if (m_iIndex >= 1){
                preItem = mTrendDataFiveArray.get(m_iIndex -1);
            }
            if (currentItem != null) {
                // Stored before invalidate so the redraw's horizontal line uses this touch's y.
                popWindowY = getCordiYForRecord(currentItem, y);
                ipPopWindow.popWindow(getPopPoint(x, ipPopWindow, (int) (mTrendDataFiveArray.size() * getStepWidth())),
                        ipData.getStockRecord(), currentItem, preItem, getPopInfoText(x, y));
                invalidate();
            }
            return true;
        } else {
            ipPopWindow.dismiss();
            return false;
        }
    }

    /**
     * Returns "----" unless y lies in an area: in or above the main area it gives the price at y,
     * with positions above clamped to the top. In a sub area it gives that area's value at y, and
     * below the last drawn area it gives the last sub area's value at its bottom.
     */
    private String getPopInfoText(float x, float y) {
        String result = "----";
        PbStockRecord stockRecord = ipData.getStockRecord();
        boolean followTrend = isCrossLineFollowTrend();
        if (followTrend){
            result = PbViewTools.getStringByPrice(mCurrentItem.now, stockRecord.HQRecord.nLastPrice, stockRecord.PriceDecimal, stockRecord.PriceRate);
            return result;
        }
        // Positions above the main area count as the main area, so a drag past the top still shows
        // the top price.
        boolean isYInFirstPicture = isYInRect(y, drawAR0);
        if (isYInFirstPicture ||  (y < drawAR0.top)) {
            y = (y < drawAR0.top)?drawAR0.top:y;
            result = PbViewTools.getStringByPrice(getPriceFromCordiY(y), stockRecord.HQRecord.nLastPrice, stockRecord.PriceDecimal, stockRecord.PriceRate);
        }else {
            for (PbRenderView.PbDrawLimit limit : subViews){
                if (isYInRect(y , limit)){
                    result = PbViewTools.getStringByVolume(limit.getValueFromY(y), stockRecord.MarketID, stockRecord.VolUnit, 6, false, false);
                }
            }
            // This check runs after the sub-area loop and replaces any earlier result.
            if (y > getLastDrawBottom()&&subViews.size() >0) {
                PbRenderView.PbDrawLimit dealdrawAR = subViews.get(subViews.size()-1);
                result =  PbViewTools.getStringByVolume(dealdrawAR.getValueFromY(dealdrawAR.bottom), stockRecord.MarketID, stockRecord.VolUnit, 6,false,false);
            }
        }

        return result;
    }


    /**
     * Index calculators read the K-line copy of the trend series that dataInit prepared.
     */
    @Override
    public ArrayList<PbKLineRecord> getIndexInputRecords() {
        return kLineRecordsForIndex;
    }

    /**
     * The screen holds every point of all shown days, so no scrolling window is needed.
     */
    @Override
    protected int getScreenNum(){
        return getAllDaysTrendNum();
    }
    @Override
    public void getShowNum() {
        int nMaxCount = mTrendDataFiveArray.size();
        if (nMaxCount == 0) {
            return;
        }
        // Selects the last point and shows the whole series from index 0. The item width divides
        // the drawable width, less 2 px, by the total point count.
        m_iIndex = nMaxCount - 1;
        m_iScreenNum = getScreenNum();
        m_iItemWidth = (float)(mLineRight - mLineLeft - 2) / m_iScreenNum;
        m_iStart = 0;
        m_iShowNum = nMaxCount;
        PbLog.d(className, "get show num--->m_iIndex = " + m_iIndex + ", mKLineNum = "
                + nMaxCount + ", iStart = " + m_iStart + ", screen Num = "
                + m_iScreenNum + ", show num = " + m_iShowNum + ", mItemWidth = "
                + m_iItemWidth);
    }

    /**
     * True only when the underlying source, its quote and at least one underlying point all exist;
     * the title margin, legend and curve all depend on it.
     */
    protected boolean needDrawStock(){
        if (biaodiData == null){
            return  false;
        }
        if (biaodiData.getStockRecord() == null){
            return  false;
        }
        if (biaodiTrendList == null || biaodiTrendList.size() == 0){
            return  false;
        }
        return true;
    }
    /**
     * Computes the underlying's symmetric range around its last close and its own pixels per unit,
     * in the same way calculateYScale does for the main price. Here a zero high or low means
     * unknown and falls back to the last close.
     */
    protected void getBiaodiPriceOffset(ArrayList<PbTrendRecord> stockDataArray) {
        if (!needDrawStock()){
            return;
        }
        PbStockRecord stockRecord = biaodiData.getStockRecord();
        if (stockRecord == null || stockRecord.HQRecord == null) {
            return;
        }
        if (stockDataArray == null) {
            return;
        }
        int nMaxCount = stockDataArray.size();
        if (nMaxCount <= 0) {
            return;
        }
        int maxFloat = 0;
        int minFloat = 0;
        // 设置最大和最小值初始值
        if (stockRecord.HQRecord.nHighPrice != 0) {
            // Zero, not the sentinel, marks a missing high or low here, so the last close is used
            // in its place.
            maxFloat = stockRecord.HQRecord.nHighPrice;
        } else {
            maxFloat = stockRecord.HQRecord.getnLastClose();
        }
        if (stockRecord.HQRecord.nLowPrice != 0) {
            minFloat = stockRecord.HQRecord.nLowPrice;
        } else {
            minFloat = stockRecord.HQRecord.getnLastClose();
        }

        for (int i = 0; i < nMaxCount; i++) {
            PbTrendRecord shadowItem = stockDataArray.get(i);
            if (shadowItem.now != 0) {
                maxFloat = Math.max(shadowItem.now, maxFloat);
                minFloat = Math.min(shadowItem.now, minFloat);
            }
        }
        // Turns the extremes into absolute distances from the last close; a zero extreme stays 0
        // and does not widen the range.
        if (maxFloat > 0) {
            maxFloat -= stockRecord.HQRecord.getnLastClose();
            if (maxFloat < 0) {
                maxFloat = -maxFloat;
            }
        }
        if (minFloat > 0) {
            minFloat = stockRecord.HQRecord.getnLastClose() - minFloat;
            if (minFloat < 0) {
                minFloat = -minFloat;
            }
        }
        // The same flat-day default and floor of 2 as getPriceOffset follow.
        int nPriceOffset = Math.max(minFloat, maxFloat);

        if (nPriceOffset == 0) {
            int priceOffsetDef[] = {10000, 1000, 100, 10, 1};
            if (stockRecord.PriceDecimal >= 0 && stockRecord.PriceDecimal < priceOffsetDef.length) {
                nPriceOffset = priceOffsetDef[stockRecord.PriceDecimal] * 4;
            }
        }
        if (nPriceOffset < 2) {
            nPriceOffset = 2;
        }

        if (nPriceOffset > 0) {
            // The underlying's pixels per unit are derived from the same half height as the main
            // chart, so both curves fill the same vertical span.
            mYScales_Stock = (double) (mLineBottomY - mLineMidY) / nPriceOffset;
        }
        // Half the offset, matching how mPriceOffset is derived for the main chart.
        biaodiPriceOffset = nPriceOffset / 2;
    }

    /**
     * Draws a two-entry legend in the reserved top band: a coloured dot and label for the option
     * curve, then a second dot and label for the underlying curve.
     */
    protected void drawStockTitle(Canvas canvas) {
        if (!needDrawStock()) {
            return;
        }
        PbStockRecord stockRecord = biaodiData.getStockRecord();
        if (stockRecord  == null){
            return;
        }
        if (biaodiTrendList == null || biaodiTrendList.size() == 0){
            return;
        }
        int startregistPoint = mLineLeft;
        int leftPadding = PbViewTools.dip2px(getContext(),5);
        int circlePadding = PbViewTools.dip2px(getContext(),3);
        startregistPoint = startregistPoint + leftPadding + circlePadding;
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(PbThemeManager.getInstance().getColorById("c_25_1"));
        // The dot is centred vertically in the legend band at y = mFontH / 2, with the padding as
        // its radius.
        canvas.drawCircle(startregistPoint, mFontH/2, circlePadding, circlePaint);
        String orgTradeCission = "期权走势";
        mPaint.setTextSize(mFontSize);
        mPaint.setColor(PbThemeManager.getInstance().getColorById("c_21_1"));
        mPaint.setStrokeWidth(strokeWidthText);

        mPaint.setTextAlign(Paint.Align.CENTER);
        startregistPoint = startregistPoint + leftPadding;
        int startRPointEnd = (int) (startregistPoint + mPaint.measureText(orgTradeCission));
        PbViewTools.DrawText(canvas, orgTradeCission,  startregistPoint, startRPointEnd, 0, mFontH, mPaint);

        orgTradeCission = "正股走势";
        // The second entry starts after the first label, two paddings plus the dot radius further
        // right.
        startregistPoint = startRPointEnd + leftPadding * 2 + circlePadding;
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(PbThemeManager.getInstance().getColorById("c_25_18"));
        canvas.drawCircle(startregistPoint, mFontH/2, circlePadding, circlePaint);
        startregistPoint = startregistPoint + leftPadding;
        startRPointEnd = (int) (startregistPoint + mPaint.measureText(orgTradeCission));
        PbViewTools.DrawText(canvas, orgTradeCission,  startregistPoint, startRPointEnd, 0, mFontH, mPaint);
    }

    /**
     * Draws the underlying curve from iStart at mLineLeft, one mXScales step per point, relative
     * to the underlying's last close at mLineMidY. Every y is clamped into the main area, so the
     * curve never leaves it.
     */
    protected void drawStockPath(Canvas canvas, int iStart, ArrayList<PbTrendRecord> trendStockArray) {
        if (!needDrawStock()) {
            return;
        }
        PbStockRecord stockRecord = biaodiData.getStockRecord();
        if (stockRecord == null) {
            return;
        }
        if (trendStockArray == null || trendStockArray.size() == 0){
            return;
        }
        int mStockDataNum = trendStockArray.size();
        if (mStockDataNum <= 0) {
            PbLog.e(className, "mStockDataNum <= 0");
            return;
        }
        double xEnd = mLineLeft;
        stockCurvePath.reset();

        // Starting from the last close means leading zero prices are drawn on the midline.
        int nCurPrice = stockRecord.HQRecord.getnLastClose();
        int nLastClose = nCurPrice;

        for (int i = iStart; i < mStockDataNum; i++) {
            PbTrendRecord shadowItem = trendStockArray.get(i);
            if (shadowItem == null) {
                continue;
            }
            // A zero price repeats the previous price, so gaps do not drop the curve.
            if (shadowItem.now != 0){
                nCurPrice = shadowItem.now;
            }
            // Uses the underlying's own scale, which getBiaodiPriceOffset set, rather than the
            // main chart's mYScales.
            double y = mLineMidY - (nCurPrice - nLastClose) * mYScales_Stock;
            if (y > mLineBottomY) {
                y = mLineBottomY;
            }
            if (y < mLineTopY) {
                y = mLineTopY;
            }

            // Only points after the first advance x, so the first point sits at mLineLeft.
            if (i == iStart) {
                stockCurvePath.moveTo((float)xEnd, (float) y);
            } else {
                xEnd = xEnd + mXScales;
                if (xEnd > mLineRight) {
                    break;
                }
                stockCurvePath.lineTo((float)xEnd, (float) y);
            }
        }
        linePaint.setAntiAlias(true);
        linePaint.setPathEffect(null);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(strokeTrendWidthCurve);
        linePaint.setColor(PbFFConstants.getStockTrendCurveColor());
        canvas.drawPath(stockCurvePath, linePaint);
    }

    /**
     * Empty hook drawn last in updateTrendDraw; subclasses can add layers above everything else.
     */
    protected void drawSomethingElse(Canvas canvas){

    }

    /**
     * Fixed cycle value that getKLineInfo stores into each snapped point.
     */
    @Override
    public int getCycle() {
        return 1000;
    }

    /**
     * Always reports portrait layout to the base view.
     */
    @Override
    protected boolean isPortrait() {
        return true;
    }

    /**
     * Returning true in a subclass hides the dashed middle lines and their labels, leaving only
     * the centre and edge labels.
     */
    protected boolean simpleZDFText(){
        return false;
    }
}
