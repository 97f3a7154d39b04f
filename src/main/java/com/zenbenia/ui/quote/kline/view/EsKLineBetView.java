/*
 * Draws a quote panel for the bet data held by the shared EsKLineData singleton. Portrait shows a
 * large last price with an up or down arrow, the change and percentage, and three rows of ask, bid
 * and position. Landscape shows a two-row grid over 16 equal columns. init loads sizes, colours
 * and data. updateContract reloads the data and redraws, and setKLineViewConfiguration switches
 * layouts and requests a new layout pass. The paints are shared, mutable state reused across
 * frames. After every draw, setToolbarColor posts an event only when the up/down/flat state
 * differs from the one last posted.
 */
package com.zenbenia.ui.quote.kline.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;

import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.quote.bean.QuoteBetData;
import com.zenbenia.data.util.EsLog;
import com.zenbenia.ui.R;
import com.zenbenia.ui.data.quote.EsKLineData;
import com.zenbenia.ui.event.KLineEvent;
import com.zenbenia.ui.util.EsQuoteUtil;
import com.zenbenia.ui.view.EsBaseDrawView;

import java.math.BigInteger;

import org.greenrobot.eventbus.EventBus;

import skin.support.content.res.SkinCompatResources;

public class EsKLineBetView extends EsBaseDrawView {
    private final static String TAG = "KLineBetView";

