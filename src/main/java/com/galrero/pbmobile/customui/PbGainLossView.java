/*
 * Builds an option gain/loss panel that takes an option record and its underlying record and
 * produces three outputs: a payoff chart, a block of pricing figures, and a list of profit
 * records. The outer view inflates the layout and finds its widgets. It rebuilds the list through
 * PbViewTools whenever the records or the volatility choice change. The inner GLView turns the
 * strike, option price and underlying price into seven price ticks, nine profit ticks and a
 * five-point polyline, then draws them. Both the outer view and GLView read and write the same
 * mProfit, mPrice, mfOptionTargetPrice and mfExecuteProfit fields. After new data arrives,
 * updateData must run so that the pricing figures, the chart and the list are all refreshed
 * together.
 */
package com.galrero.pbmobile.customui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galrero.hqunit.data.PbProfitRecord;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.stockdetail.PbGainLossListViewAdapter;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.List;

/**
 * The panel also listens for the volatility radio group and for theme changes, so it can recolour
 * and reload itself without help from its owner.
 */
@SuppressLint("ResourceAsColor")
public class PbGainLossView extends FrameLayout implements RadioGroup.OnCheckedChangeListener, PbOnThemeChangedListener {
    public static final String TAG = "PbGainLossView";
    private GLView mGLView;      // 绘制主图形表格
    private TextView field_pjsy; // 平均收益
    private TextView field_pjsyl; // 平均收益率
    private TextView field_pjrate; // 平均费率
    public float profitYbl = 0;
    private DisplayMetrics mScreenSize;
    /**
     * Rows for the bottom list; loadProfits replaces this list on every reload and hands it to the
     * adapter.
     */
    private List<PbProfitRecord> mPbProfitRecords;
    private LayoutInflater mInflater;
    private PbGainLossListViewAdapter mAdapter;
    private ListView mBottom_lv;

    public static float s_fLostValueWidth = 0.25f;
    public static float s_fLostValueHeight = 0.25f;

    /**
     * Sentinel stored in mfMaxGain when the curve is still rising at a plot edge; it is negative
     * so it cannot clash with a measured gain, which is zero or above.
     */
    public final static float GAIN_WUQIONG_MAX = -100.0f;// 收益无穷大
    /**
     * Sentinel stored in mfMaxLoss when the curve is still falling at a plot edge; measured losses
     * are zero or below, and 1 means the curve never goes under the axis.
     */
    public final static float LOSS_WUQIONG_MIN = 100.0f; // 亏损无穷大


    /**
     * Nine profit ticks give eight equal gaps on the vertical axis; index 4 (9 / 2 in integer
     * division) is the zero line.
     */
    public static final int AnalyseView_Profit_Num = 9; //选择权分析位的图形显示的盈亏数组的长度值
    /**
     * Seven price ticks give six gaps on the horizontal axis; index 3 is the target price.
     */
    public static final int AnalyseView_Price_Num = 7;  // 盈亏底部价格的显示数量


    /**
     * Filled by GLView.computeProfitCurve and read by computeLayout and drawScale, so both arrays
     * must exist before GLView is constructed.
     */
    private float[] mProfit;   // 收益值的数组
    private float[] mPrice;    // 价格值的数组


    /**
     * Kept between passes: each computeProfitCurve reads the previous value to size maxAbsProfit
     * before it overwrites it.
     */
    private float mfExecuteProfit;  // 行权收益
    /**
     * Set only in computeProfitCurve, from the highest and lowest curve points or from the
     * sentinels above.
     */
    private float mfMaxGain;            // 最大收益和最大亏损
    private float mfMaxLoss;

    private float mfOptionExecutePrice;         // 选择权的行权价格
    /**
     * Starts at strike plus or minus the option price, then is moved to the price at the first
     * axis crossing, both at the end of computeProfitCurve and again in drawProfitLine.
     */
    private float mfOptionTargetPrice = -1;     // 选择权的目标价格，即和图形横轴的交点的价格

    /**
     * May be replaced at any time through updateData; every reader checks for null first.
     */
    private PbStockRecord mOptionData, mStockData; // 盈亏分析的选择权数据和标的股票数据


    /**
     * Created once in initData and handed to each getProfitRecordList call; updatePJSYView reads
     * it afterwards.
     */
    private PbProfitRecord mPjsyRecord;

	private View mView;
    private View mParentView;

	private RadioGroup mRgThree; //平仓、正常、剧烈
    /**
     * Set to 0.7, 1.0 or 1.5 by the radio group; only the profit list uses it, not the chart.
     */
    private float volatilityRatio = 1.0f;//波动率系数

    private Context mContext;
    public Dialog mProgress;

    private View mGainHqWrapper;
    private TextView field_hq_yhbdl;// 隐含波动率，
    private TextView field_hq_nzjz;// 内在价值，
    private TextView field_hq_sjjz;// 时间价值，
    private TextView field_hq_ggl;// 杠杆率，
    private TextView field_hq_zsggl; // 真实杠杆率，

    private TextView field_hq_delta; // Delta 值
    private TextView field_hq_gamma; // Gamma 值
    private TextView field_hq_theta; // Theta 值
    private TextView field_hq_rho; // Rho 值
    private TextView field_hq_vega;// Vega 值

    private Drawable mCloseDrawable;
    private Drawable mOpenDrawable;

    /**
     * True while the chart and the figures block are collapsed.
     */
    private boolean isOpen;
    private PbTextView mTvOpen;

    public OnOpenClickListener mOnOpenClickListener;

    /**
     * initData runs before initView because GLView's constructor and the list adapter already read
     * the arrays and records that initData creates.
     */
    public PbGainLossView(View parentView, Context c, PbStockRecord stockRecord, PbStockRecord hqRecord) {
        super(c);
        mInflater = LayoutInflater.from(c);
        mContext = c;
        mParentView = parentView;
        mOptionData = stockRecord;
        mStockData = hqRecord;
        initData(mContext);
        initView(mContext);
    }

    /**
     * sy is printed with two decimals; syl and rate are fractions scaled by 100, so 0.1234 prints
     * as "12.34%".
     */
    private void updatePJSYView() {
        PbProfitRecord record = getPJSYRecord();
        if (record != null) {
            field_pjsy.setText(String.format("%.2f", record.sy));
            field_pjsyl.setText(String.format("%.2f%s", (record.syl * 100), "%"));
            field_pjrate.setText(String.format("%.2f%s", (record.rate * 100), "%"));
        } else {
            field_pjsy.setText("--");
            field_pjsyl.setText("--");
            field_pjrate.setText("--");
        }

    }

	/**
	 * Rebuilds the list rows for the current volatilityRatio and then refreshes the average
	 * fields, which read mPjsyRecord after the builder has been given it.
	 */
	private void loadProfits(){
		// Without an option record the previous list is kept and only redisplayed.
		if(mOptionData != null) {
			mPbProfitRecords = PbViewTools.getProfitRecordList(volatilityRatio, mOptionData, mStockData, mPjsyRecord);
		}

		// Normally already created in initBoDongView; this branch covers a call made before that.
		if(mAdapter == null){
			mAdapter = new PbGainLossListViewAdapter(mContext, mPbProfitRecords);
			mBottom_lv.setAdapter(mAdapter);
		}

		mAdapter.setLists(mPbProfitRecords);
		mAdapter.notifyDataSetChanged();
        updatePJSYView();
	}

