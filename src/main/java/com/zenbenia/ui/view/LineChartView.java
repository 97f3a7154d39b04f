/*
 * Draws a line chart of integer values with text x labels inside a padded plot area, plus a
 * tooltip for the point under the user's finger. setData stores the list and picks a rounded Y
 * tick interval and tick count from its largest value. It then resets the path, point array and
 * animator and asks for layout and a redraw. onMeasure derives the plot size from the view size
 * and paddings. onDraw rebuilds point coordinates and the path whenever a reset has cleared
 * mIsInitialized, then draws the grid and labels, the line and the tooltip. playAnim drives a
 * 0-to-1 progress value that reveals the line along its length, and touch events store the finger
 * position that picks the tooltip's point.
 */
package com.zenbenia.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.Nullable;

import com.zenbenia.ui.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LineChartView extends View {
    private final String TAG = "MyLineChart";
    /**
     * Length of the line reveal animation in milliseconds, as ValueAnimator durations are in ms.
     */
    private static final long ANIMATION_DURATION = 1000;

    /**
     * Full size taken from the measure specs; the plot area and the tooltip's right-edge fit test
     * are computed from it.
     */
    private int mWidth;
    private int mHeight;
    /*每个点的绘制坐标*/
    private PointF[] mPoints;

    /*数据*/
    private List<Data> mData = new ArrayList<>();

    /*Y轴间隔值*/
    private int mAxisYIntervalValue = 0;

    /*Y轴间隔数*/
    private int mYCount = 0;

    /*X轴的间隔数*/
    private int mXCount = 6;

    /*绘制内容的padding值*/
    private int mLeftPadding = getResources().getDimensionPixelOffset(R.dimen.x160);
    private int mRightPadding = getResources().getDimensionPixelOffset(R.dimen.x50);
    private int mTopPadding = getResources().getDimensionPixelOffset(R.dimen.x50);
    private int mBottomPadding = getResources().getDimensionPixelOffset(R.dimen.x100);

    /*绘制实际的折线图的宽/高*/
    private int mLineChartWidth;
    /**
     * View size minus paddings, recomputed in each onMeasure; Y scaling and point spacing divide
     * it up.
     */
    private int mLineChartHeight;

    /*表格线颜色*/
    private int mTableColor = Color.parseColor("#E1E1E1");
    private final float mTableWidth = getResources().getDimension(R.dimen.x2);

    /*折线颜色*/
    private int mLineColor = Color.parseColor("#3881D7");
    private final float mLineWidthDP = getResources().getDimension(R.dimen.x4);

    /*y轴文字颜色*/
    private final int mYAxisTextColor = Color.parseColor("#787878");
    private final float mYAxisTextSize = getResources().getDimension(R.dimen.x29);

    /*x轴文字颜色*/
    private final int mXAxisTextColor = Color.parseColor("#787878");
    private final float mXAxisTextSize = getResources().getDimension(R.dimen.x29);

    /*折线动画值*/
    private ValueAnimator mValueAnimator;

    private Paint mTablePaint;
    private Paint mLinePaint;
    private Paint mYAxisTextPaint;
    private Paint mXAxisTextPaint;

    /**
     * Built in setUpLine and cleared in resetParam and onMeasure together with mIsInitialized, so
     * a rebuild does not stack a second copy of the line.
     */
    private Path mLinePath;

    /**
     * False after any data or size change; onDraw then rebuilds mPoints and mLinePath before
     * drawing.
     */
    private boolean mIsInitialized = false;
    /**
     * True from playAnim until the animation ends; while set, drawLine draws only the fraction of
     * the path given by mCurrentValue.
     */
    private boolean mIsPlayAnim = false;
    /**
     * Lets playAnim skip restarting an animation that is already running.
     */
    private boolean mIsAnimating = false;

    /**
     * Animation progress from 0 to 1, used as the fraction of the path length drawn.
     */
    private float mCurrentValue = 0f;

    /**
     * Set by down and move events inside the plot area; other actions leave it as is, so the
     * tooltip stays after the finger lifts.
     */
    private boolean mIsDrawPointDetail = false;
    /**
     * Only the x coordinate picks the tooltip point; y is used just for the vertical bounds test
     * in onTouchEvent.
     */
    private float mXGestureValue = -Float.MAX_VALUE;
    private float mYGestureValue = -Float.MAX_VALUE;

    private Paint mPointDialogTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mPointValueDialogColor = getContext().getResources().getColor(R.color.es_line_chart_background);
    private final float mPointDialogTextMarginTopHeight = getContext().getResources().getDimension(R.dimen.x30);
    private final float mPointDialogMarginText = getContext().getResources().getDimension(R.dimen.x30);
    private final float mPointDialogMarginLeft = getContext().getResources().getDimension(R.dimen.x20);

    private Paint mPointDialogPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int mType = 0; //图类型

    /**
     * 0 and 1 each pick their own tooltip caption string, any other value picks a third; takes
     * effect at the next draw, as no redraw is requested here.
     */
    public void setType(int type) {
        mType = type;
    }

    /**
     * One chart point: an integer for the Y axis and a label for the X axis, empty when built with
     * the one-argument constructor.
     */
    public static class Data {
        int yValue;

        String xValue = "";

        public Data(int yValue) {
            this.yValue = yValue;
        }

        public Data(int yValue, String xValue) {
            this.yValue = yValue;
            this.xValue = xValue;
        }

        public int getyValue() {
            return yValue;
        }

        public String getxValue() {
            return xValue;
        }
    }

    public LineChartView(Context context) {
        this(context, null);
    }

    public LineChartView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public LineChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr,
                         int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Paints and the path must exist before resetParam, which calls mLinePath.reset().
        initPaint();
        initPath();
        resetParam();
    }

    /**
     * requestLayout reruns onMeasure and postInvalidate schedules onDraw, where the line is
     * rebuilt for the new data.
     */
    private void refreshLayout() {
        resetParam();
        requestLayout();
        postInvalidate();
    }

    private void resetParam() {
        mLinePath.reset();
        mPoints = new PointF[mData.size()];
        // Each reset builds a new animator; playAnim starts whichever one is current.
        initAnim();

        mIsInitialized = false;
    }

    private void initAnim() {
        // Animates progress from 0 to 1 over ANIMATION_DURATION with ease-in-out timing.
        mValueAnimator = ValueAnimator.ofFloat(0, 1).setDuration(ANIMATION_DURATION);
        mValueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame stores the progress and requests a redraw, so drawLine extends the
                // visible part of the line.
                mCurrentValue = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });

        mValueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mCurrentValue = 0;
                mIsAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mCurrentValue = 1;
                // Clearing mIsPlayAnim lets drawLine draw the whole path directly without
                // measuring it.
                mIsPlayAnim = false;
                mIsAnimating = false;
            }
        });

        mValueAnimator.setStartDelay(0);
    }

    private void initPath() {
        mLinePath = new Path();
    }

    private void initPaint() {

        mTablePaint = new Paint();
        mTablePaint.setAntiAlias(true);
        mTablePaint.setStyle(Paint.Style.STROKE);
        mTablePaint.setColor(mTableColor);
        mTablePaint.setStrokeWidth(mTableWidth);

        mLinePaint = new Paint();
        mLinePaint.setAntiAlias(true);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setColor(mLineColor);
        mLinePaint.setStrokeWidth(mLineWidthDP);

        mYAxisTextPaint = new Paint();
        mYAxisTextPaint.setAntiAlias(true);
        mYAxisTextPaint.setStyle(Paint.Style.FILL);
        mYAxisTextPaint.setTextAlign(Paint.Align.CENTER);
        mYAxisTextPaint.setColor(mYAxisTextColor);
        mYAxisTextPaint.setTextSize(mYAxisTextSize);

        mXAxisTextPaint = new Paint();
        mXAxisTextPaint.setAntiAlias(true);
        mXAxisTextPaint.setStyle(Paint.Style.FILL);
        mXAxisTextPaint.setTextAlign(Paint.Align.CENTER);
        mXAxisTextPaint.setColor(mXAxisTextColor);
        mXAxisTextPaint.setTextSize(mXAxisTextSize);

        mPointDialogTextPaint.setColor(mPointValueDialogColor);
        mPointDialogTextPaint.setTextSize(getContext().getResources().getDimension(R.dimen.x34));
        mPointDialogPaint.setColor(getContext().getResources().getColor(R.color.es_black));
        // Alpha 192 of 255 makes the tooltip box and its triangle partly transparent.
        mPointDialogPaint.setAlpha(192);
    }

    /**
     * A null list is ignored; otherwise the list is kept by reference and analyData needs it
     * non-empty.
     */
    public void setData(List<Data> data) {
        if (data == null) return;
        mData = data;
        analyData(data);
        refreshLayout();
    }


    /*
     * 数据分析
     * */
    private void analyData(List<Data> data) {
        // Finds the largest y value; Collections.max throws NoSuchElementException on an empty
        // list.
        int maxValue = Collections.max(data, new Comparator<Data>() {
            @Override
            public int compare(Data d1, Data d2) {
                return d1.getyValue() - d2.getyValue();
            }
        }).getyValue();


        mAxisYIntervalValue = getTickInterval(maxValue);
        // 整数刻度间隔至少为1
        if (mAxisYIntervalValue <= 0) {
            mAxisYIntervalValue = 1;
        }
        // Tick count is the ceiling of max / interval: max 100 with interval 20 gives 5; max 23
        // with interval 4 gives 23/4 = 5, and since 5*4 = 20 < 23 it becomes 6, so the top grid
        // line is 24 and every point stays inside the plot.
        mYCount = maxValue / mAxisYIntervalValue;
        if (mYCount * mAxisYIntervalValue < maxValue) {
            mYCount++;
        }
        // A maximum of 0 leaves a count of 0; forcing 1 keeps the divisor in getYAxisPxByDataValue
        // nonzero.
        if (mYCount == 0) {
            mYCount = 1;
        }

    }

    /**
     * The flag is set even during a running animation; that animation is then left to finish
     * rather than restarted.
     */
    public void playAnim() {
        mIsPlayAnim = true;
        if (mIsAnimating) {
            return;
        }
        if (mValueAnimator != null) {
            // The start listener resets progress to 0 and marks the animation as running.
            mValueAnimator.start();
        }
    }

    /*
     * 前提条件：value>0
     * */
    private int getTickInterval(int value) {
        int offset = 10;
        int axisCount = 6;

        // Aims for about six ticks: the raw step is value/6, scaled by a power of ten into a ratio
        // no higher than 1, rounded to two decimals, snapped up by getStandarInterval, then scaled
        // back.
        double initStep = (double) value / axisCount;
        double power = Math.floor(Math.log10(initStep));

        double baseNum = Math.pow(offset, power);
        // An exact power of ten is kept as the base, giving a ratio of 1.0; otherwise the next
        // power up makes the ratio fall below 1.
        if (baseNum != initStep) {
            baseNum *= offset;
        }
        // Value 100: step 16.67, power 1, base 100, ratio 0.17, snapped to 0.2, interval 20. Value
        // 60: step 10, base 10, ratio 1.0, snapped to 1.0, interval 10. Value 0: base 0 makes the
        // ratio NaN, Math.round gives 0, result 0, which the caller raises to 1. The int cast
        // truncates.
        double tickIntervalD = getStandarInterval(Math.round((initStep * 100) / baseNum) / 100.0) * baseNum;
        return (int) tickIntervalD;
    }

    private double getStandarInterval(double value) {
        // Rounds a ratio below 1 up to the next multiple of 0.05, so 0.17 gives 0.2 and 0.96 gives
        // 1; anything at or below 0.05, including zero, gives 0.05.
        double standarInterval = 1.2;
        if (value <= 0.05) {
            standarInterval = 0.05;
        } else if (value <= 0.1) {
            standarInterval = 0.1;
        } else if (value <= 0.15) {
            standarInterval = 0.15;
        } else if (value <= 0.2) {
            standarInterval = 0.2;
        } else if (value <= 0.25) {
            standarInterval = 0.25;
        } else if (value <= 0.3) {
            standarInterval = 0.3;
        } else if (value <= 0.35) {
            standarInterval = 0.35;
        } else if (value <= 0.4) {
            standarInterval = 0.4;
        } else if (value <= 0.45) {
            standarInterval = 0.45;
        } else if (value <= 0.5) {
            standarInterval = 0.5;
        } else if (value <= 0.55) {
            standarInterval = 0.55;
        } else if (value <= 0.6) {
            standarInterval = 0.6;
        } else if (value <= 0.65) {
            standarInterval = 0.65;
        } else if (value <= 0.7) {
            standarInterval = 0.7;
        } else if (value <= 0.75) {
            standarInterval = 0.75;
        } else if (value <= 0.8) {
            standarInterval = 0.8;
        } else if (value <= 0.85) {
            standarInterval = 0.85;
        } else if (value <= 0.9) {
            standarInterval = 0.9;
        } else if (value <= 0.95) {
            standarInterval = 0.95;
        } else if (value < 1.0) {
            standarInterval = 1;
        } else {
            // Values of 1 or more are divided by 10, snapped and multiplied back: 1.0 gives 1.0,
            // and 1.23 becomes 0.123, snaps to 0.15 and returns 1.5.
            standarInterval = getStandarInterval(value / 10) * 10;
        }
        return standarInterval;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The spec sizes, not the measured dimensions, feed all later layout math.
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeight = MeasureSpec.getSize(heightMeasureSpec);

        mLineChartWidth = mWidth - mLeftPadding - mRightPadding;
        mLineChartHeight = mHeight - mTopPadding - mBottomPadding;

        // The points depend on the measured size, so they are rebuilt on the next draw.
        mLinePath.reset();
        mIsInitialized = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Points depend on both the data and the measured size, so they are built here rather than
        // in setData.
        if (!mIsInitialized) {
            setUpLine();
        }

        // Call order sets layering: grid first, the line over it, the tooltip on top.
        drawTable(canvas);
        drawLine(canvas);
        //draw pointValue icon
        drawPointDetail(canvas);
    }

    private void drawPointDetail(Canvas canvas) {

        int pointCount = mData.size();

        if (pointCount > 0 && mIsDrawPointDetail) {

            // With one point the divisor is 0, the spacing becomes infinite and a touch right of
            // the padding maps to index 0.
            float pointWidth = (float) mLineChartWidth / (pointCount - 1);

            // Truncation picks the point at or left of the finger: an 800 px plot with 5 points
            // has spacing 200, so a touch 350 px right of the left padding gives 1.75, index 1.
            int pointIndex = (int) ((mXGestureValue - mLeftPadding) / pointWidth);

            // Touches right of the last point give an index past the end, and nothing is drawn.
            if (pointIndex < pointCount) {

                Data data = mData.get(pointIndex);

                // mPoints was filled by setUpLine earlier in the same onDraw.
                PointF point = mPoints[pointIndex];

                //draw line
                canvas.drawLine(point.x, point.y, point.x, mHeight - mBottomPadding, mTablePaint);

                //draw point info
                drawPointValueRectangle(canvas, data.getxValue(),
                        data.getyValue(), point.x, point.y);
            }
        }
    }

    /**
     * Draws a box with the x label, caption and value beside the point, plus a triangle pointing
     * back at it; the box goes right of the point unless it would cross the plot's right edge, in
     * which case it is mirrored to the left.
     */
    private void drawPointValueRectangle(Canvas canvas, String xText, float yValue, float left, float top) {

        String champion;
        if (mType == 0) {
            champion = getContext().getString(R.string.es_champion_trend_match);
        } else if (mType == 1) {
            champion = getContext().getString(R.string.es_champion_buy_position);
        } else {
            champion = getContext().getString(R.string.es_champion_sell_position);
        }
        // The value arrives as a float, so %s prints a decimal: 40 shows as 40.0.
        String TEXT = String.format("%s %s : %s", xText, champion, yValue);
        Rect boundsInner = new Rect();
        mPointDialogTextPaint.getTextBounds(TEXT, 0, TEXT.length(), boundsInner);

        //文字本身的尺寸
        float width = boundsInner.width();
        float textHeight = boundsInner.height();

        //四边形的尺寸
        float rectHeight = textHeight + mPointDialogTextMarginTopHeight * 2;

        //draw rect;
        if (left + mPointDialogMarginLeft + width + mPointDialogMarginText * 2 < mWidth - mRightPadding) {
            Rect rect = new Rect((int) (left + mPointDialogMarginLeft), (int) (top - mPointDialogTextMarginTopHeight),
                    (int) (left + mPointDialogMarginLeft + width + mPointDialogMarginText * 2),
                    (int) (top + mPointDialogTextMarginTopHeight));
            canvas.drawRect(rect, mPointDialogPaint);
            canvas.drawText(TEXT, left + mPointDialogMarginLeft + mPointDialogMarginText,
                    top + rectHeight / 2 - mPointDialogTextMarginTopHeight, mPointDialogTextPaint);

            //draw triangle
            Path triangle = new Path();
            // Triangle runs from the point to the box's near edge, spanning one text height around
            // the point's y.
            triangle.moveTo(left, top);
            triangle.lineTo(left + mPointDialogMarginLeft, top + rectHeight / 2 - mPointDialogTextMarginTopHeight);
            triangle.lineTo(left + mPointDialogMarginLeft, top + rectHeight / 2 - mPointDialogTextMarginTopHeight - textHeight);
            triangle.close();
            canvas.drawPath(triangle, mPointDialogPaint);
        } else {
            // Mirror of the right-hand branch, built leftwards from the point; the text starts one
            // text width further left so it ends at the inner margin.
            Rect rect = new Rect((int) (left - mPointDialogMarginLeft), (int) (top - mPointDialogTextMarginTopHeight),
                    (int) (left - mPointDialogMarginLeft - width - mPointDialogMarginText * 2),
                    (int) (top + mPointDialogTextMarginTopHeight));
            canvas.drawRect(rect, mPointDialogPaint);
            canvas.drawText(TEXT, left - mPointDialogMarginLeft - mPointDialogMarginText - width,
                    top + rectHeight / 2 - mPointDialogTextMarginTopHeight, mPointDialogTextPaint);

            //draw triangle
            Path triangle = new Path();
            triangle.moveTo(left, top);
            triangle.lineTo(left - mPointDialogMarginLeft, top + rectHeight / 2 - mPointDialogTextMarginTopHeight);
            triangle.lineTo(left - mPointDialogMarginLeft, top + rectHeight / 2 - mPointDialogTextMarginTopHeight - textHeight);
            triangle.close();
            canvas.drawPath(triangle, mPointDialogPaint);
        }
    }

    private void drawLine(Canvas canvas) {
        // The path starts with a single moveTo, so PathMeasure's first contour is the whole line;
        // getSegment copies the part from 0 to progress times length, starting with a moveTo.
        if (mIsPlayAnim) {
            Path animPath = new Path();
            PathMeasure pathMeasure = new PathMeasure(mLinePath, false);
            pathMeasure.getSegment(0, pathMeasure.getLength() * mCurrentValue, animPath, true);
            canvas.drawPath(animPath, mLinePaint);
        } else {
            canvas.drawPath(mLinePath, mLinePaint);
        }
    }

    private void drawTable(Canvas canvas) {

        //draw y axis
        for (int i = 0; i <= mYCount; i++) {
            // Horizontal grid lines at 0, interval, 2*interval up to mYCount*interval, so
            // mYCount+1 lines.
            canvas.drawLine(mLeftPadding, (float) getYAxisPxByDataValue(mAxisYIntervalValue * i),
                    mWidth - mRightPadding, (float) getYAxisPxByDataValue(mAxisYIntervalValue * i), mTablePaint);

            //y轴text
            Rect yRect = new Rect();
            mYAxisTextPaint.getTextBounds(String.valueOf(mAxisYIntervalValue * i), 0,
                    String.valueOf(mAxisYIntervalValue * i).length(), yRect);
            // The paint centres text, so shifting left by half its width puts the label's right
            // edge a small gap left of the plot, baseline on its grid line.
            canvas.drawText(String.valueOf(mAxisYIntervalValue * i),
                    mLeftPadding - yRect.width() / 2 - getResources().getDimension(R.dimen.x10),
                    (float) getYAxisPxByDataValue(mAxisYIntervalValue * i), mYAxisTextPaint);
        }

        //draw x axis;
        int pointCount = mData.size();

        // A single point gets a label at the left padding, as index 0 cancels the width, but no
        // vertical line.
        if (pointCount == 1) {
            drawDate(canvas, mLineChartWidth, 0);
        } else if (pointCount > 1) {

            float pointWidth = (float) mLineChartWidth / (pointCount - 1);

            // Up to mXCount points: a vertical line and a label at every point.
            if (pointCount <= mXCount) {
                for (int i = 0; i < pointCount; i++) {
                    canvas.drawLine(mLeftPadding + pointWidth * i,
                            mTopPadding,
                            mLeftPadding + pointWidth * i,
                            mHeight - mBottomPadding, mTablePaint);

                    drawDate(canvas, pointWidth, i);
                }
            } else {
                // More points: mXCount indices spread from first to last. With 11 points the step
                // is 2, giving 0,2,4,6,8,10; with 8 points it is 1.4, rounding to 0,1,3,4,6,7.
                float intervalIndex = (float) (pointCount - 1) / (mXCount - 1);

                for (int i = 0; i < mXCount; i++) {
                    int index = Math.round(i * intervalIndex);
                    canvas.drawLine(mLeftPadding + pointWidth * index,
                            mTopPadding,
                            mLeftPadding + pointWidth * index,
                            mHeight - mBottomPadding, mTablePaint);

                    drawDate(canvas, pointWidth, index);
                }
            }
        }
    }

    private void drawDate(Canvas canvas, float pointWidth, int index) {
        Rect xRect = new Rect();
        mXAxisTextPaint.getTextBounds(mData.get(index).getxValue(), 0,
                mData.get(index).getxValue().length(), xRect);

        canvas.save();
        // Rotates 330 degrees around the foot of the point's grid line; with centred alignment,
        // shifting left by half the width makes the label end at that foot, baseline one text
        // height below the plot bottom.
        canvas.rotate(330, mLeftPadding + pointWidth * index, mHeight - mBottomPadding);
        canvas.drawText(mData.get(index).getxValue(),
                mLeftPadding + pointWidth * index - xRect.width() / 2,
                mHeight - mBottomPadding + xRect.height(), mXAxisTextPaint);
        // Restore undoes the rotation so later drawing is not slanted.
        canvas.restore();
    }

    private void setUpLine() {
        // Empty data leaves mIsInitialized false, so the build is tried again on each draw and no
        // line is drawn.
        if (mData.isEmpty()) {
            return;
        }

        mPoints = new PointF[mData.size()];
        PointF firstPoint = new PointF();
        firstPoint.set(mLeftPadding, (float) getYAxisPxByDataValue(mData.get(0).getyValue()));
        mPoints[0] = firstPoint;
        mLinePath.moveTo(firstPoint.x, firstPoint.y);

        // A single point gets only a moveTo, which draws nothing, but its position is kept for the
        // tooltip.
        if (mData.size() == 1) {
            mIsInitialized = true;
            return;
        }

        // Even spacing puts the first point on the left padding and the last on the plot's right
        // edge.
        float pointWidth = (float) mLineChartWidth / (mData.size() - 1);

        for (int i = 1; i < mData.size(); i++) {
            PointF pointF = new PointF();
            pointF.set(mLeftPadding + pointWidth * i, (float) getYAxisPxByDataValue(mData.get(i).getyValue()));
            mLinePath.lineTo(mLeftPadding + pointWidth * i, (float) getYAxisPxByDataValue(mData.get(i).getyValue()));
            mPoints[i] = pointF;
        }

        mIsInitialized = true;
    }

    /**
     * Linear map with 0 on the plot bottom and mAxisYIntervalValue*mYCount on mTopPadding.
     * Example: height 600, paddings 50 top and 100 bottom give plot height 450; with a range of
     * 100, value 40 gives y = 180 and returns 600 - 280 = 320.
     */
    private double getYAxisPxByDataValue(int value) {

        //y:折线图高度换算的pixel值
        double y = (double) mLineChartHeight / (mAxisYIntervalValue * mYCount) * value;

        return mHeight - (mBottomPadding + y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking strips the pointer index bits so pointer-specific variants compare by their base
        // action.
        int action = event.getAction() & MotionEvent.ACTION_MASK;

        // Position is stored for every action, including up and cancel.
        mXGestureValue = event.getX();
        mYGestureValue = event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Bounds test covers left, top and bottom only; drawPointDetail skips indices past
                // the last point instead.
                if (mXGestureValue > mLeftPadding && mYGestureValue > mTopPadding &&
                        mYGestureValue < mHeight - mBottomPadding) {
                    mIsDrawPointDetail = true;
                } else {
                    mIsDrawPointDetail = false;
                }
                // Redraw so drawPointDetail uses the new position; the case then falls into
                // default, which does nothing more.
                invalidate();
            default:
                break;
        }

        // Consuming every event, the down included, keeps the following move events coming to this
        // view.
        return true;
    }

    /**
     * Only the paint is updated; the new color shows at the next redraw.
     */
    public void setLineColor(int color) {
        mLineColor = color;
        mLinePaint.setColor(mLineColor);
    }
}