    /**
     * Last trend state reported to the toolbar: 2 up, 3 down, 4 flat. It starts at 0, which
     * matches none of them, so the first draw with data always posts an event.
     */
    private int mPriceColor;
    /**
     * Set only by the portrait branch of setTextSize. In landscape it keeps the x86 size that init
     * set.
     */
    private float mLastPriceTextSize;
    private float mTextSize;
    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBackgroundTipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSeparatorBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMainTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSubTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mQtyTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);//买卖量
    private final Paint mTitleTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLastPriceTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);//最新价
    private final Paint mPriceChangeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);//涨跌

    private final Paint mDivideLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * May be null, whether at construction or after updateContract. Every drawing path checks it
     * before reading prices.
     */
    private QuoteBetData mBetData;
    /**
     * False until setKLineViewConfiguration is called, so a new view draws the portrait layout.
     */
    private boolean mIsLand;

    public EsKLineBetView(Context context) {
        super(context);
        init();
    }

    public EsKLineBetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EsKLineBetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Zero maps to the neutral blue, a positive change to the up colour and a negative one to the
     * green down colour. Only the main and last-price paints are recoloured here; the price-change
     * paint keeps its colour.
     */
    private void setTextColor(double priceChange){
        int color = 0;
        if (priceChange == 0) {
            color = getColor(R.color.es_blueTextColor);
        } else if (priceChange > 0) {
            color = SkinCompatResources.getColor(getContext(), R.color.es_kline_bet_view_mMainTextPaint_price_up);
        } else if (priceChange < 0) {
            color = SkinCompatResources.getColor(getContext(), R.color.es_kline_main_draw_price_down_green);
        }
        mMainTextPaint.setColor(color);
        mLastPriceTextPaint.setColor(color);
    }

    /**
     * Sizes and theme colours must be on the paints before the first onDraw. The data read here
     * may still be null.
     */
    private void init() {
        EsLog.d(TAG, "init");
        setTextSize();
        setThemeColor();
        setTextType();
        mBetData = EsKLineData.getInstance().getBetData();
    }

    /**
     * A null result still replaces the old data but skips invalidate, so the previous frame stays
     * on screen until something else redraws it.
     */
    public void updateContract() {
        mBetData = EsKLineData.getInstance().getBetData();

        if (mBetData == null) {
            return;
        }
        invalidate();
    }

    /**
     * Takes the spec sizes as given, whatever their mode, so wrap_content gets the full size the
     * parent offers.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeight = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Before the first layout the size is 0, and every coordinate below would collapse.
        if (mWidth == 0 || mHeight == 0) {
            Log.w(TAG, "mWidth = " + mWidth + ", mHeight = " + mHeight);
            return;
        }
        if (mIsLand) {
            drawFullView(canvas);
        } else {
            drawView(canvas);
        }
        // Runs after both layouts, so landscape also notifies the toolbar.
        setToolbarColor();
    }

    //通知刷新工具栏颜色，mPriceColor：2 涨，3 跌，4 平
    private void setToolbarColor() {
        if (mBetData == null) {
            return;
        }
        // The event carries only sender and action, not the colour, so a receiver learns the trend
        // elsewhere. Example: states up, up, down post twice, at the first draw (0 to 2) and at
        // the down draw (2 to 3).
        if (mBetData.priceUpOrDown() > 0 && mPriceColor != 2) {
            EventBus.getDefault().post(new KLineEvent.Builder().setSender(2).setAction(29).buildEvent());
            mPriceColor = 2;
        } else if (mBetData.priceUpOrDown() < 0 && mPriceColor != 3) {
            EventBus.getDefault().post(new KLineEvent.Builder().setSender(2).setAction(29).buildEvent());
            mPriceColor = 3;
        } else if (mBetData.priceUpOrDown() == 0 && mPriceColor != 4) {
            EventBus.getDefault().post(new KLineEvent.Builder().setSender(2).setAction(29).buildEvent());
            mPriceColor = 4;
        }
    }

    /**
     * The portrait layout uses two halves. Its left part holds three equal rows for ask, bid and
     * position, each with a label, a value and a quantity. The right half holds the last price
     * above a bottom strip x70 high with the change.
     */
    private void drawView(Canvas canvas) {
        if (mBetData == null) {
            return;
        }

        // In the flat case all three price paints become neutral blue, matching setTextColor.
        if (mBetData.priceUpOrDown() > 0) {
            mMainTextPaint.setColor(SkinCompatResources.getColor(getContext(), R.color.es_kline_bet_view_mMainTextPaint_price_up));
            mLastPriceTextPaint.setColor(SkinCompatResources.getColor(getContext(), R.color.es_kline_bet_view_mMainTextPaint_price_up));
            mPriceChangeTextPaint.setColor(SkinCompatResources.getColor(getContext(), R.color.es_kline_bet_view_mMainTextPaint_price_up));
        } else if (mBetData.priceUpOrDown() < 0) {
            mMainTextPaint.setColor(SkinCompatResources.getColor(getContext(), R.color.es_priceDownColor));
            mLastPriceTextPaint.setColor(SkinCompatResources.getColor(getContext(), R.color.es_priceDownColor));
            mPriceChangeTextPaint.setColor(SkinCompatResources.getColor(getContext(), R.color.es_priceDownColor));
        } else {
            mLastPriceTextPaint.setColor(getColor(R.color.es_blueTextColor));
            mPriceChangeTextPaint.setColor(getColor(R.color.es_blueTextColor));
            mMainTextPaint.setColor(getColor(R.color.es_blueTextColor));
        }
        // Resets the base sizes on the shared paints every frame before the fixTextSize calls
        // below, which receive these paints together with width limits.
        setTextSize();
        canvas.drawRect(0, 0, mWidth, mHeight, mBackgroundTipPaint);

        //x坐标
        final float xRight = mWidth / 2 + getResources().getDimension(R.dimen.x28);
        final float xLineRight = getResources().getDimension(R.dimen.x540);
        final float xRightBuySell = getResources().getDimension(R.dimen.x100);
        final float xRightGap = getResources().getDimension(R.dimen.x40);
        final float xLeft = getResources().getDimension(R.dimen.x12);
        final float qtyRight = getResources().getDimension(R.dimen.x20);
        final float qtyRightGap = getResources().getDimension(R.dimen.x233);

        //y坐标
        final float yDivideLineTop = getResources().getDimension(R.dimen.x70);
        final float yLine1 = (mHeight - yDivideLineTop);
        // Integer thirds: a height of 301 gives yLine2 = 100, yLine3 = 200 and yLine4 = 300, one
        // pixel short of the bottom.
        final float yLine2 = mHeight / 3;
        final float yLine3 = yLine2 * 2;
        final float yLine4 = yLine2 * 3;
        //每行文字上下留白
        final float yPadding = (yLine2 - getResources().getDimension(R.dimen.x30)) / 2;

        String lastPriceString = mBetData.getLastPriceString();
        float lastPriceBaseYLand = getTextBaseLine(getResources().getDimension(R.dimen.y14), yLine1, mLastPriceTextPaint.getFontMetrics());
        mLastPriceTextPaint.setTextSize(getResources().getDimension(R.dimen.x86));
        canvas.drawText(lastPriceString, xRight, lastPriceBaseYLand, mLastPriceTextPaint);

        // The arrow starts x30 past the end of the price text and shares its baseline, so its
        // position follows the price's measured width.
        drawIcon(canvas, xRight + mLastPriceTextPaint.measureText(lastPriceString) + getResources().getDimension(R.dimen.x30), lastPriceBaseYLand);

        String priceChange = mBetData.getPriceChangeString();
        String priceChangePercentage = mBetData.getPriceChangePercentageString();
        float priceBaseYLand = getTextBaseLine(yLine1 + yPadding, mHeight - yPadding, mPriceChangeTextPaint.getFontMetrics());

        // Sized from the percentage string alone; the resulting paint size is then used for both
        // the change and the percentage drawn next.
        fixTextSize(mPriceChangeTextPaint, priceChangePercentage, getResources().getDimension(R.dimen.x50), mWidth / 2 - getResources().getDimension(R.dimen.x33));

        canvas.drawText(priceChange, xRight + getResources().getDimension(R.dimen.x5), priceBaseYLand, mPriceChangeTextPaint);
        // The percentage starts after the measured change text plus the x40 gap, so the two never
        // overlap.
        canvas.drawText(priceChangePercentage, xRight + mPriceChangeTextPaint.measureText(priceChange) + xRightGap, priceBaseYLand, mPriceChangeTextPaint);

        final float sellBuyBaseY1 = getTextBaseLine(yPadding, yLine2 - yPadding, mSubTextPaint.getFontMetrics());
        final float sellBuyBaseY2 = getTextBaseLine(yLine2 + yPadding, yLine3 - yPadding, mSubTextPaint.getFontMetrics());
        final float sellBuyBaseY3 = getTextBaseLine(yLine3 + yPadding, yLine4 - yPadding, mSubTextPaint.getFontMetrics());

//左侧
        String sell = getResources().getString(R.string.es_quote_price_sell);
        canvas.drawText(sell, xLeft, sellBuyBaseY1, mSubTextPaint);
        String sellPrice = mBetData.getSellPriceString();
        float sellPriceRight = mWidth / 2 - getResources().getDimension(R.dimen.x170);
        // The available width is the right-aligned edge minus the left margin and the label width,
        // so a longer label leaves less room for the price.
        fixTextSize(mMainTextPaint, sellPrice, mTextSize, sellPriceRight - xLeft - mSubTextPaint.measureText(sell));

        // Right-aligned by subtracting the measured width from sellPriceRight. The ask, bid and
        // position values therefore share a right edge.
        canvas.drawText(sellPrice, sellPriceRight - mMainTextPaint.measureText(sellPrice), sellBuyBaseY1, mMainTextPaint);

        /********左侧下方第一组*********/
        String buy = getResources().getString(R.string.es_quote_price_buy);
        canvas.drawText(buy, xLeft, sellBuyBaseY2, mSubTextPaint);
        String buyPrice = mBetData.getBuyPriceString();
        fixTextSize(mMainTextPaint, buyPrice, mTextSize, sellPriceRight - xLeft - mSubTextPaint.measureText(buy));
        canvas.drawText(buyPrice, sellPriceRight - mMainTextPaint.measureText(buyPrice), sellBuyBaseY2, mMainTextPaint);
        /********左侧下方第二组*********/
        String position = getResources().getString(R.string.es_quote_qty_inventory);
        canvas.drawText(position, xLeft, sellBuyBaseY3, mSubTextPaint);
        String positionPrice = EsQuoteUtil.dealLargeQty(getContext(), mBetData.getPosition(), 2);
        fixTextSize(mMainTextPaint, positionPrice, mTextSize, sellPriceRight - xLeft - mSubTextPaint.measureText(position));
        float positionLeft = sellPriceRight - mMainTextPaint.measureText(positionPrice);
        canvas.drawText(positionPrice, positionLeft, sellBuyBaseY3, mMainTextPaint);
//右侧
        String sellQtyString = EsQuoteUtil.dealLargeQty(getContext(), mBetData.getSellQty(), 2);
        // The "*" prefix marks an implied ask quantity, and it is measured along with the number.
        if (mBetData.isSellQtyImplied()){
            sellQtyString = "*" + sellQtyString;
        }
        // Quantity baselines span the whole row band without yPadding, unlike the labels on the
        // left.
        float qtyBaseYT = getTextBaseLine(0, yLine2, mSubTextPaint.getFontMetrics());
        float qtyRightLimit = mWidth / 2 - qtyRight;
        // The limit is measured from positionLeft, the left edge of the position value drawn just
        // before.
        fixTextSize(mQtyTextPaint, sellQtyString, mTextSize, qtyRightLimit - positionLeft - mSubTextPaint.measureText(position));
        canvas.drawText(sellQtyString, qtyRightLimit - mQtyTextPaint.measureText(sellQtyString), qtyBaseYT, mQtyTextPaint);
        String buyQtyString = EsQuoteUtil.dealLargeQty(getContext(), mBetData.getBuyQty(), 2);
        if (mBetData.isBuyQtyImplied()){
            buyQtyString = "*" + buyQtyString;
        }
        float qtyBaseY2 = getTextBaseLine(yLine2, yLine3, mSubTextPaint.getFontMetrics());
        // No fixTextSize call here, so the bid quantity uses whatever size the ask quantity left
        // on mQtyTextPaint.
        canvas.drawText(buyQtyString, mWidth / 2 - qtyRight - mQtyTextPaint.measureText(buyQtyString), qtyBaseY2, mQtyTextPaint);

        // Change in position against the previous quantity. For example, 1200 − 1000 gives 200,
        // and a drop gives a negative value. BigInteger keeps large counts from overflowing.
        BigInteger deltaPosition = mBetData.getPosition().subtract(mBetData.getPrePositionQty());
        String deltaPositionString = EsQuoteUtil.dealLargeQty(getContext(), deltaPosition, 2);
        float qtyBaseY3 = getTextBaseLine(yLine3, yLine4, mSubTextPaint.getFontMetrics());
        float rightText = mWidth / 2 - qtyRight;
        fixTextSize(mQtyTextPaint, deltaPositionString, mTextSize, getResources().getDimension(R.dimen.x170) - qtyRight);
        canvas.drawText(deltaPositionString, rightText - mQtyTextPaint.measureText(deltaPositionString), qtyBaseY3, mQtyTextPaint);


//分隔线
        canvas.drawLine(xLineRight, 0, xLineRight, mHeight, mDivideLinePaint);
        canvas.drawLine(0, yLine2, xLineRight, yLine2, mDivideLinePaint);
        canvas.drawLine(0, yLine3, xLineRight, yLine3, mDivideLinePaint);
        canvas.drawLine(0, yLine4, xLineRight, yLine4, mDivideLinePaint);
    }

    /**
     * The arrow is x30 wide, with a stem from x7 to x23 between two shoulders. For a rise, the
     * shoulders sit x23 above baseY and the tip x42 above it at the midpoint. For a fall, the
     * shoulders sit x19 above baseY, the stem top at x42 and the tip at baseY.
     */
    private void drawIcon(Canvas canvas, float left, float baseY) {
        //图标信息
        final float iconWidth = getResources().getDimension(R.dimen.x30);
        final float iconRectWidth = getResources().getDimension(R.dimen.x7);
        final float iconPointGap = getResources().getDimension(R.dimen.x16);
        final float iconPointHeight = getResources().getDimension(R.dimen.x42);
        final float iconUpTop = getResources().getDimension(R.dimen.x23);
        final float iconDownTop = getResources().getDimension(R.dimen.x19);

        // A copy of the last-price paint, so the arrow takes the same trend colour without
        // changing the shared paint.
        Paint paint = new Paint(mLastPriceTextPaint);
        Path path = new Path();

        if (mBetData == null) {
            return;
        }

        if (mBetData.priceUpOrDown() > 0) {
            path.moveTo(left, baseY - iconUpTop);
            path.lineTo(left + iconRectWidth, baseY - iconUpTop);
            path.lineTo(left + iconRectWidth, baseY);
            path.lineTo(left + iconRectWidth + iconPointGap, baseY);
            path.lineTo(left + iconRectWidth + iconPointGap, baseY - iconUpTop);
            path.lineTo(left + iconWidth, baseY - iconUpTop);
            path.lineTo(left + iconWidth / 2, baseY - iconPointHeight);
            path.close();

        } else if (mBetData.priceUpOrDown() < 0) {
            path.moveTo(left, baseY - iconDownTop);
            path.lineTo(left + iconRectWidth, baseY - iconDownTop);
            path.lineTo(left + iconRectWidth, baseY - iconPointHeight);
            path.lineTo(left + iconRectWidth + iconPointGap, baseY - iconPointHeight);
            path.lineTo(left + iconRectWidth + iconPointGap, baseY - iconDownTop);
            path.lineTo(left + iconWidth, baseY - iconDownTop);
            path.lineTo(left + iconWidth / 2, baseY);
            path.close();
        }
        // When the change is zero, neither branch adds segments, so an empty path is drawn and no
        // arrow appears.
        canvas.drawPath(path, paint);
    }

    /**
     * The landscape layout is a two-row grid. Columns are sixteenths of the width: name at 0, last
     * price and change at 3, labels at 6, 9 and 12, and values at 7, 10 and 13.
     */
    private void drawFullView(Canvas canvas) {
        // The background is painted before the null check, so missing data still clears the view.
        canvas.drawRect(0, 0, mWidth, mHeight, mBackgroundPaint);
        if (mBetData == null) {
            return;
        }
        final float yHalfLine1 = mHeight / 2f;
        // Integer division: a width of 1600 gives 100 px columns, and any remainder is dropped at
        // the right edge.
        final float xGridPer = mWidth / 16;
        final float xResult = 3 * xGridPer;
        final float xPrice = 6 * xGridPer;
        final float qtyRightLimit = 9 * xGridPer;
        Contract contract = EsKLineData.getInstance().getContract();
        String contractName = null;
        if (contract != null) {
            contractName = contract.getContractName();
        }
        if (contractName != null) {
            fixTextSize(mTitleTextPaint, contractName, mTextSize, xResult);
            canvas.drawText(contractName, 0, getTextBaseLine(0, yHalfLine1, mTitleTextPaint.getFontMetrics()), mTitleTextPaint);
        }
        if (mBetData.priceUpOrDown() == 0) {
            setTextColor(0);
        } else {
            setTextColor(mBetData.priceUpOrDown());
        }
        // The row 1 baseline is centred in the top half. Row 2 adds yHalfLine1 to it rather than
        // computing its own baseline.
        final float yBaseLine1 = getTextBaseLine(0, yHalfLine1, mMainTextPaint.getFontMetrics());
        String lastPrice = mBetData.getLastPriceString();
        canvas.drawText(lastPrice, xResult, yBaseLine1, mMainTextPaint);

        String priceUPorDown = mBetData.getPriceChangeString() + " / " + mBetData.getPriceChangePercentageString();
        fixTextSize(mMainTextPaint, priceUPorDown, mTextSize, xResult);
        canvas.drawText(priceUPorDown, xResult, yBaseLine1 + yHalfLine1, mMainTextPaint);
        mMainTextPaint.setTextSize(mTextSize);

        String sell = getResources().getString(R.string.es_quote_price_sell);
        canvas.drawText(sell, xPrice, yBaseLine1 , mSubTextPaint);

        String sellPrice = mBetData.getSellPriceString();
        canvas.drawText(sellPrice, 7 * xGridPer , yBaseLine1 , mMainTextPaint);

        String sell_qty = getResources().getString(R.string.es_quote_qty_sell);
        canvas.drawText(sell_qty, qtyRightLimit , yBaseLine1 , mSubTextPaint);
        String sellQtyString = EsQuoteUtil.dealLargeQty(getContext(), mBetData.getSellQty(), 2);
        canvas.drawText(sellQtyString, 10 * xGridPer , yBaseLine1 , mMainTextPaint);

        String buy = getResources().getString(R.string.es_quote_price_buy);
        canvas.drawText(buy, xPrice , yBaseLine1 + yHalfLine1, mSubTextPaint);

        String buyPrice = mBetData.getBuyPriceString();
        canvas.drawText(buyPrice, 7 * xGridPer, yBaseLine1 + yHalfLine1, mMainTextPaint);

        String buy_qty = getResources().getString(R.string.es_quote_qty_buy);
        canvas.drawText(buy_qty, qtyRightLimit , yBaseLine1 + yHalfLine1, mSubTextPaint);
        String buyQtyString = EsQuoteUtil.dealLargeQty(getContext(), mBetData.getBuyQty(), 2);
        canvas.drawText(buyQtyString, 10 * xGridPer, yBaseLine1 + yHalfLine1, mMainTextPaint);


        String position = getResources().getString(R.string.es_quote_qty_inventory);
        canvas.drawText(position, 12 * xGridPer , yBaseLine1 , mSubTextPaint);
        String positionString = EsQuoteUtil.dealLargeQty(getContext(), mBetData.getPosition(), 2);
        canvas.drawText(positionString, 13 * xGridPer, yBaseLine1 , mMainTextPaint);

        String preSettle = getResources().getString(R.string.es_quote_price_pre_settle);
        canvas.drawText(preSettle, 12 * xGridPer , yBaseLine1 + yHalfLine1 , mSubTextPaint);
        String preSettlePrice = mBetData.getPreSettlePriceString();
        // Pre-settle is drawn with the label paint, so it keeps the sub-text colour instead of the
        // trend colour.
        canvas.drawText(preSettlePrice, 13 * xGridPer, yBaseLine1 + yHalfLine1 , mSubTextPaint);


    }


    /**
     * Called only from init, so these colours reflect the skin active when the view was built. The
     * divider uses the separator colour.
     */
    private void setThemeColor() {
        mBackgroundTipPaint.setColor(SkinCompatResources.getColor(getContext(), R.color.es_kline_bet_view_mBackgroundTipPaint));
        mQtyTextPaint.setColor(SkinCompatResources.getColor(getContext(), R.color.es_kline_bet_view_mQtyTextPaint));
        mBackgroundPaint.setColor(SkinCompatResources.getColor(getContext(), R.color.es_kline_bet_view_mBackgroundPaint));
        mSeparatorBackgroundPaint.setColor(SkinCompatResources.getColor(getContext(), R.color.es_kline_bet_view_mSeparatorBackgroundPaint));
        mSubTextPaint.setColor(SkinCompatResources.getColor(getContext(), R.color.es_kline_bet_view_mSubTextPaint));
        mTitleTextPaint.setColor(SkinCompatResources.getColor(getContext(), R.color.es_kline_bet_view_mTitleTextPaint));
        mDivideLinePaint.setColor(SkinCompatResources.getColor(getContext(), R.color.es_kline_bet_view_mSeparatorBackgroundPaint));
    }

    /**
     * Landscape uses x60 for the regular text; portrait uses x40 and x86 for the last price.
     * Either way, the last-price paint gets mLastPriceTextSize.
     */
    private void setTextSize() {
        if(mIsLand){
            mTextSize = getResources().getDimension(R.dimen.x60);
        } else {
            mTextSize = getResources().getDimension(R.dimen.x40);
            mLastPriceTextSize = getResources().getDimension(R.dimen.x86);

        }
        mQtyTextPaint.setTextSize(mTextSize);
        mMainTextPaint.setTextSize(mTextSize);
        mSubTextPaint.setTextSize(mTextSize);
        mPriceChangeTextPaint.setTextSize(mTextSize);
        mLastPriceTextPaint.setTextSize(mLastPriceTextSize);
    }

    private void setTextType() {
        mLastPriceTextPaint.setFakeBoldText(true);
    }

    /**
     * Sizes are updated before requestLayout, so the next measure and draw already use the new
     * layout's text sizes.
     */
    public void setKLineViewConfiguration(boolean isLand) {

        mIsLand = isLand;
        setTextSize();
        requestLayout();

    }

}
