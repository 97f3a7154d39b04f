/*
 * Shared base of the trend and K-line charts, built on PbRenderView's layout fields such as
 * mLineLeft, mLineTopY and subViews. Subclasses supply the conversions between prices and y and
 * between data indexes, dates and x, and everything here, from price snapping to drawing, is built
 * on those. The draw helpers put saved drawing lines, line orders, cloud stop-loss and condition
 * orders, holdings and open entrusts onto the main area, each behind its own settings switch.
 * checkDown, checkMove and checkUp make up the drag of a line order: a press near one picks it,
 * each move sets its price snapped to the tick, and the release ends the drag.
 */
package com.galrero.pbmobile.customui.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.customui.render.klineview.IPDrawingLineData;
import com.galrero.pbmobile.customui.render.line.IPLimitInput;
import com.galrero.pbmobile.customui.render.line.PbLineConstants;
import com.galrero.pbmobile.customui.render.line.PbPoint;
import com.galrero.pbmobile.customui.render.line.lines.PbLineItem;
import com.galrero.pbmobile.customui.render.line.view.PbDrawingView;
import com.galrero.pbmobile.stockdetail.util.PbContractDetailUtil;
import com.galrero.pbmobile.stockdetail.util.PbLineTradeDataInjector;
import com.galrero.pbmobile.stockdetail.util.PbTJDDataInterface;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.cloudtrade.PbLineTradeModel;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 走势图和K线图的公共部分：坐标换算、价格格式、图上画线（保存的画线、划线单、条件单）和划线单的拖动。
 * 子类给出价格与纵坐标、数据索引与横坐标的换算。
 */
public abstract class PbFFView extends PbRenderView implements IPLimitInput {
    protected String TAG = "PbFFView";

    /**
     * Scratch path that drawPriceLine reuses for each horizontal line, reset before every use.
     */
    protected Path basePath = new Path();
    /**
     * 每个数据点的横向像素
     */
    protected double mXScales;
    /**
     * 每个价格单位的纵向像素
     */
    protected double mYScales;
    /**
     * 第一个显示的数据索引
     */
    public int m_iStart;
    /**
     * 十字光标所在的数据索引
     */
    public int m_iIndex;
    /**
     * 当前显示的数据个数
     */
    public int m_iShowNum;
    /**
     * 一屏能显示的数据个数
     */
    public int m_iScreenNum;
    protected float m_iItemWidth;
    protected float m_iItemWidth_Base;
    protected int mOffset_right;
    protected float xEnd;
    /**
     * 最小变动价位（实际价格单位，乘PriceRate为整数价格的步长），0 表示未知
     */
    protected float priceMovement = 0;
    protected float mCurrentTouchY;
    /**
     * Last cross point; this class never creates it, it only updates it in onMoveLine and reads it
     * in updatePopWindow, and both tolerate null.
     */
    protected PointF mCurrentPoint;
    /**
     * Side for holding-line labels: the right edge when true, otherwise the left.
     */
    protected boolean bHoldLineShowOnRight = true;

    protected float strokeWidthDash;
    protected float strokeWidthIndexLine;
    protected float strokeWidthText;
    protected float strokeWithColorDot;
    protected float strokeTrendWidthCurve;
    protected float strokeWidthCurve;
    protected float strokeWithRule;
    protected float strokeWithVolume;
    protected float strokeWidthBackgroundBorder;

    /**
     * 主体绘制缓存
     */
    protected boolean saveCanvas = false;
    /**
     * Reset to false by onThemeChanged and by onStockChanged, since both change what the cached
     * body would show.
     */
    protected boolean canvasSaved = false;
    protected Bitmap bitmap;

    public IPDrawingLineData drawLineItems;
    public PbLineTradeDataInjector lineTradeInjector;
    protected PbTJDDataInterface dataInjectorForTJD;

    /**
     * Scratch paths reused for every saved drawing line in drawLines; each one is reset before the
     * item rebuilds it.
     */
    private Path linePath = new Path();
    private Path refPath = new Path();
    private Path guildPath = new Path();
    private Path fillPath = new Path();
    private Path selectedFillPath = new Path();
    private Paint pathPaint;
    private Paint fillPaint;
    private Paint guildPaint;
    private Paint textPaint;
    /**
     * Buffer handed to PbDrawingView.drawRefTexts for composing the label text.
     */
    private final StringBuilder textBuilder = new StringBuilder();
    private final int fontHeight;
    private Paint tradeLinePaint = new Paint();
    /**
     * True from a checkDown that hit a line order until checkUp or onStockChanged; checkMove acts
     * only while it is set.
     */
    private boolean draggingTradeLine;

