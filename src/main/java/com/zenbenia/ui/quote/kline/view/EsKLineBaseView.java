/*
 * Base of the minute and day K-line views, holding the state and tools both need. The adapter's
 * item count is cached through a DataSetObserver, and every change redraws the view. Touches
 * arrive through onKLineTouchEvent and go one of two ways. In draw-line mode they only move the
 * selected order line's screen y. Otherwise they drive the cross and are fed to the gesture and
 * scale detectors, whose long-press callback turns the cross on. The cross flag and the draw-line
 * state live in the shared EsKLineData singleton, which this class both reads and updates.
 */
package com.zenbenia.ui.quote.kline.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.OverScroller;

import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.quote.bean.HisQuoteData;
import com.zenbenia.data.quote.bean.QuoteBetData;
import com.zenbenia.ui.R;
import com.zenbenia.ui.data.quote.EsKLineData;
import com.zenbenia.ui.event.KLineEvent;
import com.zenbenia.ui.quote.kline.bean.DrawLine;
import com.zenbenia.ui.util.ToastHelper;

import java.text.DecimalFormat;

import org.greenrobot.eventbus.EventBus;

/**
 * What the minute view and the day K-line view share: the paints, the data adapter, the touch
 * handling (long press draws the cross, a drag in draw-line mode moves the selected order line),
 * and the formatting of prices, quantities and times.
 */
