/*
 * Draws a read-only quote panel for the current contract: ask and bid prices and sizes, last
 * trade, change, volume, average, open interest, open, high and low, limit prices and total bid
 * and ask, each with a label from string resources. Each constructor sets up the paints and takes
 * a QuoteBetData snapshot from the EsKLineData singleton, and updateContract repeats that pull and
 * requests a redraw. onMeasure sets the row height and top padding from the singleton's landscape
 * flag. onDraw uses the same flag to choose a ten-row portrait layout or a five-row landscape
 * layout split by a vertical line. Price values are colored by the sign of a difference computed
 * for each value.
 */
package com.zenbenia.ui.quote.kline.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.zenbenia.data.quote.bean.QuoteBetData;
import com.zenbenia.data.util.EsLog;
import com.zenbenia.ui.R;
import com.zenbenia.ui.data.quote.EsKLineData;
import com.zenbenia.ui.view.EsBaseDrawView;

import skin.support.content.res.SkinCompatResources;

public class EsKLineBetInfoView extends EsBaseDrawView {

    /**
     * Log tag for the init and onDraw trace messages.
     */
    private static final String TAG = "KLineBetInfoView";

    /**
     * Paints are created once and reused on every draw. Their size, bold style and colors are set
     * in init, except the price paint's color, which setTextColor resets before each colored
     * value.
     */
    private final Paint mGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTitleTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPriceTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mAddQtyTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mNumTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Snapshot from the EsKLineData singleton, refreshed only by updateContract, so later changes
     * in the singleton appear only after that call. Both draw paths dereference it, so the
     * singleton must hold bet data before the first onDraw.
     */
    private QuoteBetData mBetData;
    /**
     * Set in onMeasure according to orientation. Both draw paths read these values, so they stay
     * zero until the first measure pass.
     */
    private float mPaddingTopHigh;
    private float mItemHigh;

    /**
     * Each standard View constructor calls its super counterpart and then init, so a view inflated
     * from XML and one built in code start in the same state.
     */
    public EsKLineBetInfoView(Context context) {
        super(context);
        init();
    }

    public EsKLineBetInfoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EsKLineBetInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Order matters: the paints get their size, bold style, colors and stroke width before
     * updateContract loads data and calls invalidate, so the first draw already uses configured
     * paints.
     */
    private void init() {
        EsLog.d(TAG, "init");
        // Clears the flag that lets the framework skip onDraw for a view with no background of its
        // own.
        setWillNotDraw(false);
        setTextSize();
        setTextType();
        setThemeColor();
        setLineWidth();
        updateContract();
    }

    /**
     * Re-reads the current bet data and schedules a redraw. It does not remeasure, so an
     * orientation change also needs a layout pass to refresh the row height and padding.
     */
    public void updateContract() {
        mBetData = EsKLineData.getInstance().getBetData();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Spec sizes are used as given in every measure mode. Under AT_MOST the view takes the
        // full size the parent offers, and under UNSPECIFIED the size can be zero.
        mWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        mHeight = View.MeasureSpec.getSize(heightMeasureSpec);

        // Landscape uses the x31 padding and x130 row height, portrait the x5 padding and x90 row
        // height. onDraw checks the same flag again, so the flag must not change between measure
        // and draw without a new layout.
        if (EsKLineData.getInstance().isLand()) {
            mPaddingTopHigh = getDimension(R.dimen.x31);
            mItemHigh = getDimension(R.dimen.x130);
        } else {
            mPaddingTopHigh = getDimension(R.dimen.x5);
            mItemHigh = getDimension(R.dimen.x90);
        }
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        EsLog.d(TAG, "onDraw");

        if (EsKLineData.getInstance().isLand()) {
            drawLandScapeView(canvas);
        } else {
            drawPortraitView(canvas);
        }
    }

