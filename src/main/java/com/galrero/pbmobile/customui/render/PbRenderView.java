/*
 * A custom View base that holds the shared state for drawing charts: paints, font sizes, border
 * margins, the client rectangle and a list of sub-areas. The constructor sets up paints, fonts and
 * margins. When layout changes, onLayout stores the new bounds and then calls drawInit followed by
 * dataInit, both empty hooks left for subclasses. resetSubViewNum runs the same two hooks again
 * and invalidates, so area geometry is expected to be rebuilt from showSubViewNum inside drawInit.
 * The inner PbDrawLimit describes one area and converts between values and y coordinates, reading
 * the outer view's line bounds and client rect.
 */
package com.galrero.pbmobile.customui.render;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.View;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.customui.render.index.IPAbsIndexData;
import com.galrero.pbmobile.customui.render.index.indexgraph.BaseIndexImpl;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

// 描述: 绘制界面的基础类, 包括绘制坐标区域等
// 供内部扩展和继承使用


public class PbRenderView extends View {
    /**
     * getMainHeight dereferences this without a null check, so it must be assigned before that
     * call; isYInMainRect instead returns false while it is null.
     */
    protected PbDrawLimit drawAR0;//画图上半部分
    /***
     * 水平和垂直方向边界的边距
     */
    protected int HORIZONTAL_MARGIN_BORDER_LEFT;
    protected int HORIZONTAL_MARGIN_BORDER_RIGHT;
    protected int VERTICAL_MARGIN_BORDER;
    /**
     * 画布所有区域
     */
    protected Rect mClientRect;
    /**
     * 画笔
     */
    protected Paint mPaint;
    //画线
    protected Paint linePaint;
    protected Paint circlePaint;
    /**
     * Set in initPaint to 2 dp converted to pixels for the current screen.
     */
    protected float dotCircleRadius;

    /***
     * 所有区域,可能有多分区显示的情况
     */
    protected ArrayList<PbDrawLimit> subViews;
    protected DisplayMetrics mScreenSize;
    /***
     * 需要显示下方主区域时,设置需要显示的分区数
     */
    protected int showSubViewNum = 1;

    /**
     * 画图大小调整
     */
    protected float mFontSize;
    protected float mCountDownFontSize;
    protected RectF mRectTemp;
    /**
     * Derived from mFontSize in setFontSize, so it is only valid after setFont has run.
     */
    protected int mFontH = 0;
    protected int mLineTopY;
    protected int mLineBottomY;
    protected int mLineMidY;
    protected double mLineSpace;
    protected int mLineLeft;
    protected int mLineRight;
    protected float mCountFontH = 0;

    public PbRenderView(Context context) {
        super(context);
        initPaint(context);
    }

    /**
     * Runs from the constructor; the paints must exist before setFont, because setFont writes the
     * text size into mPaint.
     */
    protected void initPaint(Context context) {
        mClientRect = new Rect();
        mPaint = new Paint();
        linePaint = new Paint();
        circlePaint = new Paint();
        mPaint.setAntiAlias(true);
        dotCircleRadius = PbViewTools.dip2px(context,2);
        mScreenSize = PbViewTools.getScreenSize(context);
        mRectTemp = new RectF();
        subViews = new ArrayList<>();
        setFont();//字体大小
        setBorderMargin();
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Geometry is recomputed only when the bounds actually change; the onLayout coordinates
        // are relative to the parent.
        if (changed) {
            mClientRect.set(left, top, right, bottom);
            drawInit(mClientRect);
            dataInit();
        }
    }
    protected void drawInit(Rect rect) {
    }

    protected void dataInit() {
    }

    protected void setSubViewNum(int num) {
        // A count above the maximum is only logged and leaves showSubViewNum unchanged; there is
        // no lower bound, so 0 (used for landscape) is accepted.
        if (num <= PbFFConstants.getMaxSubViewNum()) {
            showSubViewNum = num;
        } else {
            PbLog.d("PbRenderView", " wrong setting number");
        }
    }

