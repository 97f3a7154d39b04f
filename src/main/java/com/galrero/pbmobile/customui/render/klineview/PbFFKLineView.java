/*
 * Draws candlesticks with a main indicator over them and indicator sub areas below, from records
 * ordered oldest to newest taken from ipData. dataInit is the data path. It applies a pending
 * left-insert shift, sets the visible window in getShowNum, then finds the price step,
 * recalculates indicators and recomputes the X and Y scales. The window state m_iStart, m_iShowNum
 * and m_iIndex is shared by drawing, coordinate conversion and gestures. Scrolling and pinching
 * move the window and then recompute only the Y scale.
 */
package com.galrero.pbmobile.customui.render.klineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Pair;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.hqunit.data.PbKLineRecord;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.customui.render.IPPopWindow;
import com.galrero.pbmobile.customui.render.IPTouchEvent;
import com.galrero.pbmobile.customui.render.PbFFConstants;
import com.galrero.pbmobile.customui.render.PbFFIndexView;
import com.galrero.pbmobile.customui.render.PbRenderView;
import com.galrero.pbmobile.customui.render.index.PbIndexSelection;
import com.galrero.pbmobile.customui.render.index.indexgraph.IndexDrawInterface;
import com.galrero.pbmobile.customui.render.line.PbPoint;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.stockdetail.strategy.IPSignalData;
import com.galrero.pbmobile.stockdetail.strategy.PbStrategy;
import com.galrero.pbmobile.stockdetail.strategy.StrategySign;
import com.galrero.pbmobile.stockdetail.util.PbContractDetailUtil;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.Collections;

/**
 * K线图：主图画蜡烛线和主图指标，副图画所选指标；支持左右滑动、缩放、十字光标和信息弹窗。
 * 数据按时间从旧到新排列，m_iStart 为屏幕最左一根的位置。
 */
public class PbFFKLineView extends PbFFIndexView {
    /**
     * All record, stock, cycle and view-type lookups go through this source and return empty
     * values while it is null.
     */
    public IPKlineData ipData;
    /**
     * Only asked whether the info popup is showing, which decides whether the cursor is drawn.
     */
    public IPTouchEvent ipEvent;
    /**
     * Strategy signals for drawSomethingElse; none are drawn while this is null.
     */
    protected IPSignalData signalData;
    /**
     * 数据从左端插入（请求到更早的K线）时，起始位置需要后移的根数
     */
    protected int iStartIndexAdd;
    /**
     * 是否已经定位过（首次有数据时定位到最右端）
     */
    protected boolean positioned;
    /**
     * Record count at the end of the previous dataInit. getShowNum compares the old window against
     * it to tell whether the view was at the right end.
     */
    private int lastDataSize;
    /**
     * Shared by candle drawing and the signal circles, so each sets color and style before
     * drawing.
     */
    private final Paint candlePaint = new Paint();

    /**
     * The selection is created before its implementations are passed to setIpIndexData.
     * mCurrentPoint exists from the start, so popup and cursor code can read its y.
     */
    public PbFFKLineView(Context context, IPKlineData klineData, IPTouchEvent touchEvent) {
        super(context);
        ipData = klineData;
        ipEvent = touchEvent;
        mCurrentPoint = new PointF();
        indexSelection = getIndexSelection();
        setIpIndexData(indexSelection.getIndexDataImpls());
        initSubViewState();
        setIndexCacheMode(true);
    }

    @Override
    protected PbIndexSelection getIndexSelection() {
        return new PbIndexSelection();
    }

    /**
     * Resetting clears positioned, so the next getShowNum shows the new data from the right end.
     */
    public void switchIPData(IPKlineData klineData) {
        ipData = klineData;
        resetParam();
        updateData();
    }

    public void setSignalData(IPSignalData signalData) {
        this.signalData = signalData;
    }

    public ArrayList<PbKLineRecord> getKLineRecords() {
        if (ipData == null) {
            return null;
        }
        return ipData.getKLineRecords();
    }

    @Override
    public ArrayList<PbKLineRecord> getIndexInputRecords() {
        // Indicators are computed from the same list the candles are drawn from.
        return getKLineRecords();
    }

    @Override
    public PbStockRecord getStockRecord() {
        return ipData == null ? null : ipData.getStockRecord();
    }

    @Override
    public int getCycle() {
        return ipData == null ? 0 : ipData.getCycle();
    }

    private int getDataSize() {
        ArrayList<PbKLineRecord> records = getKLineRecords();
        return records == null ? 0 : records.size();
    }

    // ---------------- 尺寸 ----------------

    @Override
    public float getItemWidth() {
        // The bar width is read through the helper that onZoomStopped saves to.
        return PbContractDetailUtil.getKLineWidthAfterScale(getContext());
    }

    /**
     * 相邻两根K线的间距：实体宽度加四分之一的空隙（至少1像素）
     */
    @Override
    public float getStepWidth() {
        // Width 8 gives a step of 10. Width 3 adds 0.75, raised to 1, which gives a step of 4.
        return m_iItemWidth + Math.max(1, m_iItemWidth / 4);
    }

