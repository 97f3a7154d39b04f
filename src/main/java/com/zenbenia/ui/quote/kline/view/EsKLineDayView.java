/*
 * Draws a scrollable, zoomable candlestick chart with three stacked panels (main price, volume and
 * a child indicator) and turns touches into scrolling, pinch zoom, a crosshair and indicator
 * switching. init reads the indicator visibility JSON to decide which panels show, builds draw
 * objects through DrawFactory and styles the inherited paints. Each onDraw runs
 * setParamsDoubleLine, then initRect to lay out the panel Rects, then calculateValue to find the
 * visible bar range and each panel's min, max and pixels per unit, then the grid, top values,
 * candles and price lines. Horizontal position is kept in mScrollX, which setTranslateXFromScrollX
 * turns into mTranslateX. Bar indexes, chart x and screen x are converted by getX, xToTranslateX
 * and translateXToX. State shared with other screens goes through the EsKLineData singleton.
 */
package com.zenbenia.ui.quote.kline.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.PopupWindow;

import androidx.annotation.Nullable;
import androidx.annotation.Px;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.api.util.EstarTransformation;
import com.zenbenia.data.common.bean.Commodity;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.quote.bean.HisQuoteData;
import com.zenbenia.data.quote.bean.KLinePeriod;
import com.zenbenia.data.trade.bean.OrderData;
import com.zenbenia.ui.R;
import com.zenbenia.ui.data.quote.EsKLineData;
import com.zenbenia.ui.quote.kline.adapter.KLineDayAdapter;
import com.zenbenia.ui.quote.kline.bean.DrawLine;
import com.zenbenia.ui.quote.kline.bean.KLineEntity;
import com.zenbenia.ui.quote.kline.draw.DrawFactory;
import com.zenbenia.ui.quote.kline.draw.IKLineDraw;
import com.zenbenia.ui.quote.kline.draw.MainDraw;
import com.zenbenia.ui.util.EsSPHelper;
import com.zenbenia.ui.util.ToastHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import skin.support.content.res.SkinCompatResources;

/**
 * Builds on EsKLineBaseView, which supplies the paints, mItemCount, mDrawCross, mScroller,
 * mBetData and getItem used throughout; this class adds the panel layout, value scaling and
 * gesture handling.
 */
public class EsKLineDayView extends EsKLineBaseView {

    private static final String TAG = EsKLineDayView.class.getSimpleName();
    /**
     * Indicator visibility config keyed by indicator name. An explicit false hides that indicator
     * and a missing key counts as shown. It stays an empty object when no config is saved or it
     * fails to parse, which shows everything.
     */
    private JSONObject mJson;
    /**
     * Key whose position in the ordered indicator list splits main keys from child keys in
     * initIndexData.
     */
    private static final String CJL = "CJL";

    /**
     * 动画时长
     */
    private static final long ANIMATION_DURATION = 500;

    /**
     * Runs from 0 to 1 over ANIMATION_DURATION and invalidates on each frame; while it runs,
     * calculateValue pulls mStopIndex toward mStartIndex so bars appear to grow from the left.
     */
    protected ValueAnimator mValueAnimator;
    /**
     * Screen-space bounds of the tick button, written by drawKLine each time the crosshair is
     * drawn and read by isClickButton on the next touch.
     */
    private float mButtonTop;
    private float mButtonBottom;
    private float mButtonLeft;
    private float mButtonRight;

    /**
     * Horizontal inset applied to all three panel Rects; it also sets the edges used for the
     * visible index range and the scroll limits.
     */
    private float mStartPadding;
    private float mBottomPadding;
    private float mTopPadding;
    // 主图顶部间距
    private float mMainTopPadding;
    // 子图顶部间距
    private float mChildTopPadding;
    /**
     * 是否刷新数据
     */
    private boolean isRefreshing;
    /**
     * 主视图的rect
     */
    protected Rect mMainRect;
    /**
     * 副视图的rect
     */
    protected Rect mVolumeRect;
    /**
     * 子视图的rect
     */
    protected Rect mChildRect;
    // 单位Y轴像素
    private double mVolumeUnitY = 1d;
    /**
     * Pixels per unit for the secondary series (getSubMaxValue/getSubMinValue). getPositionY
     * places it in the volume rect in portrait and in the child rect when mVolumeHeightRadio is 0.
     */
    private double mPositionUnitY = 1d;
    private double mChildUnitY = 1d;
    // 表格行数
    private int mGridRows = 4;
    // 表格列数
    private int mGridColumns = 4;
    // 选择器索引
    private int mSelectedIndex = 0;
    // 基础K线画笔
    private MainDraw mBaseMainDraw;
    /**
     * Always the candle draw mBaseMainDraw, painted under whatever overlay mMainDraw holds.
     */
    private IKLineDraw mBaseViewDraw;
    /**
     * Overlay indicator for the main panel, chosen by key. It is still used for the price range
     * while mIsShowEmpty hides its drawing.
     */
    private IKLineDraw mMainDraw;
    //是否显示主图
    private boolean mIsShowMain;
    //是否显示副图
    private boolean mIsShowVolumn;
    //是否显示副图
    private boolean mIsShowSub;
    //主图是否显示空
    private boolean mIsShowEmpty;
    //副视图画笔
    private IKLineDraw mVolumeDraw;

    // 子视图画笔
    private IKLineDraw mChildDraw;
    // K线副图最大值
    private double mVolumeMaxValue;

    // K线副图最小值
    private double mVolumeMinValue;
    // K线副图最大值
    private double mPositionMaxValue;
    // K线副图最小值
    private double mPositionMinValue;
    // K线子图最大值
    private double mChildMaxValue;

    // K线子图最小值
    private double mChildMinValue;
    // 文本x轴边界偏移
    private float mTextLeftPadding;
    // 起始索引位置
    private int mStartIndex = 0;
    // 停止索引位置
    private int mStopIndex = 0;
    // 最高价索引
    private int mHighPosition = 0;

    // 最低价索引
    private int mLowPosition = 0;

    // 秒数计时
    private short mTimeCount = 0;

    //数据点宽度
    private float mPointWidth;

    //数据总长度
    private float mDataLen;

    //x偏移
    private float mTranslateX = 0;
    //当前滚动条位置，当滚动到面板左边界，则值为0
    protected int mScrollX = 0;
    /**
     * Fixed at zero, so getMinScrollX is always 0.
     */
    private final float mOverScrollRange = 0;
    // 缩放比
    protected float mScaleXMin = 0.08f;
    /**
     * Horizontal zoom, restored from EsKLineData in init and kept within mScaleXMin..mScaleXMax by
     * onScale.
     */
    protected float mScaleX = 1f;
    protected float mScaleXMax = 8f;
    // 主图显示比例
    private float mMainHeightRadio;
    // 副图（成交量）显示比例
    private float mVolumeHeightRadio;
    // K线子图显示比例
    private float mChildHeightRadio;

    private Context mContext;
    /**
     * Popup opened by the tick button under the crosshair; several methods push the selected bar
     * into it while it is showing.
     */
    private EsKLineHisTickPopUpWindow mPopupWindow;
    private KLineDayAdapter mDayAdapter;
    /**
     * While true, a long press keeps the crosshair, scrolling is off, and initRect skips its panel
     * collapse rules.
     */
    private boolean mIsShowHis;

