/*
 * Draws a one-contract intraday chart on a Canvas. The upper area shows the close-price line with
 * a gradient fill, the average-price line, and price and percent labels measured against the
 * previous settlement price. An optional lower area shows either volume bars with a position line
 * or MACD. Below them sits a time axis built from time buckets, and in live mode a five-level
 * bid/ask table sits on the right with toggle icons. onMeasure fixes the widths and rectangles,
 * then each onDraw runs calculateValue first, which sets the ranges and pixels-per-unit scales
 * that every getXxxY and getXxxValue mapping reads. Shared state comes mostly from the EsKLineData
 * singleton. A history mode enabled by setHisTick instead uses buckets from setHisDate and bet
 * data from setHisBetData, skips the quote table, and reports crosshair picks through
 * OnMinViewSelectedCallback.
 */
package com.zenbenia.ui.quote.kline.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.api.util.EstarTransformation;
import com.zenbenia.data.common.bean.Commodity;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.quote.bean.HisQuoteData;
import com.zenbenia.data.quote.bean.HisQuoteTimeBucket;
import com.zenbenia.data.quote.bean.QuoteBetData;
import com.zenbenia.data.quote.bean.QuoteField;
import com.zenbenia.data.trade.bean.OrderData;
import com.zenbenia.data.util.EsSPHelperProxy;
import com.zenbenia.ui.R;
import com.zenbenia.ui.data.quote.EsKLineData;
import com.zenbenia.ui.quote.kline.adapter.KLineAdapter;
import com.zenbenia.ui.quote.kline.bean.DrawLine;
import com.zenbenia.ui.quote.kline.bean.KLineParam;
import com.zenbenia.ui.util.EsQuoteUtil;
import com.zenbenia.ui.util.EsSPHelper;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import skin.support.content.res.SkinCompatResources;

public class EsKLineMinView extends EsKLineBaseView {
    private static final String TAG = "EsKLineMinView";
    private static final boolean DEBUG = true;
    private static final String DOUBLE_LINE_STRING = "--";

    /**
     * Set by setTextSize to the x40 dimension in landscape or x38 in portrait, and shared by the
     * trade-label, price and quantity paints of the quote table.
     */
    private float mQuoteTextSize; //报价字的大小
    /**
     * Share of the view width given to the quote table, fixed at 10/33 in init; for example, a 990
     * px wide portrait view gives 300 px to quotes and leaves 690 px for the chart.
     */
    private double mQuotesWidthRadio;
    /**
     * Six in live mode; setHisTick lowers it to two, so the main area then shows only three price
     * labels (top, middle, bottom).
     */
    private int mMainRows; // 主要指标表格部分行数
    /**
     * Five in live mode and two after setHisTick; it is also the floor for the volume maximum and
     * the minimum spread of the position range.
     */
    private int mVolumeRows; // 成交量表格部分行数
    /**
     * Largest positive volume among valid points, recomputed by calculateValue on every draw and
     * then raised to at least mVolumeRows.
     */
    private double mVolumeMaxValue;
    /**
     * Pixels per volume unit, mVolumeRect height divided by mVolumeMaxValue; getVolumeY and
     * getVolumeValue use it in opposite directions.
     */
    private double mVolumeUnitY = 1;
    /**
     * Both MACD bounds restart at zero on each calculateValue pass, so the plotted range always
     * contains the zero line that drawMACD draws bars from.
     */
    private double mMACDMaxValue;
    private double mMACDMinValue;
    /**
     * Pixels per MACD unit, recomputed inside the point loop so the value after the last valid
     * point is the one in force while drawing.
     */
    private double mMacdUnitY = 1;
    /**
     * Pixels per position unit over the lower area, derived from the widened position range at the
     * end of calculateValue.
     */
    private double mPositionUnitY = 1;
    /**
     * Tracks the largest position seen; BigInteger keeps large open-interest counts exact until
     * they are turned into doubles for drawing.
     */
    private BigInteger mPositionMaxValue = BigInteger.ZERO;
    /**
     * Takes the first position value while it is still zero or less, and afterwards only smaller
     * positive values, so zero positions do not pull the bottom of the scale down once a positive
     * value is known.
     */
    private BigInteger mPositionMinValue = BigInteger.ZERO;

    /**
     * Split point between the main and lower areas; the volume icon, the gradient and the bottom
     * of the filled price area all use it.
     */
    private float mMainChartHeight; //mMainRect的height
    private float displayHeight; //k线图的height

    /**
     * Its top is 0, which lets getMainPriceY skip adding an offset; its bottom stops mMidPadding
     * above mMainChartHeight.
     */
    private Rect mMainRect; //上表区域
    /**
     * Starts exactly at mMainChartHeight and ends at displayHeight, so the time labels are drawn
     * in the bottom padding below it.
     */
    private Rect mVolumeRect; //下表区域
    /**
     * Value 1 selects the bucket-based time axis, while larger values split the chart into equal
     * day columns; pinch gestures keep it between 1 and 5.
     */
    private int mDateCount;  //用于tab1时，当前一页显示的天数

    /**
     * Horizontal inset for the grid labels, also used as the unit for the cost and order label
     * boxes (two, five and ten times this value).
     */
    private float mTextLeftPadding;
    private float mBottomPadding; //底部距离
    private float mMidPadding; // 分割线和下部分图表之间的间距
    private float mMainHeightRadio; //主表和交易量表的height的占比
    private float mTextSpaceFromLine; //坐标与横线的间距
    /**
     * Computed once while still zero, so later measures keep the first value; stays 0 in history
     * mode because there is no quote table there.
     */
    private float mQuotesWidth;
    /**
     * Width of the plotting area, which is the full width minus the quote table when quotes are
     * shown; every x spacing divides this value.
     */
    private float mChartWidth;
    /**
     * Base stroke width for MACD bars before the view-scale compensation in drawMACD.
     */
    private float mCandleLineWidth;

    /**
     * Buckets used for the current draw; in history mode they come from setHisDate, otherwise from
     * the singleton.
     */
    private ArrayList<HisQuoteTimeBucket> mBuckets;
    /**
     * Per-day buckets for the history date, whose count sets the number of time slots across the
     * chart; while null, history mode falls back to the singleton's buckets.
     */
    private ArrayList<HisQuoteTimeBucket> mCalBuckets;
    /**
     * Boundary buckets for the history date; each one's calCount places a vertical divider and a
     * time label on the axis.
     */
    private ArrayList<HisQuoteTimeBucket> mBaseBuckets;
    /**
     * Slots per day for the current draw; drawChartLine divides the chart width by this and by
     * mDateCount to get the x step.
     */
    private int mCalTimeCount;

    /**
     * Latch that lets one pinch gesture change the day count at most once; onScaleBegin clears it.
     */
    private boolean mTradeDayChanged = false;

    /**
     * Recomputed by drawQuotesText on every draw; drawQuotesGrid reads it afterwards, so the text
     * must be drawn before the grid.
     */
    BigInteger mQuoteBuyAllQty; //买方一档到五档总数
    BigInteger mQuoteSellAllQty; //卖方一档到五档总数
    /**
     * Switched on only by setHisTick; it disables the quote table, the icons and the live bet-data
     * refresh, and routes crosshair results to mSelectedCallback.
     */
    private boolean mIsHis;
    /**
     * Receives whether the red last-price point should show and where it is, updated in drawChart,
     * drawChartLine and the selector panels.
     */
    private OnRedPointCallback mPointCallback;
    /**
     * Used only in history mode, to report the point under the crosshair and to signal when the
     * selection goes away on a new touch.
     */
    private OnMinViewSelectedCallback mSelectedCallback;
    /**
     * Pixel position of the latest price at the last plotted x; one instance is reused and only
     * its fields are updated on later draws.
     */
    private Point mPoint;

    public EsKLineMinView(Context context) {
        this(context, null);
    }

    public EsKLineMinView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * init runs after the base constructor, so the paints it configures already exist when it sets
     * sizes and colors.
     */
    public EsKLineMinView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Loads fixed ratios and row counts, then applies padding, colors, text sizes and paint
     * attributes, in that order.
     */
    private void init() {
        setWillNotDraw(false);
        mCandleLineWidth = getResources().getDimension(R.dimen.x4);
        // mIsHis is still false here because setHisTick can only be called after construction, so
        // live bet data is always loaded first; history callers then replace it through
        // setHisBetData.
        if (!mIsHis) {
            mBetData = EsKLineData.getInstance().getBetData();
        }
        // For example, on a 660 px wide portrait view the quote table becomes 200 px wide.
        mQuotesWidthRadio = 10 / 33.0;
        // With volume shown, the main area takes 60% of the height above the bottom padding; for
        // example, 955 px gives a split at 573 px.
        mMainHeightRadio = 0.6F;
        mMainRows = 6;
        mVolumeRows = 5;
        mTextSpaceFromLine = getDimension(R.dimen.x5);
        // Padding comes before the text and chart attributes so that initChartRect, run during
        // measure, finds the padding values already set.
        setPaddingValue();
        setThemeColor();
        setTextSize();
        setChartAttr();
    }

    public boolean getCrossDraw() {
        return mDrawCross;
    }

    /**
     * Reads the orientation from the EsKLineData singleton rather than from mIsLand; landscape
     * uses the x40 bottom and x18 middle gaps, and portrait uses x45 and x12.
     */
    private void setPaddingValue() {
        mTextLeftPadding = getDimension(R.dimen.x5);
        if (EsKLineData.getInstance().isLand()) {
            mBottomPadding = getDimension(R.dimen.x40);
            mMidPadding = getDimension(R.dimen.x18);
        } else {
            mBottomPadding = getDimension(R.dimen.x45);
            mMidPadding = getDimension(R.dimen.x12);
        }
    }

    public void setHisBetData(QuoteBetData betData) {
        // Ignored unless the view is in history mode, and a null argument keeps the current data,
        // so the live feed is never replaced through this path.
        if (betData == null || !mIsHis) {
            return;
        }
        mBetData = betData;
    }

    @Override
    public void resetView() {
        super.resetView();
        setTextSize();
        setChartAttr();
    }

    @Override
    public void setBetData() {
        if (mIsHis) {
            return;
        }
        super.setBetData();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (EsKLineData.getInstance().isLand()) {
            mHeight -= getDimension(R.dimen.x3);
        }
        setMeasuredDimension((int) mWidth, (int) mHeight);
        calculateWidth();
        initChartRect();
    }

    /**
     * In history mode the chart takes the full width; in live mode the quote width is set only
     * once, then setChartWidth subtracts it if quotes are visible.
     */
    private void calculateWidth() {
        if (mIsHis) {
            mChartWidth = mWidth;
            mQuotesWidth = 0;
        } else {
            if (mQuotesWidth == 0) {
                // In landscape the table width is based on the height reported by the default
                // display's getSize, not on this view's width.
                if (!mIsLand) {
                    mQuotesWidth = (float) (mWidth * mQuotesWidthRadio);
                } else {
                    WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                    if (wm != null) {
                        Point outPoint = new Point();
                        wm.getDefaultDisplay().getSize(outPoint);
                        mQuotesWidth = (float) (outPoint.y * mQuotesWidthRadio);
                    }
                }
            }
            setChartWidth();
        }
    }

    private void initChartRect() {
        // For example, mHeight 1000 and bottom padding 45 give displayHeight 955; with volume
        // shown the main area is 573 px and the lower area covers 573 to 955.
        displayHeight = mHeight - mBottomPadding; // k线图实际高度
        if (EsKLineData.getInstance().isShowVolume()) {
            mMainChartHeight = displayHeight * mMainHeightRadio; // 上表区域
        } else {
            mMainChartHeight = displayHeight;
        }
        // The main rectangle stops mMidPadding above the split, which leaves a gap that
        // drawChartGrid paints over with the bottom background.
        mMainRect = new Rect(0, 0, (int) mChartWidth, (int) (mMainChartHeight - mMidPadding));
        mVolumeRect = new Rect(0, (int) (mMainChartHeight), (int) mChartWidth, (int) displayHeight);

        // The fill gradient runs from the top to the split line and is clamped there, matching the
        // baseline the price-area path closes on.
        LinearGradient shader = new LinearGradient(0, 0, 0, mMainChartHeight,
                getColor(R.color.es_kline_min_view_main_start_color),
                getColor(R.color.es_kline_min_view_main_end_color), Shader.TileMode.CLAMP);
        mMainPricePaint.setShader(shader);
        mMainPricePaint.setAntiAlias(true);
        mMainPricePaint.setStyle(Paint.Style.FILL);
        // The grid label paints are sized by mIsLand and share one size, so measuring with
        // mTextUpPaint also gives the right width for the other two.
        if (mIsLand) {
            mTextUpPaint.setTextSize(getResources().getDimension(R.dimen.x36));
            mTextDownPaint.setTextSize(getResources().getDimension(R.dimen.x36));
            mTextDefaultPaint.setTextSize(getResources().getDimension(R.dimen.x36));
        } else {
            mTextUpPaint.setTextSize(getResources().getDimension(R.dimen.x34));
            mTextDownPaint.setTextSize(getResources().getDimension(R.dimen.x34));
            mTextDefaultPaint.setTextSize(getResources().getDimension(R.dimen.x34));
        }
    }