    public PbFFView(Context context) {
        super(context);
        // Stroke widths are set before anything draws, because the draw helpers read them.
        initStrokeWidth();
        pathPaint = PbLineConstants.getInitPathPaint();
        fillPaint = PbLineConstants.getInitFillPaint();
        guildPaint = PbLineConstants.getInitGuildPathPaint();
        textPaint = PbLineConstants.getInitTextPaint();
        fontHeight = PbLineConstants.getFontHeight(context);
        // Within drawPriceLine this paint switches between stroke for the line and fill for its
        // label.
        tradeLinePaint.setAntiAlias(true);
        tradeLinePaint.setStyle(Paint.Style.STROKE);
    }

    protected void initStrokeWidth() {
        Context context = getContext();
        // Each width is a dp value converted to pixels; at density 2.0 the 0.5 dp strokes become 1
        // px.
        strokeWidthDash = PbViewTools.dip2pxF(context, 0.5f);
        strokeWidthIndexLine = PbViewTools.dip2pxF(context, 1);
        strokeWidthText = PbViewTools.dip2pxF(context, 0.5f);
        strokeWithColorDot = PbViewTools.dip2pxF(context, 3);
        strokeTrendWidthCurve = PbViewTools.dip2pxF(context, 1);
        strokeWidthCurve = PbViewTools.dip2pxF(context, 1);
        strokeWithRule = PbViewTools.dip2pxF(context, 0.5f);
        strokeWithVolume = PbViewTools.dip2pxF(context, 1);
        strokeWidthBackgroundBorder = PbViewTools.dip2pxF(context, 0.5f);
    }

    /**
     * Hooks for subclasses; returning false from a support method makes the matching draw helper
     * skip its lines.
     */
    protected boolean isPortrait() {
        return true;
    }

    protected boolean supportZSZYLine() {
        return true;
    }

    protected boolean supportHoldingLine() {
        return true;
    }

    protected boolean supportEntrustLine() {
        return true;
    }

    // ---------------- 子类给出的换算 ----------------

    public abstract float getStepWidth();

    public abstract int getPriceFromY(float py);

    public abstract float getYFromPrice(int value);

    public abstract int getIndexFromCordiX(float cordX);

    public abstract float getXFormDateTime(int cycle, int date, int time);

    public abstract int getIndexFromDateTime(int date, int time);

    @Override
    public abstract PbStockRecord getStockRecord();

    @Override
    public abstract int getCycle();

    @Override
    public abstract boolean getKLineInfo(PbPoint point);

    @Override
    public abstract boolean isPointOutOfDataBoundary(float x, float y);

    /**
     * 数据索引的横坐标（数据点中心）
     */
    public float getCordiXFromIndex(int index) {
        // Offsets the index from the first shown one; for example mLineLeft 10, a draw start of 0,
        // m_iStart 100, index 105 and mXScales 6 give 10 + 5 × 6 = 40, and indexes before m_iStart
        // land left of the area.
        return (float) (mLineLeft + getDrawStart() + (index - m_iStart) * mXScales);
    }

    /**
     * Extra left offset of the data area, 0 here.
     */
    protected float getDrawStart() {
        return 0;
    }

    public float getItemWidth() {
        return (float) mXScales;
    }

    protected int getLastBase() {
        return 0;
    }

    // ---------------- 价格与格式 ----------------

    public int getPriceRate() {
        PbStockRecord record = getStockRecord();
        // A missing record or a rate of 0 gives 1, so the divisions by the rate in this class
        // never divide by zero.
        if (record == null || record.PriceRate == 0) {
            return 1;
        }
        return record.PriceRate;
    }

    public int getPriceDecimal() {
        PbStockRecord record = getStockRecord();
        // Two decimals when there is no record.
        return record == null ? 2 : record.PriceDecimal;
    }

    /**
     * 合约自身的最小变动价位（实际价格单位），未知时为0，由数据推算
     */
    public float getStockPriceMove() {
        // Here 0 means unknown; subclasses can return the contract's own tick.
        return 0;
    }

