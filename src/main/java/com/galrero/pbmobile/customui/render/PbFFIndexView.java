package com.galrero.pbmobile.customui.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MotionEvent;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.hqunit.data.PbKLineRecord;
import com.galrero.pbmobile.customui.render.index.IPAbsIndexData;
import com.galrero.pbmobile.customui.render.index.PbIndexSelection;
import com.galrero.pbmobile.customui.render.index.indexgraph.GGCPIndex;
import com.galrero.pbmobile.customui.render.index.indexgraph.IndexDrawInterface;
import com.galrero.pbmobile.customui.render.index.indexgraph.MAIndex;
import com.galrero.pbmobile.customui.render.index.indexgraph.PbIndexBean;
import com.galrero.pbmobile.customui.render.index.indexgraph.PbIndexManager;
import com.galrero.pbmobile.customui.render.index.indexgraph.SARIndex;
import com.galrero.pbmobile.settings.PbKLineStyleSettingActivity;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class PbFFIndexView extends PbFFView {

    /**
     * When true, reCalculateIndexData fills each area's computed arrays, and drawSubIndex passes
     * true to drawIndex so those arrays are reused; when false, every draw recomputes from the
     * records because drawIndex passes refresh = !useCache.
     */
    protected boolean cacheIndexMode = true;

    /**
     * Colours for main-area outputs, indexed by output position; drawMainGraph draws no more
     * outputs than this array has entries.
     */
    protected int[] CurveColors;

    /**
     * 各种标题的颜色
     */
    protected int[] TitleColors;
    /**
     * Element 0 is bound to the main area and element i + 1 to sub area i; see
     * bindIndexImplToArea.
     */
    ArrayList<IPAbsIndexData> indexDataList;
    /**
     * Set only by bindIndexImplToArea; getMainIndex returns null until then.
     */
    public IPAbsIndexData ipMainIndex;

    /**
     * Text drawn at the right end of the last main title line when showCountDown is true;
     * splitTitleLines also reserves its width.
     */
    protected String countDownText;
    protected boolean showCountDown;
    /**
     * Created lazily on the first countdown draw and kept afterwards.
     */
    protected Paint countPaint;
    // 划线Paint (虚线)
    Paint dashPaint = new Paint();
    /**
     * Notified by onTouchTitle when a touch falls inside a sub area's name box; its presence also
     * decides whether the selection icon is painted.
     */
    AreaClickListener subIndexNameClickListener;
    protected PbIndexSelection indexSelection;

    /**
     * setColors assigns the same array object as CurveColors, so sub curves and sub titles use the
     * main colour sequence.
     */
    protected int[] subCurveColors;

    /**
     * Loaded lazily by drawIndexName and reloaded on theme change; its width is part of the
     * clickable name box.
     */
    Bitmap selectionIconBitmap;
    protected int mMaxPriceKlineIndex;
    protected int mMinPriceKlineIndex;
    /**
     * Used only by fitTitleStrings to measure title widths without changing the shared mPaint.
     */
    Paint titleMeasurePaint = new Paint();

    /**
     * Horizontal gap in pixels placed after each title string and after the index name box.
     */
    protected int titlePadding;
    final int defaultIndexSpacing = 12;
    /**
     * Raw K-line high and low of the visible window, written by getCeilMainValue before index
     * widening and margins are applied.
     */
    protected int mMaxPrice;
    protected int mMinPrice;
    /**
     * Fills the background box behind a clickable sub index name.
     */
    public Paint mTitleNamePaint;


    /**
     * contruct
     */
    public PbFFIndexView(Context context) {
        // Colours and item width are set up before the sub-area count, so nothing drawn later
        // finds them unset; TAG takes the runtime class name so log lines name the concrete
        // subclass.
        super(context);
        setColors();

        initItemWith();
        titlePadding = PbFFConstants.getIndexTitlePadding(getContext());
        m_iStart = 0;
        mTitleNamePaint = new Paint();

        initSubViewState();
        TAG = this.getClass().getName();
    }

    /**
     * 主图/副图上下边距
     */
    protected int getVerticalPadding(Context context, boolean isMainDrawLimit) {
        // Both padding hooks return 0 here; subclasses override them to reserve space at the top
        // and bottom of the main or sub areas.
        int padding = 0;
        if (isMainDrawLimit) {
            padding = getMainGraphPadding(context);
        } else {
            padding = getSubGraphPadding(context);
        }
        return padding;
    }

    protected int getMainGraphPadding(Context context) {
        return 0;
    }

    protected int getSubGraphPadding(Context context) {
        return 0;
    }

    protected void setIndexCacheMode(boolean isCache) {
        cacheIndexMode = isCache;
    }

    @Override
    protected void initSubViewState() {
        // The number of sub areas comes from the global constants; setIpIndexData may lower it
        // later.
        setSubViewNum(PbFFConstants.getSubViewNum());
    }

    public void setIpIndexData(ArrayList<IPAbsIndexData> ip) {
        indexDataList = ip;
        // Only ever lowers the sub-area count: with 2 selected sub indices and 3 sub areas shown,
        // the count becomes 2, but with 4 selected it stays 3.
        int subImplSize = PbIndexManager.getInstance().getSelectedSubIndexNum();
        if (subImplSize < showSubViewNum) {
            setSubViewNum(subImplSize);
        }
    }

    /**
     * Rebinds and recomputes in one call; reCalculateIndexData binds again itself and recomputes
     * only in cache mode.
     */
    public void updateIndexData(ArrayList<IPAbsIndexData> ip) {
        setIpIndexData(ip);
        bindIndexImplToArea();
        reCalculateIndexData();
    }

    protected void bindIndexImplToArea() {
        // A null or empty list leaves every area with whatever it was bound to before.
        if (indexDataList == null || indexDataList.size() == 0) {
            return;
        }

        if (drawAR0 != null) {
            ipMainIndex = indexDataList.get(0);
            drawAR0.bindIndex(ipMainIndex);
        }

        // Binding stops at the first sub area with no matching list element: with 3 list entries
        // and 4 sub areas, sub areas 0 and 1 get entries 1 and 2, while 2 and 3 keep their
        // previous bindings.
        for (int i = 0; i < subViews.size(); i++) {
            if (i + 1 >= indexDataList.size()) {
                return;
            }
            PbDrawLimit limit = subViews.get(i);
            limit.bindIndex(indexDataList.get(i + 1));
        }
    }

    public void setColors() {
        this.TitleColors = PbFFConstants.getTitleColors();
        this.CurveColors = PbFFConstants.getCurveColors();
        this.subCurveColors = CurveColors;
    }


    protected void initItemWith() {
        m_iItemWidth = getItemWidth();
        m_iItemWidth_Base = m_iItemWidth;
    }

    /**
     * Returns true when the configured item width differs from the current one; both the current
     * and base widths are then reset, so the caller can relayout.
     */
    public boolean setItemWidthIfChange() {
        if (m_iItemWidth != getItemWidth()) {
            initItemWith();
            return true;
        }

        return false;
    }

    /**
     * 触摸点是否在主图区域内
     */
    public boolean isInMainArea(MotionEvent motion) {
        int x = (int) motion.getX();
        int y = (int) motion.getY();
        return isInLimitArea(drawAR0, x, y);
    }

    /**
     * The main area is tested first, then sub areas in order; the first hit area that has a bound
     * index is cycled with setNext and only its cache is recomputed. A hit on an area without a
     * binding does not stop the search, and false means nothing was cycled.
     */
    public boolean onTouchArea(MotionEvent motion) {
        int x = (int) motion.getX();
        int y = (int) motion.getY();

        if (isInLimitArea(drawAR0, x, y)) {
            if (drawAR0.getBindIndex() != null) {
                drawAR0.getBindIndex().setNext();
                computeLimitData(drawAR0);
                return true;
            }
        }

        for (PbDrawLimit limit : subViews) {
            if (isInLimitArea(limit, x, y)) {
                if (limit.getBindIndex() != null) {
                    limit.getBindIndex().setNext();
                    computeLimitData(limit);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Rebinding first ensures the arrays are computed for the current bindings rather than stale
     * ones.
     */
    public void reCalculateIndexData() {
        bindIndexImplToArea();
        if (cacheIndexMode) {
            computeAllLimits();
        }
    }

    /**
     * Recomputes the main area and then every sub area, each from the full record list.
     */
    private void computeAllLimits() {
        if (drawAR0 != null) {
            computeLimitData(drawAR0);
        }

        if (subViews != null && subViews.size() > 0) {
            for (PbDrawLimit limit : subViews) {
                computeLimitData(limit);
            }
        }
    }

    private void computeLimitData(PbDrawLimit limit) {
        if (limit != null) {
            // Passing refresh = true forces a fresh calculation instead of returning the existing
            // computed array.
            limit.computed = getIndexDataFromLimit(limit, true);
        }
    }

    /**
     * Finds the first area whose bound implementation has a bean equal to the given one, main area
     * first, and recomputes only that area's cache.
     */
    private void computeLimitOfBean(PbIndexBean bean) {
        if (drawAR0 != null) {
            if (drawAR0.indexData.getIndexImpls().getBean().equals(bean)) {
                drawAR0.computed = getIndexDataFromLimit(drawAR0, true);
                return;
            }
        }

        if (subViews != null && subViews.size() > 0) {
            for (PbDrawLimit limit : subViews) {
                if (limit.indexData.getIndexImpls().getBean().equals(bean)) {
                    limit.computed = getIndexDataFromLimit(limit, true);
                    return;
                }
            }
        }
    }


    public void setIndexPopWindowOnDismiss() {
        invalidate();
    }

    public void setSubIndexNameClickListener(AreaClickListener subIndexNameClickListener) {
        this.subIndexNameClickListener = subIndexNameClickListener;
    }

    public interface AreaClickListener {
        public void onClick(int x, int y, IPAbsIndexData indexData);
    }

    /**
     * Converts a view-local y to screen coordinates by adding the view's top position on screen.
     */
    private int getAbsoluteY(int y) {
        int[] outLocation = new int[2];
        getLocationOnScreen(outLocation);
        y += outLocation[1];
        return y;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motion) {
        // The title hit test runs before the base class handles the event, and the base class's
        // result is what is returned.
        onTouchTitle(motion);
        return super.onTouchEvent(motion);
    }

    protected void onTouchTitle(MotionEvent motion) {
        int x = (int) motion.getX();
        int y = (int) motion.getY();

        // Unlike onTouchArea this does not stop at the first hit: every sub area whose name box
        // contains the point fires the listener with its own indexData.
        for (PbDrawLimit limit : subViews) {
            if (isInIndexNameArea(limit, x, y)) {
                if (subIndexNameClickListener != null) {
                    subIndexNameClickListener.onClick(x, y, limit.indexData);
                }
            }
        }
    }

    private boolean isInIndexNameArea(PbDrawLimit limit, int x, int y) {
        if (limit == null) {
            return false;
        }

        return limit.isInIndexNameRange(x, y);
    }

    private boolean isInLimitArea(PbDrawLimit limit, int x, int y) {
        if (limit == null) {
            return false;
        }

        return limit.isInRange(x, y);
    }

    protected IndexDrawInterface getMainIndex() {
        if (ipMainIndex == null) {
            return null;
        }
        return ipMainIndex.getIndexImpls();
    }

    protected void drawSubIndex(Canvas canvas) {
        for (PbDrawLimit limit : subViews) {
            // An unbound area triggers a rebinding of all areas; it is drawn only if that gives it
            // data.
            if (limit.indexData == null) {
                bindIndexImplToArea();
            }

            if (limit.indexData != null) {
                drawIndex(canvas, limit, cacheIndexMode);
            }
        }
    }

    protected void drawIndex(Canvas canvas, PbDrawLimit limit, boolean useCache) {
        if (limit == null || limit.getBindIndex() == null) {
            return;
        }

        IndexDrawInterface idi = limit.getBindIndex().getIndexImpls();
        if (idi == null) {
            return;
        }

        // With useCache true the cached array is used when present; getIndexDataFromLimit still
        // recomputes when the cache is null or empty.
        double[][] values = getIndexDataFromLimit(limit, !useCache);
        drawIndex(canvas, limit, values);
    }

    protected void drawIndex(Canvas canvas, PbDrawLimit limit, double[][] values) {
        if (limit == null || limit.getBindIndex() == null) {
            return;
        }

        IndexDrawInterface idi = limit.getBindIndex().getIndexImpls();
        if (idi == null || idi.getBean() == null) {
            return;
        }

        // Empty results, for example when there are no records yet, draw nothing for this area.
        if (values == null || values.length == 0) {
            return;
        }

        // Beans that are neither main nor sub indicators are skipped without drawing.
        if (idi.getBean().isMainIndicator()) {
            drawMainGraph(canvas, limit, values, idi);
        } else if (idi.getBean().isSubIndicator()) {
            //reset titleColorOffset
            limit.titleColorOffset = 0;

            //draw this sub index
            Pair<Double, Double> ceilIndexValue = getCeilSubValue(values, idi);
            // The scale must be set before any value-to-y mapping; midY, the y of value 0, is the
            // baseline for colour sticks and the zero dash line.
            setScale(ceilIndexValue, limit);
            limit.midY = limit.getYFromValue(0);
            //draw index name
            if (isShowSubIndexName()) {
                boolean isNameClickable = true;
                drawIndexName(canvas, limit, idi, isNameClickable);
                drawIndexParams(canvas, limit, idi);
                // The returned value is the next free colour index, stored so that later drawing
                // on this area can continue the colour sequence.
                limit.titleColorOffset = drawIndexTitleString(canvas, limit, idi, values);
            }

            //drawOverLay
            ArrayList<IndexDrawInterface> list = getOverlayIndex(idi);
            if (list != null && list.size() > 0) {
                drawOverLay(canvas, limit, list);
            }
            //画虚线
            drawDashPath(canvas, idi, limit);

            // Curves start at colour 0, matching the first title colours drawn just above.
            drawSubGraph(canvas, limit, idi, values, 0);
            // Y labels are drawn last so they sit on top of the curves.
            drawSubYText(canvas, idi, limit);
        }
    }

    /**
     * draw overlay index
     *
     * @param canvas
     */
    protected void drawOverLay(Canvas canvas, PbDrawLimit limit, ArrayList<IndexDrawInterface> list) {
        // Each overlay indicator advances one step along the follow-up chain starting from this
        // area's follow-up, shares this area's top, and gets its own range and scale from its own
        // values, so overlays are not scaled to the host indicator.
        PbDrawLimit startlimit = limit.getFollowupLimit();
        if (list != null) {
            for (IndexDrawInterface idi : list) {
                startlimit = startlimit.getFollowupLimit();
                startlimit.top = limit.top;

                double[][] values = getIndexDataFromIndexInterface(idi);
                if (values == null || values.length == 0) {
                    continue;
                }

                Pair<Double, Double> ceilIndexValue = getCeilSubValue(values, idi);
                setScale(ceilIndexValue, startlimit);
                //计算midY
                int midY = startlimit.getYFromValue(0);
                startlimit.midY = midY;

                // Stays 0 when sub names are hidden, so the next frame's curves on this follow-up
                // area start at colour 0.
                int titleColorOffset = 0;
                //draw index name
                if (isShowSubIndexName()) {
                    titleColorOffset = drawIndexTitleString(canvas, startlimit, idi, values);
                }

                //画虚线
                drawDashPath(canvas, idi, startlimit);

                // The curve colours start from the offset stored on this follow-up area by the
                // previous frame; it is replaced with this frame's title offset only after
                // drawing.
                drawSubGraph(canvas, startlimit, idi, values, startlimit.titleColorOffset);

                startlimit.titleColorOffset = titleColorOffset;
            }
        }
    }

    /**
     * get overlay indexList of a indexImpl
     *
     * @param idi
     * @return
     */
    protected ArrayList<IndexDrawInterface> getOverlayIndex(IndexDrawInterface idi) {
        return idi.getOverlayIndex();
    }

    protected void drawSubYText(Canvas canvas, IndexDrawInterface idi, PbDrawLimit limit) {
        // Element 0 is the top label (for maxValue) and element 1 the bottom label (for minValue);
        // fewer than two labels draws nothing.
        String[] scaleValues = idi.getYCoordinates(limit.maxValue, limit.minValue, getStockRecord());
        if (scaleValues == null || scaleValues.length < 2) {
            return;
        }

        Paint textPaint = mPaint;
        textPaint.setTextSize(mFontSize);
        textPaint.setTextAlign(Align.LEFT);
        textPaint.setStyle(Style.FILL);
        textPaint.setStrokeWidth(strokeWidthText);
        textPaint.setColor(PbThemeManager.getInstance().getColorById("c_1_7"));

        int fontHeight = PbViewTools.getFontHeight(mFontSize);
        // The top label is drawn from the area's top edge, and the bottom label one font height
        // above the bottom edge so it stays inside the area.
        int maxY = limit.top;
        int textWidth = (int) textPaint.measureText(scaleValues[0]);
        PbViewTools.DrawText(canvas, scaleValues[0], mLineLeft + 2, mLineLeft + 2 + textWidth, maxY, 0, textPaint);
        // Indicators with id "VOL", compared without case, show only the top label.
        if (!"VOL".equalsIgnoreCase(idi.getBean().getIndexId())) {
            if (isShowSubYMinText()) {
                int minY = limit.bottom - fontHeight;
                textWidth = (int) textPaint.measureText(scaleValues[1]);
                PbViewTools.DrawText(canvas, scaleValues[1], mLineLeft + 2, mLineLeft + 2 + textWidth, minY, 0, textPaint);
            }
        }
    }

    /**
     * 副图Y刻度文本是否显示
     */
    protected boolean isShowSubYMinText() {
        return true;
    }

    /**
     * Besides scaling the area, records its y scale in mYScales for main price mapping.
     */
    protected void setKLineScale(Pair<Double, Double> ceilValue, PbDrawLimit limit) {
        setScale(ceilValue, limit);
        mYScales = limit.YScale;
    }

    /**
     * Pixels per value unit come from the area height minus padding: top 100, bottom 300, padding
     * 20, range 10..50 gives 180 / 40 = 4.5 px per unit, and 10 px of padding is stored for each
     * side. A null range or area leaves the old scale in place.
     */
    protected void setScale(Pair<Double, Double> ceilValue, PbDrawLimit limit) {
        if (ceilValue == null || limit == null) {
            return;
        }
        int vPadding = getVerticalPadding(getContext(), limit.isMainDrawLimit());
        double dMax = ceilValue.first - 0;
        double dMin = ceilValue.second - 0;
        //去掉Padding后，剩余空间求出单位长度
        int area = limit.bottom - limit.top - vPadding;
        double perValue = (double) area / (dMax - dMin);
        limit.YScale = perValue;
        limit.XScale = getStepWidth();
        limit.padding = vPadding / 2;
        limit.minValue = dMin;
        limit.maxValue = dMax;

    }


    protected Pair<Double, Double> getCeilMainValue(ArrayList<PbKLineRecord> stockData,
                                                    double[][] indexData) {
        // 重新得到最大最小值
        int actualStart = m_iStart;
        // If m_iStart is past the end of the records this count is zero or negative, and
        // getCeilKValue then returns (0, 0).
        int actualNumber = Math.min(m_iShowNum, stockData.size() - actualStart);

        Pair<Integer, Integer> kValue = getCeilKValue(stockData, actualStart, actualNumber);
        mMaxPrice = kValue.first;
        mMinPrice = kValue.second;

        double dMax = mMaxPrice;
        double dMin = mMinPrice;

        // Index values widen the K-line range only within the tolerance applied by
        // getCeilIndexValue when it is given a base pair.
        if (indexData != null && indexData.length != 0) {
            Double dKMax = (double) kValue.first;
            Double dKMin = (double) kValue.second;
            Pair<Double, Double> iValue = getCeilIndexValue(Pair.create(dKMax, dKMin),
                    indexData, actualStart, actualNumber);
            if (iValue != null) {
                dMax = iValue.first;
                dMin = iValue.second;
            }
        }

        // The int casts drop any fractional part of widened index extremes before the price
        // formatting runs.
        dMax = formatPriceByPriceMovement((int) dMax);
        dMin = formatPriceByPriceMovement((int) dMin);
        double diff = 0;

        //最小价格变化单位非0且价格倍率>0时, 留白按价格变化单位取整
        if (priceMovement != 0 && getPriceRate() > 0) {
            float tick = priceMovement * getPriceRate();
            diff = Math.max(1, (int) ((dMax - dMin) / tick * getMainScaleRation())) * tick;
        } else {
            diff = (dMax - dMin) * getMainScaleRation();
        }

        dMax += diff;
        dMin -= diff;

        Double dCMax = dMax;
        Double dCMin = dMin;
        return new Pair<Double, Double>(dCMax, dCMin);
    }


    /**
     * A margin of 5% of the span is added above the maximum and below the minimum.
     */
    private float getMainScaleRation() {
        return 0.05f;
    }

    /**
     * 是否超过基准价格
     *
     * @param value
     * @return
     */
    protected boolean isPriceMoveAboveBasePrice(float value) {
        // A base of 0 is treated as no base, so the result is false; otherwise the value must be
        // strictly greater.
        int basePrice = getLastBase();
        boolean isAboveBase = false;
        if (basePrice != 0) {
            isAboveBase = value > basePrice;
        }
        return isAboveBase;
    }


    protected Pair<Double, Double> getCeilSubValue(double[][] indexData, IndexDrawInterface idi) {
        if (indexData == null || indexData.length == 0) {
            return null;
        }

        int actualStart = m_iStart;
        // The window length is measured against the first output row; shorter rows are cut off
        // inside getCeilIndexValue.
        int actualNumber = Math.min(m_iShowNum, indexData[0].length - actualStart);

        Pair<Double, Double> correctPair = null;
        double minSpan = 1;
        double dMax = 0;
        double dMin = 0;
        //若此索引有自定义范围, 取出自定义最大最小值及最小跨度
        if (idi.getRangeValue() != null) {
            correctPair = idi.getRangeValue().first;
            minSpan = idi.getRangeValue().second;
        }

        //计算从start开始showNum个indexValue的最大最小值
        Pair<Double, Double> iValue = getCeilIndexValue(null,
                indexData, actualStart, actualNumber);
        // Null arises when start lies outside the data; setScale then keeps the area's previous
        // scale.
        if (iValue == null) {
            return null;
        }
        dMax = iValue.first;
        dMin = iValue.second;


        // A flat window such as all values 5 becomes 5..6 with the default span of 1; this check
        // runs before the custom bounds are merged.
        if (dMax <= dMin) {
            dMax = dMin + minSpan;
        }

        //和自定义的最大最小值做对比
        if (correctPair != null) {
            dMax = Math.max(dMax, correctPair.first);
            dMin = Math.min(dMin, correctPair.second);
        }

        Double dCMax = dMax;
        Double dCMin = dMin;
        return new Pair<Double, Double>(dCMax, dCMin);
    }


    /**
     * 获取K线最大最小值
     *
     * @param stockData K线数据
     * @param start     指定起始位置
     * @param number    指定数量
     * @return
     */
    protected Pair<Integer, Integer> getCeilKValue(ArrayList<PbKLineRecord> stockData,
                                                   int start, int number) {
        // The count is clamped to the records left after start; zero or fewer leaves both extremes
        // at 0.
        if (number > stockData.size() - start) {
            number = stockData.size() - start;
        }

        int irMax = 0;
        int irMin = 0;
        if (number > 0) {
            int[] highArr = new int[number];
            int[] lowArr = new int[number];
            for (int i = 0; i < number; i++) {
                int j = i + start;
                highArr[i] = stockData.get(j).high;
                lowArr[i] = stockData.get(j).low;
            }

            //排序好后高低值为每日高低价
            Arrays.sort(highArr);
            Arrays.sort(lowArr);
            irMax = highArr[number - 1];
            for (int i : lowArr) {
                boolean isActuallyPrice = isValidPriceValue(i);
                if (isActuallyPrice) {
                    // If every low is a sentinel, the minimum stays 0.
                    irMin = i;
                    break;
                }
            }
        }

        // A flat or inverted range is spread by integer arithmetic: both at 1000 become 1200 and
        // 800, while 0 and 0 stay 0.
        if (irMax <= irMin) {
            irMax = irMax * 6 / 5;
            irMin = irMin * 4 / 5;
        }
        Pair<Integer, Integer> kValues = new Pair<Integer, Integer>(irMax, irMin);

        return kValues;
    }

    private boolean isValidPriceValue(int value) {
        // These three sentinels mark lows that carry no price and must not become the minimum.
        return value != -999999999 && value != Integer.MAX_VALUE && value != Integer.MIN_VALUE;
    }

    /**
     * 在指定的最大最小值基础上，用指定起始位置后的指标值修正最大最小值
     *
     * @param pair
     * @param indexValue
     * @param start
     * @param number
     * @return
     */
    protected Pair<Double, Double> getCeilIndexValue(Pair<Double, Double> pair,
                                                     double[][] indexValue, int start, int number) {
        // Returns the given base pair unchanged, which is null for the sub-area call, when there
        // is no data or start lies outside row 0.
        if (indexValue == null || indexValue.length == 0) {
            return pair;
        }

        if (start < 0 || start >= indexValue[0].length) {
            return pair;
        }

        double dMax = 0;
        double dMin = 0;
        int dataStartIndex = start;

        if (pair != null) {
            dMax = pair.first;
            dMin = pair.second;
        } else {
            // Without a base pair, the first value of row 0 at start seeds max and min. A NaN seed
            // is replaced by the first valid value; other values the loop skips still count.
            dMax = indexValue[0][dataStartIndex];
            dMin = indexValue[0][dataStartIndex];
        }

        // Every output row is scanned over the same window; NaN, 0 and the -9.99999999E08 sentinel
        // are skipped, so a genuine 0 never extends the range.
        for (int i = 0; i < indexValue.length; i++) {
            for (int j = 0; j < number; j++) {
                int k = start + j;
                if (k >= indexValue[i].length) {
                    break;
                }
                double mValue = indexValue[i][k];

                if (isInvalidIndexValue(mValue)) {
                    continue;
                }

                if (pair != null) {
                    //超出K线范围一定比例的指标值不参与修正
                    if (mValue <= PbFFConstants.index_kline_scale_rate * pair.first) {
                        dMax = Math.max(mValue, dMax);
                    }
                    if (mValue >= pair.second / PbFFConstants.index_kline_scale_rate) {
                        dMin = Math.min(mValue, dMin);
                    }
                } else {
                    if (ignoreNullValue(dMax) || ignoreNullValue(dMin)) {
                        dMax = mValue;
                        dMin = mValue;
                    }
                    dMax = Math.max(mValue, dMax);
                    dMin = Math.min(mValue, dMin);
                }
            }
        }

        Double dCMax = dMax;
        Double dCMin = dMin;
        pair = new Pair<Double, Double>(dCMax, dCMin);
        return pair;
    }

    /**
     * 绘制副图时展示数据坐标点
     *
     * @param canvas
     * @param limit
     * @param idi
     * @param values
     */
    protected void drawSubGraph(Canvas canvas, PbDrawLimit limit, IndexDrawInterface idi, double[][] values, int inc) {
        if (idi == null || idi.getBean() == null) {
            return;
        }
        // Per-output offsets into the visible window where valid data begins, so the warm-up part
        // of each output is not drawn.
        int[] starts = getStarts(idi, values.length, m_iStart);
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Style.STROKE);
        linePaint.setPathEffect(getCurvePathEffect());
        // Outputs are limited both by the declared output types and by the rows present.
        int count = Math.min(idi.getBean().OutputType.size(), values.length);
        for (int i = 0; i < count; i++) {
            int start = Math.max(starts[i], 0);
            String type = getOutputType(idi.getBean(), i);
            if (type.equals("L")) { //曲线
                // When the colours run out, the method returns, so no later output of any type is
                // drawn for this indicator.
                if (inc >= subCurveColors.length) {
                    return;
                }
                int color = subCurveColors[inc];
                drawCurve(canvas, limit, start, values[i], m_iStart + start, color);
                inc++;
            } else if (type.equals("COLORSTICK")) { // 彩柱
                // GGCP sticks use row i as one end and row i + 1 as the other; the red or green
                // choice comes from the indicator's description array.
                if (idi instanceof GGCPIndex) {
                    double[] openValues = values[i];
                    double[] closeValues = new double[]{0};
                    if (i + 1 < values.length) {
                        closeValues = values[i + 1];
                    }
                    drawGGCPStick(canvas, idi, limit, start, openValues, closeValues, m_iStart + start);
                } else {
                    drawColorStick(canvas, limit, start, values[i], m_iStart + start);
                }
            } else if (type.equals("VOLSTICK")) { // 成交量柱

                double[] mValues = values[i];
                ArrayList<PbKLineRecord> stockData = getIndexInputRecords();
                // Volume bars are coloured by each record's close against its open, so they need
                // the K-line records as well as the values.
                drawVolStick(canvas, limit, mValues, stockData);
            }
        }
    }

    protected void drawGGCPStick(Canvas canvas, IndexDrawInterface idi, PbDrawLimit limit,
                                 int start, double[] openValues, double[] closeValues, int rawIndex) {
        // 关闭抗锯齿
        linePaint.setAntiAlias(false);

        linePaint.setStyle(Style.FILL);

        // Holds one colour flag per value index, tested with GGCPIndex.isRed.
        int[] indexDescription = (int[]) idi.getDescription();

        float stepWidth = getStepWidth();
        float xBegin = getDrawStart() + start * stepWidth;

        int redColor = PbThemeManager.getInstance().getColorById("c_5_10");
        int greenColor = PbThemeManager.getInstance().getColorById("c_5_11");

        // Starts at offset 1 with x advanced before use, so each bar stays aligned with its
        // value's slot and the value at rawIndex itself is not drawn.
        for (int i = 1; i < m_iShowNum - start; i++) {
            int prevValueIndex = rawIndex + i;
            if (prevValueIndex >= openValues.length) {
                break;
            }

            xBegin += stepWidth;
            if (ignoreNullValue(openValues[prevValueIndex])) {
                continue;
            }

            int yBegin = limit.getYFromValue(openValues[prevValueIndex]);
            int yEnd = limit.getYFromValue(closeValues[prevValueIndex]);
            int topY = Math.min(yBegin, yEnd);
            int bottomY = Math.max(yBegin, yEnd);
            // A bar with either end outside the area is skipped rather than clipped.
            if (topY < limit.top || bottomY > limit.bottom) {
                continue;
            }

            if (GGCPIndex.isRed(indexDescription[prevValueIndex])) {
                linePaint.setColor(redColor);
            } else {
                linePaint.setColor(greenColor);
            }

            // mRectTemp is shared; it is overwritten for each bar just before drawing.
            mRectTemp.set(xBegin,
                    topY,
                    (int) (xBegin + m_iItemWidth),
                    bottomY + 1);
            canvas.drawRect(mRectTemp, linePaint);
        }
    }

    /**
     * 画彩柱子
     */
    protected void drawColorStick(Canvas canvas, PbDrawLimit limit, int start, double[] mValues, int rawIndex) {
        // 关闭抗锯齿
        linePaint.setAntiAlias(false);

        linePaint.setStyle(Style.STROKE);

        float stepWidth = getStepWidth();
        float dipValue = PbViewTools.dip2pxF(getContext(), 2);
        // Thins lines when slots are narrow: with 2 dp = 6 px and a 2 px step this is 3, so only
        // every third slot is drawn; any step of at least 2 dp gives 0 or 1 and draws every slot.
        int leastSpaceValue = (int) (dipValue / stepWidth);

        // Sticks are centred in their slot, half an item width from the slot's left edge.
        float xStart = getDrawStart() + start * stepWidth + m_iItemWidth / 2;
        int yStart = limit.midY;

        int redColor = PbThemeManager.getInstance().getColorById("c_5_10");
        int greenColor = PbThemeManager.getInstance().getColorById("c_5_11");

        for (int i = 1; i < m_iShowNum - start; i++) {
            int prevValueIndex = rawIndex + i;
            if (prevValueIndex >= mValues.length) {
                break;
            }

            xStart += stepWidth;
            if (ignoreNullValue(mValues[prevValueIndex])) {
                continue;
            }

            int yEnd = limit.getYFromValue(mValues[prevValueIndex]);
            if (yEnd < limit.top || yEnd > limit.bottom) {
                continue;
            }

            // midY lies outside the area when 0 is outside the value range; then no stick is
            // drawn, since each starts at the zero line.
            if (yStart < limit.top || yStart > limit.bottom) {
                continue;
            }

            if (leastSpaceValue <= 1 || (leastSpaceValue > 1 && i % leastSpaceValue == 0)) {
                // Positive values draw red and zero or negative values draw green, from the zero
                // line to the value.
                if (mValues[prevValueIndex] > 0) {
                    linePaint.setColor(redColor);
                } else {
                    linePaint.setColor(greenColor);
                }

                canvas.drawLine(xStart,
                        yStart,
                        xStart, yEnd,
                        linePaint);
            }
        }
    }

    protected void drawDashPath(Canvas canvas, IndexDrawInterface idi, PbDrawLimit limit) {
        int auxiliaryLineColor = Color.GRAY;

        // The zero line is drawn at midY, so it depends on setScale having run for this area.
        if (idi.drawZeroLine()) {
            dashPaint.setColor(auxiliaryLineColor);
            dashPaint.setStyle(Style.STROKE);
            dashPaint.setStrokeWidth(strokeWidthDash);
            dashPaint.setPathEffect(getIndexZeroDashEffect());

            basePath.reset();
            basePath.moveTo(mLineLeft, limit.midY);
            basePath.lineTo(mLineRight, limit.midY);
            canvas.drawPath(basePath, dashPaint);
        }

        // Reference levels from the bean all go into one path and are drawn with a single call.
        double[] dashValues = idi.getBean().getHorizontalLinesArray();
        if (dashValues.length > 0) {
            dashPaint.setColor(PbThemeManager.getInstance().getColorById("c_5_18"));
            dashPaint.setStyle(Style.STROKE);
            dashPaint.setStrokeWidth(strokeWidthDash);
            dashPaint.setPathEffect(getCenterDashEffect());

            basePath.reset();
            for (int i = 0; i < dashValues.length; i++) {
                // Levels are truncated to int before mapping, so 20.5 is drawn at 20.
                int dashY = (int) dashValues[i];
                dashY = limit.getYFromValueRaw(dashY);

                // Levels on or beyond the area's top or bottom edge are left out.
                if (dashY <= limit.top || dashY >= limit.bottom) {
                    continue;
                }

                basePath.moveTo(mLineLeft, dashY);
                basePath.lineTo(mLineRight, dashY);
            }
            canvas.drawPath(basePath, dashPaint);
        }
    }

    protected boolean isYangHollow() {
        // The hollow setting for rising candles is stored separately for the white theme and the
        // other themes.
        boolean isWhite = PbThemeManager.getInstance().isWhiteTheme();
        return PbKLineStyleSettingActivity.isYangKlineStyleHollow(isWhite);
    }

    protected boolean isYingHollow() {
        boolean isWhite = PbThemeManager.getInstance().isWhiteTheme();
        return PbKLineStyleSettingActivity.isYingKlienStyleHollow(isWhite);
    }

    /**
     * Hollow bars are drawn as outlines (STROKE), solid ones are filled.
     */
    protected void setPaintStyle(Paint paint, boolean isHallow) {
        if (isHallow) {
            paint.setStyle(Style.STROKE);
        } else {
            paint.setStyle(Style.FILL);
        }
    }

    protected void drawVolStick(Canvas canvas, PbDrawLimit limit, double[] mValues, ArrayList<PbKLineRecord> stockData) {
        // getXBias shifts the first bar right by that many whole slots; it is 0 unless a subclass
        // overrides it.
        int allSpace = getXBias();

        float stepWidth = getStepWidth();
        // 启动抗锯齿
        linePaint.setAntiAlias(true);
        linePaint.setPathEffect(null);
        linePaint.setStyle(Style.FILL);

        float xBegin = getDrawStart() + allSpace * stepWidth;
        int yangColor = PbFFConstants.getYangCandleColor();
        int yingColor = PbFFConstants.getYinCandleColor();
        boolean yangHollow = isYangHollow();
        boolean yingHollow = isYingHollow();
        for (int i = 0; i < m_iShowNum; i++) {
            PbKLineRecord stock = null;
            // Slots with no record, a NaN volume or a zero volume leave a gap but still advance x,
            // so later bars keep their positions.
            if ((m_iStart + i) >= 0 && (m_iStart + i) < stockData.size()) {
                stock = stockData.get(m_iStart + i);
            }

            if (stock == null) {
                xBegin += stepWidth;
                continue;
            }

            // Values are read by absolute record index, so the volume array is expected to line up
            // with the record list.
            double vol = mValues[(m_iStart + i)];
            if (ignoreNullValue(vol)) {
                xBegin += stepWidth;
                continue;
            }
            if (vol == 0) {
                xBegin += stepWidth;
                continue;
            }
            // Bars run from the volume's y down to the area's bottom edge.
            int dMin = limit.getYFromValue(vol);

            // A close equal to the open counts as rising and takes the rising colour and hollow
            // style.
            if (stock.close >= stock.open) { //收盘不低于开盘价，阳线
                linePaint.setColor(yangColor);
                setPaintStyle(linePaint, yangHollow);
            } else if (stock.close < stock.open) {
                linePaint.setColor(yingColor);
                setPaintStyle(linePaint, yingHollow);
            }

            mRectTemp.set((int) xBegin,
                    dMin,
                    (int) (xBegin + m_iItemWidth),
                    limit.bottom);
            canvas.drawRect(mRectTemp, linePaint);
            xBegin += stepWidth;
        }

        // linePaint is shared, so it is left in STROKE for the curve drawing that follows.
        linePaint.setStyle(Style.STROKE);
    }

    protected void drawMainTitle(Canvas canvas, PbDrawLimit limit, IndexDrawInterface idi,
                                 double[][] values) {
        if (idi == null || idi.getBean() == null) {
            return;
        }
        if (limit == null) {
            return;
        }
        // A negative m_iIndex means no bar is selected, so there is no value to show in the title.
        if (m_iIndex < 0) {
            PbLog.d("INDEX<0", "drawMainTitle index < 0");
            return;
        }

        List<String> indexStrings = null;
        // MA titles come from the formatted strings and start at colour index 2, skipping the
        // first two title colours; other indicators use getTitles from colour 0.
        if (idi instanceof MAIndex) {
            indexStrings = idi.getFormatTitleStrings(values, m_iIndex, getStockRecord());
            drawMainTitleString(canvas, mLineLeft, indexStrings, TitleColors, limit, titlePadding, 2);
        } else {
            indexStrings = idi.getTitles(values, m_iIndex, getStockRecord());
            drawMainTitleString(canvas, mLineLeft, indexStrings, TitleColors, limit, titlePadding, 0);
        }
    }

    /**
     * The name box of a sub area, using bounds written by drawIndexName, so it reflects the last
     * draw; null for a missing area or an index past the end.
     */
    public Rect getSubTitleRect(int index) {
        if (subViews == null) {
            return null;
        }
        if (index >= subViews.size()) {
            return null;
        }

        PbDrawLimit limit = subViews.get(index);
        if (limit == null) {
            return null;
        }

        return new Rect(mLineLeft, limit.indexNameY, limit.indexNameX, limit.top);
    }

    /**
     * The full drawing rectangle of a sub area between the left and right grid lines; null for a
     * missing area or an index past the end.
     */
    public Rect getSubViewRect(int index) {
        if (subViews == null) {
            return null;
        }
        if (index >= subViews.size()) {
            return null;
        }

        PbDrawLimit limit = subViews.get(index);
        if (limit == null) {
            return null;
        }

        return new Rect(mLineLeft, limit.top, mLineRight, limit.bottom);
    }

    protected void drawIndexName(Canvas canvas, PbDrawLimit limit, IndexDrawInterface idi, boolean isClickable) {
        PbIndexBean bean = idi.getBean();
        int indexTitleStartX = mLineLeft;

        mPaint.setTextSize(mFontSize);
        mPaint.setStyle(Style.FILL_AND_STROKE);
        mPaint.setTextAlign(Align.LEFT);
        mPaint.setColor(PbFFConstants.getIndexTitleColor());

        int padding = PbViewTools.dip2px(getContext(), 2);
        // The name sits in a band above the area: one font height plus 2 dp above its top.
        int indexNameY = limit.top - mFontH - padding;

        String indexName = bean.getIndexName();

        if (isClickable) {
            if (selectionIconBitmap == null) {
                loadSelectionIcon();
            }
            int CNnum = PbFFConstants.getTitleNumInIndexSelectionRect();
            // The box width is "A"'s width times max(configured count, name length + 2): with "A"
            // 10 px wide, a count of 4 and the name "MACD" this is 6 × 10 = 60 px, and adding 6 px
            // padding and a 20 px icon puts indexNameX at left + 86.
            int wordNum = Math.max(CNnum, indexName.length() + 2);
            float charWidth = mPaint.measureText("A");
            float nameWidth = charWidth * wordNum;

            // The icon width is read here, so it must be loaded first, which the lazy load above
            // ensures.
            limit.indexNameX = (int) (indexTitleStartX + nameWidth + padding + selectionIconBitmap.getWidth());
            limit.indexNameY = indexNameY;

            mRectTemp.set(indexTitleStartX, limit.indexNameY, limit.indexNameX, limit.top - padding);

            drawIndexNameBackground(canvas, limit, mRectTemp);

            // Centres the name inside the text part of the box, before the icon.
            indexTitleStartX += (padding + (nameWidth / 2 - mPaint.measureText(indexName) / 2));
        } else {
            float nameWidth = mPaint.measureText(indexName);
            limit.indexNameX = (int) (indexTitleStartX + nameWidth + padding);
            limit.indexNameY = indexNameY;
            indexTitleStartX += padding;
        }

        PbViewTools.DrawText(canvas, indexName, indexTitleStartX, limit.indexNameX, indexNameY,
                indexNameY + mFontH, mPaint);

        // Parameters and value titles are drawn after the name box with one titlePadding gap, on
        // the same line.
        limit.indexStringEndX = limit.indexNameX + titlePadding;
        limit.indexStringEndY = limit.indexNameY;
        limit.titleColorOffset = 0;
    }

    protected void drawIndexParams(Canvas canvas, PbDrawLimit limit, IndexDrawInterface idi) {
        String titleParams = idi.getTitleDigestParams();
        mPaint.setTextAlign(Align.LEFT);
        mPaint.setStyle(Style.FILL);

        // Continues where the name ended and moves indexStringEndX past the parameters plus
        // padding for the value titles.
        int startWidth = limit.indexStringEndX;
        int mt = limit.indexStringEndY;
        int padding = titlePadding;

        mPaint.setColor(PbFFConstants.getTitleParamsColor());
        PbViewTools.DrawText(canvas, titleParams, startWidth, mLineRight, mt, 0, mPaint);

        startWidth += (int) mPaint.measureText(titleParams) + padding;
        limit.indexStringEndX = startWidth;
    }

    protected int drawIndexTitleString(Canvas canvas, PbDrawLimit limit, IndexDrawInterface idi, double[][] indexValue) {
        List<String> titleStrings = idi.getFormatTitleStrings(indexValue, m_iIndex, getStockRecord());
        // Colours continue from the area's stored offset; the return is the next unused colour
        // index.
        int titleColorOffset = drawSubTitleString(canvas, limit, titleStrings, subCurveColors, limit.titleColorOffset);
        return titleColorOffset;
    }

    /**
     * 绘制标题
     *
     * @param canvas
     * @param limit
     * @param strings
     */
    protected int drawSubTitleString(Canvas canvas, PbDrawLimit limit, List<String> strings, int[] colors, int offset) {
        // Draws on one line from indexStringEndX, keeps only the strings fitTitleStrings allows,
        // and moves indexStringEndX to the end of the text.
        int ml = limit.indexStringEndX;
        int mt = limit.indexStringEndY;
        int padding = titlePadding;

        List<String> fitTitle = fitTitleStrings(strings, colors, padding);
        mPaint.setTextAlign(Align.LEFT);
        mPaint.setStyle(Style.FILL);
        int inc = offset;
        for (int i = 0; i < fitTitle.size(); i++) {
            // Empty strings take no space and use no colour.
            if (TextUtils.isEmpty(fitTitle.get(i))) {
                continue;
            }
            // Stops when the colours run out, so titles never reuse colours from the start.
            if (inc >= colors.length) {
                break;
            }

            mPaint.setColor(colors[inc++]);
            PbViewTools.DrawText(canvas, fitTitle.get(i), ml, mLineRight, mt, 0, mPaint);
            ml += (int) mPaint.measureText(fitTitle.get(i)) + padding;
        }
        limit.indexStringEndX = ml;
        return inc;
    }

    private void drawIndexNameBackground(Canvas canvas, PbDrawLimit limit, RectF mRectTemp) {
        mTitleNamePaint.setColor(PbThemeManager.getInstance().getColorById("c_4_13"));
        mTitleNamePaint.setStyle(Style.FILL_AND_STROKE);
        canvas.drawRect(mRectTemp, mTitleNamePaint);

        // The selection icon is drawn only when a listener is set, aligned to the box's right and
        // bottom edges.
        if (subIndexNameClickListener != null) {
            canvas.drawBitmap(selectionIconBitmap, limit.indexNameX - selectionIconBitmap.getWidth(),
                    mRectTemp.bottom - selectionIconBitmap.getHeight(), null);
        }
    }

    private void loadSelectionIcon() {
        selectionIconBitmap = PbThemeManager.getInstance().getBitmapByResourceId("pb_index_selection_icon");
    }

    public void setCountDownText(String text) {
        countDownText = text;
    }

    public void setDrawCountDown(boolean drawCountDown) {
        showCountDown = drawCountDown;
    }

    protected boolean isDrawCountdown() {
        return showCountDown;
    }

    /**
     * 4 dp of padding is used on both sides of the countdown text and before its background.
     */
    protected int getCountLeftRightPadding() {
        return PbViewTools.dip2px(4);
    }

    public float getCountDownTextHeight() {
        return mCountFontH;
    }

    protected void drawMainTitleString(Canvas canvas, int startX, List<String> strings, int[] colors,
                                       PbDrawLimit limit, int padding, int colorOffset) {
        if (colors == null || colors.length == 0) {
            return;
        }

        // Returns null when there are no titles, in which case the area's top is left unchanged.
        ArrayList<List<String>> lines = splitTitleLines(strings, padding, getCountDownTextWidth());
        if (lines == null) {
            return;
        }

        int mt = mClientRect.top;
        // 标题按行数占用主图顶部空间
        limit.top = mClientRect.top + mFontH * lines.size();
        mLineTopY = limit.top;

        mPaint.setTextSize(mFontSize);
        mPaint.setTextAlign(Align.LEFT);
        mPaint.setStyle(Style.FILL);
        mPaint.setStrokeWidth(strokeWidthText);
        // One colour index runs across all lines; once the colours run out, every remaining string
        // is skipped.
        int inc = colorOffset;
        for (List<String> line : lines) {
            mPaint.setTextAlign(Align.LEFT);
            int ml = startX;
            for (int i = 0; i < line.size(); i++) {
                if (TextUtils.isEmpty(line.get(i))) {
                    continue;
                }
                if (inc >= colors.length) {
                    break;
                }

                mPaint.setColor(colors[inc]);
                PbViewTools.DrawText(canvas, line.get(i), ml, mLineRight, mt, 0, mPaint);
                ml += (int) mPaint.measureText(line.get(i)) + padding;
                inc++;
            }
            mt += mFontH;
        }
        // mt is now the bottom of the last title line, which the countdown aligns to.
        drawCountDown(canvas, mt);
    }

    /**
     * 在标题最后一行右侧绘制倒计时
     */
    private void drawCountDown(Canvas canvas, int titleBottom) {
        if (!isDrawCountdown() || TextUtils.isEmpty(countDownText)) {
            return;
        }

        // The paint and font size are set once; colours are fetched on every draw, so theme
        // changes apply.
        if (countPaint == null) {
            countPaint = new Paint();
            if (mCountDownFontSize == 0) {
                mCountDownFontSize = PbFFConstants.getCountFont(getContext());
            }
            countPaint.setTextSize(mCountDownFontSize);
            countPaint.setTextAlign(Align.LEFT);
            countPaint.setStyle(Style.FILL);
            countPaint.setAntiAlias(true);
        }

        int right = mLineRight;
        // Right-aligned to the right grid line, with padding between the text and the edge.
        int textLeft = (int) (right - countPaint.measureText(countDownText) - getCountLeftRightPadding());
        int textTop = titleBottom - mFontH;
        countPaint.setColor(PbThemeManager.getInstance().getColorById("c_24_12"));
        // The background spans from the padding before the text to the right line and is one title
        // line high, on the last title line.
        canvas.drawRect(textLeft - getCountLeftRightPadding(), textTop, right, textTop + mFontH, countPaint);

        countPaint.setColor(PbThemeManager.getInstance().getColorById("c_21_1"));
        PbViewTools.DrawText(canvas, countDownText, textLeft, right, textTop, 0, countPaint);
    }

    private List<String> fitTitleStrings(List<String> strings, int[] colors, int padding) {
        if (strings == null || strings.isEmpty() || colors == null || colors.length == 0) {
            return strings;
        }

        titleMeasurePaint.setTextSize(mFontSize);
        int maxWidth = mLineRight - mLineLeft;
        // The running width starts at mLineLeft rather than 0 and adds padding plus text width for
        // each non-empty string.
        float curWidth = mLineLeft;
        int validTitleNum = 0;
        for (int i = 0; i < strings.size(); i++) {
            if (TextUtils.isEmpty(strings.get(i))) {
                continue;
            }

            // Strings past the number of colours are dropped, since they would have no colour.
            if (i >= colors.length) {
                break;
            }

            curWidth += padding + titleMeasurePaint.measureText(strings.get(i));
            validTitleNum = i;
            // The string that first crosses the limit is kept: with left 10, limit 300, padding 5
            // and widths of 100, totals of 115, 220 and 325 keep all three strings.
            if (curWidth > maxWidth) {
                break;
            }
        }
        ++validTitleNum;
        // Returns a view of the given list and not a copy; with every string empty the first one
        // is still included.
        return strings.subList(0, validTitleNum);
    }

    private ArrayList<List<String>> splitTitleLines(List<String> strings, int padding, int countDownTextWidth) {
        if (strings == null || strings.isEmpty()) {
            return null;
        }

        ArrayList<List<String>> lineStrings = new ArrayList<>();
        Paint testPaint = new Paint();
        testPaint.setTextSize(mFontSize);
        int maxWidth = mLineRight - mLineLeft;
        int width = 0;
        int curStart = 0;
        List<String> sourceList = new ArrayList<>();
        sourceList.addAll(strings);
        // The countdown is measured with the titles, so it takes room on the last line.
        if (!TextUtils.isEmpty(countDownText)) {
            sourceList.add(countDownText);
        }
        for (int i = 0; i < sourceList.size(); i++) {
            width += testPaint.measureText(sourceList.get(i)) + padding;
            if (width > maxWidth) {
                // When a string pushes the width over the limit, the strings before it form a line
                // and it starts the next: widths of 120 with a 300 limit break at the third
                // string, giving lines [0,2) and [2,3).
                lineStrings.add(strings.subList(curStart, Math.min(i, strings.size())));
                curStart = i;
                width = (int) (testPaint.measureText(sourceList.get(i)) + padding);
            }
        }

        // With no break the whole list is one line; otherwise the remaining titles form the last
        // line.
        if (curStart == 0) {
            lineStrings.add(strings);
        } else if (curStart < strings.size()) {
            lineStrings.add(strings.subList(curStart, strings.size()));
        } else if (curStart == strings.size() && !TextUtils.isEmpty(countDownText)) {
            List<String> countDownTextStr = new ArrayList<>();
            countDownTextStr.add("   ");
            lineStrings.add(countDownTextStr);
        }
        return lineStrings;
    }

    public int getCountDownTextWidth() {
        return 0;
    }

    /**
     * Per-output offsets into the visible window: a period start of 20 with m_iStart 15 gives 5,
     * and m_iStart 30 gives 0. Outputs with no period parameter, or a null indicator, get 0.
     */
    public int[] getStarts(IndexDrawInterface idi, int length, int shiftStart) {
        int[] starts = new int[length];
        if (idi == null) {
            return starts;
        }
        int[] indexStarts = idi.getPeriodParams(length);
        for (int i = 0; i < length; i++) {
            if (i >= indexStarts.length) {
                break;
            }
            starts[i] = Math.max(indexStarts[i] - shiftStart, 0);
        }
        return starts;
    }

    protected void drawMainGraph(Canvas canvas, PbDrawLimit limit, double[][] indexValue, IndexDrawInterface idi) {
        if (idi == null || idi.getBean() == null) {
            return;
        }
        int[] starts = getStarts(idi, indexValue.length, m_iStart);
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Style.STROKE);
        linePaint.setPathEffect(getCurvePathEffect());
        PbIndexBean bean = idi.getBean();
        // Output i uses colour i; only types L and CIRCLEDOT are drawn, and other types are
        // skipped.
        for (int i = 0; i < indexValue.length && i < CurveColors.length; i++) {
            int start = Math.max(starts[i], 0);
            String outputType = getOutputType(bean, i);
            if (outputType.equals("L")) {
                int color = CurveColors[i];
                drawCurve(canvas, limit, start, indexValue[i], start + m_iStart, color);
            } else if (outputType.equals("CIRCLEDOT")) {//绘制圆点
                int color = CurveColors[i];
                drawCircleDots(canvas, idi, start, indexValue[i], start + m_iStart, color);
            }
        }
    }

    protected void drawCurve(Canvas canvas, PbDrawLimit limit, float startValue, double[] indexValue, int rawIndex, int color) {
        float stepWidth = getStepWidth();
        // Starts at the centre of slot startValue; each later slot adds one step width.
        float xStart = getDrawStart() + startValue * stepWidth + m_iItemWidth / 2;
        basePath.reset();
        boolean isFirst = true;
        for (int i = 0; i < m_iShowNum - startValue; i++) {
            int prevValueIndex = rawIndex + i;
            if (prevValueIndex >= indexValue.length) {
                break;
            }

            // Invalid values and points outside the area advance x without breaking the path, so
            // the line joins the valid points on either side of a gap.
            if (isInvalidIndexValue(indexValue[prevValueIndex])) {
                xStart += stepWidth;
                continue;
            }

            int yStart = limit.getYFromValue(indexValue[prevValueIndex]);
            yStart = limit.formatCeil(yStart);
            if (yStart <= limit.bottom && yStart >= limit.top) {
                // The first valid point opens the path with moveTo; the lineTo to the same point
                // keeps the path from being empty.
                if (isFirst) {
                    // 移动到起点
                    basePath.moveTo(xStart, yStart);
                    isFirst = false;
                }
                basePath.lineTo(xStart, yStart);
            }
            xStart += stepWidth;
        }

        linePaint.setStyle(Style.STROKE);
        linePaint.setColor(color);
        linePaint.setPathEffect(getCurvePathEffect());
        linePaint.setStrokeWidth(strokeWidthIndexLine);
        canvas.drawPath(basePath, linePaint);
    }

    private boolean isInvalidIndexValue(double indexValue) {
        // Zero is treated as missing along with NaN and the sentinel, so curves and index ranges
        // leave out exact zeros.
        return ignoreNullValue(indexValue) || indexValue == 0 || indexValue == -9.99999999E08;
    }

    private void drawCircleDots(Canvas canvas, IndexDrawInterface idi, int start, double[] values, int rawIndex, int color) {
        float stepWidth = getStepWidth();
        float xStart = getDrawStart() + start * stepWidth + m_iItemWidth / 2;

        if (circlePaint == null) {
            circlePaint = new Paint();
        }

        circlePaint.setAntiAlias(true);
        circlePaint.setColor(color);
        circlePaint.setStrokeWidth(strokeWithColorDot);
        circlePaint.setStyle(Style.FILL_AND_STROKE);
        // The radius is a third of the item width; a zero width keeps the previous radius.
        if (m_iItemWidth > 0) {
            dotCircleRadius = m_iItemWidth / 3;
        }

        int shortColor = 0;
        int longColor = 0;
        int[] description = null;
        // SAR dots are coloured per point by short or long state from the indicator's description
        // array; other indicators use the given colour.
        if (idi instanceof SARIndex) {
            description = (int[]) idi.getDescription();
            shortColor = getSARShortColor();
            longColor = getSARLongColor();
        } else {
            shortColor = color;
            longColor = color;
        }

        for (int i = 1; i < m_iShowNum - start; i++) {
            int prevValueIndex = rawIndex + i;
            if (prevValueIndex >= values.length) {
                break;
            }

            xStart += stepWidth;
            if (ignoreNullValue(values[prevValueIndex])) {
                continue;
            }

            // Dots use the main price mapping and the main line bounds, not the area's scale, and
            // values are truncated to int first.
            int yStart = (int) getYFromPrice((int) values[prevValueIndex]);
            if (yStart < mLineTopY || yStart > mLineBottomY) {
                continue;
            }

            if (description != null) {
                boolean isShort = SARIndex.isShort(description[prevValueIndex]);
                if (isShort) {
                    circlePaint.setColor(shortColor);
                } else {
                    circlePaint.setColor(longColor);
                }
            }

            canvas.drawCircle(xStart, yStart, dotCircleRadius, circlePaint);
        }
    }

    private int getSARLongColor() {
        return PbThemeManager.getInstance().getColorById("c_25_4");
    }

    private int getSARShortColor() {
        return PbThemeManager.getInstance().getColorById("c_25_5");
    }

    /**
     * Only NaN counts as null; subclasses can override this to widen the set.
     */
    protected boolean ignoreNullValue(double value) {
        return Double.isNaN(value);
    }

    /**
     * Falls back to a curve ("L") when the bean, its type list or the entry for this output is
     * missing.
     */
    private String getOutputType(PbIndexBean idb, int i) {
        if (idb == null || idb.OutputType == null) {
            return "L";
        } else {
            if (i <= idb.OutputType.size() - 1) {
                return idb.OutputType.get(i);
            } else {
                return "L";
            }
        }
    }

    /**
     * Supplies the records that every indicator is computed from; value column k lines up with
     * record k.
     */
    public abstract ArrayList<PbKLineRecord> getIndexInputRecords();

    /**
     * An empty or missing record list gives an empty array; otherwise a main index must already be
     * bound, because the bound implementation is called directly.
     */
    public double[][] getMainIndexData() {
        ArrayList<PbKLineRecord> stockData = getIndexInputRecords();
        if (stockData == null || stockData.size() == 0) {
            return new double[0][];
        }

        IndexDrawInterface indexded = getMainIndex();
        double[][] values = indexded.getIndexData(stockData.size(), stockData);

        return values;
    }

    /**
     * 从Limit中取值或计算chart对应值
     *
     * @param limit
     * @param refresh
     * @return
     */
    protected double[][] getIndexDataFromLimit(PbDrawLimit limit, boolean refresh) {
        if (limit == null || limit.getBindIndex() == null || limit.getBindIndex().getIndexImpls() == null) {
            return new double[0][];
        }

        // The cached array is returned only when no refresh is asked for and the cache holds data.
        if (refresh || limit.computed == null || limit.computed.length == 0) {
            return getIndexDataFromIndexInterface(limit.getBindIndex().getIndexImpls());
        } else {
            return limit.computed;
        }
    }

    /**
     * 从IIndexImpl中取值或计算chart对应值
     *
     * @param idi
     * @return
     */
    protected double[][] getIndexDataFromIndexInterface(IndexDrawInterface idi) {
        if (idi == null) {
            return new double[0][];
        }
        PbLog.i(TAG + "-dataInit-", "calculating... index id:" + idi.getBean().IndexId);
        ArrayList<PbKLineRecord> stockData = getIndexInputRecords();
        if (stockData == null || stockData.size() == 0) {
            return new double[0][];
        }

        // Each calculation runs over the full record list, not just the visible window, so column
        // indexes match record indexes.
        return idi.getIndexData(stockData.size(), stockData);
    }

    @Override
    public void onThemeChanged() {
        // Colours and the selection icon are refreshed before the base class handles the theme
        // change.
        setColors();
        loadSelectionIcon();
        super.onThemeChanged();
    }

    protected PbIndexSelection getIndexSelection() {
        return null;
    }

    /**
     * Number of empty slots to the left of the first volume bar; 0 by default.
     */
    protected int getXBias() {
        return 0;
    }
}