    /**
     * Sets text sizes, stroke widths, styles and colors for the chart paints; skinned colors go
     * through SkinCompatResources and the rest use getColor.
     */
    private void setChartAttr() {
        mSettlePaint.setTextSize(getResources().getDimension(R.dimen.x28));
        mTimePaint.setTextSize(getResources().getDimension(R.dimen.x34));
        mTextUpPaint.setColor(SkinCompatResources.getColor(getContext(), R.color.es_kline_main_draw_price_up_green));
        mTextDownPaint.setColor(SkinCompatResources.getColor(getContext(), R.color.es_priceDownColor));
        mTextDefaultPaint.setColor(SkinCompatResources.getColor(getContext(), R.color.es_subTextColor));
        mPricePaint.setColor(SkinCompatResources.getColor(getContext(), R.color.es_kline_min_view_affiliated_positionPaint_color));
        mPricePaint.setStrokeWidth(getDimension(R.dimen.x3));

        mAvgPaint.setColor(getColor(R.color.es_kline_min_view_main_avg_line_color));
        mAvgPaint.setStrokeWidth(getDimension(R.dimen.x3));

        mPositionPaint.setColor(SkinCompatResources.getColor(getContext(), R.color.es_kline_min_view_affiliated_positionPaint_color));
        mPositionPaint.setStrokeWidth(getDimension(R.dimen.x3));
        //网格线的画笔
        mGridPaint.setStrokeWidth(getDimension(R.dimen.x1));
        //长按的表格表头字体
        mSelectorTitleTextPaint.setTextSize(getDimension(R.dimen.x36));
        //长按的表格字体
        mSelectorTextPaint.setTextSize(getDimension(R.dimen.x36));
        //十字线画笔
        mSelectorLinePaint.setStrokeWidth(getDimension(R.dimen.x3));
        mSelectFramePaint.setStyle(Paint.Style.STROKE);
        mSelectFramePaint.setStrokeWidth(getDimension(R.dimen.x3));
        //相切点设置
        mPricePointPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPricePointPaint.setStrokeWidth(getDimension(R.dimen.x4));
        //持仓成本
        mCostPriceRectPaint.setStrokeWidth(getDimension(R.dimen.x2));
        mCostPriceRectPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mCostPriceRectPaint.setColor(getColor(R.color.es_subTextColor));
        // The cost-label box paint is made partly transparent so the price line behind the box
        // stays visible.
        mCostPriceRectPaint.setAlpha(120);

        mCostPriceTextPaint.setTextSize(getResources().getDimension(R.dimen.x30));
        mCostPriceTextPaint.setStrokeWidth(getDimension(R.dimen.x1));
        mCostPriceTextPaint.setColor(getColor(R.color.es_white));
        //展开k 线展开icon
        mExpendBgPaint.setColor(getColor(R.color.es_kline_quotes_expend_bg));
        mExpendBgPaint.setStrokeWidth(getDimension(R.dimen.x1));
        mTrianglePaint.setColor(getColor(R.color.es_viewBkColor));
        mTrianglePaint.setStrokeWidth(getDimension(R.dimen.x1));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (DEBUG) {
            Log.d(TAG, "onDraw");
        }
        boolean isDraw = EsKLineData.getInstance().getTabCurrentIndex() == 2 || mIsHis;
        if (!isDraw) {
            return;
        }
        // The chart width is recomputed on every draw because the quote table can be toggled by a
        // touch without a new measure pass.
        setChartWidth();
        drawBackground(canvas);
        drawChart(canvas);
        if (!mIsHis) {
            drawQuotes(canvas);
            drawQuotesIcon(canvas, EsKLineData.getInstance().isShowQuotes());
            drawVolumeIcon(canvas, EsKLineData.getInstance().isShowVolume());
        }
    }

    /**
     * 绘制tab1 分时的报价表格的Icon
     */
    private void drawQuotesIcon(Canvas canvas, boolean showQuotes) {
        // Skipped in landscape and in draw-line mode, the same conditions under which
        // isTouchPointInQuotesIcon reports no hit.
        if (EsKLineData.getInstance().isLand() || EsKLineData.getInstance().isDrawLineModel()) {
            return;
        }
        // When quotes are shown, the tab sits just right of the chart edge with its triangle
        // pointing right; when they are hidden, it sits just inside the edge pointing left. Both
        // are centred on the middle of the area above the bottom padding.
        if (showQuotes) {
            RectF quotesRectf = new RectF(mChartWidth, (mHeight - mBottomPadding) / 2 - IconWidth / 2,
                    mChartWidth + IconHeight, (mHeight - mBottomPadding) / 2 + IconWidth / 2);
            Path quotesPath = new Path();
            quotesPath.moveTo(mChartWidth + getDimension(R.dimen.x10), (mHeight - mBottomPadding) / 2 - triangleWidth / 2);
            quotesPath.lineTo(mChartWidth + getDimension(R.dimen.x10) + triangleHeight, (mHeight - mBottomPadding) / 2);
            quotesPath.lineTo(mChartWidth + getDimension(R.dimen.x10), (mHeight - mBottomPadding) / 2 + triangleWidth / 2);
            quotesPath.close();
            canvas.drawRoundRect(quotesRectf, getDimension(R.dimen.x5), getDimension(R.dimen.x5), mExpendBgPaint);
            canvas.drawPath(quotesPath, mTrianglePaint);
        } else {
            // The tab is turned on its side here: IconHeight sets its horizontal size and
            // IconWidth its vertical size.
            RectF quotesRectf = new RectF(mChartWidth - IconHeight, (mHeight - mBottomPadding) / 2 - IconWidth / 2,
                    mChartWidth, (mHeight - mBottomPadding) / 2 + IconWidth / 2);
            Path quotesPath = new Path();
            quotesPath.moveTo(mChartWidth - getDimension(R.dimen.x5), (mHeight - mBottomPadding) / 2 - triangleWidth / 2);
            quotesPath.lineTo(mChartWidth - getDimension(R.dimen.x5) - triangleHeight, (mHeight - mBottomPadding) / 2);
            quotesPath.lineTo(mChartWidth - getDimension(R.dimen.x5), (mHeight - mBottomPadding) / 2 + triangleWidth / 2);
            quotesPath.close();
            canvas.drawRoundRect(quotesRectf, getDimension(R.dimen.x5), getDimension(R.dimen.x5), mExpendBgPaint);
            canvas.drawPath(quotesPath, mTrianglePaint);
        }
    }

    /**
     * 绘制交易量和合约量
     */
    private void drawVolumeIcon(Canvas canvas, boolean isVolumeShow) {
        // Skipped in draw-line mode, which matches the early return in isTouchPointInVolumeIcon.
        if (EsKLineData.getInstance().isDrawLineModel()) {
            return;
        }
        // When volume is shown, the tab hangs below the split line with its triangle pointing
        // down; when volume is hidden, it sits above the line pointing up. Both are centred on the
        // middle of the chart width.
        if (isVolumeShow) {
            RectF volumeRectf = new RectF(mChartWidth / 2 - IconWidth / 2, mMainChartHeight,
                    mChartWidth / 2 + IconWidth / 2, mMainChartHeight + IconHeight);
            Path volumePath = new Path();
            volumePath.moveTo(mChartWidth / 2 + triangleWidth / 2, mMainChartHeight + getDimension(R.dimen.x10));
            volumePath.lineTo(mChartWidth / 2, mMainChartHeight + getDimension(R.dimen.x10) + triangleHeight);
            volumePath.lineTo(mChartWidth / 2 - triangleWidth / 2, mMainChartHeight + getDimension(R.dimen.x10));
            volumePath.close();
            canvas.drawRoundRect(volumeRectf, getDimension(R.dimen.x5), getDimension(R.dimen.x5), mExpendBgPaint);
            canvas.drawPath(volumePath, mTrianglePaint);
        } else {
            RectF volumeRectf = new RectF(mChartWidth / 2 - getDimension(R.dimen.x50), mMainChartHeight - IconHeight,
                    mChartWidth / 2 + IconWidth / 2, mMainChartHeight);
            Path volumePath = new Path();
            volumePath.moveTo(mChartWidth / 2 + triangleWidth / 2, mMainChartHeight - getDimension(R.dimen.x10));
            volumePath.lineTo(mChartWidth / 2, mMainChartHeight - getDimension(R.dimen.x10) - triangleHeight);
            volumePath.lineTo(mChartWidth / 2 - triangleWidth / 2, mMainChartHeight - getDimension(R.dimen.x10));
            volumePath.close();
            canvas.drawRoundRect(volumeRectf, getDimension(R.dimen.x5), getDimension(R.dimen.x5), mExpendBgPaint);
            canvas.drawPath(volumePath, mTrianglePaint);
        }
    }

    /**
     * 绘制背景视图
     *
     * @param canvas Canvas
     */
    private void drawBackground(Canvas canvas) {
        // Paints a separator at the very top, the chart background down to the bottom padding, and
        // the time-axis strip below it in its own paint.
        canvas.drawLine(0, 0, mWidth, 0, mTopSeparatorPaint);
        canvas.drawRect(0, 0, mWidth, mHeight - mBottomPadding, mBackgroundPaint);
        canvas.drawRect(0, mHeight - mBottomPadding, mWidth, mHeight, mBottomBackgroundPaint);
    }

    /**
     * 绘制k线区域
     *
     * @param canvas Canvas
     */
    private void drawChart(Canvas canvas) {
        // Returns before the first measure (zero width or height) or when there is no bet data,
        // because every later step divides by these sizes or reads prices from the data.
        if (mChartWidth == 0 || mMainRect.height() == 0 || mBetData == null) {
            return;
        }
        boolean isTabOne = EsKLineData.getInstance().getTabCurrentIndex() == 2;
        // The red point is shown only on the tab this view draws for and while no crosshair is
        // active; the selector panels can still hide it later if it falls under them.
        boolean showPoint = isTabOne && !mDrawCross;
        if (mPointCallback != null) {
            mPointCallback.isPointShow(showPoint);
        }
        // Must run before the grid and line drawing, because it sets the value ranges and per-unit
        // scales that all y mappings read.
        calculateValue();

        drawChartGrid(canvas);
        drawChartLine(canvas);
        float x = mLongPressX;
        float y = mLongPressY;
        if (mDrawCross) {
            // Converts the stored long-press x into mSelectIndex; the point can be null when the
            // touch lies past the last item.
            calculateSelectX(x);
            HisQuoteData point = (HisQuoteData) getItem(mSelectIndex);
            if (point != null && point.isValidity()) {
                drawChartSelectorLine(canvas, y, point);
                // History mode hands the point to its callback and draws no panel; live mode draws
                // a panel whose layout depends on the singleton's orientation flag.
                if (mIsHis && mSelectedCallback != null) {
                    mSelectedCallback.onSelectedIndex(point);
                } else {
                    if (EsKLineData.getInstance().isLand()) {
                        drawChartSelectorViewLandscape(canvas, y, point, isTabOne);
                    } else { // 竖屏的时候
                        drawChartSelectorViewPortrait(canvas, y, point, isTabOne);
                    }
                }
            }
        }
    }