    public float getCalculatedPriceMove() {
        return priceMovement;
    }

    /**
     * 从一组整数价格（及价差）求出共同的最小间隔（最大公约数），换算为实际价格单位
     */
    public float getPriceMoveFromData(ArrayList<Integer> prices) {
        // Starting at 0 works because gcd(0, x) is x, so the first non-null price seeds the
        // divisor; for example 3500, 3510 and the difference 10 at rate 100 give 10, that is 0.1.
        // Null entries are skipped, and a null, empty or all-zero list returns 0 for unknown.
        int gcd = 0;
        if (prices != null) {
            for (Integer price : prices) {
                if (price == null) {
                    continue;
                }
                gcd = gcd(gcd, Math.abs(price));
            }
        }
        if (gcd <= 0) {
            return 0;
        }
        return 1f * gcd / getPriceRate();
    }

    private static int gcd(int a, int b) {
        // Euclid's algorithm; gcd(a, 0) returns a.
        while (b != 0) {
            int t = a % b;
            a = b;
            b = t;
        }
        return a;
    }

    /**
     * 整数价格按最小变动价位取整
     */
    public int formatPriceByPriceMovement(int price) {
        // Tick in integer price units; for example priceMovement 0.2 at rate 100 gives 20, and a
        // price of 3513 becomes round(175.65) × 20 = 3520.
        int tick = Math.round(priceMovement * getPriceRate());
        // A tick of 0 or 1, including the unknown priceMovement of 0, cannot snap anything, so the
        // price comes back unchanged.
        if (tick <= 1) {
            return price;
        }
        return Math.round((float) price / tick) * tick;
    }

    public int getPriceFromCordiY(float y) {
        return getPriceFromY(y);
    }

    public int getPriceFromCordiY(int y) {
        return getPriceFromY(y);
    }

    public float getCordiYFromPriceWithRate(int price) {
        return getYFromPrice(price);
    }

    public double getYScale() {
        return mYScales;
    }

    @Override
    public String getFormattedShowPrice(int price) {
        return PbViewTools.getStringByPrice(price, price, (short) getPriceDecimal(), getPriceRate());
    }

    @Override
    public String getFormattedShowPriceFromY(float y) {
        // The price at y is snapped to the tick before formatting, so the shown price is always a
        // multiple of the tick.
        return getFormattedShowPrice(formatPriceByPriceMovement(getPriceFromY(y)));
    }

    public static String formatMMSS(int time) {
        int hhmm = time;
        // Takes an HHMM value; 930 prints 09:30.
        return String.format("%02d:%02d", hhmm / 100 % 100, hhmm % 100);
    }

    public static String formatYYYYMMDD(int date) {
        // Takes an int in YYYYMMDD form and prints YYYY/MM/DD with zero padding.
        return String.format("%04d/%02d/%02d", date / 10000, date / 100 % 100, date % 100);
    }

    public String formatTrendYYDDMM(int date, int time) {
        // Prints MM/DD, then a space and the HHMM time.
        return String.format("%02d/%02d ", date / 100 % 100, date % 100) + formatMMSS(time);
    }

    /**
     * 日线及以上周期只显示日期，分钟周期带上时间
     */
    public static String formatKLineYYYYMMDD(int cycle, int date, int time) {
        if (PbFFConstants.isDayCycle(cycle)) {
            return formatYYYYMMDD(date);
        }
        // Minute cycles pass the time as HHMMSS, so dividing by 100 gives HHMM; 93000 prints
        // 09:30.
        return String.format("%02d/%02d ", date / 100 % 100, date % 100) + formatMMSS(time / 100);
    }

    // ---------------- 区域 ----------------

    public int getLeftOfMain() {
        return mLineLeft;
    }

    public int getRightOfMain() {
        return mLineRight;
    }

    public int getTopOfMain() {
        return mLineTopY;
    }

    public int getBottomOfMain() {
        return mLineBottomY;
    }

    public int getLastDrawBottom() {
        // Bottom of the last sub chart when there are any, otherwise of the main chart; the touch
        // clamp and the time row both use it.
        if (subViews != null && !subViews.isEmpty()) {
            return subViews.get(subViews.size() - 1).bottom;
        }
        return mLineBottomY;
    }

    public float getLimitLeft() {
        return mLineLeft;
    }

    public float getLimitRight() {
        return mLineRight;
    }