    @Override
    protected float getDrawStart() {
        return mLineLeft;
    }

    @Override
    protected int getScreenNum() {
        // A non-positive step would divide by zero, so 0 bars fit. Otherwise the result is the
        // whole number of steps in the plot width: 600 pixels at step 10 give 60.
        float step = getStepWidth();
        if (step <= 0) {
            return 0;
        }
        return (int) ((mLineRight - mLineLeft) / step);
    }

    @Override
    protected void drawInit(Rect rect) {
        mLineLeft = rect.left + HORIZONTAL_MARGIN_BORDER_LEFT;
        mLineRight = rect.right - HORIZONTAL_MARGIN_BORDER_RIGHT;
        if (subViews == null) {
            subViews = new ArrayList<>();
        }
        subViews.clear();
        if (drawAR0 == null) {
            drawAR0 = new PbRenderView.PbDrawLimit(0);
        }
        int timeHeight = getBottomTimeHeight();
        // Each sub area reserves a title strip above it, one font height plus 4 dp tall.
        int subTitleHeight = mFontH + PbViewTools.dip2px(getContext(), 4);
        mLineTopY = rect.top + mFontH;
        int bottom = rect.bottom - VERTICAL_MARGIN_BORDER;
        // avail is the height the main and sub areas share after removing the time strip and one
        // title strip per sub area.
        int avail = bottom - mLineTopY - timeHeight - showSubViewNum * subTitleHeight;
        // 主图占3份，每个副图占1份
        int subHeight = showSubViewNum > 0 ? avail / (3 + showSubViewNum) : 0;
        // avail 900 with two sub areas gives subHeight 180 and a main area of 540. The remainder
        // of the integer division stays with the main area.
        mLineBottomY = mLineTopY + avail - subHeight * showSubViewNum;
        // The first sub area starts below the main area and time strip. Each later one starts at
        // the previous bottom plus its title strip.
        int top = mLineBottomY + timeHeight;
        for (int i = 0; i < showSubViewNum; i++) {
            PbRenderView.PbDrawLimit sub = new PbRenderView.PbDrawLimit(i + 1);
            sub.top = top + subTitleHeight;
            sub.bottom = sub.top + subHeight;
            sub.midY = (sub.top + sub.bottom) / 2;
            sub.left = mLineLeft;
            sub.right = mLineRight;
            subViews.add(sub);
            top = sub.bottom;
        }
        // A quarter of the main height, which drawPriceDivider uses to place its dashed lines.
        mLineSpace = (mLineBottomY - mLineTopY) / 4.0;
        mLineMidY = (mLineTopY + mLineBottomY) / 2;
        drawAR0.top = mLineTopY;
        drawAR0.bottom = mLineBottomY;
        drawAR0.midY = mLineMidY;
        drawAR0.left = mLineLeft;
        drawAR0.right = mLineRight;
        // Runs last, once the main and sub areas carry their new bounds.
        bindIndexImplToArea();
    }

    // ---------------- 数据 ----------------

    public void updateData() {
        dataInit();
        invalidate();
    }

    @Override
    protected void dataInit() {
        int size = getDataSize();
        // The left-insert shift is applied only after the first positioning. Starting at 10 with
        // 100 older bars added, start becomes 110, so the same bars stay on screen. lastDataSize
        // grows as well, so the right-end test in getShowNum uses the shifted count.
        if (iStartIndexAdd > 0 && positioned) {
            m_iStart += iStartIndexAdd;
            m_iIndex += iStartIndexAdd;
            lastDataSize += iStartIndexAdd;
        }
        // Cleared every time, so a shift is never applied twice.
        iStartIndexAdd = 0;
        getShowNum();
        calculatePriceStep();
        // Indicators are recalculated before the Y scale, which reads the main area's computed
        // values.
        reCalculateIndexData();
        calculateXScale();
        calculateYScale();
        // Stored last, after getShowNum has compared against the previous size.
        lastDataSize = size;
    }

    /**
     * 计算一屏根数和显示根数；首次有数据时显示最右端
     */
    @Override
    public void getShowNum() {
        int size = getDataSize();
        m_iScreenNum = getScreenNum();
        // With no data the window is empty and starts at 0; positioned is left as it was.
        if (size == 0) {
            m_iShowNum = 0;
            m_iStart = 0;
            return;
        }
        // The window follows new data when the view is not yet positioned or reached the end of
        // the old data. With an old count of 100, start 40 and 60 shown, the view is at the end,
        // so with 101 bars and 60 per screen the start moves to 41.
        if (!positioned || m_iStart + m_iShowNum >= lastDataSize) {
            // 停在最右端时，新数据继续显示在最右端，标题跟随最后一根
            if (!positioned || m_iIndex >= lastDataSize - 1) {
                m_iIndex = size - 1;
            }
            m_iStart = Math.max(0, size - m_iScreenNum);
            positioned = true;
        }
        // If the data shrank below the start, the window snaps to the right end.
        if (m_iStart > size - 1) {
            m_iStart = Math.max(0, size - m_iScreenNum);
        }
        m_iShowNum = Math.min(m_iScreenNum, size - m_iStart);
        // The cursor bar is kept inside the window, falling back to the last visible bar.
        if (m_iIndex < m_iStart || m_iIndex >= m_iStart + m_iShowNum) {
            m_iIndex = m_iStart + m_iShowNum - 1;
        }
    }