    /**
     * 计算最值
     */
    private void calculateValue() {
        // The day count is reloaded from the singleton on every pass, so a value changed by
        // pinching only lasts once onScaleEnd has stored it there.
        mDateCount = EsKLineData.getInstance().getDateCount();

        if (mIsHis && mCalBuckets != null) {
            mBuckets = mCalBuckets;
        } else {
            mBuckets = EsKLineData.getInstance().getCalTimeBucketData();
        }
        mCalTimeCount = mBuckets.size();
        mVolumeMaxValue = 0;
        mMACDMaxValue = 0;
        mMACDMinValue = 0;
        //以下是Macd的三个变量值需要累加
        ArrayList<KLineParam> list = EsKLineData.getInstance().getParamsOfKey("MACD");
        int shortPeriodValue = Integer.parseInt(list.get(0).getValue());
        int longPeriodValue = Integer.parseInt(list.get(1).getValue());
        int avgPeriodValue = Integer.parseInt(list.get(2).getValue());

        mPositionMaxValue = BigInteger.ZERO;
        mPositionMinValue = BigInteger.ZERO;
        BigDecimal settlePrice = BigDecimal.valueOf(mBetData.getPreSettlePrice());
        BigDecimal maxPrice = null;
        BigDecimal minPrice = null;
        // With no items, both bounds collapse to the settlement price, so max equals min and
        // drawChartLine skips the filled area and the overlay lines.
        if (mItemCount == 0) {
            maxPrice = settlePrice;
            minPrice = settlePrice;
        } else {
            double shortEma = 0;
            double longEma = 0;
            double avgEma = 0;
            boolean isFirst = true;
            for (int i = 0; i < mItemCount; i++) {
                HisQuoteData point = (HisQuoteData) getItem(i);
                // Null or invalid points add nothing to any range, and their MACD list is not
                // refreshed.
                if (point == null || !point.isValidity()) {
                    continue;
                }
                BigDecimal closeValue = BigDecimal.valueOf(point.getClosePrice());
                if (maxPrice == null) {
                    maxPrice = closeValue;
                } else {
                    maxPrice = maxPrice.max(closeValue);
                }
                if (minPrice == null) {
                    minPrice = closeValue;
                } else {
                    minPrice = minPrice.min(closeValue);
                }
                if (point.getVolume() != null && point.getVolume().doubleValue() > 0) {
                    mVolumeMaxValue = Math.max(mVolumeMaxValue, point.getVolume().intValue());
                }

                double close = point.getClosePrice();
                // The first valid point seeds both EMAs with its own close, so its DIF is exactly
                // 0.
                if (i == 0 || isFirst) {
                    shortEma = close;
                    longEma = close;
                    isFirst = false;
                }
                //以下是Macd的计算方式
                shortEma = (2 * close + (shortPeriodValue - 1) * shortEma) / (shortPeriodValue + 1);
                longEma = (2 * close + (longPeriodValue - 1) * longEma) / (longPeriodValue + 1);
                double DIF = shortEma - longEma;
                // The signal EMA is seeded from DIF only when the point is at index 0; if the
                // first valid point comes later, it starts from 0.
                if (i == 0) {
                    avgEma = DIF;
                }
                avgEma = (2 * DIF + (avgPeriodValue - 1) * avgEma) / (avgPeriodValue + 1);
                // The bar value is twice DIF minus the signal; for example, DIF 0.5 and signal 0.3
                // give a bar of 0.4.
                double MACD = 2 * (DIF - avgEma);
                ArrayList<Double> indexList = new ArrayList<Double>();
                indexList.add(DIF);
                indexList.add(avgEma);
                indexList.add(MACD);
                // Stored in the order DIF, signal, bar; drawMinSubChart reads entries 0, 1 and 2
                // in that order.
                point.setMACDIndex(indexList);
                mMACDMaxValue = Math.max(mMACDMaxValue, Collections.max(indexList));
                mMACDMinValue = Math.min(mMACDMinValue, Collections.min(indexList));
                mMacdUnitY = mVolumeRect.height() / (mMACDMaxValue - mMACDMinValue);

                BigInteger positionValue = point.getPosition();
                if (positionValue != null) {
                    if (positionValue.compareTo(mPositionMaxValue) > 0) {
                        mPositionMaxValue = positionValue;
                    }
                    // While the minimum is still zero or less, any value replaces it, including
                    // zero; after that only smaller positive values lower it.
                    if (mPositionMinValue.compareTo(BigInteger.ZERO) <= 0) {
                        mPositionMinValue = positionValue;
                    } else {
                        if (positionValue.compareTo(BigInteger.ZERO) > 0 && positionValue.compareTo(mPositionMinValue) < 0) {
                            mPositionMinValue = positionValue;
                        }
                    }
                }
            }
        }
        // Used only when no valid price exists, giving a placeholder range of rows times the tick
        // price.
        BigDecimal tickValue = new BigDecimal(mMainRows * EsKLineData.getInstance().getTickPrice());
        if (minPrice != null && maxPrice != null) {
            // Centres the range on the settlement price so it lies on the middle grid line. With
            // settlement 100, max 104 and min 98, the larger offset 4 gives a range of 96 to 104.
            // intValue truncates, so a settlement price between −1 and 1 skips the centring.
            if (settlePrice.intValue() != 0) {
                BigDecimal addPrice = maxPrice.subtract(settlePrice);
                BigDecimal subPrice = settlePrice.subtract(minPrice);
                addPrice = addPrice.max(subPrice);
                minPrice = settlePrice.subtract(addPrice);
                maxPrice = settlePrice.add(addPrice);
            }
            mMainMinValue = minPrice.doubleValue();
            mMainMaxValue = maxPrice.doubleValue();
            // Pixels per price unit; for example, a 561 px main area over a range of 8 gives
            // 70.125 px per unit.
            mMainUnitY = mMainRect.height() / (mMainMaxValue - mMainMinValue);
        } else { // 没有行情，只有静态值
            mMainUnitY = 0;
            mMainMinValue = 0;
            mMainMaxValue = tickValue.doubleValue();
        }
        // Flooring the maximum at the row count keeps grid steps at one unit or more; for example,
        // a peak volume of 3 with 5 rows becomes a maximum of 5.
        if (mVolumeMaxValue < mVolumeRows) {
            mVolumeMaxValue = mVolumeRows;
        }
        mVolumeUnitY = mVolumeRect.height() / (mVolumeMaxValue);

        //持仓缩放
        if (mPositionMaxValue != null && mPositionMinValue != null) {
            // A spread smaller than the row count is widened upward from the minimum; for example,
            // positions 1000 to 1002 become a scale of 1000 to 1005.
            int difValue = mPositionMaxValue.subtract(mPositionMinValue).intValue();//持仓相差的值
            if (difValue < mVolumeRows) {
                mPositionMaxValue = mPositionMinValue.add(BigInteger.valueOf(mVolumeRows));
            }
            mPositionUnitY = mVolumeRect.height() / (mPositionMaxValue.subtract(mPositionMinValue).doubleValue());
        }
        //画线
        notShowLineToast();
        isModifyDrawLinePrice();
    }

    /**
     * 画框线，除去主表图和交易量区域图的网格
     *
     * @param canvas
     */
    private void drawChartGrid(Canvas canvas) {
        // The time grid is drawn last so its vertical lines run over both areas; the gap strip is
        // painted after the lower grid so nothing shows in the gap between the areas.
        drawChartMainGrid(canvas);
        if (EsKLineData.getInstance().isShowVolume()) {
            drawChartSubGrid(canvas);
            //网格线需要盖住mVolumeRect部分区域，所以网格线画的时候固定区域不需要画了
            canvas.drawRect(0, mMainChartHeight - mMidPadding, mChartWidth, mVolumeRect.top, mBottomBackgroundPaint);
        }
        drawCharTimeGrid(canvas);
    }

    /**
     * 绘制内部网格
     *
     * @param canvas
     */
    private void drawChartMainGrid(Canvas canvas) {
        // Row spacing over the main area; for example, 561 px and 6 rows give 93.5 px per row.
        float eachHeight = (mMainChartHeight - mMidPadding) / mMainRows;
        Paint.FontMetrics metrics = mTextDownPaint.getFontMetrics();
        // Half of (descent − ascent − bottom − top) is used as the baseline offset that puts the
        // top label just below the top edge.
        float textHeight = (metrics.descent - metrics.ascent - metrics.bottom - metrics.top) / 2; // 文字高度
        double settlePriceValue = mBetData.getPreSettlePrice();
        double tickValue = EsKLineData.getInstance().getTickPrice();
        // Draws rows + 1 label pairs: the top uses the exact maximum, the bottom the exact
        // minimum, and the rows in between use getMainValue at their y.
        for (int i = 0; i <= mMainRows; i++) {
            float lineY;
            double rightValue;
            if (i == 0) {
                lineY = mMainRect.top;
                rightValue = mMainMaxValue;
            } else if (i == mMainRows) {
                lineY = mMainChartHeight - mMidPadding;
                rightValue = mMainMinValue;
            } else {
                lineY = i * eachHeight + mMainRect.top;
                rightValue = getMainValue(lineY);
            }

            String leftLineString = mBetData.price2String(rightValue);
            Paint paintColor;
            // Labels within one tick of the settlement price use the neutral color; higher labels
            // use the up color and lower ones the down color.
            if (Math.abs(settlePriceValue - rightValue) < tickValue) {
                paintColor = mTextDefaultPaint;
            } else if (rightValue > settlePriceValue) {
                paintColor = mTextUpPaint;
            } else {
                paintColor = mTextDownPaint;
            }
            // The percent stays 0 when the settlement price is 0, so no division by zero occurs;
            // for example, settlement 100 and a row value of 104 print 4.00%.
            double changePercent = 0;
            if (settlePriceValue != 0) {
                changePercent = 100 * ((rightValue - settlePriceValue) / Math.abs(settlePriceValue));
            }
            // A fixed locale keeps the decimal mark the same whatever the device locale is.
            String rightLineString = String.format(Locale.CHINA, "%.2f%%", changePercent);//百分比的输出方式
            // The top row's text goes below its line because the space above it is off the canvas;
            // every other row's text sits mTextSpaceFromLine above its line.
            if (i == 0) {
                if (leftLineString != null) {
                    canvas.drawText(leftLineString, mTextLeftPadding, mMainRect.top + textHeight, paintColor);
                }
                canvas.drawText(rightLineString, mChartWidth - mTextLeftPadding
                        - mTextUpPaint.measureText(rightLineString), mMainRect.top + textHeight, paintColor);
            } else {
                // The bottom row gets labels but no dashed line from this loop; the end y passed
                // equals lineY because the main area's top is 0.
                if (i != mMainRows) {
                    drawDashLine(canvas, mGridPaint,
                            0, lineY, mChartWidth, eachHeight * i);
                }
                //表格上方写标题
                float itemTop = lineY - mTextSpaceFromLine;
                if (leftLineString != null) {
                    canvas.drawText(leftLineString, mTextLeftPadding, itemTop, paintColor);
                }
                canvas.drawText(rightLineString, mChartWidth - mTextLeftPadding
                        - mTextUpPaint.measureText(rightLineString), itemTop, paintColor);
            }
        }
    }

    /**
     * 绘制副表格
     */
    private void drawChartSubGrid(Canvas canvas) {
        float space = (float) mVolumeRect.height() / mVolumeRows;
        String currentParamsType = EsKLineData.getInstance().getCurrentSubParamsKey();
        DecimalFormat fomat = new DecimalFormat("#.##");
        for (int i = 1; i <= mVolumeRows - 1; i++) {
            float lineY = i * space + mVolumeRect.top;
            double volumeXValue = getVolumeValue(lineY);
            double positionXValue = getPositionValue(lineY);
            double MACDXValue = getMACDValue(lineY);

            // For the "CJL" key, the left label is the volume and the right label is the position
            // at the same height, both truncated to whole numbers; for "MACD", only a two-decimal
            // left label is drawn. Any other key gets just the bottom border.
            if (currentParamsType.equals("CJL")) { // 成交量
                String leftLineStr = String.valueOf(BigInteger.valueOf((long) volumeXValue).intValue());
                drawDashLine(canvas, mGridPaint, 0, lineY, mChartWidth, lineY);
                //网格上方打印头数据
                float itemTop = lineY - mTextSpaceFromLine;
                canvas.drawText(leftLineStr, mTextLeftPadding, itemTop, mTextDefaultPaint);
                String rightLineStr = String.valueOf(BigInteger.valueOf((long) positionXValue).intValue());
                canvas.drawText(rightLineStr, mChartWidth - mTextLeftPadding - mTextDefaultPaint.measureText(rightLineStr), itemTop, mTextDefaultPaint);
            } else if (currentParamsType.equals("MACD")) {
                String MACDvalueString = fomat.format(MACDXValue);
                drawDashLine(canvas, mGridPaint, 0, lineY, mChartWidth, lineY);
                //网格上方打印标题数据
                float itemTop = lineY - mTextSpaceFromLine;
                canvas.drawText(MACDvalueString, mTextLeftPadding, itemTop, mTextDefaultPaint);
            }
        }
        // The bottom border spans the full view width, under the quote table as well.
        canvas.drawLine(0, mVolumeRect.bottom, mWidth, mVolumeRect.bottom, mGridPaint);
    }

    /**
     * 绘制时间轴的分隔线和时间刻度
     */
    private void drawCharTimeGrid(Canvas canvas) {
        ArrayList<HisQuoteTimeBucket> baseList;
        ArrayList<HisQuoteTimeBucket> calList;
        // History mode uses its own buckets only when both lists are set; otherwise both lists
        // come from the singleton.
        if (mIsHis && mBaseBuckets != null & mCalBuckets != null) {
            baseList = mBaseBuckets;
            calList = mCalBuckets;
        } else {
            baseList = EsKLineData.getInstance().getBaseTimeBucketData();
            calList = EsKLineData.getInstance().getCalTimeBucketData();
        }
        ArrayList<String> titles = EsKLineData.getInstance().getMinDate();
        drawTimeDashLine(canvas, baseList, calList);
        drawTimeAxis(canvas, baseList, calList, titles);
    }

    private void drawTimeDashLine(Canvas canvas, ArrayList<HisQuoteTimeBucket> baseList, ArrayList<HisQuoteTimeBucket> calList) {
        // A null list counts as size 0. For one day, a dashed divider goes at each base bucket's
        // calCount slot; for example, a 690 px chart with 345 slots places calCount 120 at x 240.
        // For several days, solid lines mark the day boundaries instead, at 0, 230 and 460 for
        // three days.
        int baseSize = baseList != null ? baseList.size() : 0;
        int calSize = calList != null ? calList.size() : 0;
        float calSpacing = mChartWidth / calSize;
        if (mDateCount == 1) {
            for (int i = 0; i < baseSize; i++) {
                HisQuoteTimeBucket bucket = baseList.get(i);
                float startX = bucket.getCalCount() * calSpacing / mDateCount;
                drawDashLine(canvas, mGridPaint, startX, 0, startX, mVolumeRect.bottom);
            }
        } else {
            for (int i = 0; i < mDateCount; i++) {
                float startX = i * mChartWidth / mDateCount;
                canvas.drawLine(startX, 0, startX, mVolumeRect.bottom, mGridPaint);
            }
        }
    }

    private void drawTimeAxis(Canvas canvas, ArrayList<HisQuoteTimeBucket> baseList, ArrayList<HisQuoteTimeBucket> calList,
                              ArrayList<String> titles) {
        // Time labels need both bucket lists; without them the axis stays blank.
        if (baseList == null || calList == null) {
            return;
        }
        Paint.FontMetrics fontMetrics = mTimePaint.getFontMetrics();
        float fontHeight = (fontMetrics.descent - fontMetrics.ascent - fontMetrics.bottom - fontMetrics.top) / 2; // 文字高度
        int baseSize = baseList.size();
        int calSize = calList.size();
        float calSpacing = mChartWidth / calSize;
        // For one day, the first label is left-aligned and the last right-aligned. In live mode
        // with quotes shown, the last label starts at the chart edge, inside the quote area.
        if (mDateCount == 1) {
            for (int i = 0; i < baseSize; i++) { // 进行时间标记
                HisQuoteTimeBucket bucket = baseList.get(i);
                float startX = bucket.getCalCount() * calSpacing / mDateCount;
                String text = EsDataApi.formatTime(Long.toString(baseList.get(i).getBeginTime()), 10);
                if (i == 0) {
                    canvas.drawText(text, mTextLeftPadding, mVolumeRect.bottom + fontHeight, mTimePaint);
                } else if (i == baseSize - 1) {
                    if (!mIsHis && EsKLineData.getInstance().isShowQuotes()) {
                        canvas.drawText(text, mChartWidth, mVolumeRect.bottom + fontHeight, mTimePaint);
                    } else {
                        canvas.drawText(text, mChartWidth - getTextWidth(mTimePaint, text), mVolumeRect.bottom + fontHeight, mTimePaint);
                    }
                } else {
                    // Inner labels appear only in landscape, and only where the next bucket has
                    // the same calCount. There the two start times are joined as "a/b", centred on
                    // the divider and pushed left if they would pass the chart edge. i + 1 stays
                    // in range because the last bucket takes the branch above.
                    if (mIsLand) {
                        short calCount = baseList.get(i).getCalCount();
                        if (calCount == baseList.get(i + 1).getCalCount()) {
                            String totalTime = text + "/" + EsDataApi.formatTime(Long.toString(baseList.get(i + 1).getBeginTime()), 10);
                            float textWidth = mTimePaint.measureText(totalTime);
                            float x = startX - textWidth / 2;
                            if (startX + textWidth / 2 > mChartWidth) {
                                x = mChartWidth - textWidth;
                            }
                            canvas.drawText(totalTime, x, mVolumeRect.bottom + fontHeight, mTimePaint);
                        }
                    }
                }
            }
        } else {
            // For several days, each day column is labelled from the singleton's title list, which
            // must hold at least mDateCount entries.
            if (titles == null || titles.isEmpty()) {
                return;
            }
            for (int i = 0; i < mDateCount; i++) {
                float startX = i * mChartWidth / mDateCount + mTextLeftPadding;
                canvas.drawText(titles.get(i), startX,
                        mVolumeRect.bottom + fontHeight, mTimePaint);
            }
        }
    }