    public float getTouchEnableX(float x) {
        // Clamps x horizontally into the main area; with left 10 and right 610, an x of 700
        // becomes 610.
        return Math.max(mLineLeft, Math.min(mLineRight, x));
    }

    public float getTouchEnableY(float y) {
        // Clamps y between the client top and the bottom of the last drawn area, so the sub charts
        // are included.
        return Math.max(mClientRect.top, Math.min(getLastDrawBottom(), y));
    }

    /**
     * 副图高度：图表区（时间行除外）主图占3份，副图占1份
     */
    public int getSubViewHeight() {
        // Integer division; a client height of 400 with a 20 px time row gives 380 / 4 = 95.
        return (mClientRect.height() - getBottomTimeHeight()) / 4;
    }

    public int getSpaceOfSub() {
        return mFontH;
    }

    protected boolean isShowBottomTime() {
        return true;
    }

    public int getBottomTimeHeight() {
        // The time row takes one font height only when it is shown.
        return isShowBottomTime() ? mFontH : 0;
    }

    /**
     * 时间行在图表区（含副图）之下，drawInit为其留出的一行
     */
    public int getTimeTextBottom() {
        return getLastDrawBottom();
    }

    protected boolean isShowSubIndexName() {
        return true;
    }

    protected PathEffect getCurvePathEffect() {
        return null;
    }

    protected PathEffect getCenterDashEffect() {
        return new DashPathEffect(new float[]{PbViewTools.dip2px(getContext(), 3), PbViewTools.dip2px(getContext(), 3)}, 0);
    }

    protected PathEffect getIndexZeroDashEffect() {
        return getCenterDashEffect();
    }

    protected PathEffect getTrendBaseLineEffect() {
        return getCenterDashEffect();
    }

    protected void drawBorder(Canvas canvas) {
        // mPaint is shared with other drawing, so after the outlines its style is set back to
        // FILL.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(strokeWidthText);
        mPaint.setColor(PbFFConstants.getBaseLineColor());
        canvas.drawRect(mLineLeft, mLineTopY, mLineRight, mLineBottomY, mPaint);
        if (subViews != null) {
            for (PbDrawLimit limit : subViews) {
                drawARBorder(canvas, limit, mPaint);
            }
        }
        mPaint.setStyle(Paint.Style.FILL);
    }

    protected void drawARBorder(Canvas canvas, PbDrawLimit limit, Paint paint) {
        canvas.drawRect(mLineLeft, limit.top, mLineRight, limit.bottom, paint);
    }

    /**
     * 弹出信息框的位置：十字在数据区左半边时放右侧，否则放左侧
     */
    public Point getPopPoint(float x, IPPopWindow popWindow, int dataWidth) {
        Point point = new Point();
        // A null window counts as width 0.
        int popWidth = popWindow == null ? 0 : popWindow.getPopInfoWidth();
        // The midpoint is taken over the data actually shown when it is narrower than the area;
        // left 0, right 600 and dataWidth 400 give 200, so an x of 150 puts the window at 600
        // minus its width, away from the cross.
        float middle = mLineLeft + Math.min(dataWidth, mLineRight - mLineLeft) / 2f;
        if (x < middle) {
            point.x = mLineRight - popWidth;
        } else {
            point.x = mLineLeft;
        }
        point.y = mLineTopY;
        return point;
    }

    /**
     * 按坐标（byCord）或当前十字位置更新信息弹窗，返回是否有数据可显示
     */
    public boolean updatePopWindow(boolean byCord, float x, float y, IPPopWindow popWindow) {
        // The base answer is false; subclasses that show a pop-up override it.
        return false;
    }

    public void updatePopWindow(IPPopWindow popWindow) {
        // Reuses the last cross point, or (0, 0) when none has been set.
        updatePopWindow(false, mCurrentPoint == null ? 0 : mCurrentPoint.x, mCurrentPoint == null ? 0 : mCurrentPoint.y, popWindow);
    }

    /**
     * 信息弹窗是否显示（显示时画十字光标）
     */
    protected boolean isPopinfoDisplay() {
        return false;
    }

    /**
     * 价格文字按合约小数位补齐
     */
    protected String getFormattedDecimalPrice(String priceStr) {
        return priceStr;
    }

    protected void calculatePriceStep() {
    }

    /**
     * 一屏可显示的数据个数
     */
    protected int getScreenNum() {
        return m_iScreenNum;
    }