    /**
     * Each portrait row holds two label/value pairs around the centre. The left label starts at
     * mPaddingLeft, the left value is right-aligned to (mWidth - space) / 2, the right label
     * starts at (mWidth + space) / 2, and the right value is right-aligned to mWidth -
     * mPaddingLeft. With mWidth 720 and space 48, left values end at 336 and right labels start at
     * 384, leaving a 48-pixel gap centred on 360.
     */
    private void drawPortraitView(Canvas canvas) {

        // Fills the full measured area first. The first text baseline below is the base-class
        // helper's baseline for the band 0..mItemHigh, shifted down by mPaddingTopHigh, and each
        // later row adds multiples of mItemHigh to it.
        canvas.drawRect(0, 0, mWidth, mHeight, mBackgroundPaint);

        // 第一行
        float y = getTextBaseLine(0, mItemHigh, mTitleTextPaint
                .getFontMetrics()) + mPaddingTopHigh;

        float mPaddingLeft = getDimension(R.dimen.x20);
        float space = getDimension(R.dimen.x48);

        setTextColor(mBetData.priceUpOrDown(), mPriceTextPaint);

        canvas.drawText(getString(R.string.es_kline_activity_bet_dialog_Ask),
                mPaddingLeft, y, mTitleTextPaint);
        String sell = mBetData.getSellPriceString();
        // Only the sign of calculateDiffPrice matters here: positive, negative and zero each pick
        // a color in setTextColor.
        setTextColor(mBetData.calculateDiffPrice(mBetData.getSellPrice()), mPriceTextPaint);
        // Subtracting the measured width places the string's right edge on the column edge,
        // whatever the string's length.
        canvas.drawText(sell, (mWidth - space) / 2 - mPriceTextPaint.measureText(sell),
                y, mPriceTextPaint);

        canvas.drawText(getString(R.string.es_kline_activity_bet_dialog_Ask_qty),
                (mWidth + space) / 2, y, mTitleTextPaint);
        // Quantities use mNumTextPaint, whose color is the fixed theme color set in init, so they
        // are never colored by direction.
        String sellQty = mBetData.getSellQty().toString();
        canvas.drawText(sellQty, mWidth - mPaddingLeft -
                mNumTextPaint.measureText(sellQty), y, mNumTextPaint);

        // 第二行
        y += mItemHigh;
        canvas.drawText(getString(R.string.es_kline_activity_bet_dialog_Bid),
                mPaddingLeft, y, mTitleTextPaint);
        String buy = mBetData.getBuyPriceString();
        setTextColor(mBetData.calculateDiffPrice(mBetData.getBuyPrice()),
                mPriceTextPaint);
        canvas.drawText(buy, (mWidth - space) / 2 - mPriceTextPaint.measureText(buy),
                y, mPriceTextPaint);
        canvas.drawText(getString(R.string.es_kline_activity_bet_dialog_Bid_qty),
                (mWidth + space) / 2, y, mTitleTextPaint);
        String buyQty = mBetData.getBuyQty().toString();
        canvas.drawText(buyQty, mWidth - mPaddingLeft -
                mNumTextPaint.measureText(buyQty), y, mNumTextPaint);

        // 第三行
        y += mItemHigh;
        canvas.drawText(getString(R.string.es_kline_activity_bet_dialog_lastPrice),
                mPaddingLeft, y, mTitleTextPaint);
        String last = mBetData.getLastPriceString();
        // The last price uses the no-argument calculateDiffPrice, while the other portrait prices
        // pass their own value.
        setTextColor(mBetData.calculateDiffPrice(), mPriceTextPaint);
        canvas.drawText(last, (mWidth - space) / 2 - mPriceTextPaint.measureText(last),
                y, mPriceTextPaint);
        canvas.drawText(getString(R.string.es_kline_activity_bet_dialog_lastVol),
                (mWidth + space) / 2, y, mTitleTextPaint);
        String lastQty = mBetData.getLastQty().toString();
        canvas.drawText(lastQty, mWidth - mPaddingLeft -
                mNumTextPaint.measureText(lastQty), y, mNumTextPaint);

        // 第四行
        y += mItemHigh * 2;
        // Row four advanced y by two rows, leaving band 3 (3h..4h, with h = mItemHigh) empty, and
        // this divider sits in its middle at 3.5h. Traced with b as the first baseline, rows fall
        // at b, b+h, b+2h, b+4h, b+5h, b+6h, b+8h, b+9h, b+10h and b+12h, with dividers at 3.5h,
        // 7.5h and 11.5h. The divider y is not shifted by mPaddingTopHigh.
        canvas.drawLine(mPaddingLeft, mItemHigh * 3.5f,
                mWidth - mPaddingLeft, mItemHigh * 3.5f, mGridPaint);
        canvas.drawText(getString(R.string.es_kline_activity_bet_dialog_Chg),
                mPaddingLeft, y, mTitleTextPaint);
        String change = mBetData.getPriceChangeString();
        setTextColor(mBetData.priceUpOrDown(), mPriceTextPaint);
        canvas.drawText(change, (mWidth - space) / 2 -
                mPriceTextPaint.measureText(change), y, mPriceTextPaint);

        canvas.drawText(getString(R.string.es_kline_activity_bet_dialog_chg_per),
                (mWidth + space) / 2, y, mTitleTextPaint);
        // change is reused for the percentage string, which gets the same priceUpOrDown color as
        // the absolute change.
        change = mBetData.getPriceChangePercentageString();
        setTextColor(mBetData.priceUpOrDown(), mPriceTextPaint);
        canvas.drawText(change, mWidth - mPaddingLeft -
                mPriceTextPaint.measureText(change), y, mPriceTextPaint);

        // 第五行
        y += mItemHigh;
        canvas.drawText(getString(R.string.es_kline_activity_bet_dialog_volume),
                mPaddingLeft, y, mTitleTextPaint);
        String totalQty = mBetData.getTotalQty().toString();
        canvas.drawText(totalQty, (mWidth - space) / 2 - mNumTextPaint.measureText(totalQty),
                y, mNumTextPaint);
        canvas.drawText(getString(R.string.es_quote_price_avg),
                (mWidth + space) / 2, y, mTitleTextPaint);
        change = mBetData.getAveragePriceString();
        // The average value is measured with mNumTextPaint but drawn with mPriceTextPaint. All
        // text paints share one text size and the fake-bold setting, so the measured width, and
        // therefore the right alignment, is the same.
        setTextColor(mBetData.calculateDiffPrice(mBetData.getAveragePrice()), mPriceTextPaint);
        canvas.drawText(change, mWidth - mPaddingLeft -
                mNumTextPaint.measureText(change), y, mPriceTextPaint);

        // 第六行
        y += mItemHigh;
        canvas.drawText(getString(R.string.es_kline_activity_bet_dialog_OI),
                mPaddingLeft, y, mTitleTextPaint);
        String position = mBetData.getPosition().toString();
        // Same cross-paint measuring as the average value: measured with the price paint, drawn
        // with the number paint.
        canvas.drawText(position,
                (mWidth - space) / 2 - mPriceTextPaint.measureText(position),
                y, mNumTextPaint);

        canvas.drawText(getString(R.string.es_quote_qty_add),
                (mWidth + space) / 2, y, mTitleTextPaint);
        String qtyAdd = mBetData.getAddPositionQty().toString();
        canvas.drawText(qtyAdd,
                mWidth - mPaddingLeft - mNumTextPaint.measureText(qtyAdd), y, mNumTextPaint);

        // 第七行
        y += mItemHigh * 2;
        // Second divider, at 7.5h, centred in the empty band between rows six and seven.
        canvas.drawLine(mPaddingLeft, mItemHigh * 7.5f,
                mWidth - mPaddingLeft, mItemHigh * 7.5f, mGridPaint);
        canvas.drawText(getString(R.string.es_kline_activity_bet_dialog_open),
                mPaddingLeft, y, mTitleTextPaint);
        String open = mBetData.getOpenPriceString();
        setTextColor(mBetData.calculateDiffPrice(mBetData.getOpenPrice()), mPriceTextPaint);
        canvas.drawText(open,
                (mWidth - space) / 2 - mPriceTextPaint.measureText(open),
                y, mPriceTextPaint);

        canvas.drawText(getString(R.string.es_kline_activity_bet_dialog_prior_settle),
                (mWidth + space) / 2, y, mTitleTextPaint);
        String preSettlePrice = mBetData.getPreSettlePriceString();
        setTextColor(mBetData.calculateDiffPrice(mBetData.getPreSettlePrice()), mPriceTextPaint);
        canvas.drawText(preSettlePrice,
                mWidth - mPaddingLeft - mPriceTextPaint.measureText(preSettlePrice), y, mPriceTextPaint);

        // 第八行
        y += mItemHigh;
        canvas.drawText(getString(R.string.es_kline_activity_bet_dialog_high),
                mPaddingLeft, y, mTitleTextPaint);
        String high = mBetData.getHighPriceString();
        setTextColor(mBetData.calculateDiffPrice(mBetData.getHighPrice()), mPriceTextPaint);
        canvas.drawText(high,
                (mWidth - space) / 2 - mPriceTextPaint.measureText(high),
                y, mPriceTextPaint);

        canvas.drawText(getString(R.string.es_kline_activity_bet_dialog_low),
                (mWidth + space) / 2, y, mTitleTextPaint);
        String low = mBetData.getLowPriceString();
        setTextColor(mBetData.calculateDiffPrice(mBetData.getLowPrice()), mPriceTextPaint);
        canvas.drawText(low,
                mWidth - mPaddingLeft - mPriceTextPaint.measureText(low), y, mPriceTextPaint);

        // 第九行
        y += mItemHigh;
        canvas.drawText(getString(R.string.es_kline_activity_bet_dialog_limit_up),
                mPaddingLeft, y, mTitleTextPaint);
        String limitUp = mBetData.getLimitUpPriceString();
        setTextColor(mBetData.calculateDiffPrice(mBetData.getLimitUpPrice()), mPriceTextPaint);
        canvas.drawText(limitUp,
                (mWidth - space) / 2 - mPriceTextPaint.measureText(limitUp),
                y, mPriceTextPaint);

        canvas.drawText(getString(R.string.es_kline_activity_bet_dialog_limit_down),
                (mWidth + space) / 2, y, mTitleTextPaint);
        String limitDown = mBetData.getLimitDownPriceString();
        setTextColor(mBetData.calculateDiffPrice(mBetData.getLimitDownPrice()), mPriceTextPaint);
        canvas.drawText(limitDown,
                mWidth - mPaddingLeft - mPriceTextPaint.measureText(limitDown), y, mPriceTextPaint);

        // 第十行
        y += mItemHigh * 2;
        // Third divider, at 11.5h, in the empty band before the total bid/ask row, which is the
        // last row drawn.
        canvas.drawLine(mPaddingLeft, mItemHigh * 11.5f,
                mWidth - mPaddingLeft, mItemHigh * 11.5f, mGridPaint);
        canvas.drawText(getString(R.string.es_kline_activity_bet_dialog_TotalBid),
                mPaddingLeft, y, mTitleTextPaint);
        // Total bid and ask values use the number paint and get no direction coloring.
        String totalBuy = mBetData.getTotalBuyPriceString();
        canvas.drawText(totalBuy,
                (mWidth - space) / 2 - mNumTextPaint.measureText(totalBuy),
                y, mNumTextPaint);

        canvas.drawText(getString(R.string.es_kline_activity_bet_dialog_TotalAsk),
                (mWidth + space) / 2, y, mTitleTextPaint);
        String totalSell = mBetData.getTotalSellPriceString();
        canvas.drawText(totalSell,
                mWidth - mPaddingLeft - mNumTextPaint.measureText(totalSell),
                y, mNumTextPaint);
    }