    /**
     * k线成交表格
     */
    private void drawChartLine(Canvas canvas) {
        if (mItemCount >= 0) {
            if (mBuckets == null) {
                return;
            }
            // X step per data item; for example, 690 px over 345 slots and 1 day gives 2 px, and
            // the same over 3 days gives about 0.667 px.
            float calSpacing = mChartWidth / mCalTimeCount / mDateCount;
            String currentParamsType = EsKLineData.getInstance().getCurrentSubParamsKey();
            // The previous point starts as item 0, so the first pass draws a zero-length segment
            // at x 0 and can start the filled area there.
            HisQuoteData mainPointLast = (HisQuoteData) getItem(0);
            Path area = new Path();
            float lastX = 0;
            boolean areaStarted = false;

            // Volume bars are stroked as wide as one step, so neighbouring bars touch with no
            // gaps.
            mCandlePaint.setStrokeWidth(calSpacing);
            for (int i = 0; i < mItemCount; i++) {
                HisQuoteData mainPoint = (HisQuoteData) getItem(i);
                float currentX = i * calSpacing;
                // The lower area is drawn whenever the current point is valid and the previous one
                // is not null; the price segment and the fill also need the previous point to be
                // valid.
                if (mainPoint != null && mainPoint.isValidity() && mainPointLast != null) {
                    if (EsKLineData.getInstance().isShowVolume()) {
                        drawMinSubChart(canvas, currentParamsType, mainPointLast, mainPoint, lastX, currentX);
                    }
                    if (mainPointLast.isValidity()) {
                        drawMinMainChart(canvas, mainPointLast, mainPoint, lastX, currentX);
                        // The fill path starts on the split line below the first drawn price, then
                        // follows each close price.
                        if (!areaStarted) { // 用于创建第一个点，其余的直接连线
                            area.moveTo(lastX, mMainChartHeight);
                            area.lineTo(lastX, getMainPriceY(mainPointLast.getClosePrice()));
                            areaStarted = true;
                        }
                        area.lineTo(currentX, getMainPriceY(mainPoint.getClosePrice()));
                        // The path drops back to the baseline and closes only when the last item
                        // takes part in a drawn segment.
                        if (i == mItemCount - 1) {
                            area.lineTo(currentX, mMainChartHeight);
                            area.close();
                        }
                    }
                }
                // lastX moves forward for every index, valid or not, so gaps in the data leave
                // horizontal gaps rather than squeezing points together.
                lastX = currentX;
                mainPointLast = mainPoint;
            }
            // The fill and overlays are drawn only when at least one segment exists and the range
            // is not flat; lastX is then the x of the final item, where the last-price point is
            // placed.
            if (areaStarted && mMainMaxValue != mMainMinValue) {
                canvas.drawPath(area, mMainPricePaint);
                drawLastPriceLine(canvas, lastX);
                drawPositionLine(canvas);
                // Order lines are drawn only when EsDataApi reports that trading is available.
                if (EsDataApi.isContainTrade()) {
                    drawDrawLine(canvas);
                }
            }
        }
        // mPoint stays null until drawLastPriceLine has run once; after that, this passes its
        // latest position.
        if (mPointCallback != null) {
            mPointCallback.onRedPointChange(mPoint);
        }
    }

    //k 线中间折线的绘制
    private void drawMinMainChart(Canvas canvas, HisQuoteData pointLeft, HisQuoteData pointRight,
                                  float domainLeft, float domainRight) {
        // Nothing is drawn for a flat range, because getMainPriceY would then put every point at
        // the same y.
        if (mMainMaxValue != mMainMinValue) {
            canvas.drawLine(domainLeft, getMainPriceY(pointLeft.getClosePrice()), domainRight,
                    getMainPriceY(pointRight.getClosePrice()), mPricePaint); // 分时线
            double avageLeft = pointLeft.getAvgPrice();
            double avageRight = pointRight.getAvgPrice();
            // The average line is broken between trade dates and skipped when either end lies on
            // or outside the range bounds, so an average of 0 is never plotted.
            if (pointLeft.getTradeDate() == pointRight.getTradeDate() &&
                    avageLeft > mMainMinValue && avageLeft < mMainMaxValue &&
                    avageRight > mMainMinValue && avageRight < mMainMaxValue) {
                canvas.drawLine(domainLeft, getMainPriceY(pointLeft.getAvgPrice()), domainRight,
                        getMainPriceY(pointRight.getAvgPrice()), mAvgPaint); // 均价线
            }
        } //----------在最小值与最大值相等时，保证画笔瘦高问题
    }

    //绘制分时Sub图【成交量或者MACD】
    private void drawMinSubChart(Canvas canvas, String currentParamsType, HisQuoteData pointLeft, HisQuoteData pointRight,
                                 float domainLeft, float domainRight) {
        if (currentParamsType.equals("CJL")) {
            // Bar color follows the sign of close minus open of the right-hand point; the bar
            // rises from the bottom edge, and that point's volume must not be null.
            setTextColor(pointRight.getClosePrice() - pointRight.getOpenPrice(), mCandlePaint); // 交易量的颜色是按照现收盘与开盘的涨跌来计算
            canvas.drawLine(domainRight, mVolumeRect.bottom,
                    domainRight, (float) getVolumeY(pointRight.getVolume().doubleValue()), mCandlePaint);//交易量
            // The position line is drawn only when the previous point is valid. Two positive ends
            // give a sloped segment, two zero ends give a flat segment at the range minimum, and
            // mixed ends draw nothing.
            if (pointLeft.isValidity()) {
                if (pointLeft.getPosition().compareTo(BigInteger.ZERO) > 0 && pointRight.getPosition().compareTo(BigInteger.ZERO) > 0) {//持仓量
                    canvas.drawLine(domainLeft, (float) getPositionY(pointLeft.getPosition().doubleValue()), domainRight,
                            (float) getPositionY(pointRight.getPosition().doubleValue()), mPositionPaint);
                } else {
                    if (pointLeft.getPosition().compareTo(BigInteger.ZERO) == 0 && pointRight.getPosition().compareTo(BigInteger.ZERO) == 0) {
                        canvas.drawLine(domainLeft, (float) getPositionY(mPositionMinValue.doubleValue()), domainRight,
                                (float) getPositionY(mPositionMinValue.doubleValue()), mPositionPaint);
                    }
                }
            }
        } else {
            if (currentParamsType.equals("MACD")) {
                // The lists come from calculateValue and stay null for points it never processed;
                // the bar uses entry 2, the DIF line entry 0 and the signal line entry 1.
                ArrayList<Double> rightList = pointRight.getMACDIndex();
                ArrayList<Double> leftList = pointLeft.getMACDIndex();
                if (leftList != null && rightList != null) {
                    drawMACD(canvas, domainRight, rightList.get(2));
                    drawDifLine(canvas, domainLeft, leftList.get(0), domainRight, rightList.get(0));
                    drawDeaLine(canvas, domainLeft, leftList.get(1), domainRight, rightList.get(1));
                }
            }
        }
    }

    //绘制分时最后价格线
    private void drawLastPriceLine(Canvas canvas, float positionX) {
        double lastPrice = mBetData.getLastPrice();
        float positionY = getMainPriceY(lastPrice);
        // The dashed last-price line needs the price to be inside the range and the user's
        // show-last-price setting to be on.
        if (lastPrice >= mMainMinValue && lastPrice <= mMainMaxValue && EsSPHelper.getIsShowLastPrice(getContext())) {
            drawDashLine(canvas, mPriceLinePaint, mTextLeftPadding, positionY,
                    mChartWidth - mTextLeftPadding, positionY);
        }
        // The red-point position is updated even when the price is outside the range, so its y can
        // then lie outside the main area.
        if (mPoint == null) {
            mPoint = new Point((int) positionX, (int) positionY);
        } else {
            mPoint.x = (int) positionX;
            mPoint.y = (int) positionY;
        }
    }

    private void drawPositionLine(Canvas canvas) {
        //持仓成本
        HashMap<String, Double> costPriceMap = EsKLineData.getInstance().getCostPrice();
        HashMap<String, Long> costQtyMap = EsKLineData.getInstance().getCostQtyMap();
        if (costPriceMap == null || costQtyMap == null) {
            return;
        }
        //持仓价格
        Double longCostValue = costPriceMap.get("Cost_Price_Long");
        Double shortCostValue = costPriceMap.get("Cost_Price_Short");
        //持仓数量
        Long longCostQty = costQtyMap.get("Cost_Qty_Long");
        Long shortCostQty = costQtyMap.get("Cost_Qty_Short");
        Paint.FontMetrics fontMetrics = mCostPriceTextPaint.getFontMetrics();
        float fontHeight = fontMetrics.bottom - fontMetrics.top;
        // Each side draws a dashed line at its cost price, plus a box and a label made of the
        // direction text, the quantity, the unit text and the formatted price. The box runs from 2
        // to 10 insets plus the text width and from the price line down 1.2 line heights; the text
        // starts at 5 insets.
        if (shouldDrawCostPrice(longCostValue, longCostQty)) {
            String num = EsDataApi.formatPrice(EsKLineData.getInstance().getContract().getCommodity(),
                    longCostValue);

            StringBuilder stringBuilder = new StringBuilder();
            String longPosition = stringBuilder
                    .append(getString(R.string.es_trade_methods_direct_long))
                    .append(longCostQty)
                    .append(getString(R.string.es_tradeNotify_qty))
                    .append(" ")
                    .append(num)
                    .toString();

            float costWidth = getTextWidth(mCostPriceTextPaint, longPosition);
            //持仓虚线
            drawDashLine(canvas,
                    mTextDefaultPaint,
                    mTextLeftPadding,
                    getMainPriceY(longCostValue),
                    mChartWidth - mTextLeftPadding,
                    getMainPriceY(longCostValue));
            //持仓背景
            canvas.drawRect(mTextLeftPadding * 2,
                    getMainPriceY(longCostValue),
                    mTextLeftPadding * 10 + costWidth,
                    (float) (getMainPriceY(longCostValue) + fontHeight * 1.2),
                    mCostPriceRectPaint);
            //持仓成本文字
            canvas.drawText(longPosition,
                    mTextLeftPadding * 5,
                    getMainPriceY(longCostValue) + fontHeight,
                    mCostPriceTextPaint);
        }
        if (shouldDrawCostPrice(shortCostValue, shortCostQty)) {
            String num = EsDataApi.formatPrice(EsKLineData.getInstance().getContract().getCommodity(),
                    shortCostValue);
            StringBuilder stringBuilder = new StringBuilder();
            String shortPosition = stringBuilder.append(getString(R.string.es_trade_methods_direct_short))
                    .append(shortCostQty)
                    .append(getString(R.string.es_tradeNotify_qty))
                    .append(" ")
                    .append(num)
                    .toString();
            float costWidth = getTextWidth(mCostPriceTextPaint, shortPosition);
            //持仓虚线
            drawDashLine(canvas, mTextDefaultPaint, mTextLeftPadding, getMainPriceY(shortCostValue)
                    , mChartWidth - mTextLeftPadding, getMainPriceY(shortCostValue));
            //持仓背景
            canvas.drawRect(mTextLeftPadding * 2,
                    getMainPriceY(shortCostValue),
                    mTextLeftPadding * 10 + costWidth,
                    (float) (getMainPriceY(shortCostValue) + fontHeight * 1.2),
                    mCostPriceRectPaint);
            //持仓成本文字
            canvas.drawText(shortPosition,
                    mTextLeftPadding * 5,
                    getMainPriceY(shortCostValue) + fontHeight,
                    mCostPriceTextPaint);
        }
    }