    /**
     * 计算一屏个数、显示个数和起始位置
     */
    public void getShowNum() {
    }

    /**
     * 主图中的等分价格线，scale 为等分数
     */
    public int[] getMiddleYPrice(int scale) {
        // Splitting into scale parts gives scale - 1 inner lines; scale 4 gives the prices at one,
        // two and three quarters of the main height, each snapped to the tick, and a scale of 1 or
        // less gives an empty array.
        int[] prices = new int[Math.max(0, scale - 1)];
        for (int i = 1; i < scale; i++) {
            prices[i - 1] = formatPriceByPriceMovement(getPriceFromY((float) (mLineTopY + (mLineBottomY - mLineTopY) * i / (double) scale)));
        }
        return prices;
    }

    // ---------------- 数据注入 ----------------

    public void setDrawLineItems(IPDrawingLineData drawLineItems) {
        this.drawLineItems = drawLineItems;
        // Redraws so that the new source is used.
        invalidate();
    }

    public void setIpLineTrade(PbLineTradeDataInjector injector) {
        this.lineTradeInjector = injector;
        invalidate();
    }

    public void setDataInjectorForTJD(PbTJDDataInterface injector) {
        this.dataInjectorForTJD = injector;
        invalidate();
    }

    public void onThemeChanged() {
        // Marks the cache stale before redrawing with the new theme.
        canvasSaved = false;
        invalidate();
    }

    public void onStockChanged() {
        canvasSaved = false;
        // A drag in progress belongs to the old contract, so it is ended; no redraw is requested
        // here.
        draggingTradeLine = false;
    }

    // ---------------- IPLimitInput ----------------

    @Override
    public PbDrawLimit getLimit() {
        // drawAR0 is the main chart's draw area from PbRenderView.
        return drawAR0;
    }

    @Override
    public boolean locationPointByKLine(PbPoint point) {
        // Fills the point's x and y in place from its date, time and price; when
        // getIndexFromDateTime returns a negative index, the point is left unchanged and false is
        // returned.
        int index = getIndexFromDateTime(point.date, point.time);
        if (index < 0) {
            return false;
        }
        point.x = getCordiXFromIndex(index);
        point.y = getYFromPrice(point.price);
        return true;
    }

    @Override
    public void onTuneVolume(PbPoint point, boolean isUp) {
        // Moves the point by one tick, and with an unknown tick of 0 still by one integer unit;
        // 0.5 at rate 10 moves it by 5.
        int tick = Math.max(1, Math.round(priceMovement * getPriceRate()));
        int price = point.price + (isUp ? tick : -tick);
        point.price = price;
        point.y = getYFromPrice(price);
    }

    @Override
    public PbFFView getMagnifierSourceKline() {
        return this;
    }

    // ---------------- 图上的线 ----------------

    /**
     * 非编辑状态下画出合约在当前周期保存的画线
     */
    protected void drawLines(Canvas canvas, PbDrawLimit limit, IPDrawingLineData lineData) {
        // Nothing is drawn without data or a limit, or when the saved-line switch is off.
        if (lineData == null || limit == null || !isLineShow("PREF_KEY_IS_SHAPE_LINE_SHOW")) {
            return;
        }
        List lines = lineData.getDrawLines(getStockRecord(), getCycle());
        if (lines == null || lines.isEmpty()) {
            return;
        }
        canvas.save();
        // The clip keeps the line shapes inside the limit's area, and the restore below removes
        // it.
        canvas.clipRect(limit.getRect());
        for (Object obj : lines) {
            if (!(obj instanceof PbLineItem)) {
                continue;
            }
            PbLineItem item = (PbLineItem) obj;
            if (item.isHidden()) {
                continue;
            }
            boolean located = true;
            // An item is drawn only when every one of its control points can be placed; a single
            // point that cannot be placed skips the whole item.
            for (PbPoint point : item.controlPoints) {
                if (!locationPointByKLine(point)) {
                    located = false;
                    break;
                }
            }
            if (!located) {
                continue;
            }
            linePath.reset();
            refPath.reset();
            guildPath.reset();
            fillPath.reset();
            selectedFillPath.reset();
            // State from the previous draw is cleared before the paths are rebuilt for the current
            // positions.
            item.clearStateBeforeInvalid();
            item.createPathAndTexts(limit, linePath, refPath, guildPath, fillPath, selectedFillPath);
            // Each item carries its own paint attributes, which are applied to the shared paints
            // before drawing.
            PbLineConstants.setPaintAttr(pathPaint, fillPaint, guildPaint, textPaint, item.paintAttrs);
            canvas.drawPath(linePath, pathPaint);
            canvas.drawPath(refPath, guildPaint);
            canvas.drawPath(fillPath, fillPaint);
            PbDrawingView.drawRefTexts(canvas, item, this, textPaint, textBuilder, fontHeight, 0, getWidth());
        }
        canvas.restore();
    }