public abstract class EsKLineBaseView extends View implements GestureDetector.OnGestureListener,
        ScaleGestureDetector.OnScaleGestureListener {

    protected float mWidth;
    protected float mHeight;
    /**
     * Read from EsKLineData at construction and read again in resetView, so a change of
     * orientation is picked up on the next reset.
     */
    protected boolean mIsLand;
    protected QuoteBetData mBetData;

    /**
     * Cached adapter count, kept current by setAdapter and the observer; 0 with no adapter, and
     * drawCross refuses to act while it is 0.
     */
    protected int mItemCount;
    private BaseAdapter mAdapter;
    /**
     * Both callbacks re-read the count before redrawing, so an adapter that empties itself leaves
     * mItemCount at 0 rather than a stale size.
     */
    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mItemCount = mAdapter.getCount();
            notifyChanged();
        }

        @Override
        public void onInvalidated() {
            mItemCount = mAdapter.getCount();
            notifyChanged();
        }
    };

    /**
     * Price range of the main chart area; shouldDrawCostPrice and notShowLineToast compare prices
     * against it with inclusive bounds.
     */
    protected double mMainMaxValue;
    protected double mMainMinValue;
    protected double mMainUnitY = 1;

    /**
     * Mirrored into EsKLineData by drawCross and resetView, so the flag here and the shared one
     * are set together.
     */
    protected boolean mDrawCross;
    protected int mSelectIndex;
    /**
     * Where the cross was last asked to appear, in view coordinates.
     */
    protected float mLongPressX;
    protected float mLongPressY;
    /**
     * Screen y of the order line being placed in draw-line mode; below 0 until it is placed.
     */
    protected float mSelectedLineY = -1;

    /**
     * Set by onLongPress or setLongPress and cleared on up, cancel or resetView; while it is set,
     * single-finger moves drag the cross.
     */
    protected boolean mIsLongPress;
    protected boolean mIsTouch;
    protected boolean mIsMultiTouch;
    /**
     * Set when a down dismisses the cross; onSingleTapUp and resetView clear it.
     */
    protected boolean mNotChangeActionDown;
    protected boolean mFingerMoved;
    protected boolean mIsPresent;
    protected boolean mScrollEnable = true;
    protected boolean mScaleEnable = true;
    /**
     * The out-of-range toast is shown once per selected line.
     */
    private DrawLine mToastLine;
    /**
     * Decided once per gesture on ACTION_DOWN, so a line selected mid-gesture is only dragged from
     * the next down onward.
     */
    private boolean mIsDragLine;

    protected OverScroller mScroller;
    protected GestureDetectorCompat mDetector;
    protected ScaleGestureDetector mScaleDetector;

    protected float IconWidth;
    protected float IconHeight;
    protected float triangleWidth;
    protected float triangleHeight;

    /**
     * Every paint is anti-aliased; only a few get a style or stroke width here, and the rest keep
     * Paint defaults until a subclass sets them.
     */
    protected Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mBottomBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mTopSeparatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mCostPriceTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mCostPriceRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mSelectedLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mTrianglePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mExpendBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mHighPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mLowPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mTimeCountPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mSupportLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mResistanceLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mPivotLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mTCValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mSelectorTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mSelectorTitleTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mSelectorLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mSelectorBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mSelectFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mPriceTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mQtyTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mTradeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mQuotePositionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mTimePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mSettlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mTextUpPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mTextDownPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mTextDefaultPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mMainPricePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mPricePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mPriceLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mPricePointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mAvgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mPositionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mCandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mRedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mGreenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mMinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mMidPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public EsKLineBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mIsLand = EsKLineData.getInstance().isLand();
        mScroller = new OverScroller(context);
        // The view is itself the listener for both detectors; they see only the events that
        // onKLineTouchEvent hands them.
        mDetector = new GestureDetectorCompat(context, this);
        mScaleDetector = new ScaleGestureDetector(context, this);
        IconWidth = getDimension(R.dimen.x100);
        IconHeight = getDimension(R.dimen.x35);
        triangleWidth = getDimension(R.dimen.x20);
        triangleHeight = getDimension(R.dimen.x12);
        mExpendBgPaint.setStyle(Paint.Style.FILL);
        mTrianglePaint.setStyle(Paint.Style.FILL);
        mGridPaint.setStyle(Paint.Style.STROKE);
        // Stroke width of the selected order line drawn by drawSelectedLine(Canvas, ...).
        mSelectedLinePaint.setStrokeWidth(getDimension(R.dimen.x3));
    }

    // ************************* 数据 *************************

    public void setAdapter(BaseAdapter adapter) {
        // The observer is unregistered from the old adapter first, so its changes stop touching
        // mItemCount; passing the same adapter again unregisters and re-registers it, leaving a
        // single registration.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataSetObserver);
            mItemCount = mAdapter.getCount();
        } else {
            mItemCount = 0;
        }
        notifyChanged();
    }

    /**
     * The adapter's item at position, null outside the data.
     */
    public Object getItem(int position) {
        // Checks both the cached count and the live count, so a position is rejected if either
        // says it is out of range; with 10 items, position 10 or -1 gives null.
        if (mAdapter == null || position < 0 || position >= mItemCount || position >= mAdapter.getCount()) {
            return null;
        }
        return mAdapter.getItem(position);
    }

    /**
     * The data changed: redraw.
     */
    public void notifyChanged() {
        invalidate();
    }

    /**
     * Takes the current quote of the chart's contract.
     */
    public void setBetData() {
        // mBetData feeds formatPrice and the price label of the selected line; while it is null,
        // both fall back or skip.
        mBetData = EsKLineData.getInstance().getBetData();
        invalidate();
    }

    /**
     * Clears the cross and the touch state.
     */
    public void resetView() {
        // Also sets mSelectedLineY back to -1 (unplaced) and clears the shared cross flag, so
        // other readers of EsKLineData see the cross gone too.
        mDrawCross = false;
        mIsLongPress = false;
        mNotChangeActionDown = false;
        mFingerMoved = false;
        mSelectedLineY = -1;
        mIsLand = EsKLineData.getInstance().isLand();
        EsKLineData.getInstance().setDrawCross(false);
        invalidate();
    }

    public boolean isScrollEnable() {
        return mScrollEnable;
    }

    public boolean isScaleEnable() {
        return mScaleEnable;
    }

    public float getViewWidth() {
        return mWidth;
    }

    public float getViewHigh() {
        return mHeight;
    }

    // ************************* 触摸 *************************

    public abstract boolean isTouchPointInChartView(float x, float y);

    /**
     * Shows the cross at x, y (enable) or takes it away.
     */
    public void drawCross(boolean enable, float x, float y) {
        // With no data or in draw-line mode, nothing changes at all, including a request to hide
        // the cross.
        if (mItemCount == 0 || EsKLineData.getInstance().isDrawLineModel()) {
            return;
        }
        mDrawCross = enable;
        EsKLineData.getInstance().setDrawCross(mDrawCross);
        mLongPressX = x;
        mLongPressY = y;
        invalidate();
    }

    public void setLongPress(boolean longPress) {
        mIsLongPress = longPress;
    }

    /**
     * Touches handed on by the K-line page (KLineView): a drag in draw-line mode moves the selected
     * order line, a long press shows the cross and moving keeps it under the finger; the rest goes
     * to the gesture detectors.
     */
    public void onKLineTouchEvent(MotionEvent event, boolean isKeyBoardShow) {
        float x = event.getX();
        float y = event.getY();
        // Computed before the mode split; a move with two fingers down never drags the cross.
        mIsMultiTouch = event.getPointerCount() > 1;
        // In draw-line mode the method returns before the detectors, so no long press, tap or
        // scale is recognised there.
        if (EsKLineData.getInstance().isDrawLineModel()) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // A drag happens only if a line was already selected when the finger went
                    // down.
                    mIsDragLine = EsKLineData.getInstance().getSelectedLine() != null;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mIsDragLine) {
                        drawSelectedLine(y);
                    }
                    break;
                // Up, cancel and pointer down/up all fall here, so a second finger touching down
                // also ends the line drag.
                default:
                    mIsDragLine = false;
                    break;
            }
            return;
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mIsTouch = true;
                // The down is still passed to the detectors below, so holding the finger can start
                // a new long press and bring the cross back.
                if (mDrawCross) {
                    // A touch while the cross shows takes the cross away (the day chart opens the
                    // tick window when it is on the cross's tick button) and eats the tap.
                    drawCross(false, x, y);
                    mNotChangeActionDown = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // After a long press, each single-finger move re-centres the cross at the finger,
                // e.g. a move to (120, 300) redraws it there.
                if (mIsLongPress && !mIsMultiTouch) {
                    drawCross(true, x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Releasing only ends the long press; mDrawCross stays true, so the cross remains
                // on screen until the next down removes it.
                mIsTouch = false;
                mIsLongPress = false;
                break;
            default:
                break;
        }
        // Both detectors get every event in normal mode; their return values are ignored and this
        // method returns nothing.
        mDetector.onTouchEvent(event);
        mScaleDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // A finished tap ends the state set when a down dismissed the cross.
        mNotChangeActionDown = false;
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // The flag is set even when drawCross refuses (no data), so later moves in the same
        // gesture will keep trying to draw the cross.
        mIsLongPress = true;
        drawCross(true, e.getX(), e.getY());
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Accepting the scale start keeps the detector reporting onScale, which here returns false
        // and does nothing.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    // ************************* 画线下单 *************************

    /**
     * Puts the selected order line at screen y (dragged by the finger); the view reads its price
     * back when it draws.
     */
    public void drawSelectedLine(float yPosition) {
        // Only the raw y is stored, with no clamping to the chart, and the view is redrawn.
        mSelectedLineY = yPosition;
        invalidate();
    }

    /**
     * Draws the selected order line across the chart with its price at the left.
     */
    protected void drawSelectedLine(Canvas canvas, Paint paint, float startX, float stopX, int y) {
        // The line is drawn even with no selected line; the price label needs both a selected line
        // and mBetData and sits a small gap above the line.
        canvas.drawLine(startX, y, stopX, y, paint);
        DrawLine line = EsKLineData.getInstance().getSelectedLine();
        if (line != null && mBetData != null) {
            // Uses a copy so the line's colour does not leak into the shared cost-price text
            // paint.
            Paint textPaint = new Paint(mCostPriceTextPaint);
            textPaint.setColor(paint.getColor());
            canvas.drawText(mBetData.price2String(line.getPrice()), startX, y - getDimension(R.dimen.x5), textPaint);
        }
    }

    /**
     * A new draw-line session starts with the line unplaced.
     */
    protected void initDrawLineValue() {
        // Forgetting mToastLine lets the same line warn again in a new session.
        mSelectedLineY = -1;
        mToastLine = null;
    }

    /**
     * In draw-line mode, a working order line whose price lies outside the chart's price range
     * cannot be shown: say so once per selected line.
     */
    protected void notShowLineToast() {
        // Leaving draw-line mode also forgets the warned line, so entering it again can warn once
        // more.
        if (!EsKLineData.getInstance().isDrawLineModel()) {
            mToastLine = null;
            return;
        }
        DrawLine line = EsKLineData.getInstance().getSelectedLine();
        // Hidden lines and the line already warned about are skipped, so redraws do not repeat the
        // toast.
        if (line == null || line == mToastLine || !line.isShow()) {
            return;
        }
        // With a range of 100 to 120, a price of 125 shows the toast once and records the line; a
        // price of exactly 120 shows nothing.
        if (line.getPrice() < mMainMinValue || line.getPrice() > mMainMaxValue) {
            mToastLine = line;
            ToastHelper.show(getContext(), R.string.es_kline_draw_line_out_of_range);
        }
    }

    /**
     * Whether the selected line was moved off its working order's price; the line tag is then
     * redrawn (KLineEvent 2108).
     */
    protected boolean isModifyDrawLinePrice() {
        if (!EsKLineData.getInstance().isDrawLineModel()) {
            return false;
        }
        DrawLine line = EsKLineData.getInstance().getSelectedLine();
        if (line == null || line.getOrderData() == null) {
            return false;
        }
        // Exact double comparison, so any difference counts. The event is posted on every call
        // while the prices differ, not only on the first change.
        boolean modified = line.getPrice() != line.getOrderData().getOrderPrice();
        if (modified) {
            EventBus.getDefault().post(new KLineEvent.Builder().setSender(2).setAction(2108).buildEvent());
        }
        return modified;
    }

    public void invalidateLineTagRect() {
        invalidate();
    }

    /**
     * A cost or order line is labelled only with a price and a quantity.
     */
    protected boolean shouldDrawCostPrice(Double price, Long qty) {
        // Null boxed values give false before unboxing, which would otherwise throw.
        return price != null && qty != null && shouldDrawCostPrice(price.doubleValue(), qty.longValue());
    }

    protected boolean shouldDrawCostPrice(double price, long qty) {
        // With a range of 100 to 120, price 110 with qty 2 passes, price 120 passes, and price 0
        // or qty 0 fails.
        return price > 0 && qty > 0 && price >= mMainMinValue && price <= mMainMaxValue;
    }

    // ************************* 绘制工具 *************************

    public void drawDashLine(Canvas canvas, Paint paint, float startX, float startY, float stopX, float stopY) {
        // Works on a copy, so the caller's paint keeps its own style and effect; dashes and gaps
        // are sized from the x10 and x5 dimensions.
        Paint dashPaint = new Paint(paint);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setPathEffect(new DashPathEffect(new float[]{getDimension(R.dimen.x10), getDimension(R.dimen.x5)}, 0));
        android.graphics.Path path = new android.graphics.Path();
        path.moveTo(startX, startY);
        path.lineTo(stopX, stopY);
        canvas.drawPath(path, dashPaint);
    }

    /**
     * Baseline that centres text of the given metrics in a row from top with height.
     */
    public float getTextBaseLine(float top, float height, Paint.FontMetrics fontMetrics) {
        // Example: top 0, height 40, ascent -30 and descent 8 give 20 - (-22)/2 = 31.
        return top + height / 2 - (fontMetrics.ascent + fontMetrics.descent) / 2;
    }

    public float getTextWidth(Paint paint, String text) {
        // A null text measures 0, so fixTextSize leaves the size unchanged for it.
        return text == null ? 0 : paint.measureText(text);
    }

    /**
     * Sets the paint to textSize, shrunk as far as needed for text to fit in maxWidth.
     */
    protected void fixTextSize(Paint paint, String text, float textSize, float maxWidth) {
        paint.setTextSize(textSize);
        float width = getTextWidth(paint, text);
        // Scales the size in proportion to the overflow: size 30, width 200 and maxWidth 150 give
        // 22.5. A maxWidth of 0 or less keeps the given size.
        if (width > maxWidth && maxWidth > 0) {
            paint.setTextSize(textSize * maxWidth / width);
        }
    }

    /**
     * Up colour above zero, down colour below, the plain text colour at zero.
     */
    public void setTextColor(double value, Paint paint) {
        // NaN fails both comparisons and gets the plain text colour.
        if (value > 0) {
            paint.setColor(getColor(R.color.es_priceUpColor));
        } else if (value < 0) {
            paint.setColor(getColor(R.color.es_priceDownColor));
        } else {
            paint.setColor(getColor(R.color.es_subTextColor));
        }
    }

    public float getDimension(int id) {
        return getResources().getDimension(id);
    }

    public int getColor(int id) {
        return ContextCompat.getColor(getContext(), id);
    }

    public String getString(int id) {
        return getResources().getString(id);
    }

    // ************************* 格式化 *************************

    public String formatPrice(double price) {
        // The contract quote's own formatting is preferred, and EsKLineData's is used until
        // setBetData has supplied one.
        if (mBetData != null) {
            return mBetData.price2String(price);
        }
        return EsKLineData.getInstance().formatPrice(price);
    }

    public String formatDouble(double value) {
        // A new DecimalFormat on each call, using the default locale's symbols, so the decimal
        // separator can differ from '.'; 3.14159 gives "3.14".
        return new DecimalFormat("0.00").format(value);
    }

    public String formatInt(long value) {
        return String.valueOf(value);
    }

    public String formatPercentage(double value) {
        // NaN or infinity, e.g. from dividing by zero, shows "--"; the value is not scaled, so 0.5
        // gives "0.50%".
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return "--";
        }
        return new DecimalFormat("0.00").format(value) + "%";
    }

    /**
     * yy/MM/dd of the bar.
     */
    public String getShowYearMonthTime(HisQuoteData point) {
        if (point == null || point.getDateTimeStamp() == null) {
            return "";
        }
        return EsDataApi.formatTime(point.getDateTimeStamp(), 22);
    }

    /**
     * HH:mm of the bar.
     */
    public String getShowHourMinTime(HisQuoteData point) {
        if (point == null || point.getDateTimeStamp() == null) {
            return "";
        }
        return EsDataApi.formatTime(point.getDateTimeStamp(), 10);
    }

    public String getShowFullDateTime(HisQuoteData point) {
        // Joins the two parts with a space, so a null point or stamp gives a single space rather
        // than "".
        return getShowYearMonthTime(point) + " " + getShowHourMinTime(point);
    }

    /**
     * Time axis label of the bar at position: the date for day bars and longer, month/day and
     * time for minute bars.
     */
    public String getShowDateTime(int position) {
        // Positions outside the data give null and so ""; the cast expects the adapter to hold
        // HisQuoteData and throws otherwise.
        HisQuoteData point = (HisQuoteData) getItem(position);
        if (point == null || point.getDateTimeStamp() == null) {
            return "";
        }
        // The branch is chosen by EsKLineData's line type: minute lines get two formatted parts
        // joined by a space, and all others get one.
        if (EsKLineData.getInstance().isMinDayLine()) {
            return EsDataApi.formatTime(point.getDateTimeStamp(), 23) + " "
                    + EsDataApi.formatTime(point.getDateTimeStamp(), 10);
        }
        return EsDataApi.formatTime(point.getDateTimeStamp(), 22);
    }
}