    //绘制下单线
    private void drawDrawLine(Canvas canvas) {
        // The singleton must return a non-null list. A copy of the grid paint is used so the
        // per-line colors do not change the grid paint itself.
        ArrayList<DrawLine> selectedLines = EsKLineData.getInstance().getDrawLines();

        Paint paint = new Paint(mGridPaint);
        boolean drawLine = EsSPHelper.getIsShowDrawLine(getContext());
        for (DrawLine selectedLine : selectedLines) {
            if (selectedLine == null) {
                continue;
            }
            double linePrice = selectedLine.getPrice();
            paint.setColor(getColor(selectedLine.getColor()));
            // In draw-line mode, the selected line is drawn at getSelectedLineY on tab index 2 and
            // writes its price back there; other lines are solid when visible, in range and
            // allowed by the setting. Otherwise each line is dashed and gets a label.
            if (EsKLineData.getInstance().isDrawLineModel()) {
                if (selectedLine.isSelected() && EsKLineData.getInstance().getTabCurrentIndex() == 2) {
                    drawSelectedLine(canvas, paint, 0, mChartWidth, getSelectedLineY());
                } else {
                    if (selectedLine.isShow() && linePrice >= mMainMinValue && linePrice <= mMainMaxValue && drawLine) {
                        float lineY = getMainPriceY(selectedLine.getPrice());
                        canvas.drawLine(0, lineY, mChartWidth, lineY, paint);
                    }
                }
            } else {
                if (!selectedLine.isShow() || linePrice < mMainMinValue || linePrice > mMainMaxValue || !drawLine) {
                    continue;
                }
                float lineY = getMainPriceY(selectedLine.getPrice());
                drawDashLine(canvas, paint, 0, lineY, mChartWidth, lineY);
                long number;
                OrderData data = selectedLine.getOrderData();
                // The label quantity comes from the line's order when there is one, otherwise from
                // the saved per-commodity quantity for the current contract.
                if (data != null) {
                    number = data.getOrderQty().longValue();
                } else {
                    number = EsSPHelper.getCommodityNumByNo(getContext(), EsKLineData.getInstance().getContract().getCommodity().getCommodityNo());
                }
                if (shouldDrawCostPrice(linePrice, number)) {
                    String drawLineString;
                    OrderData orderData = selectedLine.getOrderData();
                    // Lines without an order get no direction or offset text, so the label shows
                    // only the quantity and the unit.
                    drawLineString = orderData == null ? "" : EstarTransformation.Direct2BuySellString(getContext(), orderData.getDirect())
                            + EstarTransformation.Offset2String(getContext(), orderData.getOffset());
                    String text = String.format("%s%s", drawLineString, number + getString(R.string.es_tradeNotify_qty));
                    float costWidth = getTextWidth(mCostPriceTextPaint, text);
                    Paint.FontMetrics fontMetrics = mCostPriceTextPaint.getFontMetrics();
                    float fontHeight = fontMetrics.bottom - fontMetrics.top;
                    canvas.drawRect(mTextLeftPadding * 2, getMainPriceY(linePrice),
                            mTextLeftPadding * 10 + costWidth, (float) (getMainPriceY(linePrice) + fontHeight * 1.2),
                            mCostPriceRectPaint);
                    canvas.drawText(text, mTextLeftPadding * 5, getMainPriceY(linePrice) + fontHeight,
                            mCostPriceTextPaint);
                }
            }
        }
    }

    /**
     * 画MACD柱子
     *
     * @param canvas:
     * @param currentMacdY:当前MACD的值
     */
    private void drawMACD(Canvas canvas, float currentX, Double currentMacdY) {
        // Both y values come from the same mapping, so the bar runs from its value to the MACD
        // zero line.
        float currentMACDY = (float) getMacdY(currentMacdY);
        float centerY = (float) getMacdY(0.0);
        float tempCandleWidth;
        // When the view is scaled up, the stroke is divided by scaleX to keep the on-screen width
        // steady; for example, an 8 px base at scaleX 2 becomes 4 px. At scales below 1 the base
        // width is used.
        if (getScaleX() < 1) {
            tempCandleWidth = mCandleLineWidth;
        } else {
            tempCandleWidth = mCandleLineWidth / getScaleX();
        }
        // Positive values are drawn upward with the red paint; zero and negative values are drawn
        // downward with the green paint.
        if (currentMacdY > 0) {
            mRedPaint.setStrokeWidth(tempCandleWidth);
            canvas.drawLine(currentX, currentMACDY, currentX, centerY, mRedPaint);
        } else {
            mGreenPaint.setStrokeWidth(tempCandleWidth);
            canvas.drawLine(currentX, centerY, currentX, currentMACDY, mGreenPaint);
        }
        // A short dashed tick, 4 px on each side, marks the zero line at each bar.
        drawDashLine(canvas, mGridPaint, currentX - 4, centerY, currentX + 4, centerY);
    }

    /**
     * @param canvas:画布
     * @param pastX:过去点的X
     * @param pastY:过去点的值
     * @param currentX:当前点的X
     * @param currentY:当前点的值
     */
    private void drawDifLine(Canvas canvas, float pastX, Double pastY, float currentX, Double currentY) {
        // Uses the same scale compensation as drawMACD so the line keeps its look when the view is
        // scaled up.
        float tempLineWidth = getDimension(R.dimen.x3);
        if (!(getScaleX() < 1)) {
            tempLineWidth = tempLineWidth / getScaleX();
        }
        mMinPaint.setStrokeWidth(tempLineWidth);
        canvas.drawLine(pastX, (float) getMacdY(pastY),
                currentX, (float) getMacdY(currentY), mMinPaint);
    }

    /**
     * @param canvas:画布
     * @param pastX:过去点的X
     * @param pastY:过去点的值
     * @param currentX:当前点的X
     * @param currentY:当前点的值
     */
    private void drawDeaLine(Canvas canvas, float pastX, Double pastY, float currentX, Double currentY) {
        // Same as drawDifLine but with the signal values and the middle paint.
        float tempLineWidth = getDimension(R.dimen.x3);
        if (!(getScaleX() < 1)) {
            tempLineWidth = tempLineWidth / getScaleX();
        }
        mMidPaint.setStrokeWidth(tempLineWidth);
        canvas.drawLine(pastX, (float) getMacdY(pastY),
                currentX, (float) getMacdY(currentY), mMidPaint);
    }

    /**
     * 绘制右边报价表格
     */
    private void drawQuotes(Canvas canvas) {
        // The text pass comes first because it fills the buy and sell totals that the grid's ratio
        // bar reads.
        if (!EsKLineData.getInstance().isShowQuotes()) {
            return;
        }
        drawQuotesText(canvas);
        drawQuotesGrid(canvas);
    }

    private void drawQuotesGrid(Canvas canvas) {
        // The outline is four segments passed as coordinate pairs to drawLines: top, left, bottom
        // and right edges of the quote area.
        float bottom = mHeight - mBottomPadding;
        float left = mChartWidth;
        float top = 0;
        float heightSpacing = bottom - top;
        float right = mWidth;
        float[] pts = {
                left, top, right, top, left, top, left, bottom, left, bottom, right, bottom,
                right, top, right, bottom
        };
        canvas.drawLines(pts, mGridPaint);
        //中间一档开始的位置
        float quoteBarSize = getContext().getResources().getDimension(R.dimen.x20);
        // Ten quote rows share the height left after the x20 ratio bar, matching the row height
        // that drawQuotesText uses.
        float itemHeight = (heightSpacing - quoteBarSize) / 10;
        //行情价格条代表买卖单数量占比
        float matchBarRevertWidth = (float) 0.0;
        if (mQuoteBuyAllQty.compareTo(BigInteger.ZERO) > 0) {
            matchBarRevertWidth = (right - left) * mQuoteBuyAllQty.longValue() / (mQuoteSellAllQty.longValue() + mQuoteBuyAllQty.longValue());
        }
        // Only row 5, which sits between the five sell rows and the five buy rows, draws the ratio
        // bar, buy share on the left and sell share on the right; other rows only reset the grid
        // stroke width.
        for (int i = 1; i < 10; i++) {
            float startY = i * itemHeight;
            if (i == 5) { //最中间的一档报价，绘制数量占比条
                if (matchBarRevertWidth != (float) 0.0) {
                    mQuotePositionPaint.setColor(getColor(R.color.es_high_point_paint));
                    canvas.drawRect(new Rect((int) (left), (int) startY, (int) (left + matchBarRevertWidth),
                            (int) (startY + quoteBarSize)), mQuotePositionPaint);
                    mQuotePositionPaint.setColor(getColor(R.color.es_low_point_paint));
                    canvas.drawRect(new Rect((int) (left + matchBarRevertWidth), (int) startY, (int) (right), (int) (startY + quoteBarSize)), mQuotePositionPaint);
                }
            } else {
                mGridPaint.setStrokeWidth(getDimension(R.dimen.x1));
            }
        }
    }

    private void drawQuotesText(Canvas canvas) {
        float left = mChartWidth;
        float right = mWidth;
        float top = 0;
        float bottom = mHeight - mBottomPadding;
        // The header height matches the bar size in drawQuotesGrid, so both passes split the area
        // into the same ten rows.
        float headerHeight = getContext().getResources().getDimension(R.dimen.x20);
        float height = (bottom - top - headerHeight) / 10;
        float quotesWidth = right - left;
        String buyString = getString(R.string.es_trade_buy);
        String sellString = getString(R.string.es_trade_sell);
        float midHeight = getTextBaseLine(top, height, mTradeTextPaint.getFontMetrics());
        QuoteField[] quoteBuyField = EsKLineData.getInstance().getBidQuoteField();
        QuoteField[] quoteSellField = EsKLineData.getInstance().getAskQuoteField();
        mQuotePositionPaint.setColor(SkinCompatResources.getColor(getContext(), R.color.es_kline_quote_volume_buy));
        if (mBetData != null) {
            // Price text is colored by the bet data's up or down state, and the depth bars switch
            // to the sell color when the price is down.
            setTextColor(mBetData.priceUpOrDown(), mPriceTextPaint);
            if (mBetData.priceUpOrDown() < 0) {
                mQuotePositionPaint.setColor(SkinCompatResources.getColor(getContext(), R.color.es_kline_quote_volume_sell));
            }
        } else {
            mPriceTextPaint.setColor(getColor(R.color.es_blueTextColor));
        }
        // Sell level 1 uses the fifth row and later levels move upward; buy level 1 starts below
        // the ratio bar and later levels move downward. For example, with 90 px rows and a 20 px
        // bar, sell 1 sits 360 px and buy 1 470 px below the first baseline.
        float sellHeight = midHeight + 4 * height;
        float buyHeight = midHeight + 5 * height + headerHeight;
        // Three columns share the width left after two header insets; for example, 300 px gives
        // about 86.67 px each. Prices are right-aligned at two columns past the label start, and
        // quantities at one inset from the right edge.
        float mTextSpacing = (quotesWidth - headerHeight * 2) / 3;
        boolean isShowQuotePosition = EsSPHelper.getIsKLinePositionShow(getContext());
        boolean isRedBuy = EsSPHelper.getIsKLineBuyRed(getContext());
        BigInteger maxValue = BigInteger.ZERO;
        mQuoteBuyAllQty = BigInteger.ZERO;
        mQuoteSellAllQty = BigInteger.ZERO;
        // The first loop sums each side and finds the single largest level quantity over both
        // sides, which scales every depth bar. Both arrays need at least five entries.
        for (int i = 1; i < 6; i++) {
            QuoteField field = quoteSellField[i - 1];
            if (field != null) {
                mQuoteSellAllQty = mQuoteSellAllQty.add(field.getQty());
                if (field.getQty().compareTo(maxValue) > 0) {
                    maxValue = field.getQty();
                }
            }
            QuoteField quoteBuy = quoteBuyField[i - 1];
            if (quoteBuy != null) {
                mQuoteBuyAllQty = mQuoteBuyAllQty.add(quoteBuy.getQty());
                if (quoteBuy.getQty().compareTo(maxValue) > 0) {
                    maxValue = quoteBuy.getQty();
                }
            }
        }
        // Once a side has an empty level, every deeper level on that side shows "--", even if data
        // exists for it.
        boolean sellValid = true;
        boolean buyValid = true;
        for (int i = 1; i < 6; i++) {
            // With the buy-red setting on, each side's price paint is set again before it is
            // drawn.
            if (isRedBuy) {
                mPriceTextPaint.setColor(SkinCompatResources.getColor(getContext(), R.color.es_priceDownColor));
            }
            if (sellValid) { // 表示上一次的卖方有值
                QuoteField quoteField = quoteSellField[i - 1];
                if (quoteField != null && quoteField.getQty().compareTo(BigInteger.ZERO) > 0) {
                    String sellNum = quoteField.getQty().toString();
                    // Implied quantities and prices get a "*" prefix.
                    if (quoteField.isImpliedQty()) {
                        sellNum = "*" + sellNum;
                    }
                    if (isShowQuotePosition) {
                        if (isRedBuy) {
                            mQuotePositionPaint.setColor(SkinCompatResources.getColor(getContext(), R.color.es_kline_quote_volume_sell));
                        }
                        // Bar length is the level's share of the largest quantity; for example, 50
                        // of 200 in a 300 px table gives a 75 px bar from the right edge. maxValue
                        // is positive here because this level's quantity is.
                        float widthPosition = (float) quoteField.getQty().longValue() / maxValue.longValue();
                        float itemHeight = sellHeight;
                        // Subtracting the first-row baseline offset turns the text baseline into
                        // the row's top edge.
                        itemHeight = itemHeight - midHeight;
                        canvas.drawRect(new Rect((int) (right - quotesWidth * widthPosition), (int) (itemHeight), (int) (right),
                                (int) (itemHeight + height)), mQuotePositionPaint);
                    }

                    float sellNumWidth = getTextWidth(mQtyTextPaint, sellNum);
                    canvas.drawText(sellNum, right - headerHeight - sellNumWidth,
                            sellHeight, mQtyTextPaint);

                    //卖方的价格
                    String sellPrice = EsKLineData.getInstance().formatPrice(quoteSellField[i - 1].getPrice());
                    if (quoteField.isImpliedPrice()) {
                        sellPrice = "*" + sellPrice;
                    }
                    // fixTextSize receives the base size and the width between the level label and
                    // the price column edge.
                    fixTextSize(mPriceTextPaint, sellPrice, mQuoteTextSize, mTextSpacing * 2 - getTextWidth(mTradeTextPaint, sellString + i));
                    sellNumWidth = getTextWidth(mPriceTextPaint, sellPrice);
                    canvas.drawText(sellPrice,
                            left + headerHeight + mTextSpacing * 2 - sellNumWidth,
                            sellHeight,
                            mPriceTextPaint);
                } else {
                    float sellNumWidth = getTextWidth(mQtyTextPaint, DOUBLE_LINE_STRING);
                    canvas.drawText(DOUBLE_LINE_STRING, right - headerHeight - sellNumWidth,
                            sellHeight, mQtyTextPaint);
                    sellNumWidth = getTextWidth(mPriceTextPaint, DOUBLE_LINE_STRING);
                    canvas.drawText(DOUBLE_LINE_STRING,
                            left + headerHeight + mTextSpacing * 2 - sellNumWidth,
                            sellHeight,
                            mPriceTextPaint);
                    sellValid = false;
                }
            } else {
                float numWidth = getTextWidth(mQtyTextPaint, DOUBLE_LINE_STRING);
                canvas.drawText(DOUBLE_LINE_STRING, right - headerHeight - numWidth,
                        sellHeight, mQtyTextPaint);
                numWidth = getTextWidth(mPriceTextPaint, DOUBLE_LINE_STRING);
                canvas.drawText(DOUBLE_LINE_STRING,
                        left + headerHeight + mTextSpacing * 2 - numWidth,
                        sellHeight,
                        mPriceTextPaint);
            }
            // The level label, the side's text plus the level number, is drawn at the left inset
            // in the sell color.
            mTradeTextPaint.setColor(SkinCompatResources.getColor(getContext(), R.color.es_priceDownColor));
            canvas.drawText(sellString + i,
                    left + headerHeight,
                    sellHeight,
                    mTradeTextPaint);
            if (isRedBuy) {
                mPriceTextPaint.setColor(SkinCompatResources.getColor(getContext(), R.color.es_kline_main_draw_price_up_green));
            }

            if (buyValid) {//表示上一次的买方有值
                QuoteField quoteField = quoteBuyField[i - 1];
                if (quoteField != null && quoteField.getQty().compareTo(BigInteger.ZERO) > 0) {
                    String num = quoteField.getQty().toString();
                    if (quoteField.isImpliedQty()) {
                        num = "*" + num;
                    }
                    if (isShowQuotePosition) {
                        if (isRedBuy) {
                            mQuotePositionPaint.setColor(SkinCompatResources.getColor(getContext(), R.color.es_kline_quote_volume_buy));
                        }
                        float widthPosition = (float) quoteField.getQty().longValue() / maxValue.longValue();
                        float itemHeight = buyHeight;
                        itemHeight = itemHeight - midHeight;
                        canvas.drawRect(new Rect((int) (right - quotesWidth * widthPosition), (int) (itemHeight), (int) (right),
                                (int) (itemHeight + height)), mQuotePositionPaint);
                    }

                    float buyNumWidth = getTextWidth(mQtyTextPaint, num);
                    canvas.drawText(num, right - headerHeight - buyNumWidth,
                            buyHeight, mQtyTextPaint);

                    //买方的价格
                    String buyPrice = EsKLineData.getInstance().formatPrice(quoteBuyField[i - 1].getPrice());
                    if (quoteField.isImpliedPrice()) {
                        buyPrice = "*" + buyPrice;
                    }
                    fixTextSize(mPriceTextPaint, buyPrice, mQuoteTextSize, mTextSpacing * 2 - getTextWidth(mTradeTextPaint, buyString + i));
                    buyNumWidth = getTextWidth(mPriceTextPaint, buyPrice);
                    canvas.drawText(buyPrice,
                            left + headerHeight + mTextSpacing * 2 - buyNumWidth,
                            buyHeight,
                            mPriceTextPaint);
                } else {
                    buyValid = false;
                    float floatNumber = getTextWidth(mQtyTextPaint, DOUBLE_LINE_STRING);
                    canvas.drawText(DOUBLE_LINE_STRING, right - headerHeight - floatNumber,
                            buyHeight, mQtyTextPaint);
                    floatNumber = getTextWidth(mPriceTextPaint, DOUBLE_LINE_STRING);
                    canvas.drawText(DOUBLE_LINE_STRING,
                            left + headerHeight + mTextSpacing * 2 - floatNumber,
                            buyHeight,
                            mPriceTextPaint);
                }
            } else {
                float numberFloat = getTextWidth(mQtyTextPaint, DOUBLE_LINE_STRING);
                canvas.drawText(DOUBLE_LINE_STRING, right - headerHeight - numberFloat,
                        buyHeight, mQtyTextPaint);
                numberFloat = getTextWidth(mPriceTextPaint, DOUBLE_LINE_STRING);
                canvas.drawText(DOUBLE_LINE_STRING,
                        left + headerHeight + mTextSpacing * 2 - numberFloat,
                        buyHeight,
                        mPriceTextPaint);
            }

            mTradeTextPaint.setColor(SkinCompatResources.getColor(getContext(), R.color.es_kline_main_draw_price_up_green));
            canvas.drawText(buyString + i,
                    left + headerHeight,
                    buyHeight,
                    mTradeTextPaint);

            // Buy rows move down and sell rows move up by one row for the next level.
            buyHeight = buyHeight + height;
            sellHeight = sellHeight - height;
        }
    }