    /**
     * Runs before any view exists, so the profit list built here is the one first given to the
     * adapter.
     */
    private void initData(Context c) {
        mScreenSize = PbViewTools.getScreenSize(c);
        mPjsyRecord = new PbProfitRecord();
        mPbProfitRecords = PbViewTools.getProfitRecordList(volatilityRatio, mOptionData, mStockData, mPjsyRecord);
        // The arrays start as all zeros, and computeLayout measures its label width from them on
        // the first pass.
        mProfit = new float[AnalyseView_Profit_Num];
        mPrice = new float[AnalyseView_Price_Num];
    }

    /**
     * The order matters: the widgets must be found before loadProfits and setData write into them,
     * and theme colours are applied after the layout is attached.
     */
    private void initView(Context context) {
        // Inflated with no root and attached later through addView, so the root's own layout
        // params are not applied.
        mView = mInflater.inflate(R.layout.pb_hq_detail_gain_loss_view, null);
        initYingKuiGrid();
        FrameLayout analysis_draw = (FrameLayout) mView.findViewById(R.id.gain_loss_analysis_draw);
        LinearLayout drawContainer = new LinearLayout(context);
        drawContainer.setOrientation(LinearLayout.HORIZONTAL);
        // The chart is sized from the screen rather than from the parent: full screen width and
        // 27% of screen height, for example 518 px on a 1920 px tall screen.
        LayoutParams drawParams =  new LayoutParams(mScreenSize.widthPixels, (int) ( mScreenSize.heightPixels * 0.27));
        mGLView = new GLView(context);
        drawContainer.addView(mGLView, drawParams);
        analysis_draw.addView(drawContainer);
        initPJView();
        initBoDongView();
        addView(mView);
        initViewColors();
        loadProfits();
        setData();
    }

    /**
     * Only looks up the figure fields; setData fills them.
     */
    private void initYingKuiGrid() {
        mGainHqWrapper = mView.findViewById(R.id.llayout_detail_gain_hq);
        field_hq_yhbdl =(TextView) mView.findViewById(R.id.field_hq_yhbdl);// 隐含波动率，
        field_hq_nzjz = (TextView) mView.findViewById(R.id.field_hq_nzjz);// 内在价值，
        field_hq_sjjz = (TextView) mView.findViewById(R.id.field_hq_sjjz);// 时间价值，
        field_hq_ggl = (TextView) mView.findViewById(R.id.field_hq_ggl);// 杠杆率，
        field_hq_zsggl = (TextView) mView.findViewById(R.id.field_hq_zsggl); // 真实杠杆率，

        field_hq_delta = (TextView) mView.findViewById(R.id.field_hq_delta); // Delta 值
        field_hq_gamma = (TextView) mView.findViewById(R.id.field_hq_gamma); // Gamma 值
        field_hq_theta = (TextView) mView.findViewById(R.id.field_hq_theta); // Theta 值
        field_hq_rho = (TextView) mView.findViewById(R.id.field_hq_rho); // Rho 值
        field_hq_vega = (TextView) mView.findViewById(R.id.field_hq_vega);// Vega 值
    }