    /**
     * Landscape splits the view at mWidth / 2, and each of five rows holds four label/value pairs.
     * Pair one: label at mPaddingLeft, value ending at middleTitleRight from the left edge. Pair
     * two: label starting at mWidth / 2 - middleTextRight, value ending at mWidth / 2 -
     * middleAltTitleRight. Pair three: label at mWidth / 2 + rightTitleLeft, value ending at
     * mWidth / 2 + middleAltTextRight. Pair four: label right-aligned to mWidth - rightTitleRight,
     * value ending at mWidth - mPaddingLeft.
     */
    private void drawLandScapeView(Canvas canvas) {

        canvas.drawLine(mWidth / 2, 0, mWidth / 2, mHeight, mGridPaint);

        // 第一行
        float mPaddingLeft = getDimension(R.dimen.x40);
        float space = getDimension(R.dimen.x48);

        float y = getTextBaseLine(0, mItemHigh, mTitleTextPaint
                .getFontMetrics()) + mPaddingTopHigh;

        // Fixed dimension offsets, measured from the left edge, the centre line or the right edge,
        // and not scaled to mWidth.
        float middleTitleRight = getDimension(R.dimen.x333);
        float middleTextRight = getDimension(R.dimen.x382);
        float middleAltTitleRight = getDimension(R.dimen.x90);
        float rightTitleLeft = getDimension(R.dimen.x88);
        float middleAltTextRight = getDimension(R.dimen.x379);
        float rightTitleRight = getDimension(R.dimen.x333);

        setTextColor(mBetData.priceUpOrDown(), mPriceTextPaint);
        canvas.drawText(getString(R.string.es_kline_activity_bet_dialog_Ask),
                mPaddingLeft, y, mTitleTextPaint);
        String sell = mBetData.getSellPriceString();

        // Landscape subtracts the pre-settle price directly. For example, sell 101.5 with
        // pre-settle 100 gives 1.5 and so the up color.
        setTextColor(mBetData.getSellPrice() - mBetData.getPreSettlePrice(), mPriceTextPaint);
        canvas.drawText(sell, middleTitleRight - mPriceTextPaint.measureText(sell),
                y, mPriceTextPaint);

        canvas.drawText(getString(R.string.es_kline_activity_bet_dialog_Ask_qty),
                mWidth / 2 - middleTextRight, y, mTitleTextPaint);
        String sellQty = mBetData.getSellQty().toString();
        canvas.drawText(sellQty, mWidth / 2 - middleAltTitleRight -
                mNumTextPaint.measureText(sellQty), y, mNumTextPaint);

        canvas.drawText(getString(R.string.es_kline_activity_bet_dialog_OI),
                mWidth / 2 + rightTitleLeft, y, mTitleTextPaint);
        String position = mBetData.getPosition().toString();
        canvas.drawText(position,
                mWidth / 2 + middleAltTextRight - mNumTextPaint.measureText(position),
                y, mNumTextPaint);

        // This label is measured with mNumTextPaint to right-align it. That paint has the same
        // size and bold setting as the title paint, so the width matches.
        String qtyAdd = getString(R.string.es_quote_qty_add);
        canvas.drawText(qtyAdd,
                mWidth - rightTitleRight - mNumTextPaint.measureText(qtyAdd), y, mTitleTextPaint);
        String addPosition = mBetData.getAddPositionQty().toString();
        canvas.drawText(addPosition,
                mWidth - mPaddingLeft - mNumTextPaint.measureText(addPosition), y, mNumTextPaint);

        // 第二行
        y += mItemHigh;
        canvas.drawText(getString(R.string.es_kline_activity_bet_dialog_Bid),
                mPaddingLeft, y, mTitleTextPaint);
        String buy = mBetData.getBuyPriceString();
        setTextColor(mBetData.getBuyPrice() - mBetData.getPreSettlePrice(), mPriceTextPaint);
        canvas.drawText(buy, middleTitleRight - mPriceTextPaint.measureText(buy),
                y, mPriceTextPaint);

        canvas.drawText(getString(R.string.es_kline_activity_bet_dialog_Bid_qty),
                mWidth / 2 - middleTextRight, y, mTitleTextPaint);
        String buyQty = mBetData.getBuyQty().toString();
        canvas.drawText(buyQty, mWidth / 2 - middleAltTitleRight -
                mNumTextPaint.measureText(buyQty), y, mNumTextPaint);

        canvas.drawText(getString(R.string.es_kline_activity_bet_dialog_open),
                mWidth / 2 + rightTitleLeft, y, mTitleTextPaint);
        String open = mBetData.getOpenPriceString();
        setTextColor(mBetData.getOpenPrice() - mBetData.getPreSettlePrice(), mPriceTextPaint);

        canvas.drawText(open,
                mWidth / 2 + middleAltTextRight - mPriceTextPaint.measureText(open),
                y, mPriceTextPaint);

        String preSettlePrice = getString(R.string.es_kline_activity_bet_dialog_prior_settle);
        canvas.drawText(preSettlePrice,
                mWidth - rightTitleRight - mPriceTextPaint.measureText(preSettlePrice), y, mTitleTextPaint);
        preSettlePrice = mBetData.getPreSettlePriceString();
        // Pre-settle is itself the reference price, so a zero difference forces the neutral blue
        // color.
        setTextColor(0, mPriceTextPaint);
        canvas.drawText(preSettlePrice,
                mWidth - mPaddingLeft - mPriceTextPaint.measureText(preSettlePrice), y, mPriceTextPaint);

        // 第三行
        y += mItemHigh;
        canvas.drawText(getString(R.string.es_kline_activity_bet_dialog_lastPrice),
                mPaddingLeft, y, mTitleTextPaint);
        String last = mBetData.getLastPriceString();

        // In landscape the last price takes its color from priceUpOrDown, the same sign source as
        // the change row, not from a subtraction.
        setTextColor(mBetData.priceUpOrDown(), mPriceTextPaint);
        canvas.drawText(last, middleTitleRight - mPriceTextPaint.measureText(last),
                y, mPriceTextPaint);

        canvas.drawText(getString(R.string.es_kline_activity_bet_dialog_lastVol),
                mWidth / 2 - middleTextRight, y, mTitleTextPaint);
        String lastQty = mBetData.getLastQty().toString();
        canvas.drawText(lastQty, mWidth / 2 - middleAltTitleRight -
                mNumTextPaint.measureText(lastQty), y, mNumTextPaint);

        canvas.drawText(getString(R.string.es_kline_activity_bet_dialog_high),
                mWidth / 2 + rightTitleLeft, y, mTitleTextPaint);
        String high = mBetData.getHighPriceString();
        setTextColor(mBetData.getHighPrice() - mBetData.getPreSettlePrice(), mPriceTextPaint);
        canvas.drawText(high,
                mWidth / 2 + middleAltTextRight - mPriceTextPaint.measureText(high),
                y, mPriceTextPaint);

        String low = getString(R.string.es_kline_activity_bet_dialog_low);
        canvas.drawText(low,
                mWidth - rightTitleRight - mPriceTextPaint.measureText(low), y, mTitleTextPaint);
        low = mBetData.getLowPriceString();
        setTextColor(mBetData.getLowPrice() - mBetData.getPreSettlePrice(), mPriceTextPaint);
        canvas.drawText(low,
                mWidth - mPaddingLeft - mPriceTextPaint.measureText(low), y, mPriceTextPaint);

        // 第四行
        y += mItemHigh * 1.5;
        // Row four follows a 1.5-row step, and the compound assignment casts the double product
        // back to float. Rows land at b, b+h, b+2h, b+3.5h and b+4.5h.
        canvas.drawText(getString(R.string.es_kline_activity_bet_dialog_Chg),
                mPaddingLeft, y, mTitleTextPaint);
        String change = mBetData.getPriceChangeString();

        setTextColor(mBetData.priceUpOrDown(), mPriceTextPaint);
        canvas.drawText(change, middleTitleRight -
                mPriceTextPaint.measureText(change), y, mPriceTextPaint);

        canvas.drawText(getString(R.string.es_kline_activity_bet_dialog_chg_per),
                mWidth / 2 - middleTextRight, y, mTitleTextPaint);
        change = mBetData.getPriceChangePercentageString();
        setTextColor(mBetData.priceUpOrDown(), mPriceTextPaint);
        canvas.drawText(change, mWidth / 2 - middleAltTitleRight -
                mPriceTextPaint.measureText(change), y, mPriceTextPaint);

        canvas.drawText(getString(R.string.es_kline_activity_bet_dialog_limit_up),
                mWidth / 2 + rightTitleLeft, y, mTitleTextPaint);
        String limitUp = mBetData.getLimitUpPriceString();
        // Limit prices take their sign from limitHighUpOrDown and limitLowUpOrDown instead of a
        // subtraction against pre-settle.
        setTextColor(mBetData.limitHighUpOrDown(), mPriceTextPaint);
        canvas.drawText(limitUp,
                mWidth / 2 + middleAltTextRight - mPriceTextPaint.measureText(limitUp),
                y, mPriceTextPaint);

        String limitDownTitle = getString(R.string.es_kline_activity_bet_dialog_limit_down);
        canvas.drawText(limitDownTitle,
                mWidth - rightTitleRight - mPriceTextPaint.measureText(limitDownTitle),
                y, mTitleTextPaint);
        String limitDown = mBetData.getLimitDownPriceString();
        setTextColor(mBetData.limitLowUpOrDown(), mPriceTextPaint);
        canvas.drawText(limitDown,
                mWidth - mPaddingLeft - mPriceTextPaint.measureText(limitDown), y, mPriceTextPaint);

        // 第五行
        y += mItemHigh;
        canvas.drawText(getString(R.string.es_kline_activity_bet_dialog_volume),
                mPaddingLeft, y, mTitleTextPaint);
        String totalQty = mBetData.getTotalQty().toString();
        canvas.drawText(totalQty, middleTitleRight - mNumTextPaint.measureText(totalQty),
                y, mNumTextPaint);

        canvas.drawText(getString(R.string.es_quote_price_avg),
                mWidth / 2 - middleTextRight, y, mTitleTextPaint);
        String averagePrice = mBetData.getAveragePriceString();
        setTextColor(mBetData.getAveragePrice() - mBetData.getPreSettlePrice(), mPriceTextPaint);
        canvas.drawText(averagePrice, mWidth / 2 - middleAltTitleRight - mPriceTextPaint.measureText(averagePrice),
                y, mPriceTextPaint);

        canvas.drawText(getString(R.string.es_kline_activity_bet_dialog_TotalBid),
                mWidth / 2 + rightTitleLeft, y, mTitleTextPaint);
        String totalBuy = mBetData.getTotalBuyPriceString();
        canvas.drawText(totalBuy, mWidth / 2 + middleAltTextRight -
                mNumTextPaint.measureText(totalBuy), y, mNumTextPaint);

        // totalBuy is reused here to hold the total-ask label text.
        totalBuy = getString(R.string.es_kline_activity_bet_dialog_TotalAsk);
        canvas.drawText(totalBuy, mWidth - rightTitleRight - mNumTextPaint.measureText(totalBuy),
                y, mTitleTextPaint);
        String totalSell = mBetData.getTotalSellPriceString();
        canvas.drawText(totalSell, mWidth - mPaddingLeft - mNumTextPaint.measureText(totalSell),
                y, mNumTextPaint);
    }