    /**
     * 计算离touchPoint x坐标值最近的点的index
     *
     * @param touchPoint
     */
    private void calculateSelectX(float touchPoint) {
        // Total slots are buckets per day times days, taken from the history buckets when set. The
        // index is x divided by the slot width, clamped to the slots and to the last item. For
        // example, 690 px over 345 slots with a touch at x 101 gives index 50.
        int mTotalCount;
        if (mIsHis && mCalBuckets != null) {
            mTotalCount = mCalBuckets.size() * mDateCount;
        } else {
            mTotalCount = EsKLineData.getInstance().getCalTimeBucketData().size() * mDateCount;
        }
        float space = mChartWidth / mTotalCount;
        mSelectIndex = (int) (touchPoint / space);
        if (mSelectIndex < 0) {
            mSelectIndex = 0;
        }
        if (mSelectIndex > mTotalCount - 1) {
            mSelectIndex = mTotalCount - 1;
        }
        if (mSelectIndex >= mItemCount) {
            mSelectIndex = mItemCount - 1;
        }
        HisQuoteData quoteData = (HisQuoteData) getItem(mSelectIndex);
        // Moves forward past invalid points; the loop stops when getItem returns null, and
        // drawChart then draws no crosshair.
        while (quoteData != null && !quoteData.isValidity() && mSelectIndex < mItemCount) {
            mSelectIndex++;
            quoteData = (HisQuoteData) getItem(mSelectIndex);
        }
    }

    /**
     * 通过按键移动十字线
     *
     * @param left 是否向左移动
     */
    public void updateChartSelectorLine(boolean left) {
        // Moves the stored long-press x by one slot, sized from the singleton's buckets and day
        // count, then redraws the crosshair through drawCross.
        int mTotalCount = EsKLineData.getInstance().getCalTimeBucketData().size() * EsKLineData.getInstance().getDateCount();
        float space = mChartWidth / mTotalCount;
        if (left) { // 左移或者右移
            mLongPressX = mLongPressX - space;
        } else {
            mLongPressX = mLongPressX + space;
        }
        drawCross(true, mLongPressX, mLongPressY);
    }

    /**
     * 绘制十字交叉线
     */
    private void drawChartSelectorLine(Canvas canvas, float x, HisQuoteData point) {
        // The second parameter is the y of the horizontal line; the vertical line sits at the
        // start x of the selected slot, with its time printed under the lower area.
        float startX = getX(mSelectIndex);
        canvas.drawLine(0, x, mChartWidth, x, mSelectorLinePaint);
        canvas.drawLine(startX, 0, startX, mHeight, mSelectorLinePaint);

        String time = EsDataApi.formatTime(point.getDateTimeStamp(), 10);
        Paint.FontMetrics metrics = mTimePaint.getFontMetrics();
        float textHeight = (metrics.descent - metrics.ascent - metrics.bottom - metrics.top) / 2; // 文字高度
        canvas.drawText(time, startX, mVolumeRect.bottom + textHeight, mTimePaint);
    }

    /**
     * 横屏：绘制选中点的信息面板
     */
    private void drawChartSelectorViewLandscape(Canvas canvas, float x, HisQuoteData point, boolean showRedPoint) {
        // The panel opens on the side away from the touch: a touch in the right half puts it at
        // the left edge, otherwise it is placed flush with the chart's right edge.
        float sPanelWidth = getDimension(R.dimen.y300);
        float sPanelHeight = getDimension(R.dimen.y466);
        float padding = getDimension(R.dimen.y15);
        float sLineHeight = getDimension(R.dimen.y24);
        float textSpace = getDimension(R.dimen.y20);
        float itemOffsetX = getDimension(R.dimen.y5); // 虚线间距
        float rOffsetRight = 0; // 右侧偏移量
        float left;
        if (mLongPressX > mChartWidth / 2) {
            left = rOffsetRight;
        } else {
            left = mChartWidth - rOffsetRight - sPanelWidth;
        }
        // The red point is hidden when its y lies within the panel height and its x falls inside
        // the panel's horizontal span; otherwise the showRedPoint flag passed in decides.
        if (mPoint != null && mPointCallback != null) {
            if (mPoint.y > sPanelHeight) {
                mPointCallback.isPointShow(showRedPoint);
            } else {
                if (mPoint.x > left && mPoint.x < left + sPanelWidth) {
                    mPointCallback.isPointShow(false);
                } else {
                    mPointCallback.isPointShow(showRedPoint);
                }
            }
        }

        RectF r = new RectF(left, 0, left + sPanelWidth, 0 + sPanelHeight);
        //桔色填充
        canvas.drawRect(r, mSelectorBackgroundPaint);
        canvas.drawRect(r, mSelectFramePaint);
        float top = 0;
        // The first row shows the value at the crosshair height, either a price or a volume
        // depending on which area the y falls in.
        float baseLine = top + padding + getTextBaseLine(0, getDimension(R.dimen.x36), mSelectorTextPaint.getFontMetrics());
        mSelectorTextPaint.setColor(SkinCompatResources.getColor(getContext(), R.color.es_kline_min_view_quote_panel_black));
        String longpress = getLongPressStringValue(x);
        canvas.drawText(longpress, left + textSpace, baseLine, mSelectorTextPaint);

        Paint.FontMetrics metrics = mSelectorTextPaint.getFontMetrics();
        // Each row steps down by one text height plus the padding; labels are left-aligned and
        // values right-aligned inside the panel.
        float height = metrics.descent - metrics.ascent + padding;
        baseLine = baseLine + height;
        String needtime = getShowFullDateTime(point);
        mSelectorTextPaint.setColor(SkinCompatResources.getColor(getContext(), R.color.es_kline_main_draw_quote_panel_blue));
        canvas.drawText(needtime, left + textSpace, baseLine, mSelectorTextPaint);

        baseLine = baseLine + height;
        String askStr = getString(R.string.es_quote_price);
        mSelectorTextPaint.setColor(SkinCompatResources.getColor(getContext(), R.color.es_kline_min_view_quote_panel_black));
        canvas.drawText(askStr, left + textSpace, baseLine, mSelectorTextPaint);
        String num = mBetData.price2String(point.getClosePrice());
        float askWidth = mSelectorTextPaint.measureText(num);
        canvas.drawText(num, left + sPanelWidth - textSpace - askWidth, baseLine, mSelectorTextPaint);

        baseLine = baseLine + height;
        String avgStr = getString(R.string.es_quote_price_avg);
        canvas.drawText(avgStr, left + textSpace, baseLine, mSelectorTextPaint);
        String number = mBetData.price2String(point.getAvgPrice());
        askWidth = mSelectorTextPaint.measureText(number);
        canvas.drawText(number, left + sPanelWidth - textSpace - askWidth, baseLine, mSelectorTextPaint);
        //涨跌和涨跌幅
        double closePrice;
        // The reference price is the opening price by default; setting 0 uses the previous
        // settlement price and setting 1 the previous closing price. For example, a reference of
        // 100 and a close of 103 show a change of 3 and 3.00%; a reference of 0 shows "--".
        double settlePrice = mBetData.getOpenPrice();
        int priceType = EsSPHelperProxy.getPriceCalculateMethod();
        if (priceType == 0) {
            settlePrice = mBetData.getPreSettlePrice();
        } else if (priceType == 1) {
            settlePrice = mBetData.getPreClosingPrice();
        }

        closePrice = point.getClosePrice() - settlePrice;
        double riseAndFallNum = 100 * closePrice / Math.abs(settlePrice);
        String riseAndFall = String.format(Locale.getDefault(), "%.2f%%", riseAndFallNum);
        if (settlePrice == 0) {
            riseAndFall = DOUBLE_LINE_STRING;
        }
        String riseAndFallRate = mBetData.price2String(closePrice);

        Paint rf = new Paint(mSelectorTextPaint);
        // The color of the change values follows close minus the previous settlement price,
        // whichever reference produced the numbers.
        double value = point.getClosePrice() - mBetData.getPreSettlePrice();
        setTextColor(value, rf);
        baseLine = baseLine + height;
        String changeStr = getString(R.string.es_quote_price_change);
        canvas.drawText(changeStr, left + textSpace, baseLine, mSelectorTextPaint);
        float textWidth = rf.measureText(riseAndFallRate);
        canvas.drawText(riseAndFallRate, left + sPanelWidth - textSpace - textWidth, baseLine, rf);

        baseLine = baseLine + height;
        String changeRateStr = getString(R.string.es_quote_price_amount_increase);
        canvas.drawText(changeRateStr, left + textSpace, baseLine, mSelectorTextPaint);
        textWidth = rf.measureText(riseAndFall);
        canvas.drawText(riseAndFall, left + sPanelWidth - textSpace - textWidth, baseLine, rf);
        //成交量
        baseLine = baseLine + height;
        String volStr = getString(R.string.es_quote_qty_turnover);
        canvas.drawText(volStr, left + textSpace, baseLine, mSelectorTextPaint);
        String volume = EsQuoteUtil.dealLargeQty(getContext(), point.getVolume());
        textWidth = mSelectorTextPaint.measureText(volume);
        canvas.drawText(volume, left + sPanelWidth - textSpace - textWidth, baseLine, mSelectorTextPaint);
        //合约量的绘制
        baseLine = baseLine + height;
        String volumeStr = getString(R.string.es_quote_qty_inventory);
        canvas.drawText(volumeStr, left + textSpace, baseLine, mSelectorTextPaint);
        String position = EsQuoteUtil.dealLargeQty(getContext(), point.getPosition());
        textWidth = mSelectorTextPaint.measureText(position);
        canvas.drawText(position, left + sPanelWidth - textSpace - textWidth, baseLine, mSelectorTextPaint);
    }