    /**
     * Wires the volatility radio group, the bottom list and the expand/collapse toggle.
     */
    private void initBoDongView(){
		mRgThree = (RadioGroup) mView.findViewById(R.id.detail_gainloss_rg);
		mRgThree.setOnCheckedChangeListener(this);
        mBottom_lv = (ListView) mView.findViewById(R.id.gain_loss_listview);
        mAdapter = new PbGainLossListViewAdapter(mContext, mPbProfitRecords);
        mBottom_lv.setAdapter(mAdapter);

        mCloseDrawable = ContextCompat.getDrawable(mContext, R.drawable.arrow_up_fenshi);
        // setCompoundDrawables draws with the drawable's own bounds, so the bounds must be set
        // here or the arrow would not show.
        mCloseDrawable.setBounds(0, 0, mCloseDrawable.getMinimumWidth(), mCloseDrawable.getMinimumHeight());

        mOpenDrawable = ContextCompat.getDrawable(mContext, R.drawable.arrow_down_fenshi);
        mOpenDrawable.setBounds(0, 0, mOpenDrawable.getMinimumWidth(), mOpenDrawable.getMinimumHeight());

        mTvOpen = (PbTextView) mView.findViewById(R.id.tv_open);
        mTvOpen.setCompoundDrawables(null, null, mCloseDrawable, null);

        mTvOpen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click flips the state. Open hides the chart and the figures block, leaving
                // more room for the list.
                isOpen = !isOpen;

                if (isOpen) {
                    mGLView.setVisibility(GONE);
                    mGainHqWrapper.setVisibility(View.GONE);
                    mTvOpen.setText("收起");
                    mTvOpen.setCompoundDrawables(null, null, mOpenDrawable, null);

                } else {
                    mGLView.setVisibility(View.VISIBLE);
                    mGainHqWrapper.setVisibility(View.VISIBLE);
                    mTvOpen.setText("展开");
                    mTvOpen.setCompoundDrawables(null, null, mCloseDrawable, null);

                }

                // The listener is told the new state after the views have already changed.
                if (mOnOpenClickListener != null) {
                    mOnOpenClickListener.onOpenClick(isOpen);
                }
            }
        });

	}

	/**
	 * Forces the collapsed state (chart visible) and notifies the listener even if nothing
	 * changed.
	 */
	public void resetView() {
        isOpen = false;
        mGLView.setVisibility(View.VISIBLE);
        mGainHqWrapper.setVisibility(View.VISIBLE);
        mTvOpen.setText("展开");
        mTvOpen.setCompoundDrawables(null, null, mCloseDrawable, null);

        if (mOnOpenClickListener != null) {
            mOnOpenClickListener.onOpenClick(isOpen);
        }
    }

    public void setOnOpenClickListener(OnOpenClickListener listener) {
        mOnOpenClickListener = listener;
    }

	/**
	 * These three fields are looked up in the parent's view tree, not in this panel's inflated
	 * layout, so the parent must contain those ids.
	 */
	private void initPJView() {
        field_pjsy = (TextView) mParentView.findViewById(R.id.gain_loss_anilysis_pjsy);
        field_pjsyl = (TextView) mParentView.findViewById(R.id.gain_loss_anilysis_pjsyl);
        field_pjrate = (TextView) mParentView.findViewById(R.id.gain_loss_anilysis_pjrate);
        // INVISIBLE keeps the rate field's space in the row while hiding it.
        field_pjrate.setVisibility(INVISIBLE);
    }

    /**
     * The same colour state list is applied to all three volatility buttons; onThemeChanged calls
     * this again.
     */
    public void initViewColors() {
        ColorStateList mColorStateList = PbThemeManager.getInstance().createColorStateListForHqDetail();
		((RadioButton)mView.findViewById(R.id.detail_rb_pinghuan)).setTextColor(mColorStateList);
		((RadioButton)mView.findViewById(R.id.detail_rb_zhengchang)).setTextColor(mColorStateList);
		((RadioButton)mView.findViewById(R.id.detail_rb_julie)).setTextColor(mColorStateList);
    }

    /**
     * Each text is produced by PbViewTools from a numeric field id together with both records.
     */
    private void setData() {
        // With any record missing, the previous texts remain on screen.
        if (this.mOptionData == null || this.mStockData == null || this.mStockData.HQRecord == null) {
            return;
        }
        // 获得隐含波动率，
        field_hq_yhbdl.setText(PbViewTools.getStringByFieldID(mOptionData, 320, mStockData));
        // 获得内在价值，
        field_hq_nzjz.setText(PbViewTools.getStringByFieldID(mOptionData, 302, mStockData));
        // 获得时间价值，
        field_hq_sjjz.setText(PbViewTools.getStringByFieldID(mOptionData, 303, mStockData));
        // 获得杠杆率，
        field_hq_ggl.setText(PbViewTools.getStringByFieldID(mOptionData, 300, mStockData));
        // 获得真实杠杆率，
        field_hq_zsggl.setText(PbViewTools.getStringByFieldID(mOptionData, 301, mStockData));
        // 获得 Delta 值 调用ViewTool的方法
        field_hq_delta.setText(PbViewTools.getStringByFieldID(mOptionData, 314, mStockData));
        // 获取 Gamma 值 调用ViewTool的方法
        field_hq_gamma.setText(PbViewTools.getStringByFieldID(mOptionData, 315, mStockData));
        // 获取 Theta 值 调用ViewTool的方法
        field_hq_theta.setText(PbViewTools.getStringByFieldID(mOptionData, 316, mStockData));
        // 获得 Rho 值 调用ViewTool的方法
        field_hq_rho.setText(PbViewTools.getStringByFieldID(mOptionData, 317, mStockData));
        // 获得 Vega 值 调用ViewTool的方法
        field_hq_vega.setText(PbViewTools.getStringByFieldID(mOptionData, 318, mStockData));
    }

	public PbProfitRecord getPJSYRecord(){
        return mPjsyRecord;
    }

    /**
     * Both records are replaced first, then the figures, the chart and the list are recomputed
     * from them in that order.
     */
    public void updateData(PbStockRecord optionData, PbStockRecord hqRecord) {
        mOptionData = optionData;
        mStockData = hqRecord;
        setData();
        updateAllData();
    }

    /**
     * The chart is recalculated and invalidated before the list reloads; GLView may still be null
     * while the constructor runs.
     */
    public void updateAllData(){
        if (mGLView != null){
            mGLView.updateAllData();
        }
        loadProfits();
    }

    /**
     * Returns 0 before the list has been measured, or if it does not exist yet.
     */
    public int getBottomLvHeight() {
        return mBottom_lv != null ? mBottom_lv.getMeasuredHeight() : 0;
    }

    // 绘制盈亏分析图部分
    public class GLView extends View {
        /**
         * Set from onLayout in parent coordinates; it stays empty until the first layout, so the
         * constructor's first recalculate works with zero sizes.
         */
        Rect bounds = new Rect();// View所占矩形

        // 图形显示部分
        private float plotLeft;
        private float plotTop;
        private float plotWidth;
        private float plotHeight;
        /**
         * Pixel width of the label text for mProfit[0]; the plot starts this far plus margin from
         * the left edge.
         */
        private int labelWidth;

        /**
         * Half the vertical span: the top row is +maxAbsProfit and the bottom row is
         * -maxAbsProfit.
         */
        private float maxAbsProfit; // 收益的最大绝对值
        private float lowEdgeProfit; // 图形左端点对应的收益值
        private float highEdgeProfit;// 图形右端点对应的收益值

        private float minPrice;// 价格最小值，即X轴起始点
        private float maxPrice;// 价格最大值，即X轴结束点
        /**
         * With the example in computeProfitCurve the span is 6.9, so a 600 px wide plot gives
         * 0.0115 per pixel.
         */
        private float pricePerPixel; // 显示区域内每个像素代表的价格差值
        private float profitPerPixel; // 显示区域内每个像素代表的收益差值
        /**
         * Only slot 0 and crossCount are reset on each pass; slots past crossCount may keep older
         * values.
         */
        private int[] crossIndices = new int[]{-1, -1, -1, -1, -1}; // 收益曲线与X轴交点索引数组，最多只能有五个索引值
        private int crossCount = 0;  // 交点数量值

        // 文字显示相关
        Paint textPaint = new Paint();
        Paint linePaint = new Paint();
        private float textSize = getResources().getDimension(R.dimen.pb_xxh_font13);// 小文字的尺寸
        private float margin = getResources().getDimension(R.dimen.pb_public_head_margin_J);// 外围预留的空间

        /**
         * Used to reserve a text row under the plot for the price labels.
         */
        private int fontHeight = PbViewTools.getFontHeight(textSize); // 文字高度

        /**
         * These three points are copies of the curve's left, strike and right vertices, kept for
         * the thick payoff line in drawProfitLine.
         */
        private PointF leftPoint = new PointF(); // 最左侧位置点
        private PointF rightPoint = new PointF(); // 最右侧位置点
        private PointF middlePoint = new PointF(); // 行权位置点
        /**
         * Ordered left to right: axis start, left edge, strike point, right edge, axis end, with
         * axis crossings inserted between them.
         */
        private ArrayList<PointF> curvePoints = new ArrayList<>(); // 所有的图形点数组，包含盈亏跟价格变化的位置点

        public GLView(Context context) {
            super(context);
            // Layout must come before the curve, because computeProfitCurve divides by plotWidth
            // and plotHeight.
            recalculate();
        }

        // 重新计算布局的位置
        private void computeLayout() {
            // Without an option record the previous plot rectangle is kept.
            if(mOptionData != null) {
                // mProfit still holds the previous pass's ticks (all zeros on the first pass), so
                // the label width is measured from those values.
                String maxProfitStr = PbViewTools.getStringByFloatPrice(mProfit[0], 0, mOptionData.PriceDecimal);
                textPaint.setTextSize(textSize);
                labelWidth = (int) textPaint.measureText(maxProfitStr);
                // 图形显示区域
                plotLeft = bounds.left + labelWidth + margin;
                // plotLeft already includes bounds.left, so the width is what remains after the
                // labels and both margins.
                plotWidth = bounds.width() - plotLeft - margin;
                plotTop = bounds.top + margin;
                // The bottom keeps one text row for the price labels plus the margin.
                plotHeight = bounds.height() - plotTop - fontHeight - margin;
            }
        }

        // 计算收益曲线
        private void computeProfitCurve() {
            // Any missing record leaves every computed value from the previous pass in place.
            if (mStockData == null || mOptionData == null || mStockData.HQRecord == null || mOptionData.OptionRecord == null) {
                return;
            }
            float currentUnderlyingPrice = PbViewTools.getPriceByFieldNo(5, mStockData);// 获得当前对应的标的股票的实时价格

            mfOptionExecutePrice = mOptionData.OptionRecord.StrikePrice;// 选择权实际行权价

            float currentOptionPrice = PbViewTools.getPriceByFieldNo(5, mOptionData);// 获取选择权的当前价格
            // Example for a call: strike 10 and option price 1 give a target of 11, maxPrice 13.2
            // and minPrice 8.8.
            if (mOptionData.OptionRecord.OptionCP == 0){// call
                mfOptionTargetPrice = mfOptionExecutePrice + currentOptionPrice; // call: 选择权目标价格= 行权价 + 当前选择权价格
            }else {// put
                mfOptionTargetPrice = mfOptionExecutePrice - currentOptionPrice; // put: 选择权目标价格= 行权价 - 当前选择权价格
            }

            maxPrice = mfOptionTargetPrice * 1.2f;//设置最大值
            minPrice = mfOptionTargetPrice * 0.8f;//设置最小值

            // Six gaps share the ±20% range, so the example gives a spacing of 4.4 / 6 ≈ 0.733.
            float spacingPrice = (maxPrice - minPrice) / (AnalyseView_Price_Num - 1); // 盈亏盈亏分析图X轴表示的价格，中间一个表示目标价，对称排列 spacingPrice = 间隔价格

            float targetPriceADD3Num = mfOptionTargetPrice + spacingPrice * 3;
            float targetPriceDEL3Num = mfOptionTargetPrice - spacingPrice * 3;

            // When the underlying price lies beyond three spacings from the target, the spacing is
            // widened so that three steps reach it. With an underlying price of 14: 11 + 2.2 =
            // 13.2 ≤ 14, so the spacing becomes (14 − 11) / (9 / 2 − 1) = 3 / 3 = 1.0.
            if ((targetPriceADD3Num) <= currentUnderlyingPrice) {
                // 9 / 2 is integer division, so the divisor is 3, not 3.5.
                spacingPrice = (currentUnderlyingPrice - mfOptionTargetPrice) / (AnalyseView_Profit_Num / 2 - 1);
            } else if (targetPriceDEL3Num > currentUnderlyingPrice) {
                spacingPrice = (currentUnderlyingPrice - mfOptionTargetPrice) / (AnalyseView_Profit_Num / 2 - 1);
            }

            // The spacing may be negative after the step above; its magnitude is used to test
            // whether the strike is in reach.
            float fAbsSpacingPrice = spacingPrice < 0 ? -1 * spacingPrice : spacingPrice;



            float adds3num = mfOptionTargetPrice + fAbsSpacingPrice * 3;
            float del3num = mfOptionTargetPrice - fAbsSpacingPrice * 3;

            // The same widening is applied for the strike, but only when the strike is on the far
            // side of the underlying price. In the example, 11 + 3 = 14 ≤ 10 is false and 8 > 10
            // is false, so the spacing stays 1.0.
            if ((adds3num) <= mfOptionExecutePrice && mfOptionExecutePrice > currentUnderlyingPrice) {
                //当(目标价+(目标价-成本价)>行权价或者目标价-(目标价-成本价))<当前标的
                spacingPrice = (mfOptionExecutePrice - mfOptionTargetPrice) / (AnalyseView_Profit_Num / 2 - 1);
            } else if ((del3num) > mfOptionExecutePrice && mfOptionExecutePrice < currentUnderlyingPrice) {
                spacingPrice = (mfOptionExecutePrice - mfOptionTargetPrice) / (AnalyseView_Profit_Num / 2 - 1);
            }

            // The sign is dropped so that the ticks always increase from left to right.
            if (spacingPrice < 0) {
                spacingPrice = -1 * spacingPrice;
            }
            // The 15% padding keeps the extreme points inside the plot: the example's 1.0 becomes
            // 1.15.
            spacingPrice = spacingPrice * 1.15f;
            // maxPrice − minPrice is now six spacings (6.9 in the example), which equals mPrice[6]
            // − mPrice[0] below, so the pixel scale matches the ticks.
            maxPrice = minPrice + spacingPrice * (AnalyseView_Price_Num - 1);

            // The plot width must be set before this point; with the empty bounds of the first
            // pass, this value is not finite.
            pricePerPixel = (maxPrice - minPrice) / plotWidth;   // 平均一个像素代表的实际价格
            // 算出7个价格数值在最大最小值之间对称分布
            for (int i = 0; i < AnalyseView_Price_Num; i++) {
                // The ticks are centred on the target: 11 + (i − 3) × 1.15 gives 7.55, 8.7, 9.85,
                // 11, 12.15, 13.3 and 14.45.
                mPrice[i] = mfOptionTargetPrice + (i - AnalyseView_Price_Num/2) *  spacingPrice;
            }
            // minPrice moves from 8.8 to the first tick, 7.55. From here on, x positions are
            // measured from the first tick.
            minPrice = mPrice[0];

            float profitSpacingValue;
            float executeProfit;

            // 计算均分的9个收益值， 8个分割点
            if (mOptionData != null){
                // For a call, the left edge is the loss of the premium and the right edge is a
                // gain of three spacings. Example: lowEdge −1 and highEdge 3 × 1.15 = 3.45.
                if (mOptionData.OptionRecord.OptionCP == 0){// 看涨（call）
                    executeProfit = -1 * PbViewTools.getPriceByFieldNo(5, mOptionData);    // 选择权的行权收益, 此时的收益就是当前价格的负值
                    lowEdgeProfit = executeProfit;
                    // target + 3 × spacing − target is simply 3 × spacing.
                    highEdgeProfit = mfOptionTargetPrice + spacingPrice *3 - mfOptionTargetPrice;

                    // 此处使用的是上一次计算得到的行权收益
                    if (mOptionData != null){
                        // On the first pass mfExecuteProfit is 0, so maxAbsProfit equals the edge
                        // gain, 3.45 in the example.
                        maxAbsProfit = Math.max(highEdgeProfit, Math.abs(mfExecuteProfit));
                    }
                    // Nine ticks spaced 2 × 3.45 / 8 = 0.8625 run from −3.45 to +3.45.
                    profitSpacingValue = 2 * highEdgeProfit / (AnalyseView_Profit_Num- 1); // 均分的9个收益值 的间距值
                }else {// put
                    executeProfit = -1 * PbViewTools.getPriceByFieldNo(5, mOptionData);    // 选择权的行权收益, 此时的收益就是当前价格的负值
                    // A put mirrors the call: the gain of three spacings sits at the left edge and
                    // the premium loss at the right edge.
                    lowEdgeProfit = mfOptionTargetPrice + spacingPrice *3 - mfOptionTargetPrice;
                    highEdgeProfit = executeProfit;

                    // 此处使用的是上一次计算得到的行权收益
                    if (mOptionData != null){
                        maxAbsProfit = Math.max(lowEdgeProfit, Math.abs(mfExecuteProfit));
                    }
                    profitSpacingValue = 2 * lowEdgeProfit / (AnalyseView_Profit_Num- 1); // 均分的9个收益值 的间距值
                }
            }else {
                executeProfit = 0;
                profitSpacingValue = 0;
            }
            mfExecuteProfit = executeProfit;

            // Pixels per unit of profit, counted from the zero line at mid-height: 6.9 /
            // plotHeight in the example.
            profitPerPixel = 2 * maxAbsProfit / plotHeight; // 每个像素代表的收益值

            // 算出9个盈亏值在最大最小值之间对称分布
            for (int i = 0; i < AnalyseView_Profit_Num; i++) {
                // Index 4 is always 0. Lower indices are negative ticks drawn below the zero line.
                mProfit[i] = (i - AnalyseView_Profit_Num / 2) * profitSpacingValue;
            }

            // Points are rebuilt from scratch each pass. Screen y grows downward, so a positive
            // profit gives a y above plotTop + plotHeight / 2.
            curvePoints.clear();

            // 第一个点，坐标轴起点, 就是坐标轴的最左边x的起点位置，屏幕上的位置
            PointF startPoint = new PointF(plotLeft, plotTop + plotHeight / 2 );
            curvePoints.add(startPoint);
            // The edge profit is converted to a pixel offset from the zero line; for example −1
            // with 0.0115 per px becomes 87 px below the axis.
            float lowEdgeProfitValue = lowEdgeProfit / profitPerPixel;
            PointF leftPoint = new PointF(plotLeft, plotTop + plotHeight / 2 - lowEdgeProfitValue);
            curvePoints.add(leftPoint);
            // 左边点位
            this.leftPoint.set(leftPoint);

            // 第三个点，行权的位置点
            float mfExProfit = mfExecuteProfit / profitPerPixel;
            // The strike's x is measured from the first tick: a strike of 10 with minPrice 7.55 is
            // 2.45 / 0.0115 ≈ 213 px right of plotLeft.
            float exPriceDis = (mfOptionExecutePrice - minPrice) / pricePerPixel;
            // 中间点位，行权的位置点
            PointF exPoint = new PointF();
            exPoint.x = plotLeft + exPriceDis;
            exPoint.y = plotTop + plotHeight/2 - mfExProfit;

            curvePoints.add(exPoint);

            middlePoint.set(exPoint); // 行权点位信息

            // 第四个点，最右边的点位
            float highEdgeProfitValue = highEdgeProfit / profitPerPixel;
            // The right vertex sits on the plot's right edge at the height of highEdgeProfit.
            PointF rightPoint = new PointF(plotLeft + plotWidth, plotTop + plotHeight / 2 - highEdgeProfitValue);
            curvePoints.add(rightPoint);
            this.rightPoint.set(rightPoint);//右边的点位

            // 第五个，坐标轴的最右边x的终点位置
            PointF endPoint = new PointF(plotLeft + plotWidth, plotTop + plotHeight / 2 );
            curvePoints.add(endPoint);

            // 判断曲线是否与X轴有交点，有则添加到点位数组中
            int len = curvePoints.size();
            // Only slot 0 is cleared; drawProfitLine and the target price code read just that
            // slot.
            crossCount = 0;
            crossIndices[0] = -1;
            // Only the segments left→strike and strike→right are tested; the two vertical edge
            // segments to the axis end points are excluded by the break below.
            for (int i = 1; i < len - 1; i++) {
                // len grows when a crossing is inserted, so this bound is rechecked on every turn.
                if ((i + 1) >= (len - 1)){
                    break;
                }
                // 线段起点
                PointF lineStartPoint = curvePoints.get(i);
                // 线段终点
                PointF lineEndPoint = curvePoints.get(i + 1);

                // 判断线段是否与X轴相交
                if (PbViewTools.isIntersect(lineStartPoint.x, lineStartPoint.y,
                        lineEndPoint.x,  lineEndPoint.y,
                        plotLeft, plotTop + plotHeight / 2,
                        plotLeft + plotWidth, plotTop + plotHeight / 2)) {
                    PointF crossPoint = PbViewTools.getIntersectPoint(lineStartPoint.x, lineStartPoint.y,
                            lineEndPoint.x,  lineEndPoint.y,
                            plotLeft, plotTop + plotHeight / 2,
                            plotLeft + plotWidth, plotTop + plotHeight / 2);

                    // 把这个交点添加到两端点之间.用于显示曲线
                    curvePoints.add(i + 1, crossPoint);
                    // 由于添加了一个点,那么需要重新确定数组的长度.
                    len = curvePoints.size();

                    // The index is that of the inserted crossing; i++ steps past it, so the next
                    // test starts at the crossing's right neighbour.
                    crossIndices[crossCount] = i+1;
                    crossCount ++;
                    // With five original points, a crossing on the first segment makes len 6 and
                    // the loop then tests indices 3→4, the strike→right segment.
                    i++;

                }
            }

            // Highest and lowest points are found by screen y across all points, including the two
            // axis end points.
            int maxPoitn = -1;
            int minPoint = -1;


            int len2 = curvePoints.size();
            if ( len2 > 0 )	{
                // 找到最大值对应的像素点
                PointF tag = curvePoints.get(0);
                int maxp = 0;
                int i = 0;
                for(i=1; i < len2; i++)
                {
                    PointF t1 = curvePoints.get(i);
                    PointF t0 = curvePoints.get(maxp);
                    // A strict comparison keeps the earliest index on ties, so a flat top is
                    // reported at its leftmost point.
                    if ( t1.y < t0.y ){
                        maxp = i;//取较小的y值
                    }
                }
                maxPoitn = maxp;

                // 找到最小值对应的像素点
                int minp = 0;
                for(i=1; i < len2; i++)
                {
                    PointF t1 = curvePoints.get(i);
                    PointF t0 = curvePoints.get(minp);
                    // Again the earliest of equal lowest points wins.
                    if ( t1.y > t0.y )
                        minp = i;//取较大的y值
                }
                minPoint = minp;
            }

            PointF itemMaxPoint = null;
            PointF itemMinPoint = null;
            if ( maxPoitn >= 0 && maxPoitn < len2 )	{
                itemMaxPoint = curvePoints.get(maxPoitn);
            }
            if ( minPoint >= 0 && minPoint < len2 )	{
                itemMinPoint = curvePoints.get(minPoint);
            }

            // 对最大最小值处理
            if ( itemMaxPoint != null ) {
                // A highest point below the zero line means no gain, stored as −1.
                if (itemMaxPoint.y > plotTop + plotHeight/2){
                    mfMaxGain = -1;
                }else {
                    // The pixel height above the axis is turned back into profit; for example 300
                    // px × 0.0115 = 3.45.
                    mfMaxGain = (plotTop + plotHeight / 2 - itemMaxPoint.y) * profitPerPixel;
                    // At the right edge, a left neighbour lying lower by more than 0.001 px means
                    // the curve is still rising there, so the gain is marked unbounded.
                    if ( itemMaxPoint.x == plotLeft + plotWidth ){ //右边
                        int neighbourIndex = maxPoitn - 1;
                        if(neighbourIndex >= 0 && neighbourIndex < len2){
                            PointF neighbourPoint = curvePoints.get(neighbourIndex);
                            if( ((neighbourPoint.y - itemMaxPoint.y) > 0.001f)  ){
                                mfMaxGain = GAIN_WUQIONG_MAX; //-100.0f;
                            }
                        }
                    }else if (itemMaxPoint.x == plotLeft){ // 左边
                        // These reads assume at least three points; the curve always starts with
                        // five.
                        int size1 = curvePoints.size();
                        PointF us1 = curvePoints.get(size1-2);
                        PointF us0 = curvePoints.get(size1-3);
                        // If the right vertex is higher than its left neighbour, the gain is
                        // marked unbounded even though the maximum was found on the left.
                        if( ((us0.y - us1.y) > 0.001f)){
                            mfMaxGain = GAIN_WUQIONG_MAX;//-100.0f;
                        }else{
                            int neighbourIndex = maxPoitn + 1;
                            if(neighbourIndex >= 0 && neighbourIndex < len2){
                                PointF neighbourPoint = curvePoints.get(neighbourIndex);
                                if( ((neighbourPoint.y - itemMaxPoint.y) > 0.001f) && neighbourPoint.x != itemMaxPoint.x ){
                                    // Otherwise the line through the maximum and its right
                                    // neighbour is extended to the pixel x where the price would
                                    // be 0 (plotLeft − minPrice / pricePerPixel), and the profit
                                    // there becomes the gain.
                                    float x = plotLeft - (minPrice / pricePerPixel );
                                    float y1 = (neighbourPoint.y - itemMaxPoint.y) * (x - neighbourPoint.x) / (neighbourPoint.x - itemMaxPoint.x ) + neighbourPoint.y;
                                    mfMaxGain = (plotTop + plotHeight / 2 - y1) * profitPerPixel;
                                }

                            }
                        }

                    }
                }
            }
            if ( itemMinPoint != null ) {
                // A lowest point above the zero line means no loss, stored as 1.
                if (itemMinPoint.y < plotTop + plotHeight/2){
                    mfMaxLoss = 1;
                }else {
                    // The result is zero or negative, since the point is on or below the axis.
                    mfMaxLoss = (plotTop + plotHeight / 2 - itemMinPoint.y) * profitPerPixel;
                    if ( itemMinPoint.x == plotLeft + plotWidth ){ //右边
                        int neighbourIndex = minPoint - 1;
                        if(neighbourIndex >= 0 && neighbourIndex < len2){
                            PointF neighbourPoint = curvePoints.get(neighbourIndex);
                            if( ((neighbourPoint.y - itemMinPoint.y) < -0.001f)  ){
                                mfMaxLoss = LOSS_WUQIONG_MIN;//100.0f;
                            }
                        }
                    }else if (itemMinPoint.x == plotLeft){ // 左边
                        // This mirrors the gain case with the signs reversed: a right vertex lower
                        // than its left neighbour marks the loss unbounded.
                        int size1 = curvePoints.size();
                        PointF us1 = curvePoints.get(size1-2);
                        PointF us0 = curvePoints.get(size1-3);
                        if( ((us0.y - us1.y) < -0.001f)){
                            mfMaxLoss = LOSS_WUQIONG_MIN;//100.0f;
                        }else{
                            int neighbourIndex = minPoint + 1;
                            if(neighbourIndex >= 0 && neighbourIndex < len2){
                                PointF neighbourPoint = curvePoints.get(neighbourIndex);
                                if( ((neighbourPoint.y - itemMinPoint.y) < -0.001f) && neighbourPoint.x != itemMinPoint.x ){
                                    // The loss is extrapolated to the price-zero x in the same way
                                    // as the gain.
                                    float x = plotLeft - (minPrice / pricePerPixel );
                                    float y1 = (neighbourPoint.y - itemMinPoint.y) * (x - neighbourPoint.x) / (neighbourPoint.x - itemMinPoint.x ) + neighbourPoint.y;
                                    mfMaxLoss = (plotTop + plotHeight / 2 - y1) * profitPerPixel;
                                }

                            }
                        }

                    }
                }
            }

            // The target price becomes the price at the first axis crossing, so the dashed marker
            // and its label agree with the curve.
            int crossIdx = crossIndices[0];
            if(crossIdx >= 0 && crossIdx < curvePoints.size()) {
                PointF p = curvePoints.get(crossIdx);
                // Example: a crossing 174 px right of plotLeft gives 7.55 + 174 × 0.0115 ≈ 9.55.
                mfOptionTargetPrice = minPrice + (p.x - plotLeft) * pricePerPixel;
            }
        }

        /**
         * Called from the outer view whenever the records change; the redraw uses the newly
         * computed fields.
         */
        public void updateAllData() {
            recalculate();
            invalidate();
        }

        /**
         * Shared by the constructor, onLayout and updateAllData.
         */
        private void recalculate() {
            computeLayout();
            computeProfitCurve();
        }

        private void drawContent(Canvas canvas) {
            updateProfit(canvas);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);

            // Recalculates only when the size or position changed; otherwise the previous geometry
            // stands.
            if (changed) {
                // Parent coordinates are stored here, so plotLeft and plotTop include this view's
                // offset within its parent.
                bounds.set(left, top, right, bottom);
                recalculate();
            }
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            drawContent(canvas);
        }

        /**
         * Grid first, then labels, then the filled curve on top.
         */
        public void updateProfit(Canvas canvas) {
            drawBackground(canvas);
            drawScale(canvas);
            drawProfitLine(canvas);
        }

        protected void drawBackground(Canvas canvas) {
            //背景颜色
            canvas.drawColor(PbThemeManager.getInstance().getColorById("c_5_9"));

            //线条颜色
            textPaint.setAntiAlias(true);
            // Colours are read from the theme on every draw, which is why invalidate alone is
            // enough after a theme change.
            textPaint.setColor(PbThemeManager.getInstance().getColorById("c_5_18"));
            textPaint.setStyle(Paint.Style.STROKE);
            textPaint.setStrokeWidth(1);
            textPaint.setPathEffect(null);
            textPaint.setShader(null);
            // Eight horizontal lines at eighths of the height, counted from the bottom; the middle
            // one is replaced by the dashed axis in drawScale.
            int i = 0;
            //画横线，中间一条不画
            for (i = 0; i < AnalyseView_Profit_Num; i++) {
                // i = 4 is the zero line.
                if (i == AnalyseView_Profit_Num / 2) {
                    continue;
                }
                canvas.drawLine(plotLeft, plotTop + plotHeight - plotHeight * i / (AnalyseView_Profit_Num - 1),
                        plotLeft + plotWidth, plotTop + plotHeight - plotHeight * i / (AnalyseView_Profit_Num - 1), textPaint);

            }

            //画竖线
            for (i = 0; i < AnalyseView_Price_Num; i++) {
                // 中间线只画上下两段
                if (i == AnalyseView_Price_Num / 2) {

                    // The centre vertical line is drawn only from the top to 2/8 and from 6/8 to
                    // the bottom; drawScale fills the gap from 1/4 to 3/4 with a dashed line.
                    for (int j = 0; j < 2; j++) {
                        // 上方画线
                        if (j == 0){
                            canvas.drawLine(plotLeft + plotWidth * i / (AnalyseView_Price_Num - 1), plotTop, plotLeft + plotWidth * i / (AnalyseView_Price_Num - 1), plotTop + plotHeight * 2 / (AnalyseView_Profit_Num - 1), textPaint);
                        }else {//下方画线
                            canvas.drawLine(plotLeft + plotWidth * i / (AnalyseView_Price_Num - 1), plotTop + plotHeight * 6 / (AnalyseView_Profit_Num - 1), plotLeft + plotWidth * i / (AnalyseView_Price_Num - 1), plotTop + plotHeight, textPaint);

                        }
                    }

                }else {
                    canvas.drawLine(plotLeft + plotWidth * i / (AnalyseView_Price_Num - 1), plotTop, plotLeft + plotWidth * i / (AnalyseView_Price_Num - 1), plotTop + plotHeight, textPaint);

                }
            }

            //"收益"文字
            textPaint.setTextSize(textSize);
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            textPaint.setColor(PbThemeManager.getInstance().getColorById("c_21_1"));
            textPaint.setTextAlign(Paint.Align.RIGHT);
            float lenShouyi = textPaint.measureText("收益");
            // Right-aligned just left of the plot, near the top row.
            canvas.drawText("收益", plotLeft - 2, plotTop + textPaint.measureText("收益") / 4, textPaint);

            // 底部文字“价格”
            textPaint.setTextSize(textSize);
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            textPaint.setColor(PbThemeManager.getInstance().getColorById("c_21_1"));
            textPaint.setTextAlign(Paint.Align.RIGHT);
            int textBottom = (int) (plotTop + plotHeight);
            // The bottom "价格" label is placed using the width of the "收益" text, at the plot's
            // right end.
            float l = plotLeft + plotWidth - lenShouyi + 3;
            int r = (int) (l + lenShouyi);
            PbViewTools.DrawText(canvas, "价格", (int) l, r, textBottom, 0, textPaint);
        }

        // 画坐标值
        protected void drawScale(Canvas canvas) {
            // The labels need PriceDecimal from the option record.
            if (mOptionData == null) {
                return;
            }
            textPaint.setAntiAlias(true);
            textPaint.setColor(PbViewTools.getColor(1)); //设置颜色
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            textPaint.setPathEffect(null);
            textPaint.setShader(null);
            String strVal = "";
            float profitWidht = 0;

            // 画竖轴信息，最上方一个不画
            for (int i = 0; i < AnalyseView_Profit_Num - 1; i++) {
                // Labels above index 4 (positive), index 4 (zero) and below (negative) each get
                // their own theme colour.
                if ( i > 4 ){
                    textPaint.setColor(PbThemeManager.getInstance().getColorById("c_21_4"));
                }else if ( i == 4 ){
                    textPaint.setColor(PbThemeManager.getInstance().getColorById("c_21_1"));
                }else{
                    textPaint.setColor(PbThemeManager.getInstance().getColorById("c_21_5"));
                }

                //格式化后的小数点位数
                strVal = PbViewTools.getStringByFloatPrice(mProfit[i], 0, mOptionData.PriceDecimal);
                profitWidht = textPaint.measureText(strVal);
                // Each label is right-aligned 3 px left of the plot and lifted by two thirds of
                // the font height from its grid line.
                PbViewTools.DrawText(canvas, strVal, (int) (plotLeft - profitWidht - 3), (int) (plotLeft),
                        (int) (plotTop + plotHeight - plotHeight * i / (AnalyseView_Profit_Num - 1) - fontHeight * 2 / 3), 0, textPaint);
            }

            // 底部信息价格显示，最右侧一个不画
            textPaint.setColor(PbThemeManager.getInstance().getColorById("c_21_1"));
            // Six price labels are drawn, each centred under its grid line; the last tick is
            // skipped and that space holds the "价格" label.
            for (int i = 0; i < AnalyseView_Price_Num - 1; i++) {
                strVal = PbViewTools.getStringByFloatPrice(mPrice[i], 0, mOptionData.PriceDecimal);
                profitWidht = textPaint.measureText(strVal);
                PbViewTools.DrawText(canvas, strVal, (int) (plotLeft + i * plotWidth / (AnalyseView_Price_Num-1) - profitWidht / 2),
                        (int) (plotLeft + i *  plotWidth / (AnalyseView_Price_Num-1) - profitWidht / 2 + profitWidht),
                        (int) (plotTop + plotHeight + 3), 0, textPaint);
            }

            //绘制虚线
            textPaint.setColor(PbThemeManager.getInstance().getColorById("c_5_18"));
            textPaint.setAntiAlias(true);
            textPaint.setStyle(Paint.Style.STROKE);
            textPaint.setStrokeWidth(2);
            // Dashes 3 px long with 2 px gaps.
            float[] mRotations = {3, 2};
            DashPathEffect mDashPathEffect = new DashPathEffect(mRotations, 0);
            textPaint.setPathEffect(mDashPathEffect);
            // The same path is reused, so the second drawPath strokes both the centre line and the
            // axis.
            Path dashpath = new Path();

            //绘制虚线竖线=只有一个就是中间的图表线
            dashpath.moveTo(plotLeft + plotWidth / 2, plotTop + plotHeight / 4);
            dashpath.lineTo(plotLeft + plotWidth / 2, plotTop + 3 * plotHeight / 4);
            canvas.drawPath(dashpath, textPaint);

            //绘制虚线X轴
            dashpath.moveTo(plotLeft, plotTop + plotHeight / 2);
            dashpath.lineTo(plotLeft + plotWidth, plotTop + plotHeight / 2);
            canvas.drawPath(dashpath, textPaint);
        }

        // 画收益曲线
        protected void drawProfitLine(Canvas canvas) {
            // Without an option record, no curve, target label or underlying marker is drawn.
            if (mOptionData == null) {
                return;
            }
            linePaint.setAntiAlias(true);
            linePaint.setPathEffect(null);
            // FILL_AND_STROKE makes each closed path a filled area between the curve and the zero
            // line.
            linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
            linePaint.setStrokeWidth(1);

            linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_1"));
            Path profitPath_min = new Path();
            Path profitPath_max = new Path();

            // 绘制实线，区分颜色
            int len = curvePoints.size();
            // 找到收益曲线与X轴交叉点位置，分割绘制两个颜色
            int crossIdx = crossIndices[0];
            // The fill starts at index 0. The first region runs to the first crossing and the next
            // region continues from there.
            int crossPtID = 0;
            // One more region than there are crossings.
            for(int i=0 ; i<crossCount+1 ; i++)
            {
                if ( crossPtID < 0 || crossPtID >= len || ((crossPtID+1) >= len))
                    break;

                PointF ptStart = curvePoints.get(crossPtID);
                PointF ptEnd = curvePoints.get(crossPtID+1);

                // 判断当前区间曲线是否在X轴以上（盈利）
                boolean bIsMin0 = true;
                // The region's colour is chosen by its second point: below the zero line uses the
                // loss colour, otherwise the gain colour.
                if ( plotTop + plotHeight / 2 < ptEnd.y )	{
                    bIsMin0 = false;// 处于X轴以下
                    linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_2"));
                }else{
                    linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_1"));
                }

                if ( bIsMin0 )	// 盈利区域
                {
                    profitPath_min.moveTo(ptStart.x, ptStart.y);
                    // The walk stops at the first crossing and continues from there on the next
                    // turn; without a crossing it runs to the last point.
                    for (int j = crossPtID+1; j < len; j++) {
                        PointF p = curvePoints.get(j);
                        profitPath_min.lineTo(p.x, p.y);
                        if (j == crossIdx) {
                            crossPtID = crossIdx;
                            break;
                        }
                    }
                    // Closing back to the start point gives a shape whose edge along the axis is
                    // the straight zero line.
                    profitPath_min.lineTo(ptStart.x, ptStart.y); // 封闭区域
                    canvas.drawPath(profitPath_min, linePaint);
                }else{
                    profitPath_max.moveTo(ptStart.x, ptStart.y);
                    for (int j = crossPtID+1; j < len; j++) {
                        PointF p = curvePoints.get(j);
                        profitPath_max.lineTo(p.x, p.y);
                        if (j == crossIdx) {
                            crossPtID = crossIdx;
                            break;
                        }
                    }
                    profitPath_max.lineTo(ptStart.x, ptStart.y); // 封闭区域
                    canvas.drawPath(profitPath_max, linePaint);
                }
            }

            // Over the fills, a thick line joins the left, strike and right vertices.
            linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_4"));   // 直线连接最左侧、中间、最右侧三个点位
            linePaint.setStrokeWidth(3f);
            canvas.drawLine(leftPoint.x, leftPoint.y, middlePoint.x, middlePoint.y, linePaint);
            canvas.drawLine(middlePoint.x, middlePoint.y, rightPoint.x, rightPoint.y, linePaint);

            // 画虚线
            textPaint.setColor(PbThemeManager.getInstance().getColorById("c_5_18"));
            textPaint.setAntiAlias(true);
            textPaint.setStyle(Paint.Style.STROKE);
            textPaint.setStrokeWidth(2);
            float[] mRotations = {3, 2};
            DashPathEffect mDashPathEffect = new DashPathEffect(mRotations, 0);
            textPaint.setPathEffect(mDashPathEffect);
            Path dashpath = new Path();

            //收益线的虚线
            crossIdx = crossIndices[0];
            // The target marker is drawn only when a crossing exists.
            if ( crossIdx >= 0 && crossIdx < curvePoints.size() )	{
                PointF p = curvePoints.get(crossIdx);
                dashpath.moveTo(p.x, plotTop + plotHeight / 4);
                dashpath.lineTo(p.x, plotTop + 3 * plotHeight / 4);
                canvas.drawPath(dashpath, textPaint);

                // 底部显示目标价格数值
                linePaint.setAntiAlias(true);
                linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_18"));// 绘制颜色
                linePaint.setTextSize(textSize);// 字号大小
                String dispTargetPrice = "";
                float RectLen;
                float textStartX = p.x;

                //目标价格随虚线在图表x轴上的位置计算
                mfOptionTargetPrice = minPrice + (p.x - plotLeft) * pricePerPixel;
                // The price is recomputed from the crossing's x with the same formula as at the
                // end of computeProfitCurve.
                dispTargetPrice = PbViewTools.getStringByFloatPrice(mfOptionTargetPrice, 0, mOptionData.PriceDecimal);

                RectLen = linePaint.measureText(dispTargetPrice);
                linePaint.setStrokeWidth(0);
                linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_18"));
                linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
                canvas.drawText(dispTargetPrice, textStartX - (RectLen / 2) - 1, plotTop + plotHeight * 3 / 4, linePaint);
            }

            // 判断如果最高价与最低价不一样的时候，再显示
            if (mPrice[(AnalyseView_Price_Num-1)] - mPrice[0] != 0){
                // 底部显示当前标的价格
                // 绘制标的价格对应位置的竖线

                // 得到当前标的价格
                PbStockRecord curStockRecord = new PbStockRecord();
                // The current underlying record is fetched only for option market types. For other
                // markets curStockRecord stays freshly constructed, and its price is read from
                // that empty record.
                if (PbDataTools.isStockQiQuan(mOptionData.MarketID) || PbDataTools.isStockGZQiQuan(mOptionData.MarketID, mOptionData.GroupFlag) || PbDataTools.isStockQHQiQuan(mOptionData.MarketID, mOptionData.GroupFlag)){
                    PbHQDataManager.getInstance().getHQData(curStockRecord, mOptionData.OptionRecord.StockMarket, mOptionData.OptionRecord.StockCode, 0);
                }
                // This price is read at draw time, so it can differ from the underlying price used
                // when the curve was computed.
                float curStockPrice = PbViewTools.getPriceByFieldNo(5, curStockRecord);

                linePaint.setStrokeWidth(1.5f);
                linePaint.setColor(PbThemeManager.getInstance().getColorById("c_1_10"));

                // The caller checks that the tick span is nonzero, which keeps this division
                // defined. Example: (14 − 7.55) / 6.9 ≈ 0.935 of the plot width.
                float AR5XLocation = plotLeft + plotWidth * (curStockPrice - mPrice[0]) / (mPrice[(AnalyseView_Price_Num-1)] - mPrice[0]); // x 坐标
                canvas.drawLine(AR5XLocation, plotTop, AR5XLocation, plotTop + plotHeight, linePaint);

                // 标的价格的显示区域
                linePaint.setAntiAlias(true);
                linePaint.setColor(PbThemeManager.getInstance().getColorById("c_1_10"));// 绘制颜色
                linePaint.setTextSize(textSize);// 字号大小
                String dispCurrentUnderlyingValue = PbViewTools.getStringByFloatPrice(curStockPrice, 0, curStockRecord.PriceDecimal);

                float curUnderlyingValueLen = linePaint.measureText(dispCurrentUnderlyingValue);
                float textAre5Height = PbViewTools.getFontHeight(textSize);

                // A filled box one font high at the bottom of the plot, behind the price text
                // drawn next.
                canvas.drawRect(AR5XLocation - (curUnderlyingValueLen / 2) - 1, plotTop+ plotHeight - textAre5Height, AR5XLocation + curUnderlyingValueLen / 2 - 1, plotTop + plotHeight, linePaint);
                linePaint.setStrokeWidth(0);
                linePaint.setColor(PbThemeManager.getInstance().getColorById("c_1_4"));
                linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
                canvas.drawText(dispCurrentUnderlyingValue, AR5XLocation - (curUnderlyingValueLen / 2) - 1, plotTop+ plotHeight - 3, linePaint); // 字体的底部对齐
            }
        }
    }

    /**
     * The adapter and chart read theme colours when they draw, so a refresh and an invalidate are
     * enough; the radio buttons need their colour list set again.
     */
    @Override
    public void onThemeChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        if (mGLView != null) {
            mGLView.invalidate();
        }
        initViewColors();
    }

	/**
	 * Each choice sets the volatility factor and rebuilds only the profit list. An unknown id
	 * changes nothing.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.detail_rb_pinghuan) {
			volatilityRatio = 0.7f;
			loadProfits();
		}else if (checkedId == R.id.detail_rb_zhengchang) {
			volatilityRatio = 1.0f;
			loadProfits();
		}else if (checkedId == R.id.detail_rb_julie) {
			volatilityRatio = 1.5f;
			loadProfits();
		}
	}

    /**
     * Receives the new collapse state after every toggle click and after resetView.
     */
    public interface OnOpenClickListener{
        void onOpenClick(boolean isOpen);
    }
}