    /**
     * 画线显示设置（PbDetailDrawLineSettingActivity）里这类线的开关，默认显示
     */
    private static boolean isLineShow(String key) {
        // A key that was never saved counts as shown.
        return PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", key, true);
    }

    /**
     * 在价格处画一条横线，标注放在左侧，onRight 时放在右侧
     */
    private void drawPriceLine(Canvas canvas, float price, int color, String label, boolean onRight) {
        // A price of 0 stands for no price and draws nothing.
        if (price == 0) {
            return;
        }
        // Converts the real price to integer units, so 3512.5 at rate 10 gives 35125; a line
        // outside the main area's height is skipped.
        int value = Math.round(price * getPriceRate());
        float y = getYFromPrice(value);
        if (y < mLineTopY || y > mLineBottomY) {
            return;
        }
        tradeLinePaint.setColor(color);
        tradeLinePaint.setStyle(Paint.Style.STROKE);
        tradeLinePaint.setStrokeWidth(strokeWidthIndexLine);
        tradeLinePaint.setPathEffect(getCenterDashEffect());
        basePath.reset();
        basePath.moveTo(mLineLeft, y);
        basePath.lineTo(mLineRight, y);
        canvas.drawPath(basePath, tradeLinePaint);
        // The dash effect is cleared so that the label is drawn without it.
        tradeLinePaint.setPathEffect(null);
        tradeLinePaint.setStyle(Paint.Style.FILL);
        tradeLinePaint.setTextSize(mFontSize);
        String text = label + " " + getFormattedShowPrice(value);
        // The label is inset by strokeWithColorDot from the chosen edge, and on the right its
        // measured width is subtracted so it ends at the edge; it also sits the same distance
        // above the line.
        float x = onRight ? mLineRight - strokeWithColorDot - tradeLinePaint.measureText(text) : mLineLeft + strokeWithColorDot;
        canvas.drawText(text, x, y - strokeWithColorDot, tradeLinePaint);
    }

    /**
     * 划线单：在触发价处画一条线；不在划线下单时按划线下单的显示开关
     */
    protected void drawTJDTradeLine(Canvas canvas, PbLineTradeDataInjector injector) {
        // && binds before ||, so nothing is drawn when there is no injector, or when the edit mode
        // is 1 and the line-order switch is off; in any other edit mode the switch is not checked.
        if (injector == null || injector.getEditMode() == 1 && !isLineShow("PREF_KEY_IS_DRAW_LINE_TRADE_SHOW")) {
            return;
        }
        PbLineTradeModel model = injector.getLineTradeData();
        for (PbLineTradeModel saved : injector.getUnTriggeredList()) {
            // The current model is drawn afterwards in its own colour, so it is skipped here by
            // identity.
            if (saved != model && saved.value != null) {
                drawPriceLine(canvas, PbSTD.StringToValue(saved.value), PbFFConstants.getRuleLineColor(), "划线", false);
            }
        }
        if (model == null || model.value == null) {
            return;
        }
        drawPriceLine(canvas, PbSTD.StringToValue(model.value), PbFFConstants.getYangCandleColor(), "划线", false);
    }