    /**
     * The other two constructors delegate here. The flags are reset before init because
     * initIndexData only ever sets them to true.
     */
    public EsKLineDayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mIsShowMain = false;
        mIsShowVolumn = false;
        mIsShowSub = false;
        mIsShowEmpty = false;
        init(context);
    }

    public EsKLineDayView(Context context) {
        this(context, null);
    }

    public EsKLineDayView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Order matters: initIndexData must fill mJson and the show flags before initDraw reads them,
     * and initDraw must create mBaseMainDraw before setThemeColor and setBaseDrawStyle style it.
     */
    private void init(Context context) {
        mContext = context;
        //初始化index的值
        initIndexData();
        //执行draw方法
        setWillNotDraw(false);
        //实例化适配器
        mDayAdapter = new KLineDayAdapter();
        //绑定适配器
        setAdapter(mDayAdapter);
        //获取K线的数据
        mBetData = EsKLineData.getInstance().getBetData();

        mGridRows = 4;
        mGridColumns = 4;


        // Portrait panel weights. initRect divides each by their sum 0.578, so main gets about
        // 51.7%, volume 18.5% and child 29.8% of the space left after paddings.
        mMainHeightRadio = 0.299f;
        mVolumeHeightRadio = 0.107f;
        mChildHeightRadio = 0.172f;

        mTextLeftPadding = 5;


        // 布局上下边界高度
        mBottomPadding = getDimension( R.dimen.x45);
        mTopPadding = getResources().getDimension(R.dimen.x58);

        mPointWidth = getDimension(R.dimen.x13);
        //页面左边边界高度
        mStartPadding = getDimension(R.dimen.x20);

        // Loads the shared parameters before the saved zoom is read, and the adapter receives the
        // same scale; onScale keeps the two in step later.
        EsKLineData.getInstance().initParams(mContext);
        mScaleX = EsKLineData.getInstance().getScale();
        mDayAdapter.setSize(mScaleX);

        initDraw();

        setThemeColor();

        setTextSize(getDimension(R.dimen.x34));
        setBaseDrawStyle();

        mGridPaint.setStrokeWidth(getDimension(R.dimen.es_kline_grid_line_width));
        mSupportLinePaint.setStrokeWidth(getDimension(R.dimen.es_kline_grid_line_width));
        mResistanceLinePaint.setStrokeWidth(getDimension(R.dimen.es_kline_grid_line_width));
        mPivotLinePaint.setStrokeWidth(getDimension(R.dimen.es_kline_grid_line_width));
        mTCValuePaint.setStrokeWidth(getDimension(R.dimen.es_kline_grid_line_width));


        mHighPointPaint.setStrokeWidth(getDimension(R.dimen.x3));
        mLowPointPaint.setStrokeWidth(getDimension(R.dimen.x3));

        mSupportLinePaint.setTextSize(getDimension(R.dimen.x25));
        mResistanceLinePaint.setTextSize(getDimension(R.dimen.x25));
        mPivotLinePaint.setTextSize(getDimension(R.dimen.x25));
        mTCValuePaint.setTextSize(getDimension(R.dimen.x40));
        mHighPointPaint.setTextSize(getDimension(R.dimen.x32));
        mLowPointPaint.setTextSize(getDimension(R.dimen.x32));
        mExpendBgPaint.setStrokeWidth(getDimension(R.dimen.x1));
        mTrianglePaint.setStrokeWidth(getDimension(R.dimen.x1));

        mTimeCountPaint.setStrokeWidth(getDimension(R.dimen.x1));
        mTimeCountPaint.setTextSize(getDimension(R.dimen.x32));

        mCostPriceRectPaint.setStrokeWidth(getDimension(R.dimen.x2));
        mCostPriceRectPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mCostPriceRectPaint.setColor(getColor(R.color.es_subTextColor));
        mCostPriceRectPaint.setAlpha(120);
        mCostPriceTextPaint.setTextSize(getResources().getDimension(R.dimen.x30));
        mCostPriceTextPaint.setStrokeWidth(getDimension(R.dimen.x1));
        mCostPriceTextPaint.setColor(getColor(R.color.es_white));

        // The animator only repaints; calculateValue reads its animated fraction to limit the bars
        // drawn.
        mValueAnimator = ValueAnimator.ofFloat(0f, 1f);
        mValueAnimator.setDuration(ANIMATION_DURATION);
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                invalidate();
            }
        });

        // Created at the end of init because the popup is constructed around this view.
        initPopupWindow();
        initDrawLineValue();
    }

    private void initIndexData() {
        String json = EsSPHelper.getIndexConfig(mContext);
        // Starts as an empty object so that has() is false for every key when nothing is stored,
        // which leaves every indicator on.
        mJson = new JSONObject();
        if (json != null && !json.isEmpty()) {
            try {
                mJson = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        List<String> params = EsKLineData.getInstance().getAllParamsKey();
        List<String> mainParam;
        List<String> volumeParam = new ArrayList<>();
        List<String> childParam;
        // The split assumes CJL is present at index 1 or later; otherwise subList throws. The key
        // right before CJL is EMPTY (no main indicator, always on), so it is left out of the main keys.
        int volumePosition = params.indexOf(CJL);
        // Example: keys [MA, BOLL, EMPTY, CJL, MACD, KDJ] give volumePosition 3, main [MA, BOLL],
        // volume [CJL] and child [MACD, KDJ].
        mainParam = new ArrayList<>(params.subList(0, volumePosition - 1));
        volumeParam.add(params.get(volumePosition));
        childParam = new ArrayList<>(params.subList(volumePosition + 1, params.size()));

        // mIsShowMain turns true as soon as one main key is absent from the config or set true. It
        // stays false only when every main key is explicitly false. A non-boolean value throws and
        // is skipped.
        for (String string : mainParam) {
            if (!mJson.has(string)) {
                mIsShowMain = true;
                break;
            } else {
                try {
                    if (mJson.getBoolean(string)) {
                        mIsShowMain = true;
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // The volume panel shows unless CJL is explicitly false in the config.
        String param = volumeParam.get(0);
        if (!mJson.has(param)) {
            mIsShowVolumn = true;
        } else {
            try {
                if (mJson.getBoolean(param)) {
                    mIsShowVolumn = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Same rule as the main keys: the child panel shows if any child key is absent or true.
        for (String string : childParam) {
            if (!mJson.has(string)) {
                mIsShowSub = true;
                break;
            } else {
                try {
                    if (mJson.getBoolean(string)) {
                        mIsShowSub = true;
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Publishes the volume flag so other parts reading EsKLineData agree with this view's
        // layout.
        EsKLineData.getInstance().setIsHasVolumeInParamConfig(mIsShowVolumn);
    }

    private void initDraw() {
        mBaseMainDraw = new MainDraw(getContext());
        mBaseViewDraw = mBaseMainDraw;

        // When the current main key is EMPTY, the previous key's draw is still built so mMainDraw
        // is not null for range calculation. mIsShowEmpty then keeps it from being drawn and moves
        // the main rect to the top.
        String main = EsKLineData.getInstance().getMainParamsKey();
        if (main.equals("EMPTY")){
            mIsShowEmpty = true;
        }
        if (mIsShowEmpty) {
            setMainDraw(EsKLineData.getInstance().getPreviousMainParamsKey());

        } else {
            setMainDraw(main);
        }
        // If the saved main key was switched off in the config, changeMainParam advances to the
        // next key that is not disabled.
        if (mIsShowMain && !mIsShowEmpty){
            try {
                if (mJson.has(main) && !mJson.getBoolean(main)) {
                    changeMainParam();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The volume draw is only built when the panel shows; otherwise mVolumeDraw stays null,
        // and calculateValue and drawKLine skip it.
        if (mIsShowVolumn) {
            setVolDraw(EsKLineData.getInstance().getVolumeParamsKey());
        }
        // A saved child key that the config disables is replaced through changeChildParam;
        // otherwise the saved key is drawn.
        if (mIsShowSub) {
            try {
                if (mJson.has(EsKLineData.getInstance().getChildParamsKey())
                        && !mJson.getBoolean(EsKLineData.getInstance().getChildParamsKey())) {
                    changeChildParam();
                } else {
                    setChildDraw(EsKLineData.getInstance().getChildParamsKey());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width and height are taken from the spec sizes whatever the mode. In landscape the
        // height is trimmed by the x3 dimension before it is reported.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        mHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension((int) mWidth, (int) mHeight);
        if (EsKLineData.getInstance().isLand()) {
            mHeight = mHeight - getDimension(R.dimen.x3);
        }
        setMeasuredDimension((int) mWidth, (int) mHeight);
    }

    /**
     * 初始化Rect
     */
    protected void initRect() {


        float mainHeight;
        float volHeight;
        float childHeight;
        int displayHeight;
        // Landscape sets mVolumeHeightRadio to 0, giving 2 here and removing the one mTopPadding
        // gap that portrait keeps between main and volume.
        if (mVolumeHeightRadio == 0) {
            displayHeight = 2;
        } else {
            displayHeight = 3;
        }

        // Must run first because the paddings it sets are subtracted below.
        calculateTopValue();//计算padding

        // Example in portrait: height 1000, bottom 45, and mTopPadding, mMainTopPadding and
        // mChildTopPadding all 58 leave 781 px, split into about 404 main, 145 volume and 232
        // child.
        float mTotalMainHeight = mHeight - mBottomPadding - (displayHeight - 2) * mTopPadding - mMainTopPadding - mChildTopPadding;
        mainHeight = mTotalMainHeight * mMainHeightRadio
                / (mMainHeightRadio + mVolumeHeightRadio + mChildHeightRadio);
        volHeight = mTotalMainHeight * mVolumeHeightRadio
                / (mMainHeightRadio + mVolumeHeightRadio + mChildHeightRadio);
        childHeight = mTotalMainHeight * mChildHeightRadio
                / (mMainHeightRadio + mVolumeHeightRadio + mChildHeightRadio);

        // Keeps the previous main bottom so the popup height is only recomputed when it actually
        // moves.
        float oldMainHeight = 0;

        if (mMainRect != null) {
            oldMainHeight = mMainRect.bottom;
        }


        // Outside TC and his mode, hidden sub-panels give their height to main. Collapsed or
        // neither shown, main fills everything above the bottom strip. Volume only, main absorbs
        // child height plus a gap. Child only, main absorbs volume height in portrait.
        if (!EsKLineData.getInstance().isInTcMode() && !mIsShowHis) {
            if (!EsKLineData.getInstance().isShowDaySub()) {
                mainHeight = mHeight - mBottomPadding - mMainTopPadding;
                volHeight = 0;
                childHeight = 0;
            } else if (mIsShowVolumn && !mIsShowSub) {
                mainHeight = mainHeight + childHeight + mTopPadding;
                childHeight = 0;

            } else if (!mIsShowVolumn && mIsShowSub) {
                // In landscape volHeight is already zero, so only portrait gains the volume share
                // here.
                if (!mIsLand) {
                    mainHeight = mainHeight + volHeight + mTopPadding;
                }
                volHeight = 0;
            } else if (!mIsShowVolumn) {
                mainHeight = mHeight - mBottomPadding - mMainTopPadding;
                volHeight = 0;
                childHeight = 0;
            }
        }


        // With a main indicator shown, the rect starts below mMainTopPadding to leave room for its
        // value line. Otherwise it starts at 0 but keeps the same bottom, so the chart grows
        // upward.
        if (mIsShowMain && !mIsShowEmpty) {
            mMainRect = new Rect((int) mStartPadding, (int) mMainTopPadding, (int) (mWidth - mStartPadding),
                    (int) (mainHeight + mMainTopPadding));
        } else {
            mMainRect = new Rect((int) mStartPadding, 0, (int) (mWidth - mStartPadding),
                    (int) (mainHeight + mMainTopPadding));
        }

        // In landscape the volume rect has zero height at the main bottom, so the child rect
        // follows main directly.
        if (mVolumeHeightRadio == 0) {
            mVolumeRect = new Rect((int) mStartPadding, mMainRect.bottom,
                    (int) (mWidth - mStartPadding), mMainRect.bottom);
        } else {
            mVolumeRect = new Rect((int) mStartPadding, (int) (mMainRect.bottom + mTopPadding),
                    (int) (mWidth - mStartPadding), (int) (mMainRect.bottom + volHeight + mTopPadding));
        }

        // Child placement: child only, below main plus mChildTopPadding; volume only, zero height
        // at the volume bottom; neither, zero height at the main bottom; both, below volume plus
        // mChildTopPadding.
        if (volHeight == 0 && childHeight != 0) {
            mChildRect = new Rect((int) mStartPadding, (int) (mMainRect.bottom + mChildTopPadding),
                    (int) (mWidth - mStartPadding), (int) (mMainRect.bottom + mChildTopPadding + childHeight));

        } else if (childHeight == 0 && volHeight != 0) {
            mChildRect = new Rect((int) mStartPadding, mVolumeRect.bottom,
                    (int) (mWidth - mStartPadding), mVolumeRect.bottom);

        } else if (volHeight == 0 && childHeight == 0) {
            mChildRect = new Rect((int) mStartPadding, mMainRect.bottom,
                    (int) (mWidth - mStartPadding), mMainRect.bottom);
        } else {
            mChildRect = new Rect((int) mStartPadding, (int) (mVolumeRect.bottom + mChildTopPadding),
                    (int) (mWidth - mStartPadding), (int) (mVolumeRect.bottom + childHeight + mChildTopPadding));
        }

        // The popup height comes from getHisTicKViewHigh, which depends on mMainRect.bottom.
        if (mPopupWindow != null && oldMainHeight != mMainRect.bottom) {
            mPopupWindow.setHisTickHigh(getHisTicKViewHigh());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // getMinTranslateX depends on mWidth, so the translation is rebuilt whenever the size
        // changes.
        setTranslateXFromScrollX(mScrollX);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws only while the shared tab index is 3. On any other tab it closes the tick popup
        // and leaves the canvas empty.
        boolean displayLoading = EsKLineData.getInstance().getTabCurrentIndex() == 3;
        if (!displayLoading) {
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
            return;
        }

        // While the bars do not fill the width, the adapter is asked to add header data on every
        // frame.
        if (!isFullScreen()) {
            mDayAdapter.addHeaderData();
        }

        // Runs before initRect because calculateTopValue reads the double-line flags to size the
        // top paddings.
        setParamsDoubleLine();
        initRect();

        // Nothing is drawn until both width and main height are known.
        if (mWidth == 0 || mMainRect.height() == 0) {
            return;
        }

        boolean showDayLine = EsKLineData.getInstance().isShowDaySub();

        drawBackground(canvas, true);
        // Must follow initRect: the unit-Y values divide the new rect heights by the value ranges.
        calculateValue();
        canvas.save();
        canvas.scale(1, 1);

        // The chart canvas is stretched by mScaleX, so the width is divided by it when zoomed in
        // to keep lines thin. Example: base 3 at scale 2 becomes 1.5, below 0.1 it triples, from
        // 0.1 to below 0.5 it doubles, and up to 1 it is unchanged.
        float lineWidth = getDimension(R.dimen.x3);
        if (mScaleX > 1) {
            lineWidth = lineWidth / mScaleX;

        } else if (mScaleX < 0.1f) {
            lineWidth = lineWidth * 3;

        } else if (mScaleX < 0.5f) {
            lineWidth = lineWidth * 2;
        }

        setLineWidth(lineWidth);

        drawIcon(canvas, true, showDayLine);

        drawGird(canvas, true, showDayLine);
        drawTopValue(canvas, true, showDayLine);
        drawKLine(canvas, true, showDayLine);


        canvas.restore();


    }

    /**
     * Draws the expand and collapse tab centred at half the main rect width. With sub-panels
     * expanded it hangs below the main bottom with its triangle pointing down; otherwise it sits
     * inside the main bottom pointing up. isTouchPointInIcon tests the same positions.
     */
    private void drawIcon(Canvas canvas, boolean mainDraw, boolean mShowDaySub) {
        if (!mainDraw) {
            return;
        }
        if (EsKLineData.getInstance().isDrawLineModel()) {
            return;
        }
        if (mShowDaySub && (mIsShowVolumn || mIsShowSub)) {
            RectF rectF = new RectF(mMainRect.width() / 2f - IconWidth / 2f,
                    mMainRect.bottom,
                    mMainRect.width() / 2f + IconWidth / 2f,
                    mMainRect.bottom + IconHeight);
            Path path = new Path();
            path.moveTo(mMainRect.width() / 2f + triangleWidth / 2f, mMainRect.bottom + getDimension(R.dimen.x10));
            path.lineTo(mMainRect.width() / 2f, mMainRect.bottom + getDimension(R.dimen.x10) + triangleHeight);
            path.lineTo(mMainRect.width() / 2f - triangleWidth / 2f, mMainRect.bottom + getDimension(R.dimen.x10));
            path.close();

            canvas.drawRoundRect(rectF, getDimension(R.dimen.x5), getDimension(R.dimen.x5), mExpendBgPaint);
            canvas.drawPath(path, mTrianglePaint);
        } else {
            RectF rectF = new RectF(mMainRect.width() / 2f - IconWidth / 2f,
                    mMainRect.bottom - IconHeight,
                    mMainRect.width() / 2f + IconWidth / 2f,
                    mMainRect.bottom);
            Path path = new Path();
            path.moveTo(mMainRect.width() / 2f + triangleWidth / 2f, mMainRect.bottom - getDimension(R.dimen.x10));
            path.lineTo(mMainRect.width() / 2f, mMainRect.bottom - getDimension(R.dimen.x10) - triangleHeight);
            path.lineTo(mMainRect.width() / 2f - triangleWidth / 2f, mMainRect.bottom - getDimension(R.dimen.x10));
            path.close();

            canvas.drawRoundRect(rectF, getDimension(R.dimen.x5), getDimension(R.dimen.x5), mExpendBgPaint);
            canvas.drawPath(path, mTrianglePaint);
        }
    }


    /**
     * 绘制背景
     */
    private void drawBackground(Canvas canvas, boolean mShowDaySub) {
        // Fills only the bottom padding strip where the time labels sit.
        canvas.drawRect(0, mHeight - mBottomPadding, mWidth, mHeight, mBottomBackgroundPaint);

    }


    /**
     * 计算Value
     */
    private void calculateValue() {
        // Without a crosshair, -1 marks no selection; drawTopValue then falls back to mStopIndex.
        if (!mDrawCross) {
            mSelectedIndex = -1;
        }
        if (mItemCount == 0) {
            return;
        }

        // Seeds the ranges with opposite extremes so the first bar replaces them.
        mVolumeMaxValue = -Float.MAX_VALUE;
        mVolumeMinValue = Float.MAX_VALUE;
        mPositionMaxValue = -Float.MAX_VALUE;
        mPositionMinValue = Float.MAX_VALUE;
        mChildMaxValue = -Float.MAX_VALUE;
        mChildMinValue = Float.MAX_VALUE;


        // The visible range is the nearest bars to the inner left and right edges, found by
        // converting screen x to chart x and binary searching.
        mStartIndex = indexOfTranslateX(xToTranslateX(mStartPadding));
        mStopIndex = indexOfTranslateX(xToTranslateX(mWidth - mStartPadding));


        BigDecimal max = null;
        BigDecimal min = null;

        double high = 0;
        double low = 0;
        HisQuoteData klineEntity;
        KLineEntity entity;

        // Also takes one bar beyond each end, so partly visible edge bars count toward the ranges;
        // positions where getItem gives null are skipped.
        for (int i = mStartIndex - 1; i <= mStopIndex + 1; i++) {
            klineEntity = (HisQuoteData) getItem(i);
            if (klineEntity ==  null) {
                continue;
            }
            entity = getAdapterKLineEntity(i);
            // A blank entity stands in when the adapter has no indicator values for the bar.
            if ( entity == null) {
                entity = new KLineEntity();
            }

            // The main range is kept in BigDecimal and folded with max/min; getMaxValue and
            // getMinValue pick indicator or raw high and low.
            if ( mMainDraw != null) {
                BigDecimal mainMaxValue = getMaxValue(klineEntity, entity);
                BigDecimal mainMinValue = getMinValue(klineEntity, entity);
                max = max == null ? mainMaxValue : max.max(mainMaxValue);
                min = min == null ? mainMinValue : min.min(mainMinValue);
            }
            if ( mVolumeDraw != null) {
                mVolumeMaxValue = Math.max(mVolumeMaxValue, mVolumeDraw.getMaxValue(klineEntity, entity));
                mVolumeMinValue = Math.min(mVolumeMinValue, mVolumeDraw.getMinValue(klineEntity, entity));
                // The secondary series follows the volume draw in portrait; in landscape the child
                // draw supplies it instead.
                if (mVolumeHeightRadio != 0) {
                    mPositionMaxValue = Math.max(mPositionMaxValue, mVolumeDraw.getSubMaxValue(klineEntity, entity));
                    mPositionMinValue = Math.min(mPositionMinValue, mVolumeDraw.getSubMinValue(klineEntity, entity));
                }
            }
            if ( mChildDraw != null) {
                mChildMaxValue = Math.max(mChildMaxValue, mChildDraw.getMaxValue(klineEntity, entity));
                mChildMinValue = Math.min(mChildMinValue, mChildDraw.getMinValue(klineEntity, entity));
                if (mVolumeHeightRadio == 0) {
                    mPositionMaxValue = Math.max(mPositionMaxValue, mChildDraw.getSubMaxValue(klineEntity, entity));
                    mPositionMinValue = Math.min(mPositionMinValue, mChildDraw.getSubMinValue(klineEntity, entity));
                }
            }
            //保存最高最低值的索引位置
            if (i == mStartIndex) {
                high = klineEntity.getHighPrice();
                low = klineEntity.getLowPrice();
                mHighPosition = i;
                mLowPosition = i;
            }
            if (high < klineEntity.getHighPrice()) {
                high = klineEntity.getHighPrice();
                mHighPosition = i;
            }
            if (low > klineEntity.getLowPrice()) {
                low = klineEntity.getLowPrice();
                mLowPosition = i;
            }

        }


        // Example: main height 400, max 3500 and min 3400 give 4 px per unit, so getMainY(3450) is
        // top + 200. With no main draw, mMainUnitY is 0 and the grid and candles take their flat
        // branches.
        if (max != null && min != null) {
            mMainUnitY = mMainRect.height() * 1.0 / (max.subtract(min)).doubleValue();
            mMainMaxValue = max.doubleValue();
            mMainMinValue = min.doubleValue();

        } else {
            mMainUnitY = 0;
        }

        // A flat positive volume range gets a zero floor so bars have height: all volumes 200 give
        // the range 0..200.
        if (mVolumeMaxValue == mVolumeMinValue && mVolumeMaxValue > 0) {
            mVolumeMinValue = 0;
        }
        mVolumeUnitY = mVolumeRect.height() * 1.0f / (mVolumeMaxValue - mVolumeMinValue);

        if (mVolumeHeightRadio == 0) {
            mPositionUnitY = mChildRect.height() * 1.0f / (mPositionMaxValue - mPositionMinValue);
        } else {
            mPositionUnitY = mVolumeRect.height() * 1.0f / (mPositionMaxValue - mPositionMinValue);
        }
        mChildUnitY = mChildRect.height() * 1.0f / (mChildMaxValue - mChildMinValue);
        notShowLineToast();
        isModifyDrawLinePrice();
        // During the animation only part of the range is drawn: fraction 0.5, start 100 and stop
        // 160 give stop 130.
        if (mValueAnimator.isRunning()) {
            float scale = (float) mValueAnimator.getAnimatedValue();
            mStopIndex = mStartIndex + Math.round(scale * (mStopIndex - mStartIndex));

        }
    }

    /**
     * Stores in EsKLineData whether the main and child top-value texts need two lines.
     * calculateTopValue, getTopPadding and drawTopValue all read these flags.
     */
    private void setParamsDoubleLine( ) {
        EsKLineData.getInstance().setDoubleLineMain(drawDoubleParams(mMainDraw));
        EsKLineData.getInstance().setDoubleLineChild(drawDoubleParams(mChildDraw));
    }

    private boolean drawDoubleParams(IKLineDraw iKLineDraw) {
        if (iKLineDraw == null) {
            return false;
        }
        // Uses the bar at the right edge rather than mStopIndex because this runs before
        // calculateValue in onDraw.
        int index = indexOfTranslateX(xToTranslateX(mWidth - mStartPadding));
        // Landscape always keeps a single line.
        if (EsKLineData.getInstance().isLand()) {
            return false;
        }
        return iKLineDraw.isDoubleLine(this, index, mTextLeftPadding);
    }

    /**
     * When the config has the current main key set false, the range falls back to the bar's low.
     * Otherwise, including a missing key or a non-boolean value, the indicator's own minimum is
     * used. The caller must ensure mMainDraw is not null.
     */
    private BigDecimal getMinValue(HisQuoteData klineEntity, KLineEntity entity) {
        boolean isClose = true;
        try {
            String main = EsKLineData.getInstance().getMainParamsKey();
            if (mJson.has(main)) {
                isClose = mJson.getBoolean(main);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (isClose) {
            return BigDecimal.valueOf(mMainDraw.getMinValue(klineEntity, entity));
        } else {
            return BigDecimal.valueOf(klineEntity.getLowPrice());
        }
    }

    /**
     * Mirror of getMinValue: the bar high when the current main key is disabled, otherwise the
     * indicator's maximum.
     */
    private BigDecimal getMaxValue(HisQuoteData klineEntity, KLineEntity entity) {
        boolean isClose = true;
        try {
            String main = EsKLineData.getInstance().getMainParamsKey();
            if (mJson.has(main)) {
                isClose = mJson.getBoolean(main);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (isClose) {
            return BigDecimal.valueOf(mMainDraw.getMaxValue(klineEntity, entity));
        } else {
            return BigDecimal.valueOf(klineEntity.getHighPrice());
        }
    }

    /**
     * 绘制网格
     */
    private void drawGird(Canvas canvas, boolean isMain, boolean mShowDaySub) {
        float padding = getDimension(R.dimen.x5);
        //绘制顶部分隔线
        if (mShowDaySub) {
            // Horizontal separators are only drawn while the sub-panels are expanded.
            canvas.drawLine(0, 0, mWidth, 0, mGridPaint);

            //绘制主视图分隔线
            canvas.drawLine(0, mMainRect.bottom, mWidth, mMainRect.bottom, mGridPaint);

            //绘制副视图分隔线
            if (mIsShowVolumn || mIsShowSub) {
                // onDraw always passes isMain true; the other branch places the separator one top
                // padding below the child rect.
                if (isMain) {
                    canvas.drawLine(0, mVolumeRect.bottom, mWidth, mVolumeRect.bottom, mGridPaint);
                } else {
                    canvas.drawLine(0, mChildRect.bottom + mTopPadding, mWidth, mChildRect.bottom + mTopPadding, mGridPaint);
                }
            }
        }

        //绘制Y轴网格线
        float gap = (float) mMainRect.height() / mGridRows;

        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        float textHeight = fontMetrics.descent - fontMetrics.ascent;
        // 文字基线调到对中，保证文字显示居中
        float baseLine = (textHeight - fontMetrics.bottom - fontMetrics.top) / 2;
        double value;
        for (int i = 0; i <= mGridRows - 1; i++) {
            // Without data only one dashed line is drawn at the main top, then the loop ends.
            if (mItemCount == 0) {
                drawDashLine(canvas, mGridPaint, 0, mMainRect.top, mWidth, mMainRect.top);
                break;
            }
            float rowY = gap * i + mMainRect.top;
            if (mMainUnitY == 0) {
                drawDashLine(canvas, mGridPaint, 0, rowY, mWidth, rowY);
            } else {
                // Each row's price is read from its y; for rows after the first the y is rebuilt
                // from that price through getMainY.
                value = getMainValue(rowY);
                if (i != 0) {
                    rowY = (float) getMainY(value);
                }
                drawDashLine(canvas, mGridPaint, 0, rowY, mWidth, rowY);
                // The top label is drawn below the top edge and the other labels sit just above
                // their line, so none leave the panel.
                if (i == 0) {
                    String maxString = mBetData.price2String(mMainMaxValue);
                    // Labels are skipped when the range is flat or price2String returns null.
                    if (maxString != null && mMainMaxValue > mMainMinValue) {
                        canvas.drawText(maxString, mTextLeftPadding, baseLine + mMainRect.top, mTextPaint);
                    }
                } else {
                    String rowValue = mBetData.price2String(value);
                    if (rowValue != null && mMainMaxValue > mMainMinValue) {
                        canvas.drawText(rowValue, mTextLeftPadding, rowY - textHeight + baseLine, mTextPaint);
                    }

                }
            }
        }

        // The minimum price labels the bottom edge of the main panel.
        if (mMainMaxValue > mMainMinValue) {
            canvas.drawText(mBetData.price2String(mMainMinValue),
                    mTextLeftPadding, mMainRect.bottom - textHeight + baseLine, mTextPaint);
        }
        if (isMain && mShowDaySub) {
            if (mIsShowVolumn) {
                drawDashLine(canvas, mGridPaint, 0, mVolumeRect.top,
                        mWidth, mVolumeRect.top);
                // Volume max is labelled at the top of the volume panel and the min just above its
                // bottom.
                if (mItemCount != 0) {
                    if (mVolumeHeightRadio != 0) {
                        if (mVolumeMaxValue > mVolumeMinValue) {
                            canvas.drawText(formatInt((long) mVolumeMaxValue),
                                    mTextLeftPadding, mVolumeRect.top + baseLine, mTextPaint);
                            canvas.drawText(formatInt((long) mVolumeMinValue),
                                    mTextLeftPadding, mVolumeRect.bottom - padding, mTextPaint);
                        }
                    }
                }
            }
            if (mIsShowSub) {
                drawDashLine(canvas, mGridPaint, 0, mChildRect.top,
                        mWidth, mChildRect.top);
                canvas.drawLine(0, mChildRect.bottom, mWidth, mChildRect.bottom, mGridPaint);
                String child = EsKLineData.getInstance().getChildParamsKey();
                // These four child keys get fixed reference lines at 80, 50, 20 and 0 instead of
                // min and max labels.
                if (child.equals("RSI") || child.equals("KD") || child.equals("KDJ") || child.equals("DMI")) {
                    int lineState = 80;
                    drawChildYAxis(canvas, lineState, baseLine, padding);
                    lineState = 50;
                    drawChildYAxis(canvas, lineState, baseLine, padding);
                    lineState = 20;
                    drawChildYAxis(canvas, lineState, baseLine, padding);
                    lineState = 0;
                    drawChildYAxis(canvas, lineState, baseLine, padding);

                } else {
                    if (mItemCount != 0) {
                        if (mChildMaxValue > mChildMinValue) {
                            canvas.drawText(formatDouble(mChildMaxValue),
                                    mTextLeftPadding, mChildRect.top + baseLine, mTextPaint);
                            canvas.drawText(formatDouble(mChildMinValue),
                                    mTextLeftPadding, mChildRect.bottom - padding, mTextPaint);
                        }
                    }
                }
            }
        }

        //绘制X轴网格
        KLinePeriod period;
        // Column spacing in screen pixels over the inner width. stopX is the last bar's chart x
        // shifted by getMinTranslateX, the translation used while the data does not fill the
        // screen.
        gap = (mWidth - mStartPadding * 2) / mGridColumns;
        float startX = mStartPadding;
        float stopX = getX(mStopIndex) + mPointWidth / 2 + mStartPadding;
        float textWidth = 0;
        float left = 0;
        float space = 0;
        String date;
        String firstTime;
        float y;
        // Time labels go under the child rect when sub-panels are expanded, otherwise under the
        // main rect.
        if (isMain && mShowDaySub) {
            y = (mChildRect.bottom + baseLine);
        } else {
            y = (mMainRect.bottom + baseLine);
        }

        for (int i = 0; i <= mGridColumns; i++) {
            if (mItemCount == 0) {
                // Without data the two outer columns are skipped and only inner dashed lines are
                // drawn.
                if (i == 0 || i == mGridColumns) {
                    continue;
                } else {
                    startX += (i * gap);
                }
            } else {
                //i=0和i=GridColumns,绘制时间
                if (i == 0) {
                    // The first label's width is used as the width of every label. space spreads
                    // mGridColumns+1 labels over the full width: width 1000, label 120 and 4
                    // columns give (1000 - 600) / 4 = 100.
                    firstTime = getShowDateTime(mStartIndex);
                    textWidth = mTextPaint.measureText(firstTime);
                    space = (mWidth - (mGridColumns + 1) * textWidth) / mGridColumns;
                    canvas.drawText(firstTime, 0, y, mTextPaint);
                    left += textWidth;
                    continue;

                } else if (i == mGridColumns) {
                    // The last label is right-aligned using the first label's width.
                    canvas.drawText(getShowDateTime(mStopIndex), mWidth - textWidth, y, mTextPaint);
                    continue;

                } else if (!isFullScreen()) {
                    // 未满屏时只在最后一根K线处画一条竖线及其时间
                    if (mItemCount > 1) {
                        // When not full, scroll is clamped to 0, so multiplying stopX by mScaleX
                        // gives the last bar's screen x, the same as translateXToX.
                        float lineX = stopX * mScaleX;
                        drawDashLine(canvas, mGridPaint, lineX, mMainRect.top, lineX, mMainRect.bottom);
                        if (isMain) {
                            drawDashLine(canvas, mGridPaint, lineX, mVolumeRect.top, lineX, mVolumeRect.bottom);
                            drawDashLine(canvas, mGridPaint, lineX, mChildRect.top, lineX, mChildRect.bottom);
                        }
                        date = getShowDateTime(indexOfTranslateX(xToTranslateX(lineX)));
                        if (date != null) {
                            // The date is kept on screen: right-aligned if it would overflow,
                            // moved to x = textWidth near the left edge, otherwise centred on the
                            // line.
                            if (lineX + textWidth / 2 > mWidth) {
                                canvas.drawText(date, mWidth - textWidth, y, mTextPaint);
                            } else if (lineX < 3 * textWidth / 2) {
                                canvas.drawText(date, textWidth, y, mTextPaint);
                            } else {
                                canvas.drawText(date, lineX - textWidth / 2, y, mTextPaint);
                            }
                        }
                    }
                    // Stops after the single last-bar line, so no column lines are drawn while the
                    // data does not fill the width.
                    break;
                } else {
                    // Full screen: column i maps to bar (i*gap)/mPointWidth and its label is read
                    // from the bar under that x. The text itself is laid out left to right with
                    // the fixed space, not at the line position.
                    startX = (getX((int) ((i * gap) / mPointWidth))) + mStartPadding;
                    date = getShowDateTime(indexOfTranslateX(xToTranslateX(startX)));
                    if (date != null) {
                        left = left + space;
                        canvas.drawText(date, left, y, mTextPaint);
                        left = left + textWidth;
                    }
                }
            }

            // The first and last columns exit early through continue, so only inner columns get
            // vertical lines.
            drawDashLine(canvas, mGridPaint, startX, mMainRect.top, startX, mMainRect.bottom);

            if (isMain) {
                drawDashLine(canvas, mGridPaint, startX, mVolumeRect.top, startX, mVolumeRect.bottom);
                drawDashLine(canvas, mGridPaint, startX, mChildRect.top, startX, mChildRect.bottom);
            }
        }

        //1分钟周期时才显示秒数
        period = EsKLineData.getInstance().getCurrentPeriods();
        // The seconds counter set by updateTimeCount is shown only for a one-minute period, at the
        // bottom right of the main panel.
        if (period != null) {
            if (period.getKLineShowType() == 'M' && period.getKLineShowSlice() == 1) {
                Paint.FontMetrics ff = mTimeCountPaint.getFontMetrics();
                float height = ff.descent - ff.ascent;
                String text = (int) mTimeCount + getString(R.string.es_pickerview_seconds);
                float width = mTextPaint.measureText(text);
                canvas.drawText(text, mWidth - width, mMainRect.bottom - height, mTimeCountPaint);
            }
        }

    }

    /**
     * A reference level is drawn only if it lies strictly inside the child range. Example: min 10,
     * max 90, height 200 and level 50 give y = bottom - 200 * 40 / 80 = bottom - 100. The label
     * moves above the line when it would fall below the panel.
     */
    private void drawChildYAxis(Canvas canvas, int lineState, float baseLine, float padding) {
        float y;
        if (mChildMaxValue > lineState
                && mChildMinValue < lineState) {
            y = (float) (mChildRect.bottom - mChildRect.height() * (lineState - mChildMinValue) / (mChildMaxValue - mChildMinValue));
            drawDashLine(canvas, mGridPaint, 0, y, mWidth, y);
            if (y + baseLine > mChildRect.bottom) {
                canvas.drawText(String.valueOf(lineState),
                        mTextLeftPadding, y - padding, mTextPaint);
            } else {
                canvas.drawText(String.valueOf(lineState),
                        mTextLeftPadding, y + baseLine, mTextPaint);
            }
        }
    }

    /**
     * 画k线
     */
    private void drawKLine(Canvas canvas, boolean isMain, boolean mShowDaySub) {
        if (mItemCount == 0) {
            return;
        }
        canvas.save();

        // After this translate and horizontal scale, a chart x from getX lands at translateXToX(x)
        // on screen, so the draw objects work in chart units.
        canvas.translate(mTranslateX * mScaleX, 0);
        canvas.scale(mScaleX, 1f);
        // Bars right of the middle get high/low labels that extend left, keeping the text inside
        // the visible area.
        int middle = (mStartIndex + mStopIndex) / 2;
        for (int i = mStartIndex; i <= mStopIndex; i++) {
            float x = getX(i);
            // lastX is the previous bar's x, since getX(1) equals one point width.
            float lastX = x - getX(1);

            // With no main range (unit 0) the candles and main overlay are skipped, while volume
            // and child still draw.
            if (mMainUnitY != 0) {
                if (mBaseViewDraw != null) {
                    mBaseViewDraw.drawTranslated(lastX, x, canvas, this, i);
                    HisQuoteData item;
                    item = getAdapterHisQuoteData(i);
                    if (mHighPosition == i) {
                        drawHighLowPosition(canvas, item.getHighPrice(), x, mHighPointPaint, i > middle);
                    }
                    if (mLowPosition == i) {
                        drawHighLowPosition(canvas, item.getLowPrice(), x, mLowPointPaint, i > middle);
                    }
                }


                // The overlay is hidden when EMPTY is selected and in TC mode.
                if (mIsShowMain && !mIsShowEmpty) {
                    if (mMainDraw != null && !EsKLineData.getInstance().isInTcMode()) {
                        mMainDraw.drawTranslated(lastX, x, canvas, this, i);
                    }
                }


            }
            if (mIsShowVolumn) {
                // Volume and child series are only drawn when their range is not flat and the
                // sub-panels are expanded.
                if (mVolumeDraw != null && mVolumeHeightRadio != 0 && mVolumeMaxValue != mVolumeMinValue
                        && isMain && mShowDaySub) {
                    mVolumeDraw.drawTranslated(lastX, x, canvas, this, i);
                }
            }

            if (mIsShowSub) {
                if (mChildDraw != null && mChildMaxValue != mChildMinValue && isMain && mShowDaySub) {
                    mChildDraw.drawTranslated(lastX, x, canvas, this, i);
                }
            }
        }

        EsKLineData.getInstance().setDrawCross(mDrawCross);
        HisQuoteData item;
        // With no crosshair the index is -1 and the block below is skipped by the mDrawCross
        // check.
        item = (HisQuoteData) getItem(mSelectedIndex);
        if (mDrawCross && item != null) {
            float scaleX = mScaleX;
            float x = getX(mSelectedIndex);
            float highY = (float) getMainY(item.getHighPrice());
            float lowY = (float) getMainY(item.getLowPrice());
            float selectLineWidth = getDimension(R.dimen.x3);
            // Vertical lines are widened by the canvas scale, so zoomed in they get x3/scale to
            // look x3 wide. The horizontal line's thickness is not scaled horizontally and gets
            // the opposite treatment.
            setSelectedLineWidth(scaleX < 1f ? selectLineWidth : selectLineWidth / scaleX);
            if (mMainUnitY == 0) {
                canvas.drawLine(x, mMainRect.top, x, mMainRect.bottom, mSelectedLinePaint);
            } else {
                // The vertical line stops 3 px above the high and below the low of the selected
                // candle so the candle stays visible.
                canvas.drawLine(x, mMainRect.top, x, highY - 3f, mSelectedLinePaint);
                canvas.drawLine(x, lowY + 3f, x, mMainRect.bottom, mSelectedLinePaint);
            }
            if (isMain) {
                canvas.drawLine(x, mVolumeRect.top, x, mVolumeRect.bottom, mSelectedLinePaint);
                canvas.drawLine(x, mChildRect.top, x, mChildRect.bottom, mSelectedLinePaint);
            }
            setSelectedLineWidth(scaleX < 1f ? selectLineWidth * scaleX : selectLineWidth);
            // Spans from xToTranslateX(0) to xToTranslateX(mWidth), the whole visible width in
            // chart units.
            canvas.drawLine(-mTranslateX, mLongPressY, -mTranslateX + mWidth / scaleX, mLongPressY,
                    mSelectedLinePaint);

            if (isMain && isDayLine() && (!mIsShowHis) && !mIsLand) {//tick模式不允许显示tick
                // Sizes are divided by the scale so the button looks x200 wide on screen. It is
                // centred on the bar but pushed inside the visible edges, then its bounds are
                // stored in screen x for isClickButton.
                float buttonWidth = getDimension(R.dimen.x200) / getScaleX();
                float buttonHeight = getDimension(R.dimen.x50);
                float startX = x - buttonWidth / 2;
                float endX = x + buttonWidth / 2;
                float buttonLeft = xToTranslateX(0);
                float buttonRight = xToTranslateX(mWidth);
                if (startX < buttonLeft) {
                    buttonRight = buttonWidth + buttonLeft;
                } else if (endX > buttonRight) {
                    buttonLeft = buttonRight - buttonWidth;
                } else {
                    buttonLeft = startX;
                    buttonRight = endX;
                }
                mButtonLeft = translateXToX(buttonLeft);
                mButtonRight = translateXToX(buttonRight);
                mButtonTop = mMainRect.bottom;
                mButtonBottom = mButtonTop + buttonHeight;

                Paint buttonFillPaint = new Paint(mBackgroundPaint);
                buttonFillPaint.setColor(getColor(R.color.es_blueTextColor));
                canvas.drawRect(buttonLeft, mButtonTop, buttonRight, mButtonBottom, buttonFillPaint);

                Paint buttonTextPaint = new Paint(mTextPaint);
                buttonTextPaint.setColor(getColor(R.color.es_view_price_text_color));
                // Cancels the canvas stretch so the button text keeps its normal width.
                buttonTextPaint.setTextScaleX(1 / getScaleX());
                String text = getString(R.string.es_kline_day_view_tick);

                float textBaseLine = mMainRect.bottom + getTextBaseLine(0, buttonHeight, buttonTextPaint.getFontMetrics());
                canvas.drawText(text, (buttonLeft + buttonRight - getTextWidth(buttonTextPaint, text)) / 2, textBaseLine, buttonTextPaint);
            }
        }
        // The price lines below are drawn in plain screen coordinates, after the chart transform
        // is undone.
        canvas.restore();
        // 画最后价位线
        drawLastPriceLine(canvas);
        drawPositionPriceLine(canvas);
        // 画画线
        drawDrawPriceLine(canvas);
        canvas.save();
        // In draw-line mode the selected bar's top values are not drawn.
        if (EsKLineData.getInstance().isDrawLineModel()) {
            canvas.restore();
            return;
        }

        if (!mIsShowHis) {
            if (mDrawCross && mBaseViewDraw != null && mSelectedIndex >= 0) {
                Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
                // Places the candle draw's value row in the band just above the main rect.
                float topY = getTextBaseLine(0, mTopPadding, fontMetrics) + mMainRect.top - mTopPadding;
                mBaseViewDraw.drawTopValue(canvas, this, mSelectedIndex, mTextLeftPadding, topY);
            }
        }
        canvas.restore();

    }


    /**
     * 画持仓成本价线
     */

    private void drawPositionPriceLine(Canvas canvas) {
        // Draws dashed lines at the long and short position cost prices from EsKLineData, each
        // with a label giving side, quantity and formatted price. Both maps must be present; the
        // contract is read to format the price.
        HashMap<String, Double> map = EsKLineData.getInstance().getCostPrice();
        HashMap<String, Long> costQtyMap = EsKLineData.getInstance().getCostQtyMap();
        if (map == null || costQtyMap == null) {
            return;
        }
        Double costPriceLong = map.get("Cost_Price_Long");
        Double costPriceShort = map.get("Cost_Price_Short");
        Long costQtyLong = costQtyMap.get("Cost_Qty_Long");
        Long costQtyShort = costQtyMap.get("Cost_Qty_Short");
        String costPriceText;
        String costPriceTextLong;
        String costPriceTextShort;

        Paint.FontMetrics ff = mCostPriceTextPaint.getFontMetrics();
        float textHeight = ff.bottom - ff.top;
        if (shouldDrawCostPrice(costPriceLong, costQtyLong)) {
            costPriceText = EsDataApi.formatPrice(EsKLineData.getInstance().getContract().getCommodity(), costPriceLong.doubleValue());
            costPriceTextLong =
                    getString(R.string.es_trade_methods_direct_long) + costQtyLong +
                            getString(R.string.es_tradeNotify_qty) +
                            " " + costPriceText;
            float textWidth = getTextWidth(mCostPriceTextPaint, costPriceTextLong);

            // The label box starts at 2 paddings and the text at 5 paddings; with mTextLeftPadding
            // 5 the box spans x 10 to 50 plus the text width, hanging 1.2 text heights below the
            // line.
            drawDashLine(canvas, mTextPaint, mTextLeftPadding, (float) getMainY(costPriceLong),
                    mWidth - mTextLeftPadding, (float) getMainY(costPriceLong));

            canvas.drawRect(mTextLeftPadding * 2, (float) getMainY(costPriceLong),
                    mTextLeftPadding * 10 + textWidth,
                    (float) (getMainY(costPriceLong) + 1.2 * textHeight), mCostPriceRectPaint);

            canvas.drawText(costPriceTextLong, mTextLeftPadding * 5,
                    (float) (getMainY(costPriceLong) + textHeight)
                    , mCostPriceTextPaint);
        }
        if (shouldDrawCostPrice(costPriceShort, costQtyShort)) {
            costPriceText = EsDataApi.formatPrice(
                    EsKLineData.getInstance().getContract().getCommodity(), costPriceShort.doubleValue());
            costPriceTextShort =
                    getString(R.string.es_trade_methods_direct_short) + costQtyShort +
                            getString(R.string.es_tradeNotify_qty) +
                            " " + costPriceText;

            float textWidthShort = getTextWidth(mCostPriceTextPaint, costPriceTextShort);

            drawDashLine(canvas, mTextPaint, mTextLeftPadding, (float) getMainY(costPriceShort),
                    mWidth - mTextLeftPadding, (float) getMainY(costPriceShort));

            canvas.drawRect(mTextLeftPadding * 2, (float) getMainY(costPriceShort),
                    mTextLeftPadding * 10 + textWidthShort,
                    (float) (getMainY(costPriceShort) + 1.2 * textHeight), mCostPriceRectPaint);
            canvas.drawText(costPriceTextShort, mTextLeftPadding * 5,
                    (float) (getMainY(costPriceShort) + textHeight)
                    , mCostPriceTextPaint);
        }

    }

    /**
     * 绘制K线高低点位置
     * @param price 最高价或最低价
     * @param x K线的x坐标
     * @param paint 最高点或最低点画笔
     * @param isRight 是否位于可见区域的右半部分
     */
    private void drawHighLowPosition(Canvas canvas, Double price, float x, Paint paint, boolean isRight) {
        if (mHighPointPaint == null || mLowPointPaint == null) {
            return;
        }
        String string = mBetData.price2String(price);
        String spaceHightStr = string + "- - -";
        String spaceLeftStr = "- - -" + string;
        float stringWidth = getTextWidth(paint, spaceHightStr);
        float baseline;
        float up = paint.getFontMetrics().top;
        float bottom = paint.getFontMetrics().bottom;
        if (paint == mHighPointPaint) {
            canvas.save();
            canvas.scale(1 / mScaleX, 1);
            if (isRight) {
                baseline = up;
                canvas.drawText(spaceHightStr, x * mScaleX - stringWidth, (float) getMainY(price) - baseline, paint);
            } else {
                baseline = up;
                canvas.drawText(spaceLeftStr, x * mScaleX, (float) getMainY(price) - baseline, paint);
            }
            canvas.restore();
        } else if (paint == mLowPointPaint) {
            canvas.save();
            canvas.scale(1 / mScaleX, 1);
            if (isRight) {
                baseline = bottom;
                canvas.drawText(spaceHightStr, x * mScaleX - stringWidth, (float) getMainY(price) - baseline, paint);
            } else {
                baseline = bottom;
                canvas.drawText(spaceLeftStr, x * mScaleX, (float) getMainY(price) - baseline, paint);
            }
            canvas.restore();
        }


    }

    /**
     * 绘制最后价位线
     */
    private void drawLastPriceLine(Canvas canvas) {
        if (mBetData == null) {
            return;
        }
        double lastPrice = mBetData.getLastPrice();
        Paint paint = new Paint(mGridPaint);
        // The orange line is drawn only when the last price falls inside the visible price range
        // and the saved setting enables it.
        if (lastPrice >= mMainMinValue && lastPrice <= mMainMaxValue) {
            boolean isShowLastPrice = EsSPHelper.getIsShowLastPrice(getContext());
            if (isShowLastPrice) {
                double lastPriceY = getMainY(lastPrice);
                paint.setColor(getColor(R.color.es_orange));
                drawDashLine(canvas, paint, mTextLeftPadding, (float) lastPriceY,
                        mWidth - mTextLeftPadding, (float) lastPriceY);
            }
        }
    }

    /**
     * 绘制画线位置（水平线）
     */
    private void drawDrawPriceLine(Canvas canvas) {
        // Draws the user's horizontal price lines, only when trading is available.
        if (!EsDataApi.isContainTrade()) {
            return;
        }
        Paint paint = new Paint(mGridPaint);
        ArrayList<DrawLine> lines = EsKLineData.getInstance().getDrawLines();
        boolean isShowDrawLine = EsSPHelper.getIsShowDrawLine(getContext());
        for (DrawLine line : lines) {
            if (line == null) {
                continue;
            }
            double price = line.getPrice();
            paint.setColor(getColor(line.getColor()));
            // In draw-line mode the selected line is drawn at the dragged y from getSelectedLineY;
            // the others are solid lines if visible and in range.
            if (EsKLineData.getInstance().isDrawLineModel()) {
                if (line.isSelected() && EsKLineData.getInstance().getTabCurrentIndex() == 3) {
                    drawSelectedLine(canvas, paint, mTextLeftPadding, mWidth - mTextLeftPadding, getSelectedLineY());
                } else {
                    if (line.isShow()
                            && (price >= mMainMinValue)
                            && (price <= mMainMaxValue)
                            && isShowDrawLine) {
                        double lastPriceY = getMainY(line.getPrice());
                        canvas.drawLine(mTextLeftPadding, (float) lastPriceY,
                                mWidth - mTextLeftPadding, (float) lastPriceY, paint);
                    }
                }
            } else {
                if (line.isShow()
                        && (price >= mMainMinValue)
                        && (price <= mMainMaxValue)
                        && isShowDrawLine) {
                    double lastPriceY = getMainY(line.getPrice());
                    drawDashLine(canvas, paint, mTextLeftPadding, (float) lastPriceY,
                            mWidth - mTextLeftPadding, (float) lastPriceY);

                    // The quantity comes from the attached order, or else from the default count
                    // saved for the commodity.
                    OrderData orderData = line.getOrderData();
                    String priceText;
                    long qty;
                    if (orderData != null) {
                        qty = orderData.getOrderQty().longValue();
                    } else {
                        qty = EsSPHelper.getCommodityNumByNo(getContext(), EsKLineData.getInstance().getContract().getCommodity().getCommodityNo());
                    }

                    if (shouldDrawCostPrice(price, qty)) {

                        orderData = line.getOrderData();
                        // The label is direction plus offset plus quantity for an order line, or
                        // just the quantity otherwise.
                        priceText = String.format("%s%s",
                                orderData != null ? EstarTransformation.Direct2BuySellString(getContext(), orderData.getDirect())
                                        + EstarTransformation.Offset2String(getContext(), orderData.getOffset()) : "",
                                qty + getString(R.string.es_tradeNotify_qty));
                        float priceWidth = getTextWidth(mCostPriceTextPaint, priceText);
                        Paint.FontMetrics fontMetrics = mCostPriceTextPaint.getFontMetrics();
                        float priceHeight = fontMetrics.bottom - fontMetrics.top;

                        canvas.drawRect(mTextLeftPadding * 2, (float) getMainY(price),
                                mTextLeftPadding * 10 + priceWidth,
                                (float) (getMainY(price) + 1.2 * priceHeight), mCostPriceRectPaint);

                        canvas.drawText(priceText, mTextLeftPadding * 5, (float) (getMainY(price) + priceHeight), mCostPriceTextPaint);
                    }
                }
            }
        }
    }

    /**
     * 绘制上部值
     */
    private void drawTopValue(Canvas canvas, boolean isMain, boolean mShowDaySub) {
        // Values are shown for the crosshair bar, or for the last visible bar when there is none.
        int topIndex = mStopIndex;
        if (mDrawCross) {
            topIndex = mSelectedIndex;
        }
        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        float topY = getTextBaseLine(0, mTopPadding, fontMetrics);
        if (topIndex >= 0) {
            if (mMainDraw != null) {
                // A top of 0 means no indicator band or TC padding, so no main values are drawn
                // then.
                if (mMainRect.top != 0 && mIsShowMain && !mIsShowEmpty) {
                    mMainDraw.drawTopValue(canvas, this, topIndex, mTextLeftPadding,
                            topY + mMainRect.top - mMainTopPadding);
                    // The shared second-line flag is set only around the second call so the draw
                    // object renders its second row one mTopPadding above the rect. It is cleared
                    // afterwards so later calls draw the first row.
                    if (EsKLineData.getInstance().getDoubleLineMain()) {
                        EsKLineData.getInstance().setSecondLineTopValue(true);
                        mMainDraw.drawTopValue(canvas, this, topIndex, mTextLeftPadding,
                                topY + mMainRect.top - mTopPadding);
                    }
                    EsKLineData.getInstance().setSecondLineTopValue(false);
                }
            }
            if (mVolumeDraw != null && mVolumeHeightRadio != 0 && isMain && mShowDaySub && mIsShowVolumn) {
                mVolumeDraw.drawTopValue(canvas, this, topIndex, mTextLeftPadding,
                        topY + mVolumeRect.top - mTopPadding);
            }
            if (mChildDraw != null && isMain && mShowDaySub && mIsShowSub) {
                mChildDraw.drawTopValue(canvas, this, topIndex, mTextLeftPadding,
                        topY + mChildRect.top - mChildTopPadding);
                if (EsKLineData.getInstance().getDoubleLineChild()) {
                    EsKLineData.getInstance().setSecondLineTopValue(true);
                    mChildDraw.drawTopValue(canvas, this, topIndex, mTextLeftPadding,
                            topY + mChildRect.top - mTopPadding);
                }
                EsKLineData.getInstance().setSecondLineTopValue(false);
            }
        }
    }


    /**
     * 将x坐标转化为TranslateX
     *
     * @param x x坐标
     * @return 转化后的x坐标
     */
    public float xToTranslateX(float x) {
        // Screen x to chart x. Example: translate 50, scale 2 and x 300 give -50 + 150 = 100.
        return -mTranslateX + x / mScaleX;
    }

    /**
     * 将TranslateX转化为x坐标
     *
     * @param translateX 平移后的坐标
     * @return 对应的x坐标
     */
    public float translateXToX(float translateX) {
        // Inverse of xToTranslateX: chart x 100 with translate 50 and scale 2 gives (100 + 50) * 2
        // = 300.
        return (translateX + mTranslateX) * mScaleX;
    }

    /**
     * 根据TranslateX获取数组的索引
     * @param translateX 偏移长度
     * @return 索引位置
     */
    public int indexOfTranslateX(float translateX) {
        // With no items end is -1, so the search returns 0.
        return indexOfTranslateX(translateX, 0, mItemCount - 1);
    }

    /**
     * 根据TranslateX获取数组的索引
     *
     * @param translateX 偏移长度
     * @param start      查找的开始位置
     * @param end        查找的结束位置
     * @return 索引位置
     */
    private int indexOfTranslateX(float translateX, int start, int end) {
        // Binary search that relies on getX growing with the index; values beyond either end clamp
        // to the first or last bar.
        if (end <= start) {
            return start;
        }
        // Between two neighbours the nearer one wins and ties go to end. Example: width 13 and x
        // 30 compare bar 2 at 26 with bar 3 at 39 and pick 2.
        if (end - start == 1) {
            float startValue = getX(start);
            float endValue = getX(end);
            return Math.abs(translateX - startValue) < Math.abs(translateX - endValue) ? start : end;
        }
        int mid = start + (end - start) / 2;
        float midValue = getX(mid);
        if (translateX < midValue) {
            return indexOfTranslateX(translateX, start, mid);
        } else if (translateX > midValue) {
            return indexOfTranslateX(translateX, mid, end);
        } else {
            return mid;
        }
    }

    /**
     * 根据index索引获取其对应的x坐标
     *
     * @param index 索引值
     * @return 对应的x轴坐标
     */
    public float getX(int index) {
        // Bar i sits at i * mPointWidth in chart units, so index 0 is at 0.
        return index * mPointWidth;
    }

    /**
     * 计算mainY
     * @param value 当前的数值
     * @return 对应的Y值
     */
    public double getMainY(double value) {
        // Higher values map to smaller y: mMainMaxValue lands on the main top.
        return (float) (mMainMaxValue - value) * mMainUnitY + mMainRect.top;
    }

    /**
     * 根据Y轴坐标值获取对应的值
     *
     * @param y y轴坐标值
     * @return y轴坐标值对应的值
     */
    protected double getMainValue(float y) {
        // A zero unit, meaning no range, reports the maximum for every y.
        if (mMainUnitY == 0) {
            return mMainMaxValue;
        }
        return mMainMaxValue - (y - mMainRect.top) / mMainUnitY;
    }

    /**
     * 画主视图的线
     *
     * @param canvas 画布
     * @param paint  画笔
     * @param startX 开始X轴坐标
     * @param value1 开始y值
     * @param stopX  结束x坐标
     * @param value2 结束y值
     */
    public void drawMainLine(Canvas canvas, Paint paint, float startX, double value1,
                             float stopX, double value2) {
        // Adds a vertical scale equal to the horizontal one so the stroke is scaled evenly.
        // Dividing y by the scale keeps the on-screen y from getMainY.
        canvas.save();
        canvas.scale(1, mScaleX);
        canvas.drawLine(startX, (float) getMainY(value1) / mScaleX, stopX, (float) getMainY(value2) / mScaleX, paint);
        canvas.restore();

    }

    /**
     * 画副视图的线
     *
     * @param canvas 画布
     * @param paint  画笔
     * @param startX 开始x坐标
     * @param value1 开始y值
     * @param stopX  结束x坐标
     * @param value2 结束y值
     */
    public void drawVolumeLine(Canvas canvas, Paint paint, float startX, double value1, float stopX,
                               double value2) {
        canvas.save();
        canvas.scale(1, mScaleX);
        // Volume-panel lines use the secondary scale from getPositionY, not getVolumeY.
        canvas.drawLine(startX, (float) getPositionY(value1) / mScaleX, stopX, (float) getPositionY(value2) / mScaleX, paint);
        canvas.restore();

    }

    /**
     * 画子视图的线
     *
     * @param canvas 画布
     * @param paint  画笔
     * @param startX 开始x坐标
     * @param value1 开始y值
     * @param stopX  结束x坐标
     * @param value2 结束y值
     */
    public void drawChildLine(Canvas canvas, Paint paint, float startX, double value1, float stopX,
                              double value2) {
        canvas.save();
        canvas.scale(1, mScaleX);
        canvas.drawLine(startX, (float) getChildY(value1) / mScaleX, stopX, (float) getChildY(value2) / mScaleX, paint);
        canvas.restore();
    }

    /**
     * 计算volumeY
     *
     * @param value 当前的数值
     * @return 对应的Y轴位置
     */
    public double getVolumeY(double value) {
        // With no volume panel, volume values are placed on the child scale.
        if (mVolumeHeightRadio == 0) {
            return getChildY(value);
        }
        return (float) (mVolumeMaxValue - value) * mVolumeUnitY + mVolumeRect.top;
    }

    /**
     * 根据Y轴坐标值获取对应的值
     *
     * @param y y轴坐标值
     * @return y轴坐标值对应的值
     */
    public double getVolumeValue(float y) {
        if (mVolumeHeightRadio == 0) {
            return getChildValue(y);
        }
        return mVolumeMaxValue - (y - mVolumeRect.top) / mVolumeUnitY;
    }

    /**
     * Secondary series axis: child rect in landscape, volume rect otherwise.
     */
    public double getPositionY(double value) {
        if (mVolumeHeightRadio == 0) {
            return (mPositionMaxValue - value) * mPositionUnitY + mChildRect.top;
        }
        return (mPositionMaxValue - value) * mPositionUnitY + mVolumeRect.top;
    }

    /**
     * 计算childY
     *
     * @param value 当前的数值
     * @return 对应的Y轴位置
     */
    public double getChildY(double value) {
        return (float) (mChildMaxValue - value) * mChildUnitY + mChildRect.top;
    }

    /**
     * 根据Y轴坐标值获取对应的值
     *
     * @param y y轴坐标值
     * @return y轴坐标值对应的值
     */
    public double getChildValue(float y) {
        return mChildMaxValue - (y - mChildRect.top) / mChildUnitY;
    }

    /**
     * 获取显示成交量局部图的最小y值
     * @return 最小的y值
     */
    public double getVolumeBaseY() {
        // The bottom of the volume bars is the y of the minimum volume, or the child minimum when
        // there is no volume panel.
        if (mVolumeHeightRadio == 0) {
            return getChildY(mChildMinValue);
        }
        return getVolumeY(mVolumeMinValue);
    }

    /**
     * 获取显示子视图局部图的最小y值
     *
     * @return 最小的y值
     */
    public double getChildBaseY() {
        // Zero clamped into the child range: a positive minimum gives the panel bottom, otherwise
        // the y of 0. Example: range -5..5 gives the middle.
        return getChildY(Math.max(mChildMinValue, 0));
    }

    /**
     * 获取显示子视图的最大值
     *
     * @return 最大的y值
     */
    public double getChildTopY() {
        // Paired with getChildBaseY: a negative maximum gives the top, otherwise the y of 0.
        return getChildY(Math.min(mChildMaxValue, 0));
    }

    /**
     * 画虚线
     *
     * @param canvas 画布
     * @param startX 开始x坐标
     * @param startY 开始y坐标
     * @param stopX  结束x坐标
     * @param stopY  结束y坐标
     */
    public void drawGirdDashLine(Canvas canvas, float startX, float startY, float stopX, float stopY) {
        drawDashLine(canvas, mGridPaint, startX, startY, stopX, stopY);
    }

    /**
     * 设置主图的画笔
     *
     * @param paramsKey 指标名称
     */
    public void setMainDraw(String paramsKey) {
        // An unknown key (the factory returns null) leaves the current draw in place; the volume
        // and child setters follow the same rule.
        IKLineDraw drawFactory = DrawFactory.createDraw(getContext(), paramsKey);
        if (drawFactory != null) {
            mMainDraw = drawFactory;
        }
    }

    /**
     * 设置成交量的画笔
     *
     * @param paramsKey 指标名称
     */
    public void setVolDraw(String paramsKey) {
        IKLineDraw drawFactory = DrawFactory.createDraw(getContext(), paramsKey);
        if (drawFactory != null) {
            mVolumeDraw = drawFactory;
        }
    }

    /**
     * 设置子图的画笔
     *
     * @param paramsKey 指标名称
     */
    public void setChildDraw(String paramsKey) {
        IKLineDraw drawFactory = DrawFactory.createDraw(getContext(), paramsKey);
        if (drawFactory != null) {
            mChildDraw = drawFactory;
        }
    }

    /**
     * 设置textSize
     *
     * @param textSize 尺寸
     */
    public void setTextSize(float textSize) {
        mTextPaint.setTextSize(textSize);
    }

    /**
     * 设置绘制线的宽度
     *
     * @param width 线宽
     */
    public void setLineWidth(float width) {
        // The candle draw is not touched here; its widths come from setBaseDrawStyle.
        if (mMainDraw != null) {
            mMainDraw.setLineWidth(width);
        }
        if (mVolumeDraw != null) {
            mVolumeDraw.setLineWidth(width);
        }
        if (mChildDraw != null) {
            mChildDraw.setLineWidth(width);
        }
    }

    public void setBaseDrawStyle() {
        mBaseMainDraw.setCandleWidth(getDimension( R.dimen.x10));
        mBaseMainDraw.setCandleLineWidth(getDimension( R.dimen.x4));
        mBaseMainDraw.setSelectorTextSize(getDimension( R.dimen.x34));
        mBaseMainDraw.setSelectorPriceSize(getDimension(R.dimen.x36));
    }

    /**
     * 设置主题的颜色
     */
    private void setThemeColor() {
        // Colours come through SkinCompatResources so they follow the active skin, except the
        // triangle and the expand background, which use getColor.
        mTextPaint.setColor(SkinCompatResources.getColor(getContext(), R.color.es_text_paint));
        mBottomBackgroundPaint.setColor(SkinCompatResources.getColor(getContext(), R.color.es_bottom_background_paint));
        mHighPointPaint.setColor(SkinCompatResources.getColor(getContext(), R.color.es_kline_main_draw_price_up_green));
        mLowPointPaint.setColor(SkinCompatResources.getColor(getContext(), R.color.es_kline_main_draw_price_down_green));
        mGridPaint.setColor(SkinCompatResources.getColor(getContext(), R.color.es_grid_paint));
        mSupportLinePaint.setColor(SkinCompatResources.getColor(getContext(), R.color.es_klineMaMid));
        mResistanceLinePaint.setColor(SkinCompatResources.getColor(getContext(), R.color.es_activity_tatic_order_strategy_profit_way_value_green));
        mPivotLinePaint.setColor(SkinCompatResources.getColor(getContext(), R.color.es_kline_tc_pivot_line));
        mTCValuePaint.setColor(SkinCompatResources.getColor(getContext(), R.color.es_tc_value_paint));
        mSelectedLinePaint.setColor(SkinCompatResources.getColor(getContext(), R.color.es_selector_line_frame));
        mBackgroundPaint.setColor(SkinCompatResources.getColor(getContext(), R.color.es_kline_view_background_color));
        mTrianglePaint.setColor(getColor(R.color.es_viewBkColor));
        mExpendBgPaint.setColor(getColor( R.color.es_kline_quotes_expend_bg));
        mTimeCountPaint.setColor(SkinCompatResources.getColor(getContext(), R.color.es_text_paint));

        mBaseMainDraw.setSelectorTextColor(SkinCompatResources.getColor(getContext(), R.color.es_text_paint));
        mBaseMainDraw.setSelectorBackgroundColor(SkinCompatResources.getColor(getContext(), R.color.es_selector_background_color));
        mBaseMainDraw.setSelectFramePaintColor(SkinCompatResources.getColor(getContext(), R.color.es_selector_line_frame));
        mBaseMainDraw.setSelectorPriceColor(SkinCompatResources.getColor(getContext(), R.color.es_selector_price_text_color));
    }

    /**
     * 设置所画的的线宽
     *
     * @param width 线宽
     */
    public void setSelectedLineWidth(float width) {
        mSelectedLinePaint.setStrokeWidth(width);
    }

    /**
     * 横竖屏切换重新初始化参数表格大小
     *
     * @param isLand 横竖屏
     */
    public void setKLineViewConfiguration(boolean isLand) {
        // Landscape uses 3 rows, 8 columns and main and child at 2:1 with no volume panel. A zero
        // volume weight routes the volume and secondary series into the child rect, so the child
        // data is recomputed and its draw rebuilt.
        mIsLand = isLand;
        if (isLand) {
            setGridRows(3);
            setGridColumns(8);
            mMainHeightRadio = 0.6f;
            mVolumeHeightRadio = 0;
            mChildHeightRadio = 0.3f;
        } else {
            setGridColumns(4);
            setGridRows(4);
            mMainHeightRadio = 0.299f;
            mVolumeHeightRadio = 0.107f;
            mChildHeightRadio = 0.172f;
        }
        mDayAdapter.calculateData(EsKLineData.getInstance().getChildParamsKey());
        setChildDraw(EsKLineData.getInstance().getChildParamsKey());

        setParamsDoubleLine();
        initRect();
    }


    /**
     * 计算顶部间距调整数值
     */
    private void calculateTopValue() {
        // The top bands shrink to zero for a main contract with the TC switch on. Otherwise each
        // is one or two mTopPadding depending on the double-line flags, e.g. 58 or 116.
        Contract contract = EsKLineData.getInstance().getContract();
        if (contract != null && EsDataApi.isMainContract(contract.getContractNo())
                && EsKLineData.getInstance().getTCSwitch()) {
            mMainTopPadding = 0;
            mChildTopPadding = 0;
            return;
        }
        mMainTopPadding = EsKLineData.getInstance().getDoubleLineMain() ? mTopPadding * 2 : mTopPadding;
        mChildTopPadding = EsKLineData.getInstance().getDoubleLineChild() ? mTopPadding * 2 : mTopPadding;
    }

    /**
     * 设置表格行数
     *
     * @param gridRows 网格的行数
     */
    public void setGridRows(int gridRows) {
        // Keeps at least one row so drawGird never divides the main height by zero; columns follow
        // the same rule.
        if (gridRows < 1) {
            gridRows = 1;
        }
        mGridRows = gridRows;
    }

    /**
     * 设置表格数目
     * @param gridColumns 网格的列数
     */
    public void setGridColumns(int gridColumns) {
        if (gridColumns < 1) {
            gridColumns = 1;
        }
        mGridColumns = gridColumns;
    }

    /**
     * 是否是日线页面
     **/
    public boolean isDayLine() {
        return  EsKLineData.getInstance().isDayLinePage();
    }



    /**
     * 是否按了点击线的时间按钮
     * @param translateX 点击的x坐标
     * @param y 点击的y坐标
     * @return 是否在按钮范围内
     */
    private boolean isClickButton(float translateX, float y) {
        // drawCross passes the raw touch x, which matches the screen-x bounds stored by drawKLine.
        // The hit only counts while the crosshair is showing on the day-line page.
        return mDrawCross && isDayLine()
                && (translateX >= mButtonLeft && translateX <= mButtonRight)
                && (y >= mButtonTop && y <= mButtonBottom);
    }

    @Override
    public void drawCross(boolean enable, float x, float y) {
        if (mItemCount == 0 || EsKLineData.getInstance().isDrawLineModel()) {
            return;
        }
        // In his mode a press only marks a long press and the crosshair state is left as is.
        if (mIsShowHis) {
            mIsLongPress = true;
        } else {
            // Lifting (enable false) on the tick button in portrait opens the popup instead of
            // moving the crosshair.
            if (isClickButton(x, y) && (!mIsLand) && !enable) {
                openHisTickWindow();
                return;
            }
            mDrawCross = enable;
            EsKLineData.getInstance().setDrawCross(mDrawCross);
        }
        calculateSelectedX(x);
        float preLongPressY = mLongPressY;
        // The horizontal line is kept inside a panel. Above main it snaps to the main top; in the
        // gap between main and volume it snaps to the side it came from, the same for the
        // volume-to-child gap; below child it goes to the child bottom.
        if (y < mMainRect.top) {
            mLongPressY = mMainRect.top;
        } else if (y > mMainRect.bottom && y < mVolumeRect.top) {
            if (preLongPressY <= mMainRect.bottom) {
                mLongPressY = mMainRect.bottom;
            } else {
                mLongPressY = mVolumeRect.top;
            }
        } else if (y > mVolumeRect.bottom && y < mChildRect.top) {
            if (preLongPressY >= mChildRect.top) {
                mLongPressY = mChildRect.top;
            } else {
                mLongPressY = mVolumeRect.bottom;
            }
        } else if (y > mChildRect.bottom) {
            mLongPressY = mChildRect.bottom;
        } else {
            mLongPressY = y;
        }
        invalidate();
    }

    /**
     * 手势左右滑方式改变选择器位置
     *
     * @param isLeft 左滑/右滑
     */
    public void updateChartSelectorLine(boolean isLeft) {
        // Moves the crosshair one bar and clamps it to the visible range, then refreshes the
        // popup.
        if (isLeft) {
            mSelectedIndex = mSelectedIndex - 1;
        } else {
            mSelectedIndex = mSelectedIndex + 1;
        }
        if (mSelectedIndex < mStartIndex) {
            mSelectedIndex = mStartIndex;
        } else if (mSelectedIndex > mStopIndex) {
            mSelectedIndex = mStopIndex;
        }

        EsKLineData.getInstance().setDrawCross(true);
        invalidate();
        updateHisMinView();
    }

    /**
     * 计算当前选择位置，并赋值给mSelectedIndex
     *
     * @param x 横坐标
     */
    private void calculateSelectedX(float x) {
        // Picks the bar nearest the touch and clamps it to the visible bars; the popup is updated
        // only when the selection changes.
        int preSelectedIndex = mSelectedIndex;
        mSelectedIndex = indexOfTranslateX(xToTranslateX(x));
        if (mSelectedIndex < mStartIndex) {
            mSelectedIndex = mStartIndex;
        } else if (mSelectedIndex > mStopIndex) {
            mSelectedIndex = mStopIndex;
        }

        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            if (preSelectedIndex != mSelectedIndex) {
                HisQuoteData item = (HisQuoteData) getItem(mSelectedIndex);
                if (item != null) {
                    mPopupWindow.updateData(item);
                }
            }
        }
    }

    /**
     * 是否画选择线
     */
    public boolean canDrawCross() {
        return mDrawCross;
    }

    /**
     * Same band height as calculateTopValue but keyed on TC mode instead of the main-contract
     * check.
     */
    public float getTopPadding() {
        if ( EsKLineData.getInstance().isInTcMode()) {
            return 0;
        }
        if (EsKLineData.getInstance().getDoubleLineMain()) {
            return mTopPadding * 2;
        }
        return mTopPadding;
    }

    public int getSelectIndex() {
        return mSelectedIndex;
    }

    public String getLongPressStringValue() {
        return getLongPressStringValue(mLongPressY);
    }

    /**
     * Reads the value under y from the panel containing it: price, integer volume or decimal
     * indicator value; outside all panels it gives a formatted 0.
     */
    public String getLongPressStringValue(float y) {
        if (mMainRect != null && y >= mMainRect.top && y <= mMainRect.bottom) {
            return mBetData.price2String(getMainValue(y));

        } else if (mVolumeRect != null && y >= mVolumeRect.top && y <= mVolumeRect.bottom) {
            return formatInt((long) getVolumeValue(y));

        } else if (mChildRect != null && y >= mChildRect.top && y <= mChildRect.bottom) {
            return formatDouble(getChildValue(y));
        }
        return formatDouble(0.);
    }
    @Override
    public float getScaleX() {
        return mScaleX;
    }

    /**
     * 获取滚动条的最大偏移量
     *
     * @return 最大偏移量
     */
    public int getMaxScrollX() {
        // Example: width 1000, padding 20, point 13, scale 1 and 200 bars give data length 2587,
        // min translate -1613.5 and max 26.5, so the maximum scroll is 1640. Scroll 0 puts the
        // newest bar at the right edge and 1640 puts bar 0 at the left.
        return Math.round(getMaxTranslateX() - getMinTranslateX());
    }

    /**
     * 获取滚动条的最小偏移量
     *
     * @return 最小偏移量
     */
    public int getMinScrollX() {
        return (int) -(mOverScrollRange / mScaleX);
    }

    /**
     * 获取平移的最小值
     *
     * @return 平移的最小值
     */
    private float getMinTranslateX() {
        if (!isFullScreen()) {
            // While not full, min equals max translate, so there is no room to scroll and the
            // first bar sits half a point inside the left padding.
            return mStartPadding + mPointWidth/2;
        }
        return -mDataLen + (mWidth - mStartPadding ) / mScaleX - mPointWidth/2;
    }

    /**
     * 获取平移的最大值
     *
     * @return 平移的最大值
     */
    private float getMaxTranslateX() {

        return mStartPadding + mPointWidth/2;
    }

    @Override
    public void notifyChanged() {
        // Data length runs from the first bar's x to the last's, (count - 1) points; scroll is
        // clamped and the translation rebuilt before the repaint.
        if (mItemCount != 0) {
            mDataLen = (mItemCount - 1) * mPointWidth;
            checkAndFixScrollX();
            setTranslateXFromScrollX(mScrollX);
        } else {
            // With no data the View setter routes through the overridden scrollTo.
            setScrollX(0);
        }
        invalidate();
    }

    /**
     * 检查和矫正ScrollX,防止超过边位
     */
    protected void checkAndFixScrollX() {
        // Clamps the scroll into its range and stops any fling so it cannot push past the limit
        // again.
        if (mScrollX < getMinScrollX()) {
            mScrollX = getMinScrollX();
            mScroller.forceFinished(true);

        } else if (mScrollX > getMaxScrollX()) {
            mScrollX = getMaxScrollX();
            mScroller.forceFinished(true); }
    }

    /**
     * 根据当前的ScrollX计算TranslateX
     */
    private void setTranslateXFromScrollX(float scrollX) {
        mTranslateX = scrollX + getMinTranslateX();
    }

    /**
     * 判断是否满屏
     *
     * @return true为满屏或超出，否则false
     */
    protected boolean isFullScreen() {
        // Example: inner width 980 at scale 1 needs data length of at least 980; 76 bars at 13
        // give 975, which is not full.
        return mDataLen >= (mWidth - mStartPadding * 2) / mScaleX;
    }


    private void changeMainParam() throws JSONException {
        String mainParam ;

        // Asks the singleton for the next main key until one is not disabled in the config.
        do {
            mainParam = EsKLineData.getInstance().getNextMainParamsKey();
        } while (mJson.has(mainParam) && !mJson.getBoolean(mainParam));

        if (mainParam != null && !mainParam.isEmpty() && mDayAdapter != null) {
            // Choosing EMPTY hides the overlay; the adapter recomputes indicator data and the
            // double-line flag is refreshed before only the main rect is repainted.
            mIsShowEmpty = mainParam.equals("EMPTY");
            mDayAdapter.calculateData(mainParam);
            setMainDraw(mainParam);
            setParamsDoubleLine();
            if (mMainRect != null) {
                invalidate(mMainRect);
            } else {
                invalidate();
            }

        }
    }

    private void changeVolumeParam() throws JSONException {
        String volumeParam ;
        // Same cycling for the volume key; only the volume rect is repainted.
        do {
            volumeParam = EsKLineData.getInstance().getNextVolumeParamsKey();
        } while (mJson.has(volumeParam) && !mJson.getBoolean(volumeParam));
        if (volumeParam != null && !volumeParam.isEmpty() && mDayAdapter != null) {
            mDayAdapter.calculateData(volumeParam);
            setVolDraw(volumeParam);
            if (mVolumeRect != null) {
                invalidate(mVolumeRect);
            } else {
                invalidate();
            }
        }

    }

    private void changeChildParam() throws JSONException {
        String childParam;
        // Same cycling for the child key; only the child rect is repainted.
        do {
            childParam = EsKLineData.getInstance().getNextChildParamsKey();
        } while (mJson.has(childParam) && !mJson.getBoolean(childParam));

        if (childParam != null && !childParam.isEmpty() && mDayAdapter != null) {
            mDayAdapter.calculateData(childParam);
            setChildDraw(childParam);
            if (mChildRect != null) {
                invalidate(mChildRect);
            } else {
                invalidate();
            }
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (EsKLineData.getInstance().isDrawLineModel()) {
            return super.onSingleTapUp(e);
        }

        // Taps are ignored in TC mode, while mIsPresent is set, or once after
        // mNotChangeActionDown, which is cleared here.
        if (mNotChangeActionDown || mIsPresent || EsKLineData.getInstance().isInTcMode()) {
            if (mNotChangeActionDown) {
                mNotChangeActionDown = false;
            }
            return false;
        } else {
            float y = e.getY();
            // A tap on the tab toggles the sub-panels, lays out again and refreshes the scroll;
            // the toast appears when the config enables neither sub-panel.
            if (isTouchPointInIcon(e.getX(), e.getY())) {
                if (EsKLineData.getInstance().isShowDaySub()) {
                    EsKLineData.getInstance().setShowDaySub(false);
                } else {
                    EsKLineData.getInstance().setShowDaySub(true);
                }
                initRect();
                notifyChanged();
                if (!mIsShowVolumn && !mIsShowSub) {
                    ToastHelper.show(mContext, R.string.es_kline_day_view_config_index);
                }
                return true;
            }

            // Otherwise a tap cycles the indicator of the panel hit and saves the keys. A main
            // change also recomputes padding and layout, since the double-line state can change
            // the top band.
            if (y >= mMainRect.top && y <= mMainRect.bottom) {

                //主图区域点击事件
                if (mIsShowMain) {

                    try {
                        changeMainParam();
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    calculateTopValue();
                    initRect();
                    EsKLineData.getInstance().saveCurrentParamsKey(mContext);
                }
            } else if (y >= mVolumeRect.top && y <= mVolumeRect.bottom) {

                //副图Volume切换
                try {
                    changeVolumeParam();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                EsKLineData.getInstance().saveCurrentParamsKey(mContext);
            } else if (y >= mChildRect.top && y <= mChildRect.bottom) {

                //副图child区域切换
                try {
                    changeChildParam();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                EsKLineData.getInstance().saveCurrentParamsKey(mContext);
            }
        }

        return false;
    }

    public boolean isTouchPointInIcon(float x, float y) {
        if (EsKLineData.getInstance().isInTcMode()) {
            return false;
        }
        if (mMainRect == null) {
            return false;
        }

        // The hit area extends x20 vertically and x10 horizontally around the tab drawn by
        // drawIcon, at the bottom when collapsed and under the main rect when expanded.
        if ((!mIsShowVolumn && !mIsShowSub) || !EsKLineData.getInstance().isShowDaySub()) {
            //副图未展开，图标位于底部
            return y > mHeight - mBottomPadding - getDimension(R.dimen.x20) - IconHeight
                    && y <= mHeight - mBottomPadding + getDimension(R.dimen.x20)
                    && x >= mMainRect.width() / 2 - getDimension(R.dimen.x10) - triangleWidth / 2f
                    && x <= mMainRect.width() / 2 + getDimension(R.dimen.x10) + triangleWidth / 2f;
        }
        //副图已展开，图标位于主图底部
        return y > mMainRect.bottom - getDimension(R.dimen.x20)
                && y <= mMainRect.bottom + getDimension(R.dimen.x20) + IconHeight
                && x >= mMainRect.width() / 2 - getDimension(R.dimen.x10) - IconWidth / 2f
                && x <= mMainRect.width() / 2 + getDimension(R.dimen.x10) + IconWidth / 2f;

    }


    @Override
    public void computeScroll() {
        // Fling steps pass through scrollTo for clamping; a touch in progress cancels the fling.
        if (mScroller.computeScrollOffset()) {
            if (!mIsTouch) {
                scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            } else {
                mScroller.forceFinished(true);
            }
        }
    }

    @Override
    public void scrollBy(@Px int x, @Px int y) {
        // Finger distance is turned into chart units and subtracted. Example: distance 20 at scale
        // 2 lowers mScrollX by 10.
        scrollTo(mScrollX - Math.round(x / mScaleX), 0);
    }

    @Override
    public void scrollTo(@Px int x, @Px int y) {

        if ( !isScrollEnable()) {
            mScroller.forceFinished(true);
            return;
        }
        int oldScrollX = mScrollX;
        mScrollX = x;
        int maxScrollX = getMaxScrollX();
        // Hitting the lower limit clamps and calls onRightSlide. Passing two thirds of the maximum
        // calls onLeftSlide, which asks for more data, and it clamps only beyond the maximum.
        // Example: a maximum of 1640 triggers at 1093.
        if (x < getMinScrollX()) {
            mScrollX = getMinScrollX();
            onRightSlide();
            mScroller.forceFinished(true);

        } else if (x > maxScrollX * 2 / 3) {
            if (x > maxScrollX) {
                mScrollX = maxScrollX;
                mScroller.forceFinished(true);
            }
            onLeftSlide();
        }
        onScrollChanged(mScrollX, 0, oldScrollX, 0);
        invalidate();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // mTranslateX always follows mScrollX through getMinTranslateX.
        super.onScrollChanged(l, t, oldl, oldt);
        setTranslateXFromScrollX(mScrollX);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Dragging does not scroll during a long press or a multi-finger gesture.
        if (!mIsLongPress && !mIsMultiTouch) {
            scrollBy(Math.round(distanceX), 0);
            return true;
        }
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (!mIsTouch && isScrollEnable()) {
            // Velocity is divided by the scale like scrollBy; the fling bounds are open because
            // scrollTo does the clamping.
            mScroller.fling(mScrollX, 0, Math.round(velocityX / mScaleX), 0, Integer.MIN_VALUE,
                    Integer.MAX_VALUE, 0, 0);
        }
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (!isScaleEnable() || mIsLongPress) {
            return false;
        }

        // Each step multiplies the zoom by the gesture factor and saves it. Only an in-range
        // result re-clamps the scroll and repaints; the adapter always receives the new size.
        mScaleX *= detector.getScaleFactor();
        if (mScaleX < mScaleXMin) {
            mScaleX = mScaleXMin;
            EsKLineData.getInstance().setScale(mContext, mScaleX);

        } else if (mScaleX > mScaleXMax) {
            mScaleX = mScaleXMax;
            EsKLineData.getInstance().setScale(mContext, mScaleX);

        } else {
            EsKLineData.getInstance().setScale(mContext, mScaleX);
            checkAndFixScrollX();
            setTranslateXFromScrollX(mScrollX);
            invalidate();
        }
        if (mDayAdapter != null) {
            mDayAdapter.setSize(mScaleX);
        }
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }

    @Override
    public boolean isTouchPointInChartView(float x, float y) {
        getResources().getDimension(R.dimen.x45);
        // In TC mode only the main panel plus the bottom strip height counts as the chart.
        if (EsKLineData.getInstance().isInTcMode()) {
            return y >= 0 && y <= mMainRect.bottom + mBottomPadding && x >= 0 && x <= mWidth;
        } else {
            return y >= 0 && y <= mHeight && x >= 0 && x <= mWidth;
        }
    }

    public void onLeftSlide() {
        // Outside a refresh the adapter is asked to add header data; otherwise scrolling and
        // zooming are switched back on.
        if (!isRefreshing && mDayAdapter != null) {
            mDayAdapter.addHeaderData();
        } else {
            mScrollEnable = true;
            mScaleEnable = true;
        }
    }

    public void onRightSlide() {
        isRefreshing = false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }


    @Override
    public void resetView() {
        super.resetView();
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    private void initPopupWindow() {
        mPopupWindow = new EsKLineHisTickPopUpWindow(this);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                EsKLineData.getInstance().showHisMinTick(false);
            }
        });
    }

    private void openHisTickWindow() {
        // Opens at the bottom of this view only if the selected bar has data.
        if (!mPopupWindow.isShowing()) {
            HisQuoteData item = (HisQuoteData) getItem(mSelectedIndex);
            if (item != null) {
                mPopupWindow.updateData(item);
                mPopupWindow.showAtLocation(this, Gravity.BOTTOM, 0, 0);
            }
        }
    }

    public float getHisTicKViewHigh() {
        // The popup covers everything below the main rect plus an x296 margin.
        return getDimension( R.dimen.x296) + mHeight - mMainRect.bottom;
    }


    public void setShowHisFlag(boolean isShowHis) {
        mIsShowHis = isShowHis;
        // His mode turns scrolling off.
        mScrollEnable = !mIsShowHis;
    }

    public int getStartIndex() {
        return mStartIndex;
    }

    public void changeIndex(int step) {
        // Steps the selection and clamps it to the visible bars, then repaints only the area down
        // to the main bottom.
        mSelectedIndex += step;
        if (mSelectedIndex >= mStopIndex) {
            mSelectedIndex =  mStopIndex;
        } else if (mSelectedIndex <= mStartIndex) {
            mSelectedIndex = mStartIndex;
        }
        invalidate(0, 0, (int) mWidth, mMainRect.bottom);
        updateHisMinView();
    }

    public void updateHisMinView() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            HisQuoteData value = (HisQuoteData) getItem(mSelectedIndex);
            if (value != null) {
                mPopupWindow.updateData(value);
            }
        }
    }

    public int selectedIndexFlag() {
        // -1 at the first visible bar, 1 at the last, otherwise 0; a single visible bar reports -1
        // because the start is tested first.
        if (mSelectedIndex == mStartIndex) {
            return -1;
        } else if (mSelectedIndex == mStopIndex) {
            return 1;
        } else {
            return 0;
        }
    }

    public void updateHisView() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.setAdapterData(false);
        }
    }


    private int getSelectedLineY() {
        DrawLine line = EsKLineData.getInstance().getSelectedLine();
        // Starts, when unset (negative), at the line's price or at the main centre. It is clamped
        // to the main rect and the price is written back to the line, so each draw in draw-line
        // mode updates the line's price.
        if ( mSelectedLineY < 0) {
            if ( line.getPrice() > 0) {
                mSelectedLineY = (float) getMainY(line.getPrice());
            } else {
                mSelectedLineY = mMainRect.centerY();
            }
        }
        if (mSelectedLineY < mMainRect.top) {
            mSelectedLineY = mMainRect.top;
        } else if (mSelectedLineY > mMainRect.bottom) {
            mSelectedLineY = mMainRect.bottom;
        }

        line.setPrice(getMainValue(mSelectedLineY));

        return (int) (mSelectedLineY);
    }

    public void updateHisData(char klineType) {
        if (mDayAdapter != null) {
            // With data filling the screen, the same kline type adds header data and a zero char
            // updates in place; other types do nothing. When empty or not full, the adapter
            // reloads through setData.
            if (mDayAdapter.getCount() > 0 && isFullScreen()) {
                if (EsKLineData.getInstance().getCurrentPeriods().getKLineType() == klineType) {
                    mDayAdapter.addHeaderData();
                } else if (klineType == '\0') {
                    mDayAdapter.updateData();
                }

            } else {
                mDayAdapter.setData();
            }
        }
    }


    public void updateAdapter() {
        if (mDayAdapter != null) {
            mDayAdapter.setData();
        }
    }

    public void invalidateMainRect() {
        if (mMainRect != null) {
            invalidate(mMainRect);
        }
    }

    @Override
    public void setBetData() {
        super.setBetData();
        // The popup is refreshed only when the selection is the last bar.
        if (mPopupWindow != null && mPopupWindow.isShowing() && mSelectedIndex == mStopIndex) {
            mPopupWindow.updateData();
        }
    }

    public HisQuoteData getAdapterHisQuoteData(int position) {
        // Out-of-range positions or a missing adapter give null, which calculateValue replaces
        // with a blank entity.
        if (mDayAdapter == null || position < 0 || position >= mDayAdapter.getCount()) {
            return null;
        }
        return mDayAdapter.getItem(position);
    }

    public KLineEntity getAdapterKLineEntity(int position) {
        if (mDayAdapter == null || position < 0 || position >= mDayAdapter.getCount()) {
            return null;
        }
        return mDayAdapter.getEntityItem(position);
    }

    /**
     * Returns the text between the first occurrences of both markers. Example: "a[bc]d" with "["
     * and "]" gives "bc". A missing marker returns an empty string, and an end marker before the
     * start marker makes substring throw.
     */
    public String subString(String str, String strStart, String strEnd) {

        /* 找出指定的2个字符在 该字符串里面的 位置 */
        int strStartIndex = str.indexOf(strStart);
        int strEndIndex = str.indexOf(strEnd);

        /* index 为负数 即表示该字符串中 没有该字符 */
        if (strStartIndex < 0) {
            return "";
        }
        if (strEndIndex < 0) {
            return "";
        }
        /* 开始截取 */
        return str.substring(strStartIndex, strEndIndex).substring(strStart.length());
    }

    public void updateTimeCount(short timeCount) {
        // The counter is stored only for a one-minute period, the only period drawGird displays it
        // for.
        KLinePeriod period = EsKLineData.getInstance().getCurrentPeriods();
        if (period != null) {
            if (period.getKLineShowType() == 'M' && period.getKLineShowSlice() == 1) {
                mTimeCount = timeCount;
                invalidate();
            }
        }

    }

    public void updateDrawlinePriceByVolume(boolean isPlus) {
        Contract contract = EsKLineData.getInstance().getContract();
        if (contract == null) {
            return;
        }
        Commodity commodity = contract.getCommodity();
        if (commodity == null) {
            return;
        }
        // Moves the selected line by one tick converted to pixels: unit 4 px and tick 0.5 give 2
        // px. Plus increases y, which is a lower price; getSelectedLineY later turns the y back
        // into a price.
        double tickPrice = commodity.getTickPrice();
        if (isPlus) {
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
}