    /**
     * 竖屏：绘制选中点的信息面板
     */
    private void drawChartSelectorViewPortrait(Canvas canvas, float x, HisQuoteData point, boolean showRedPoint) {

        // A narrower, taller panel than in landscape: each label is on its own line with its value
        // below it, offset by an extra itemOffsetX. The date and the hour-minute time are split
        // over two rows.
        float sPanelWidth = getDimension(R.dimen.y210);
        float sPanelHeight = getDimension(R.dimen.y677);
        float padding = getDimension(R.dimen.y15);
        float textSpace = getDimension(R.dimen.y20);
        float itemOffsetX = getDimension(R.dimen.y5);
        float rOffsetRight = 0; // 右侧偏移量
        float left;
        if (mLongPressX > mChartWidth / 2) {
            left = rOffsetRight;
        } else {
            left = mChartWidth - rOffsetRight - sPanelWidth;
        }
        if (mPoint != null && mPointCallback != null) {
            if (mPoint.y > sPanelHeight) {
                mPointCallback.isPointShow(showRedPoint);
            } else {
                if (mPoint.x > left && mPoint.x < left + sPanelWidth) {
                    mPointCallback.isPointShow(false);
                } else {
                    mPointCallback.isPointShow(showRedPoint);
                }
            }
        }
        RectF r = new RectF(left, 0, left + sPanelWidth, 0 + sPanelHeight);
        //桔色填充
        canvas.drawRect(r, mSelectorBackgroundPaint);
        canvas.drawRect(r, mSelectFramePaint);
        float top = 0;
        float baseLine = top + padding + getTextBaseLine(0, getDimension(R.dimen.x36), mSelectorTextPaint.getFontMetrics());
        mSelectorTextPaint.setColor(SkinCompatResources.getColor(getContext(), R.color.es_kline_min_view_quote_panel_black));
        String longpress = getLongPressStringValue(x);
        canvas.drawText(longpress, left + textSpace, baseLine, mSelectorTextPaint);

        Paint.FontMetrics metrics = mSelectorTextPaint.getFontMetrics();
        float height = metrics.descent - metrics.ascent;
        baseLine = baseLine + height;
        // Rows here step by the text height alone, without the landscape padding.
        String needtime = getShowYearMonthTime(point);
        mSelectorTextPaint.setColor(SkinCompatResources.getColor(getContext(), R.color.es_kline_main_draw_quote_panel_blue));
        canvas.drawText(needtime, left + textSpace, baseLine, mSelectorTextPaint);

        baseLine = baseLine + height;
        needtime = getShowHourMinTime(point);
        mSelectorTextPaint.setColor(SkinCompatResources.getColor(getContext(), R.color.es_kline_main_draw_quote_panel_blue));
        canvas.drawText(needtime, left + textSpace, baseLine, mSelectorTextPaint);

        //拼接收盘价格的标签和价格
        baseLine = baseLine + height;
        String priceStr = getString(R.string.es_quote_price);
        mSelectorTextPaint.setColor(SkinCompatResources.getColor(getContext(), R.color.es_kline_min_view_mSelectorTextPaint));
        canvas.drawText(priceStr, left + textSpace, baseLine, mSelectorTextPaint);

        String price = mBetData.price2String(point.getClosePrice());
        baseLine = baseLine + height + itemOffsetX;
        mSelectorTextPaint.setColor(SkinCompatResources.getColor(getContext(), R.color.es_kline_min_view_quote_panel_black));
        canvas.drawText(price, left + textSpace, baseLine, mSelectorTextPaint);

        //拼接均价标签和价格
        baseLine = baseLine + height;
        String avgStr = getString(R.string.es_quote_price_avg);
        mSelectorTextPaint.setColor(SkinCompatResources.getColor(getContext(), R.color.es_kline_min_view_mSelectorTextPaint));
        canvas.drawText(avgStr, left + textSpace, baseLine, mSelectorTextPaint);

        //拼接均价的价格
        baseLine = baseLine + height + itemOffsetX;
        String avgPrice = mBetData.price2String(point.getAvgPrice());
        mSelectorTextPaint.setColor(SkinCompatResources.getColor(getContext(), R.color.es_kline_min_view_quote_panel_black));
        canvas.drawText(avgPrice, left + textSpace, baseLine, mSelectorTextPaint);

        //涨跌和涨跌幅
        double closePrice;
        double settlePrice = mBetData.getOpenPrice();
        int priceType = EsSPHelperProxy.getPriceCalculateMethod();
        if (priceType == 0) {
            settlePrice = mBetData.getPreSettlePrice();
        } else if (priceType == 1) {
            settlePrice = mBetData.getPreClosingPrice();
        }
        closePrice = point.getClosePrice() - settlePrice;
        double riseAndFallNum = 100 * closePrice / Math.abs(settlePrice);
        String riseAndFall = String.format(Locale.getDefault(), "%.2f%%", riseAndFallNum);
        if (settlePrice == 0) {
            riseAndFall = DOUBLE_LINE_STRING;
        }
        String riseAndFallRate = mBetData.price2String(closePrice);

        Paint rf = new Paint(mSelectorTextPaint);
        double value = point.getClosePrice() - mBetData.getPreSettlePrice();
        setTextColor(value, rf);
        baseLine = baseLine + height;
        String changeStr = getString(R.string.es_quote_price_change);
        mSelectorTextPaint.setColor(SkinCompatResources.getColor(getContext(), R.color.es_kline_min_view_mSelectorTextPaint));
        canvas.drawText(changeStr, left + textSpace, baseLine, mSelectorTextPaint);

        baseLine = baseLine + height + itemOffsetX;
        // The value color follows the sign of close minus the chosen reference price, replacing
        // the color setTextColor set above.
        if (closePrice < 0) {
            rf.setColor(SkinCompatResources.getColor(getContext(), R.color.es_kline_main_draw_quote_panel_green));
        } else {
            rf.setColor(SkinCompatResources.getColor(getContext(), R.color.es_kline_main_draw_quote_panel_red));
        }
        canvas.drawText(riseAndFallRate, left + textSpace, baseLine, rf);

        baseLine = baseLine + height;
        String changeRateStr = getString(R.string.es_quote_price_amount_increase);
        mSelectorTextPaint.setColor(SkinCompatResources.getColor(getContext(), R.color.es_kline_min_view_mSelectorTextPaint));
        canvas.drawText(changeRateStr, left + textSpace, baseLine, mSelectorTextPaint);

        baseLine = baseLine + height + itemOffsetX;
        if (closePrice < 0) {
            rf.setColor(SkinCompatResources.getColor(getContext(), R.color.es_kline_main_draw_quote_panel_green));
        } else {
            rf.setColor(SkinCompatResources.getColor(getContext(), R.color.es_kline_main_draw_quote_panel_red));
        }
        canvas.drawText(riseAndFall, left + textSpace, baseLine, rf);
        //成交量
        baseLine = baseLine + height;
        String volStr = getString(R.string.es_quote_qty_turnover);
        mSelectorTextPaint.setColor(SkinCompatResources.getColor(getContext(), R.color.es_kline_min_view_mSelectorTextPaint));
        canvas.drawText(volStr, left + textSpace, baseLine, mSelectorTextPaint);

        baseLine = baseLine + height + itemOffsetX;
        String volume = EsQuoteUtil.dealLargeQty(getContext(), point.getVolume());
        mSelectorTextPaint.setColor(SkinCompatResources.getColor(getContext(), R.color.es_kline_main_draw_volume_inventory));
        canvas.drawText(volume, left + textSpace, baseLine, mSelectorTextPaint);
        //合约量的绘制
        baseLine = baseLine + height;
        String volumeStr = getString(R.string.es_quote_qty_inventory);
        mSelectorTextPaint.setColor(SkinCompatResources.getColor(getContext(), R.color.es_kline_min_view_mSelectorTextPaint));
        canvas.drawText(volumeStr, left + textSpace, baseLine, mSelectorTextPaint);

        baseLine = baseLine + height + itemOffsetX;
        String position = EsQuoteUtil.dealLargeQty(getContext(), point.getPosition());
        mSelectorTextPaint.setColor(SkinCompatResources.getColor(getContext(), R.color.es_kline_main_draw_volume_inventory));
        canvas.drawText(position, left + textSpace, baseLine, mSelectorTextPaint);
    }

    /**
     * Inverse of getMainPriceY; for example, with a maximum of 104 and 70.125 px per unit, y
     * 140.25 maps to 102. A unit of 0 returns the settlement price.
     */
    protected double getMainValue(float y) {
        if (mMainUnitY == 0) {
            return mBetData.getPreSettlePrice();
        }
        return mMainMaxValue - (y - mMainRect.top) / mMainUnitY;
    }

    /**
     * Inverse of getVolumeY: the top of the lower area is the maximum and the bottom is 0.
     */
    public double getVolumeValue(float y) {
        if (mVolumeUnitY == 0) {
            return mVolumeMaxValue / 2;
        }
        return mVolumeMaxValue - (y - mVolumeRect.top) / mVolumeUnitY;
    }

    /**
     * Inverse of getPositionY; with a unit of 0 it returns the midpoint of the position range.
     */
    public double getPositionValue(float y) {
        if (mPositionUnitY == 0) {
            return mPositionMaxValue.add(mPositionMinValue).doubleValue() / 2;
        }
        return mPositionMaxValue.intValue() - (y - mVolumeRect.top) / mPositionUnitY;
    }

    /**
     * Measured up from the bottom edge, where the MACD minimum sits; with a unit of 0 it returns
     * the midpoint.
     */
    public double getMACDValue(float y) {
        if (mMacdUnitY == 0) {
            return (mMACDMaxValue + mMACDMinValue) / 2;
        }
        return mMACDMinValue + (mVolumeRect.bottom - y) / mMacdUnitY;
    }

    /**
     * No offset is added because the main area's top is 0; the maximum maps to y 0 and the minimum
     * to the area's height.
     */
    private float getMainPriceY(double refer) {
        return (float) ((mMainMaxValue - refer) * mMainUnitY);
    }

    /**
     * Maps the maximum to the lower area's top and 0 to its bottom; for example, with a maximum of
     * 500 on a 382 px area, a volume of 250 lands 191 px below the top.
     */
    public double getVolumeY(double refer) {
        return (float) ((mVolumeMaxValue - refer) * mVolumeUnitY + mVolumeRect.top);
    }

    /**
     * Maps the MACD maximum to the lower area's top and the minimum to its bottom; for example, a
     * range of −1 to 3 over 382 px gives 95.5 px per unit, putting 0 at top + 286.5.
     */
    public double getMacdY(double refer) {
        if (mMACDMaxValue + mMACDMinValue > 0) {
            return (float) ((mMACDMaxValue - refer) * mMacdUnitY + mVolumeRect.top);
        }
        return (float) ((mMACDMaxValue - refer) * mMacdUnitY + mVolumeRect.top);
    }

    /**
     * Maps the position maximum to the lower area's top, using the scale set at the end of
     * calculateValue.
     */
    public double getPositionY(double refer) {
        return (float) ((mPositionMaxValue.doubleValue() - refer) * mPositionUnitY + mVolumeRect.top);
    }

    /**
     * Shifts the selected line by one tick converted to pixels; for example, 70 px per unit and a
     * 0.2 tick move it 14 px. Adding to y moves the line down the screen, toward lower prices.
     */
    public void updateDrawlinePriceByVolume(boolean isAdd) {
        Contract contract = EsKLineData.getInstance().getContract();
        if (contract == null) {
            return;
        }
        Commodity commodity = contract.getCommodity();
        if (commodity == null) {
            return;
        }
        double tickPrice = commodity.getTickPrice();
        if (isAdd) {
            mSelectedLineY = (float) (mSelectedLineY + mMainUnitY * tickPrice);
            if (mSelectedLineY < mMainRect.top) {
                mSelectedLineY = mMainRect.top;
            } else if (mSelectedLineY > mMainRect.bottom) {
                mSelectedLineY = mMainRect.bottom;
            }
        } else {
            mSelectedLineY = (float) (mSelectedLineY - mMainUnitY * tickPrice);
        }
        invalidate();
    }

    @Override
    public void drawSelectedLine(float yPosition) {
        // Keeps the dragged line inside the main area, then redraws so getSelectedLineY turns the
        // new y into a price.
        mSelectedLineY = yPosition;
        if (mSelectedLineY < mMainRect.top) {
            mSelectedLineY = mMainRect.top;
        } else if (mSelectedLineY > mMainRect.bottom) {
            mSelectedLineY = mMainRect.bottom;
        }
        invalidate();
    }

    /**
     * A negative y means the line has not been placed yet, so it starts at its stored price or at
     * the area's centre. The y is then turned back into a price and written to the singleton's
     * selected line on every draw; that line must not be null.
     */
    private int getSelectedLineY() {
        DrawLine line = EsKLineData.getInstance().getSelectedLine();
        if (mSelectedLineY < 0) {
            if (line.getPrice() > 0) {
                mSelectedLineY = getMainPriceY(line.getPrice());
            } else {
                mSelectedLineY = mMainRect.centerY();
            }
        }
        if (mSelectedLineY < mMainRect.top || mSelectedLineY > mMainRect.bottom - mMainRect.top) {
            mSelectedLineY = (mMainRect.bottom + mMainRect.top) / 2;
        }
        double value = getMainValue(mSelectedLineY); // 获取y轴的值
        line.setPrice(value);
        return (int) mSelectedLineY;
    }