    /**
     * 价格步长：各价格的最大公约数；只有一个价位时没有价差，推算不出（为0）
     */
    @Override
    protected void calculatePriceStep() {
        // The contract's own price step is used when nonzero. Otherwise the step is derived from
        // the open, high, low and close of at most the last 200 bars, and stays 0 when all those
        // prices are equal.
        float step = getStockPriceMove();
        if (step != 0) {
            priceMovement = step;
            return;
        }
        ArrayList<PbKLineRecord> records = getKLineRecords();
        if (records == null || records.isEmpty()) {
            return;
        }
        ArrayList<Integer> prices = new ArrayList<>();
        int from = Math.max(0, records.size() - 200);
        for (int i = from; i < records.size(); i++) {
            PbKLineRecord record = records.get(i);
            prices.add(record.close);
            prices.add(record.high);
            prices.add(record.low);
            prices.add(record.open);
        }
        priceMovement = Collections.max(prices) > Collections.min(prices) ? getPriceMoveFromData(prices) : 0;
    }

    protected void calculateXScale() {
        mXScales = getStepWidth();
        if (drawAR0 != null) {
            drawAR0.XScale = mXScales;
        }
    }

    protected void calculateYScale() {
        ArrayList<PbKLineRecord> records = getKLineRecords();
        if (records == null || records.isEmpty() || drawAR0 == null || m_iShowNum <= 0) {
            return;
        }
        // Main indicator values come from the cached computation, or are computed for the main
        // area when the cache is empty.
        double[][] mainValues = drawAR0.computed;
        if (mainValues == null || mainValues.length == 0) {
            mainValues = getIndexDataFromLimit(drawAR0, true);
        }
        Pair<Double, Double> ceil = getCeilMainValue(records, mainValues);
        // A range whose first value is not above the second, such as 3500 and 3500, is widened to
        // 3501 and 3499 so the scale has a nonzero span.
        if (ceil != null && ceil.first > ceil.second) {
            setKLineScale(ceil, drawAR0);
        } else if (ceil != null) {
            setKLineScale(Pair.create(ceil.first + 1, ceil.second - 1), drawAR0);
        }
    }

    public void resetParam() {
        // Clearing positioned makes the next getShowNum jump to the right end.
        m_iStart = 0;
        m_iIndex = 0;
        m_iShowNum = 0;
        positioned = false;
        lastDataSize = 0;
        countDownText = "";
    }

    public void setStartIndexAdd(int add) {
        // Consumed and cleared by the next dataInit, so it must be set before updateData runs.
        iStartIndexAdd = add;
    }

    @Override
    public void onStockChanged() {
        super.onStockChanged();
        // Runs after the base handler, so the next data shows from the right end.
        resetParam();
    }

    // ---------------- 坐标换算 ----------------

    @Override
    public int getPriceFromY(float py) {
        if (drawAR0 == null || drawAR0.YScale == 0) {
            return 0;
        }
        // The inverse of value to y on the main area, truncated to int. minValue 1000, bottom 500,
        // padding 10, YScale 0.5 and y 290 give 1000 + 200 / 0.5 = 1400. A zero scale returns 0
        // instead of dividing.
        return (int) (drawAR0.minValue + (drawAR0.bottom - drawAR0.padding - py) / drawAR0.YScale);
    }

    @Override
    public float getYFromPrice(int value) {
        if (drawAR0 == null) {
            return 0;
        }
        return drawAR0.getYFromValue(value);
    }

    @Override
    public float getCordiXFromIndex(int index) {
        // Returns the center of the bar: drawStart 20, start 100, step 10 and width 8 put bar 103
        // at 20 + 30 + 4 = 54.
        return getDrawStart() + (index - m_iStart) * getStepWidth() + m_iItemWidth / 2;
    }

    @Override
    public int getIndexFromCordiX(float cordX) {
        int size = getDataSize();
        if (size == 0) {
            return -1;
        }
        // The inverse of getCordiXFromIndex, clamped to the visible bars. x 54 maps back to 103,
        // and any x left of the plot gives m_iStart. It returns -1 only when there is no data.
        int index = (int) ((cordX - getDrawStart()) / getStepWidth()) + m_iStart;
        return Math.max(m_iStart, Math.min(index, Math.min(size - 1, m_iStart + Math.max(0, m_iShowNum - 1))));
    }