    /**
     * 云条件单：未触发的止损单的止损价和条件单的触发价
     */
    protected void drawZSZYLine(Canvas canvas, PbTJDDataInterface injector) {
        if (injector == null || !supportZSZYLine() || !isLineShow("PREF_KEY_IS_ZSZY_LINE_SHOW")) {
            return;
        }
        List<Object> zszy = injector.getUntriggerZSZY();
        if (zszy != null) {
            for (Object obj : zszy) {
                if (obj instanceof PbLineTradeModel) {
                    PbLineTradeModel model = (PbLineTradeModel) obj;
                    // Stop-loss lines use StopLossPrice, and drawPriceLine skips a price of 0.
                    drawPriceLine(canvas, model.StopLossPrice, PbFFConstants.getYinCandleColor(), "止损", false);
                }
            }
        }
        List<Object> tjd = injector.getUntriggerTJD();
        if (tjd != null) {
            for (Object obj : tjd) {
                // Condition orders without a value are skipped.
                if (obj instanceof PbLineTradeModel && ((PbLineTradeModel) obj).value != null) {
                    drawPriceLine(canvas, PbSTD.StringToValue(((PbLineTradeModel) obj).value), PbFFConstants.getRuleLineColor(), "条件", false);
                }
            }
        }
    }

    /**
     * 持仓线：当前交易账户该合约的每笔持仓，在持仓均价处，标注仓位说明（多今、空昨、权利仓……）和手数
     */
    protected void drawHoldingLine(Canvas canvas, PbCodeInfo codeInfo, PbStockRecord stockRecord) {
        if (!supportHoldingLine() || !isLineShow("PREF_KEY_IS_HOLDING_LINE_SHOW")) {
            return;
        }
        PbTradeData data = PbJYDataManager.getInstance().getCurrentTradeData();
        // Prefers the code passed in; when it is null, stockRecord must be non-null.
        PbCodeInfo code = codeInfo != null ? codeInfo : stockRecord.getCodeInfo();
        boolean isOption = PbDataTools.isStockQiQuan(code.MarketID) || PbDataTools.isStockQHQiQuan(code.MarketID, code.GroupFlag);
        String market = PbTradeData.GetTradeMarketFromHQMarket(code.MarketID, code.GroupOffset);
        for (JSONObject row : tradeRowsOf(data == null ? null : data.GetHoldStock(), code)) {
            // A field 112 of "1" means short, and any other value, including a missing one, counts
            // as long; the lots come from 135 and the average price from 137.
            boolean isLong = !"1".equals(row.getAsString("112"));
            String label = PbContractDetailUtil.getJzFlagStr(isLong, isOption, market, row) + " " + (long) PbSTD.StringToDouble(row.getAsString("135"));
            drawPriceLine(canvas, PbSTD.StringToValue(row.getAsString("137")), isLong ? PbFFConstants.getYangCandleColor()
                    : PbFFConstants.getYinCandleColor(), label, bHoldLineShowOnRight);
        }
    }

    /**
     * 委托线：当前交易账户该合约可撤的每笔委托，在委托价处，标注买卖开平和未成交的手数
     */
    protected void drawEntrustLine(Canvas canvas, PbCodeInfo codeInfo, PbStockRecord stockRecord) {
        if (!supportEntrustLine() || !isLineShow("PREF_KEY_IS_ENTRUST_LINE_SHOW")) {
            return;
        }
        PbTradeData data = PbJYDataManager.getInstance().getCurrentTradeData();
        for (JSONObject row : tradeRowsOf(data == null ? null : data.GetDRWT(), codeInfo != null ? codeInfo : stockRecord.getCodeInfo())) {
            // Only entrusts whose status in 156 allows cancelling are drawn.
            if (!PbDataTools.isCDStatusEnabled(row.getAsString("156"))) {
                continue;
            }
            StringBuilder label = new StringBuilder();
            int color = PbTradeDetailUtils.getTradeDirection(row, label);
            // The remaining lots are the ordered 130 minus the filled 113, so 5 ordered and 2
            // filled show 3.
            label.append(' ').append((long) (PbSTD.StringToDouble(row.getAsString("130")) - PbSTD.StringToDouble(row.getAsString("113"))));
            drawPriceLine(canvas, PbSTD.StringToValue(row.getAsString("129")), color, label.toString(), false);
        }
    }