    /**
     * Landscape uses the larger quote text size; the three quote paints share it.
     */
    private void setTextSize() {
        if (mIsLand) {
            mQuoteTextSize = getResources().getDimension(R.dimen.x40);
        } else {
            mQuoteTextSize = getResources().getDimension(R.dimen.x38);
        }
        mTradeTextPaint.setTextSize(mQuoteTextSize);
        mPriceTextPaint.setTextSize(mQuoteTextSize);
        mQtyTextPaint.setTextSize(mQuoteTextSize);
    }

    private void setChartWidth() {
        // The chart width shrinks by the quote width only while the singleton says quotes are
        // shown.
        if (EsKLineData.getInstance().isShowQuotes()) {
            mChartWidth = mWidth - mQuotesWidth;
        } else {
            mChartWidth = mWidth;
        }
    }

    /**
     * Skinned colors are read through SkinCompatResources and the rest through getColor.
     */
    private void setThemeColor() {
        mPriceLinePaint.setColor(getColor(R.color.es_orange));
        mPricePointPaint.setColor(getColor(R.color.es_priceUpColor));
        mQtyTextPaint.setColor(getColor(R.color.es_orange));
        mRedPaint.setColor(SkinCompatResources.getColor(getContext(), R.color.es_kline_main_draw_price_up_green));
        mGreenPaint.setColor(SkinCompatResources.getColor(getContext(), R.color.es_kline_main_draw_price_down_green));
        mMinPaint.setColor(SkinCompatResources.getColor(getContext(), R.color.es_kline_min_view_MinPaint_color));
        mMidPaint.setColor(SkinCompatResources.getColor(getContext(), R.color.es_klineMaSecond));
        mBackgroundPaint.setColor(SkinCompatResources.getColor(getContext(), R.color.es_kline_min_view_mBackgroundPaint));
        mBottomBackgroundPaint.setColor(SkinCompatResources.getColor(getContext(), R.color.es_kline_min_view_mBottomBackgroundPaint));
        mTopSeparatorPaint.setColor(SkinCompatResources.getColor(getContext(), R.color.es_kline_min_view_mTopSeparatorPaint));
        mGridPaint.setColor(SkinCompatResources.getColor(getContext(), R.color.es_kline_min_view_mGridPaint));
        mSettlePaint.setColor(SkinCompatResources.getColor(getContext(), R.color.es_kline_min_view_mSettlePaint));
        mTimePaint.setColor(SkinCompatResources.getColor(getContext(), R.color.es_kline_min_view_mTimePaint));
        mSelectorLinePaint.setColor(SkinCompatResources.getColor(getContext(), R.color.es_kline_min_view_mSelectorLinePaint));
        mSelectorBackgroundPaint.setColor(SkinCompatResources.getColor(getContext(), R.color.es_kline_min_view_mSelectorBackgroundPaint));
        mSelectorTitleTextPaint.setColor(SkinCompatResources.getColor(getContext(), R.color.es_kline_min_view_mSelectorTitleTextPaint));
        mSelectorTextPaint.setColor(SkinCompatResources.getColor(getContext(), R.color.es_kline_min_view_mSelectorTextPaint));
        mSelectFramePaint.setColor(SkinCompatResources.getColor(getContext(), R.color.es_kline_min_view_mSelectFramePaint));
    }

    /**
     * Stores the orientation used for text sizes and widths; setPaddingValue itself reads the
     * singleton's orientation flag.
     */
    public void setKLineMinViewConfiguration(boolean land) {
        mIsLand = land;
        setPaddingValue();
    }

    public float getQuoteWidth() {
        return mQuotesWidth;
    }

    /**
     * Uses the same slot count as calculateSelectX, so the crosshair's vertical line lands on the
     * start of the selected slot.
     */
    public float getX(int position) {
        int mTotalCount;
        if (mIsHis && mCalBuckets != null) {
            mTotalCount = mCalBuckets.size() * mDateCount;
        } else {
            mTotalCount = EsKLineData.getInstance().getCalTimeBucketData().size() * mDateCount;
        }
        float space = mChartWidth / mTotalCount;
        return position * space;
    }

    /**
     * A y in the main area returns a price and a y in the lower area returns a volume value,
     * whatever the lower indicator is; anything else gets formatDouble(0.0).
     */
    public String getLongPressStringValue(float y) { // 输出长按时候的值
        if (mMainRect != null && y >= mMainRect.top && y <= mMainChartHeight) {
            double value = getMainValue(y);
            return mBetData.price2String(value);
        } else if (mVolumeRect != null && y >= mVolumeRect.top && y <= mVolumeRect.bottom) {
            return formatInt((long) getVolumeValue(y));
        }
        return formatDouble(0.0);
    }

    @Override
    public boolean isTouchPointInChartView(float x, float y) {
        // Hits exclude the quote table and a bottom strip of the x45 dimension.
        float mTimeTextSpace = getResources().getDimension(R.dimen.x45);
        return y >= 0 && y <= mHeight - mTimeTextSpace && x >= 0 && x <= mChartWidth;
    }

    public boolean isTouchPointInQuotesIcon(float x, float y) {
        // The hit box reaches x90 above and below the icon's vertical centre and x40 on each side
        // of the chart edge, a larger area than the drawn tab.
        if (EsKLineData.getInstance().isLand() || EsKLineData.getInstance().isDrawLineModel()) {
            return false;
        }
        return (y >= (mHeight - mBottomPadding) / 2 - getDimension(R.dimen.x90) && y <= (mHeight - mBottomPadding) / 2 + getDimension(R.dimen.x90)) &&
                (x >= mChartWidth - getDimension(R.dimen.x40) && x <= mChartWidth + getDimension(R.dimen.x40));
    }

    public boolean isTouchPointInVolumeIcon(float x, float y) {
        // With volume shown, the box runs from x10 above the split line to x35 below it; with
        // volume hidden, it covers the bottom strip from x35 above the padding down to the view
        // bottom. Both reach x90 on each side of the centre.
        if (EsKLineData.getInstance().isDrawLineModel()) {
            return false;
        }
        if (EsKLineData.getInstance().isShowVolume()) {
            return (y > mMainChartHeight - getDimension(R.dimen.x10) && y <= mMainChartHeight + getDimension(R.dimen.x35)) &&
                    (x >= mChartWidth / 2 - getDimension(R.dimen.x90) && x <= mChartWidth / 2 + getDimension(R.dimen.x90));
        }
        return (y > mHeight - mBottomPadding - getDimension(R.dimen.x35) && y <= mHeight) &&
                (x >= mChartWidth / 2 - getDimension(R.dimen.x90) && x <= mChartWidth / 2 + getDimension(R.dimen.x90));
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // In draw-line mode taps go straight to the base class. Otherwise a tap inside the lower
        // area cycles the indicator and saves the choice, unless the down event blocked it or the
        // press became a long press.
        if (EsKLineData.getInstance().isDrawLineModel()) {
            return super.onSingleTapUp(e);
        }
        float x = e.getX();
        float y = e.getY();
        if (x > 0 && x < mVolumeRect.right && y > mVolumeRect.top && y < mVolumeRect.bottom && !mNotChangeActionDown && !mFingerMoved) {
            changeSubParam();
            //数据保存
            EsKLineData.getInstance().saveCurrentParamsKey(getContext());
        }
        // Cleared on every tap-up so the next gesture starts without the long-press mark.
        mFingerMoved = false;
        return super.onSingleTapUp(e);
    }

    @Override
    public void onShowPress(MotionEvent e) {
        // Also stops the tap-up that follows from switching the lower indicator.
        mFingerMoved = true; // 表示长按，长按会触发十字线
        super.onShowPress(e);
    }

    /**
     * 在成交量/持仓量和MACD切换曲线展示模块
     */
    private void changeSubParam() {
        // Advances the singleton's indicator key and redraws; onSingleTapUp saves the new key
        // afterwards.
        EsKLineData.getInstance().setNextSubParamsKey();
        invalidate();
    }

    public void setHisTick() {
        // Call before layout and drawing: calculateWidth, init-time data loading and the drawing
        // paths all check mIsHis. It also reduces both grids to two rows.
        mIsHis = true;
        mMainRows = 2;
        mVolumeRows = 2;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // History mode consumes every event. A down while a crosshair shows redraws it at the
        // touch, blocks indicator switching and tells the callback the selection ended; a move
        // draws the crosshair only after a long press and with a single finger. The gesture
        // detector still sees all events.
        if (mIsHis) {
            mIsMultiTouch = event.getPointerCount() > 1;
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    mIsTouch = true;
                    if (mDrawCross) { // 触摸时重新绘制十字线
                        drawCross(false, event.getX(), event.getY());
                        mNotChangeActionDown = true;//禁用执行曲线状态切换
                        if (mIsHis && mSelectedCallback != null) {
                            mSelectedCallback.onSelectedIndexDisappear();
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mIsTouch = false;
                    mIsLongPress = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!mIsMultiTouch && mIsLongPress) {
                        drawCross(true, event.getX(), event.getY());
                    }
                    break;
                default:
                    break;
            }
            mDetector.onTouchEvent(event);
            return true;
        }
        // On a down inside the quote icon, the table is toggled, the crosshair cleared and
        // listeners notified; the event then continues to the base handler.
        if (isTouchPointInQuotesIcon(event.getX(), event.getY())) {
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
                if (EsKLineData.getInstance().isShowQuotes()) {//收起报价表格
                    EsKLineData.getInstance().setShowQuotes(false);
                } else { // 展开报价表格
                    EsKLineData.getInstance().setShowQuotes(true);
                }
                mDrawCross = false;
                EsKLineData.getInstance().setDrawCross(mDrawCross);
                notifyChanged();
            }
        } else if (isTouchPointInVolumeIcon(event.getX(), event.getY())) { // 是否touch到了交易量/合约量的区域
            // The volume icon toggle also rebuilds the rectangles, because the main height depends
            // on whether volume is shown, and it consumes the event.
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
                if (EsKLineData.getInstance().isShowVolume()) { //收起交易量表格
                    EsKLineData.getInstance().setShowVolume(false);
                } else { // 展开交易量表格
                    EsKLineData.getInstance().setShowVolume(true);
                }
                mDrawCross = false;
                EsKLineData.getInstance().setDrawCross(mDrawCross);
                initChartRect();
                notifyChanged();
            }
            return true;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // History mode marks the long press so later moves drag the crosshair; live mode leaves it
        // to the base class.
        if (mIsHis) {
            mIsLongPress = true;
            drawCross(true, e.getX(), e.getY());
        } else {
            super.onLongPress(e);
        }
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Updates only the local day count during the pinch; onScaleEnd stores it and reloads the
        // data.
        mDateCount = calculateDateCount(detector.getScaleFactor());
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // The count is stored before the adapter is rebuilt because drawing reads the day count
        // back from the singleton.
        EsKLineData.getInstance().setDateCount(mDateCount);
        setAdapterData();
        invalidate();
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        mTradeDayChanged = false;
        return true;
    }

    /**
     * 根据手指张开和缩放展示的k线天数
     *
     * @param scale
     * @return
     */
    private int calculateDateCount(float scale) {
        // Pinching in below 0.95 adds a day up to 5, and spreading above 1.05 removes one down to
        // 1; for example, 3 days at scale 0.9 become 4. The latch allows one change per gesture.
        if (mTradeDayChanged) {
            return mDateCount;
        }
        if (scale < 0.95) {
            mDateCount++;
            mDateCount = Math.min(mDateCount, 5);
            mTradeDayChanged = true;
        }
        if (scale > 1.05) {
            mDateCount--;
            mDateCount = Math.max(mDateCount, 1);
            mTradeDayChanged = true;
        }

        return mDateCount;
    }

    /**
     * 设置数据适配器
     */
    public void setAdapterData() {
        // A new adapter is attached on each call, and setData runs only after it has been
        // attached.
        KLineAdapter adapter = new KLineAdapter();
        setAdapter(adapter);
        adapter.setData();
    }

    public void invalidateMainRect() {
        // Redraws only the main area and does nothing before the first measure.
        if (mMainRect != null) {
            invalidate(mMainRect);
        }
    }

    public void setOnMinViewRedPointCallback(OnRedPointCallback callback) {
        mPointCallback = callback;
    }

    public void setOnMinViewSelectedCallback(OnMinViewSelectedCallback callback) {
        mSelectedCallback = callback;
    }

    public void setHisDate(long date) {
        // Loads both bucket lists for the contract's commodity and the given date, and only in
        // history mode with a contract present; the contract's commodity must not be null.
        if (mIsHis) {
            Contract contract = EsKLineData.getInstance().getContract();
            if (contract != null) {
                mBaseBuckets = EsDataApi.getBaseTimeBucketData(contract.getCommodity().getCommodityNo(), date);
                mCalBuckets = EsDataApi.getCalTimeBucketData(contract.getCommodity().getCommodityNo(), date);
            }
        }
    }

    /**
     * Implemented by the host to show or hide the red last-price point and to move it to the pixel
     * position reported after each draw.
     */
    public interface OnRedPointCallback {
        void isPointShow(boolean show);

        void onRedPointChange(Point point);
    }

    /**
     * Implemented by history-mode hosts to show details for the point under the crosshair and to
     * clear them when a new touch begins.
     */
    public interface OnMinViewSelectedCallback {
        void onSelectedIndex(HisQuoteData point);

        void onSelectedIndexDisappear();
    }
}