    @Override
    public int getIndexFromDateTime(int date, int time) {
        ArrayList<PbKLineRecord> records = getKLineRecords();
        if (records == null) {
            return -1;
        }
        // Binary search on date * 1000000 + time. This needs records ascending in that key and
        // times below 1000000. Only an exact match counts; otherwise the result is -1.
        int low = 0, high = records.size() - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            PbKLineRecord record = records.get(mid);
            long key = (long) record.date * 1000000L + record.time;
            long target = (long) date * 1000000L + time;
            if (key < target) {
                low = mid + 1;
            } else if (key > target) {
                high = mid - 1;
            } else {
                return mid;
            }
        }
        return -1;
    }

    @Override
    public float getXFormDateTime(int cycle, int date, int time) {
        // A missing bar gives index -1, whose x lies left of the first visible bar.
        return getCordiXFromIndex(getIndexFromDateTime(date, time));
    }

    @Override
    public boolean getKLineInfo(PbPoint point) {
        ArrayList<PbKLineRecord> records = getKLineRecords();
        // The point is snapped to the bar under its x and moved to that bar's center. The price
        // comes from y, rounded to the price step.
        int index = getIndexFromCordiX(point.x);
        if (records == null || index < 0 || index >= records.size()) {
            return false;
        }
        PbKLineRecord record = records.get(index);
        point.price = formatPriceByPriceMovement(getPriceFromY(point.y));
        point.date = record.date;
        point.time = record.time;
        point.cycle = getCycle();
        point.x = getCordiXFromIndex(index);
        return true;
    }

    @Override
    public boolean isPointOutOfDataBoundary(float x, float y) {
        int size = getDataSize();
        // The right limit is the center of the last visible bar. With no data it is the center of
        // index -1, so every point counts as outside.
        float right = getCordiXFromIndex(Math.min(size, m_iStart + m_iShowNum) - 1);
        return x < getDrawStart() || x > right;
    }

    public float[] getPriceRange() {
        float[] range = new float[2];
        PbStockRecord record = getStockRecord();
        if (record != null && drawAR0 != null) {
            // Prices are scaled integers, so both ends are divided by getPriceRate. Index 0 holds
            // the bottom price and index 1 the top; without a stock or main area both stay 0.
            int rate = getPriceRate();
            range[0] = 1f * getPriceFromY(drawAR0.bottom) / rate;
            range[1] = 1f * getPriceFromY(drawAR0.top) / rate;
        }
        return range;
    }

    public PbKLineRecord getCurrentRecord() {
        ArrayList<PbKLineRecord> records = getKLineRecords();
        if (records == null || m_iIndex < 0 || m_iIndex >= records.size()) {
            return null;
        }
        return records.get(m_iIndex);
    }

    /**
     * 某交易日前一根日K线的收盘价，用作历史分时的昨收
     */
    public int getHistoryLastBase(int date) {
        ArrayList<PbKLineRecord> records = getKLineRecords();
        if (records == null) {
            return 0;
        }
        // Scans from the newest bar and returns the close of the bar before the last one with that
        // date. A match only at index 0 has no earlier bar and gives 0.
        for (int i = records.size() - 1; i > 0; i--) {
            if (records.get(i).date == date) {
                return records.get(i - 1).close;
            }
        }
        return 0;
    }

    /**
     * 定位到指定日期时间的K线（切屏后恢复位置），找到返回true
     */
    public boolean goToKline(int date, int time) {
        int index = getIndexFromDateTime(date, time);
        if (index < 0) {
            return false;
        }
        m_iIndex = index;
        int size = getDataSize();
        // Centers the target when the data allows. With 60 per screen and 500 bars, index 480
        // gives start min(450, 440) = 440, and index 10 gives start 0.
        m_iStart = Math.max(0, Math.min(index - m_iScreenNum / 2, size - m_iScreenNum));
        m_iShowNum = Math.min(m_iScreenNum, size - m_iStart);
        positioned = true;
        // Indicators and the Y scale follow the new window before the redraw.
        reCalculateIndexData();
        calculateYScale();
        invalidate();
        return true;
    }

    public int getSubViewSize() {
        return subViews == null ? 0 : subViews.size();
    }

    public PbDrawLimit getLastSubView() {
        // Returns the bottom-most sub area, or null when there is none.
        if (subViews == null || subViews.isEmpty()) {
            return null;
        }
        return subViews.get(subViews.size() - 1);
    }

    // ---------------- 手势 ----------------

    public boolean isLeftEnd() {
        return m_iStart <= 0;
    }

    public boolean isRightEnd() {
        return m_iStart + m_iShowNum >= getDataSize();
    }

    /**
     * 显示到最左端附近时可以请求更早的数据
     */
    public boolean isPageCanRequest() {
        // True while the start is within half a screen of the left end: with 60 per screen, start
        // 30 or less.
        return m_iStart <= m_iScreenNum / 2;
    }

    public boolean isZoomAllInScreen() {
        // True when every bar is shown and the data does not fill one screen.
        return m_iShowNum >= getDataSize() && getDataSize() < m_iScreenNum;
    }

    /**
     * 水平滑动dx像素：向右滑看更早的K线
     */
    public void onScrollLine(float dx) {
        int size = getDataSize();
        if (size == 0) {
            return;
        }
        // dx is rounded to whole bars, with at least one bar for any nonzero dx. dx 25 at step 10
        // rounds 2.5 up to 3, and dx 3 still moves 1. Positive dx lowers the start, showing older
        // bars.
        int move = Math.round(dx / getStepWidth());
        if (move == 0) {
            move = dx > 0 ? 1 : (dx < 0 ? -1 : 0);
        }
        // The start stays between 0 and the last full-screen start. The cursor is clamped into the
        // new window, and only the Y scale is recomputed.
        m_iStart = Math.max(0, Math.min(m_iStart - move, size - Math.min(m_iScreenNum, size)));
        m_iShowNum = Math.min(m_iScreenNum, size - m_iStart);
        m_iIndex = Math.max(m_iStart, Math.min(m_iIndex, m_iStart + m_iShowNum - 1));
        calculateYScale();
    }

    /**
     * 捏合缩放：distanceX 为两指距离变化，正为放大；sLeft 为缩放中心到左边的距离，缩放时保持中心所在的K线不动
     */
    public void onScaleLine(float distanceX, float sLeft) {
        int size = getDataSize();
        float oldStep = getStepWidth();
        // The bar under the pinch center, found before the width changes.
        int centerIndex = m_iStart + (int) (sLeft / oldStep);
        // The pixel change is spread over the visible bars, so more bars shown means a smaller
        // width change per pixel. The result is clamped to the minimum and maximum bar width.
        float width = m_iItemWidth + distanceX / Math.max(1, m_iShowNum) * PbFFConstants.index_kline_scale_rate;
        width = Math.max(PbFFConstants.getMinKlineWidth(), Math.min(PbFFConstants.getMaxKlineWidth(), width));
        m_iItemWidth = width;
        m_iScreenNum = getScreenNum();
        // With no data only the width and the bars per screen change.
        if (size > 0) {
            // The start keeps centerIndex under the pinch. Start 100, old step 10 and sLeft 200
            // give centerIndex 120; at a new step of 20, ten bars fit left of it, so the start
            // becomes 110.
            int leftCount = (int) (sLeft / getStepWidth());
            m_iStart = Math.max(0, Math.min(centerIndex - leftCount, size - Math.min(m_iScreenNum, size)));
            m_iShowNum = Math.min(m_iScreenNum, size - m_iStart);
            m_iIndex = Math.max(m_iStart, Math.min(m_iIndex, m_iStart + m_iShowNum - 1));
        }
        calculateXScale();
        calculateYScale();
    }

    /**
     * 缩放结束，保存K线宽度
     */
    public void onZoomStopped() {
        PbContractDetailUtil.saveKLineWidthAfterScale(m_iItemWidth);
    }

    public void updateIndex(int index, IPPopWindow popWindow) {
        // Moves the cursor bar. When a popup is given, it follows the bar at the last touch y.
        m_iIndex = index;
        if (popWindow != null) {
            updatePopWindow(false, getCordiXFromIndex(index), mCurrentPoint == null ? 0 : mCurrentPoint.y, popWindow);
        }
        invalidate();
    }

    @Override
    public void updatePopWindow(IPPopWindow popWindow) {
        updatePopWindow(false, getCordiXFromIndex(m_iIndex), mCurrentPoint == null ? 0 : mCurrentPoint.y, popWindow);
    }

    @Override
    protected boolean isPopinfoDisplay() {
        return ipEvent != null && ipEvent.isPopWindowShown();
    }

    @Override
    public boolean updatePopWindow(boolean byCord, float x, float y, IPPopWindow popWindow) {
        ArrayList<PbKLineRecord> records = getKLineRecords();
        PbStockRecord stockRecord = getStockRecord();
        if (records == null || records.isEmpty() || stockRecord == null || popWindow == null) {
            if (popWindow != null) {
                popWindow.dismiss();
            }
            return false;
        }
        if (byCord) {
            // With byCord the cursor bar comes from the touch x; otherwise the current cursor bar
            // is used.
            m_iIndex = getIndexFromCordiX(x);
        }
        if (m_iIndex < 0 || m_iIndex >= records.size()) {
            popWindow.dismiss();
            return false;
        }
        PbKLineRecord current = records.get(m_iIndex);
        if (mCurrentPoint != null && PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "PREF_KEY_IS_CROSSLINE_FOLLOW_KLINE", false)) {
            // 十字线跟随K线滑动：横线停在该K线的收盘价，而非手指处
            y = getYFromPrice(current.close);
            mCurrentPoint.y = y;
        }
        PbKLineRecord last = m_iIndex > 0 ? records.get(m_iIndex - 1) : null;
        // The first bar's reference price is the contract's custom change price. Any later bar
        // uses the previous bar's clearing price, or its close when that is 0.
        int lastClear = last == null ? PbViewTools.getCustomZDPrice(stockRecord) : (last.clearPrice != 0 ? last.clearPrice : last.close);
        // The touch y is clamped into the main area before being turned into a displayed price.
        String touchValue = getFormattedShowPrice(formatPriceByPriceMovement(getPriceFromY(Math.max(drawAR0.top, Math.min(drawAR0.bottom, y)))));
        Point point = getPopPoint(getCordiXFromIndex(m_iIndex), popWindow, (int) (m_iShowNum * getStepWidth()));
        // 信息框停在布局时的主图顶线，不随折成两行的标题下移，末行才不出图
        point.y = mClientRect.top + mFontH;
        popWindow.popWindow(point,
                stockRecord, getCycle(), current, last, lastClear, touchValue, ipData == null ? 0 : ipData.getViewType());
        invalidate();
        return true;
    }

    // ---------------- 绘制 ----------------

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn without a stock record. A non-null record also means ipData is set for
        // the code info calls below.
        if (getStockRecord() == null) {
            return;
        }
        // The order sets the layering. Background, main chart and sub indicators come first, then
        // the cursor over them, then signals, positions, orders and drawn lines on top.
        drawBackground(canvas);
        drawMain(canvas);
        drawSubIndex(canvas);
        drawRule(canvas);
        drawSomethingElse(canvas);
        drawHoldingLine(canvas, ipData.getCodeInfo(), getStockRecord());
        drawEntrustLine(canvas, ipData.getCodeInfo(), getStockRecord());
        drawTJDTradeLine(canvas, lineTradeInjector);
        drawZSZYLine(canvas, dataInjectorForTJD);
        drawLines(canvas, drawAR0, drawLineItems);
    }

    protected void drawBackground(Canvas canvas) {
        drawBorder(canvas);
    }

    protected void drawMain(Canvas canvas) {
        ArrayList<PbKLineRecord> records = getKLineRecords();
        if (records == null || records.isEmpty()) {
            return;
        }
        IndexDrawInterface mainIndex = getMainIndex();
        // Uses the cached main values and does not recompute them here.
        double[][] mainValues = drawAR0.computed;
        if (mainIndex != null) {
            drawMainTitle(canvas, drawAR0, mainIndex, mainValues);
        }
        drawPriceDivider(canvas);
        drawKline(canvas, drawAR0, records, true);
        drawYPrice(canvas);
        // Indicator lines are drawn after the candles, so they lie on top.
        if (mainIndex != null && mainValues != null && mainValues.length > 0) {
            drawMainGraph(canvas, drawAR0, mainValues, mainIndex);
        }
        if (isShowBottomTime()) {
            drawBottomTime(canvas, records);
        }
    }

    protected void drawPriceDivider(Canvas canvas) {
        drawPriceDivider(canvas, 4);
    }

    /**
     * count 等分的虚线
     */
    protected void drawPriceDivider(Canvas canvas, int count) {
        linePaint.setColor(PbFFConstants.getBaseLineColor());
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(strokeWidthDash);
        linePaint.setPathEffect(getCenterDashEffect());
        basePath.reset();
        for (int i = 1; i < count; i++) {
            // mLineSpace is a quarter of the height, so this spreads count - 1 lines evenly: count
            // 4 gives lines at one, two and three quarters.
            float y = (float) (mLineTopY + mLineSpace * 4 / count * i);
            basePath.moveTo(mLineLeft, y);
            basePath.lineTo(mLineRight, y);
        }
        canvas.drawPath(basePath, linePaint);
        // The path effect is cleared so later strokes with the shared paint are solid.
        linePaint.setPathEffect(null);
    }

    /**
     * 蜡烛线：收盘不低于开盘为阳线；drawMaxMin 时再标注区间的高低价
     */
    protected void drawKline(Canvas canvas, PbDrawLimit limit, ArrayList<PbKLineRecord> records, boolean drawMaxMin) {
        float step = getStepWidth();
        float x = getDrawStart();
        candlePaint.setAntiAlias(false);
        for (int i = 0; i < m_iShowNum; i++) {
            int index = m_iStart + i;
            // Stops at the end of the data when the window runs past it.
            if (index < 0 || index >= records.size()) {
                break;
            }
            PbKLineRecord record = records.get(index);
            boolean yang = record.close >= record.open;
            candlePaint.setColor(yang ? PbFFConstants.getYangCandleColor() : PbFFConstants.getYinCandleColor());
            setPaintStyle(candlePaint, yang ? isYangHollow() : isYingHollow());
            candlePaint.setStrokeWidth(1);
            int yOpen = limit.formatCeil(limit.getYFromValue(record.open));
            int yClose = limit.formatCeil(limit.getYFromValue(record.close));
            int yHigh = limit.formatCeil(limit.getYFromValue(record.high));
            int yLow = limit.formatCeil(limit.getYFromValue(record.low));
            float center = x + m_iItemWidth / 2;
            // The upper wick runs from the high to the body top, and the lower wick from the body
            // bottom to the low.
            canvas.drawLine(center, yHigh, center, Math.min(yOpen, yClose), candlePaint);
            canvas.drawLine(center, Math.max(yOpen, yClose), center, yLow, candlePaint);
            int top = Math.min(yOpen, yClose);
            // An open equal to the close still gets a body one pixel tall.
            int bottom = Math.max(Math.max(yOpen, yClose), top + 1);
            canvas.drawRect(x, top, x + m_iItemWidth, bottom, candlePaint);
            x += step;
        }
        if (drawMaxMin) {
            drawBandHighLowPrice(canvas, records, limit);
        }
    }

    /**
     * 显示区最高价标注，isFirstKline 为真时标注在右侧
     */
    protected boolean drawMaxHighPrice(Canvas canvas, int i, boolean isFirstKline, PbKLineRecord record, int x, int y) {
        drawPriceMark(canvas, getFormattedShowPrice(record.high), isFirstKline, x, y);
        return true;
    }

    protected boolean drawMinLowPrice(Canvas canvas, int i, boolean isFirstKline, PbKLineRecord record, int x, int y) {
        // The low label is drawn half a font height lower than the low's y.
        drawPriceMark(canvas, getFormattedShowPrice(record.low), isFirstKline, x, y + mFontH / 2);
        return true;
    }

    private void drawPriceMark(Canvas canvas, String text, boolean toRight, int x, int y) {
        mPaint.setTextSize(mFontSize);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(PbFFConstants.getZDCenterTextColor());
        // A label to the right starts at x with a left arrow; a label to the left ends at x with a
        // right arrow. Alignment goes back to left afterwards because mPaint is shared.
        mPaint.setTextAlign(toRight ? Paint.Align.LEFT : Paint.Align.RIGHT);
        canvas.drawText(toRight ? "←" + text : text + "→", x, y, mPaint);
        mPaint.setTextAlign(Paint.Align.LEFT);
    }

    /**
     * 区间最高最低价（设置打开时）：显示区内各波段的高点和低点，价格从一个高点回落（或从一个低点回升）
     * 达到波段幅度（百分比）时，那个高点（低点）成为一个波段的端点；最后一段未完成的高点或低点也标出，
     * 所以区间的最高价和最低价总有标注
     */
    protected void drawBandHighLowPrice(Canvas canvas, ArrayList<PbKLineRecord> records, PbDrawLimit drawAR) {
        if (!PbContractDetailUtil.isBandHighLowPriceOpen() || m_iShowNum <= 0) {
            return;
        }
        // Band size in percent. rate is a long, so the comparisons below are computed in long.
        long rate = PbContractDetailUtil.getBandHighLowPriceBandRate();
        int end = Math.min(records.size(), m_iStart + m_iShowNum);
        // high and low index the extreme bars of the current leg; both start at the first visible
        // bar.
        int high = m_iStart, low = m_iStart;
        // 1 向上的波段（找高点），-1 向下的波段（找低点），0 还未定
        int trend = 0;
        for (int i = m_iStart; i < end; i++) {
            PbKLineRecord record = records.get(i);
            if (record.high > records.get(high).high) {
                high = i;
            }
            if (record.low < records.get(low).low) {
                low = i;
            }
            // A falling leg is confirmed when a later bar's low is at least rate percent below the
            // tracked high. With rate 5, a high of 100 and a low of 94, 9400 <= 9500, so that high
            // is marked, the trend turns down and low tracking restarts here. The rising case
            // mirrors this, and at most one turn happens per bar.
            if (trend >= 0 && high < i && record.low * 100L <= records.get(high).high * (100 - rate)) {
                markBandPrice(canvas, drawAR, records, high, true);
                trend = -1;
                low = i;
            } else if (trend <= 0 && low < i && record.high * 100L >= records.get(low).low * (100 + rate)) {
                markBandPrice(canvas, drawAR, records, low, false);
                trend = 1;
                high = i;
            }
        }
        // The last, unfinished leg is marked too. While the trend is still undecided, both the
        // high and the low are marked.
        if (trend >= 0) {
            markBandPrice(canvas, drawAR, records, high, true);
        }
        if (trend <= 0) {
            markBandPrice(canvas, drawAR, records, low, false);
        }
    }

    private void markBandPrice(Canvas canvas, PbDrawLimit limit, ArrayList<PbKLineRecord> records, int index, boolean isHigh) {
        int i = index - m_iStart;
        PbKLineRecord record = records.get(index);
        int x = (int) getCordiXFromIndex(index);
        if (isHigh) {
            // Bars in the left half of the window get their label on the right: with 60 shown,
            // relative bars 0 to 29.
            drawMaxHighPrice(canvas, i, i < m_iShowNum / 2, record, x, limit.getYFromValue(record.high));
        } else {
            drawMinLowPrice(canvas, i, i < m_iShowNum / 2, record, x, limit.getYFromValue(record.low));
        }
    }

    protected boolean drawTJDPriceRect() {
        return true;
    }

    protected void drawYPrice(Canvas canvas) {
        drawYPrice(canvas, drawAR0, 5);
    }

    /**
     * 主图左侧的价格刻度，count 条等分线
     */
    protected void drawYPrice(Canvas canvas, PbDrawLimit limit, int count) {
        if (limit == null || count < 2) {
            return;
        }
        mPaint.setTextSize(mFontSize);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setColor(PbFFConstants.getZDCenterTextColor());
        for (int i = 0; i < count; i++) {
            // Labels are spread evenly from top to bottom, each showing the price at its y rounded
            // to the price step.
            float y = limit.top + (limit.bottom - limit.top) * i / (float) (count - 1);
            String text = getFormattedShowPrice(formatPriceByPriceMovement(getPriceFromY(y)));
            // The top label is pushed below the top line and the bottom one raised above the
            // bottom line. The others are centered on their line.
            float textY = i == 0 ? y + mFontH : (i == count - 1 ? y - 2 : y + mFontH / 2f);
            canvas.drawText(text, mLineLeft + 2, textY, mPaint);
        }
    }

    /**
     * 主图下方首尾两根K线的时间
     */
    protected void drawBottomTime(Canvas canvas, ArrayList<PbKLineRecord> records) {
        if (m_iShowNum <= 0) {
            return;
        }
        mPaint.setTextSize(mFontSize);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(PbFFConstants.getZDCenterTextColor());
        PbKLineRecord first = records.get(m_iStart);
        // The last visible index is clamped to the data, so a window running past the end still
        // shows the final bar's time.
        PbKLineRecord last = records.get(Math.min(records.size() - 1, m_iStart + m_iShowNum - 1));
        float y = mLineBottomY + mFontH - 2;
        mPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(formatKLineYYYYMMDD(getCycle(), first.date, first.time), mLineLeft, y, mPaint);
        mPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(formatKLineYYYYMMDD(getCycle(), last.date, last.time), mLineRight, y, mPaint);
        mPaint.setTextAlign(Paint.Align.LEFT);
    }

    /**
     * 十字光标
     */
    protected void drawRule(Canvas canvas) {
        // The cursor appears only while the popup is shown.
        if (!isPopinfoDisplay()) {
            return;
        }
        ArrayList<PbKLineRecord> records = getKLineRecords();
        if (records == null || m_iIndex < 0 || m_iIndex >= records.size()) {
            return;
        }
        float x = getCordiXFromIndex(m_iIndex);
        // Uses the touch y when there is one, otherwise the cursor bar's close.
        float y = mCurrentPoint != null && mCurrentPoint.y > 0 ? mCurrentPoint.y : getYFromPrice(records.get(m_iIndex).close);
        linePaint.setColor(PbFFConstants.getRuleLineColor());
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(strokeWithRule);
        linePaint.setPathEffect(null);
        // The vertical line reaches down through the sub areas to the last drawn bottom. The
        // horizontal line is drawn only inside the main area.
        canvas.drawLine(x, mLineTopY, x, getLastDrawBottom(), linePaint);
        if (y >= mLineTopY && y <= mLineBottomY) {
            canvas.drawLine(mLineLeft, y, mLineRight, y, linePaint);
        }
    }

    /**
     * 策略信号：信号设置允许时（PbStrategy.isShowRequestStrategy），在本合约信号时间（orderTime "yyyyMMdd HH:mm:ss"）
     * 的K线上，按信号价格画一个标记，颜色为信号的颜色（red 为买，其他为卖）
     */
    @Override
    protected void drawSomethingElse(Canvas canvas) {
        PbStockRecord stockRecord = getStockRecord();
        if (signalData == null || signalData.getSigns() == null || ipData == null
                || !PbStrategy.getInstance().isShowRequestStrategy(ipData.getViewType(), stockRecord)) {
            return;
        }
        ArrayList<PbKLineRecord> records = getKLineRecords();
        if (records == null) {
            return;
        }
        // The radius is half a bar width, and at least 3 pixels.
        float radius = Math.max(3, m_iItemWidth / 2);
        for (Object obj : signalData.getSigns()) {
            // Signals for other contracts, and objects of other types, are skipped.
            if (!(obj instanceof StrategySign) || !stockRecord.ContractID.equals(((StrategySign) obj).instrument)) {
                continue;
            }
            StrategySign sign = (StrategySign) obj;
            // orderTime is split at the space, and the time part loses its colons, so 14:05:00
            // becomes 140500. Date and time are then compared with the bar exactly. Without a time
            // part the time is 0.
            String[] orderTime = String.valueOf(sign.orderTime).split(" ");
            int date = PbSTD.StringToInt(orderTime[0]);
            int time = orderTime.length > 1 ? PbSTD.StringToInt(orderTime[1].replace(":", "")) : 0;
            // Only visible bars are searched, and only the first match is marked.
            for (int i = m_iStart; i < m_iStart + m_iShowNum && i < records.size(); i++) {
                if (records.get(i).date != date || records.get(i).time != time) {
                    continue;
                }
                // The signal price is scaled by getPriceRate into the same integer units as bar
                // prices.
                int price = (int) (PbSTD.StringToValue(sign.price) * getPriceRate());
                candlePaint.setStyle(Paint.Style.FILL);
                candlePaint.setColor("red".equalsIgnoreCase(sign.color) ? PbFFConstants.getYangCandleColor() : PbFFConstants.getYinCandleColor());
                canvas.drawCircle(getCordiXFromIndex(i), getYFromPrice(price), radius, candlePaint);
                break;
            }
        }
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        invalidate();
    }
}