    /**
     * 交易数据（持仓或委托）中该合约的行（54 行情市场，63 代码）
     */
    private static List<JSONObject> tradeRowsOf(JSONObject tradeData, PbCodeInfo code) {
        List<JSONObject> rows = new ArrayList<>();
        if (tradeData != null && tradeData.get("data") instanceof JSONArray) {
            for (Object o : (JSONArray) tradeData.get("data")) {
                JSONObject row = (JSONObject) o;
                // A row matches by contract code and by the quote market written as a decimal
                // string; each element of data is cast to JSONObject.
                if (code.ContractID.equals(row.getAsString("63")) && String.valueOf(code.MarketID).equals(row.getAsString("54"))) {
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    protected void drawNightDaySeparator(Canvas canvas, PbDrawLimit drawAR) {
    }

    protected void drawSomethingElse(Canvas canvas) {
    }

    // ---------------- 划线单拖动 ----------------

    /**
     * Whether y is on the line being drawn or on a saved line order; the nearest is taken, and a
     * saved one becomes the line being drawn.
     */
    private boolean isNearTradeLine(float y) {
        // Nothing can be picked without an injector or in edit mode 1.
        if (lineTradeInjector == null || lineTradeInjector.getEditMode() == 1) {
            return false;
        }
        PbLineTradeModel current = lineTradeInjector.getLineTradeData();
        List<PbLineTradeModel> lines = new ArrayList<>();
        // The current line goes first, so it is kept on a tie, because later lines replace the
        // pick only when strictly closer; null entries and lines without a value are skipped.
        lines.add(current);
        lines.addAll(lineTradeInjector.getUnTriggeredList());
        PbLineTradeModel nearest = null;
        // Only lines within the touch range of y can be picked.
        float best = PbLineConstants.getTouchRangeWidth();
        for (PbLineTradeModel model : lines) {
            if (model == null || model.value == null) {
                continue;
            }
            // Pixel distance between y and the line's y at its price converted to integer units.
            float distance = Math.abs(getYFromPrice(Math.round(PbSTD.StringToValue(model.value) * getPriceRate())) - y);
            if (distance <= best && (nearest == null || distance < best)) {
                nearest = model;
                best = distance;
            }
        }
        if (nearest != null && nearest != current) {
            // Picking a saved line makes it the line being edited, so checkMove moves its price.
            lineTradeInjector.setLineTradeModel(nearest);
        }
        return nearest != null;
    }

    /**
     * A press on a line order's line takes it for dragging; the magnifier the frame hands on (if
     * any) shows the chart around the line while it is dragged.
     */
    public boolean checkDown(MotionEvent event, IPMagnifierTouchEvent magnifier) {
        // The result tells the caller whether the press started a drag.
        draggingTradeLine = isNearTradeLine(event.getY());
        if (draggingTradeLine && magnifier != null) {
            magnifier.intoMagnifyMode(new PointF(event.getX(), event.getY()), this);
        }
        return draggingTradeLine;
    }

    public boolean checkMove(MotionEvent event, IPMagnifierTouchEvent magnifier) {
        if (!draggingTradeLine) {
            return false;
        }
        // y is kept within the main area, so the price stays inside its range; a snapped price of
        // 35120 at rate 10 is set as 3512.0.
        float y = Math.max(mLineTopY, Math.min(mLineBottomY, event.getY()));
        int price = formatPriceByPriceMovement(getPriceFromY(y));
        lineTradeInjector.setLineTradePrice(1f * price / getPriceRate());
        if (magnifier != null) {
            // The magnifier gets the clamped y, so it follows the line rather than the finger.
            magnifier.magnifying(new PointF(event.getX(), y));
        }
        invalidate();
        return true;
    }

    public boolean checkUp(MotionEvent event, IPMagnifierTouchEvent magnifier) {
        if (!draggingTradeLine) {
            return false;
        }
        // Cleared before the magnifier is closed, so any later move is ignored.
        draggingTradeLine = false;
        if (magnifier != null) {
            magnifier.quitMagnifyMode(new PointF(event.getX(), event.getY()));
        }
        invalidate();
        return true;
    }

    public boolean checkPointDown(MotionEvent event) {
        // Both just report whether a drag is in progress.
        return draggingTradeLine;
    }

    public boolean checkPointUp(MotionEvent event) {
        return draggingTradeLine;
    }

    /**
     * 十字光标移到x所在的数据点，返回是否在数据范围内
     */
    public boolean onMoveLine(float x, float y, IPPopWindow popWindow) {
        int index = getIndexFromCordiX(x);
        // Outside the data, the cross and the pop-up are left as they were.
        if (index < 0) {
            return false;
        }
        if (mCurrentPoint != null) {
            // Updated in place; nothing is created when it is null.
            mCurrentPoint.set(x, y);
        }
        // Its result becomes this method's result, and the base updatePopWindow returns false.
        return updatePopWindow(true, x, y, popWindow);
    }
}