    protected void initSubViewState() {
        //主分区固定显示1个分区高度
        setSubViewNum(1);
    }

    /**
     * Portrait shows one sub-area and landscape shows none; either way the geometry is rebuilt and
     * the view redrawn.
     */
    public void resetLandSubViewShow(boolean isPortrait) {
        if (isPortrait) {
            resetSubViewNum(1);
        } else {
            resetSubViewNum(0);
        }
    }

    /**
     * Reuses the last mClientRect; before the first layout this is still the empty Rect created in
     * initPaint.
     */
    public void resetSubViewNum(int num) {
        setSubViewNum(num);
        drawInit(mClientRect);
        dataInit();
        invalidate();
    }

    /**
     * Portrait clears the right margin and landscape restores the default; only the field changes,
     * and nothing here triggers a redraw.
     */
    public void clearRightMargin(boolean isPortrait) {
        if (isPortrait) {
            HORIZONTAL_MARGIN_BORDER_RIGHT = 0;
        } else {
            HORIZONTAL_MARGIN_BORDER_RIGHT = PbFFConstants.getHorizontalMargin(getContext());
        }
    }

    public int getDrawFrameLeftMargin() {
        return HORIZONTAL_MARGIN_BORDER_LEFT;
    }

    public int getDrawFrameRightMargin() {
        return HORIZONTAL_MARGIN_BORDER_RIGHT;
    }

    /**
     * Reports mLineTopY, the top line of the drawing, rather than VERTICAL_MARGIN_BORDER.
     */
    public int getDrawFrameTopMargin() {
        return mLineTopY;
    }

    protected void setBorderMargin() {
        HORIZONTAL_MARGIN_BORDER_LEFT = PbFFConstants.getHorizontalMargin(getContext());
        HORIZONTAL_MARGIN_BORDER_RIGHT = PbFFConstants.getHorizontalMargin(getContext());
        VERTICAL_MARGIN_BORDER = PbFFConstants.getVerticalMargin(getContext());
    }

    protected void setFont() {
        setFontSize();
        mPaint.setTextSize(mFontSize);
    }

    protected void setFontSize() {
        mFontSize = PbFFConstants.getFont(getContext());
        mFontH = PbViewTools.getFontHeight(mFontSize);
        mCountDownFontSize = PbFFConstants.getCountFont(getContext());
        mCountFontH = PbViewTools.getFontHeight(mCountDownFontSize);
    }

    public boolean isYInMainRect(float yInAllRects) {
        return isYInRect(yInAllRects, drawAR0);
    }

    public int getMainHeight() {
        return (drawAR0.bottom - drawAR0.top);
    }