    /**
     * Maps the sign of difference to a color. Zero uses the base class's getColor for the blue
     * resource, while positive and negative use the skin-aware lookup. A NaN difference fails all
     * three comparisons and yields 0, a fully transparent color. Example: 1.5 gives the up color
     * and -0.2 the down color.
     */
    private void setTextColor(double difference, Paint paint) {
        paint.setColor(difference == 0 ? getColor(R.color.es_blueTextColor) :
                difference > 0 ? SkinCompatResources.getColor(getContext(), R.color.es_kline_main_draw_price_up_green) :
                        difference < 0 ? SkinCompatResources.getColor(getContext(), R.color.es_priceDownColor) : 0);
    }

    /**
     * All four text paints get the same size, which is what lets the draw calls measure with one
     * paint and draw with another.
     */
    private void setTextSize() {
        mTitleTextPaint.setTextSize(getDimension(R.dimen.es_kline_bet_sub_text_size));
        mPriceTextPaint.setTextSize(getDimension(R.dimen.es_kline_bet_sub_text_size));
        mNumTextPaint.setTextSize(getDimension(R.dimen.es_kline_bet_sub_text_size));
        mAddQtyTextPaint.setTextSize(getDimension(R.dimen.es_kline_bet_sub_text_size));
    }

    /**
     * The paint simulates bold on the default typeface; all text paints get this setting alike.
     */
    private void setTextType() {
        mPriceTextPaint.setFakeBoldText(true);
        mNumTextPaint.setFakeBoldText(true);
        mTitleTextPaint.setFakeBoldText(true);
        mAddQtyTextPaint.setFakeBoldText(true);
    }

    /**
     * The price paint gets no color here because setTextColor sets it before each colored value.
     * These skin colors are read once, from init.
     */
    private void setThemeColor() {
        mGridPaint.setColor(SkinCompatResources.getColor(getContext(), R.color.es_kline_bet_info_view_mGridPaint));

        mTitleTextPaint.setColor(SkinCompatResources.getColor(getContext(), R.color.es_kline_bet_info_view_mTitleTextPaint));

        mNumTextPaint.setColor(SkinCompatResources.getColor(getContext(), R.color.es_kline_bet_info_view_mNumTextPaint));

        mBackgroundPaint.setColor(SkinCompatResources.getColor(getContext(), R.color.es_kline_bet_info_view_mBackgroundPaint));
    }

    /**
     * Stroke width for the portrait dividers and the landscape centre line.
     */
    private void setLineWidth() {
        mGridPaint.setStrokeWidth(getDimension(R.dimen.es_kline_grid_line_width));
    }
}