    /**
     * Both bounds are exclusive: with top 100 and bottom 300, y 100 gives false and y 150 gives
     * true.
     */
    public boolean isYInRect(float yInAllRects, PbDrawLimit limit) {
        if (limit == null)
            return false;
        if (yInAllRects > limit.top && yInAllRects < limit.bottom) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isYInAllRect(float yInAllRects) {
        if (yInAllRects > mClientRect.top && yInAllRects < mClientRect.bottom) {
            return true;
        } else {
            return false;
        }
    }

    /***
     * 定义每个区域
     */
    public class PbDrawLimit {
        // 区域中数据的临时变量
        public int id;//0 1 2//暂时用0
        public int left;//mLineLeft
        public int right;//mLineRight
        public int top;//mLineTopY 画布主区上顶边
        public int bottom;//mLineBottomY 主区
        public int midY;
        public double maxValue;//指标最大值
        public double minValue;//指标最小值
        public int padding;//顶部，底部padding
        /***
         * 当前position窗口的向右偏移值
         */
        public int xOffset;
        public int titleColorOffset;
        public int indexNameX;//指标名字起始横坐标
        public int indexNameY;//指标名字终点纵坐标
        public int indexStringEndX;//指标文字终端X坐标
        public int indexStringEndY;//指标文字终端Y坐标
        /**
         * Starts as an empty array rather than null.
         */
        public double[][] computed = new double[0][];
        public double XScale;
        public double YScale;
        public IPAbsIndexData indexData;

        public PbDrawLimit(int ar_id) {
            id = ar_id;
        }

        /**
         * The y axis is inverted, so larger values sit higher. With bottom 300, padding 10,
         * minValue 0, YScale 2 and value 50: 300 - 10 - 100 = 190. The int cast truncates.
         */
        public int getYFromValue(double value) {
            return bottom - padding - (int) ((value - minValue) * YScale);//求纵坐标
        }

        /**
         * Uses the outer mLineLeft/mLineRight, not this area's own left/right fields.
         */
        public Rect getRect() {
            return new Rect(mLineLeft, top, mLineRight, bottom);//画矩形
        }

        public RectF getRectF() {
            return new RectF(mLineLeft, top, mLineRight, bottom);//RectF画矩形
        }

        /**
         * Scales the raw value by the bound index's rate first; the rate is 1 when no
         * BaseIndexImpl is bound.
         */
        public int getYFromValueRaw(double value) {
            long rate = getRate();
            return getYFromValue(value * rate);
        }

        public long getRate() {
            if (indexData != null && indexData.getIndexImpls() instanceof BaseIndexImpl) {
                return ((BaseIndexImpl) indexData.getIndexImpls()).getRate();
            } else {
                return 1;//除权
            }
        }

        /**
         * Clamps into [top, bottom]: with top 100 and bottom 300, 350 becomes 300 and 50 becomes
         * 100.
         */
        public int formatCeil(int y) {
            return y > bottom ?
                    bottom :
                    (y < top ? top : y);
        }

        /**
         * This is the inverse of getYFromValue. Continuing that example, y 190 gives 0 + (300 - 10
         * - 190) / 2 = 50, truncated to an int.
         */
        public int getValueFromY(float y_in_rect) {
            return (int) (minValue + (bottom - padding - y_in_rect) / YScale);
        }

        public boolean isMainDrawLimit() {
            return id == 0;
        }

        public void bindIndex(IPAbsIndexData data) {
            indexData = data;
        }

        public IPAbsIndexData getBindIndex() {
            return indexData;
        }

        /**
         * Copies the geometry and label positions under the same id, with left/right taken from
         * the outer line bounds. The value range, scales, computed data and bound index are not
         * copied, so they keep their defaults.
         */
        public PbDrawLimit getFollowupLimit() {
            PbDrawLimit limit = new PbDrawLimit(id);
            limit.bottom = bottom;
            limit.top = top;
            limit.midY = midY;
            limit.padding = padding;
            limit.xOffset = xOffset;
            limit.indexNameX = indexNameX;
            limit.indexNameY = indexNameY;
            limit.indexStringEndX = indexStringEndX;
            limit.indexStringEndY = indexStringEndY;
            limit.titleColorOffset = titleColorOffset;
            limit.left = mLineLeft;
            limit.right = mLineRight;
            return limit;
        }

        /**
         * Hit test for the index-name title: x runs from the client-rect left to h past the name's
         * x, and y runs from h above the name's y down to the area top.
         */
        public boolean isInIndexNameRange(int xi, int yi) {
            int h = PbFFConstants.getTitleAreaPadding(getContext());
            boolean xIn = xi >= mClientRect.left && xi <= indexNameX + h;//矩形左边到指标名右边
            boolean yIn = yi >= indexNameY - h && yi <= top;//指标上方，矩形上方
            return xIn && yIn;
        }

        /**
         * Only y is tested, with inclusive bounds, unlike isYInRect.
         */
        public boolean isInRange(int xi, int yi) {
            return yi >= top && yi <= bottom;
        }
    }
}
