/*
 * Draws a one-row quote strip for a QuoteBetData. The left block shows the last price above the
 * price change and its percentage, right-aligned against a fixed x. An up or down arrow follows,
 * then sell and buy price and quantity columns laid out left to right by moving a cursor.
 * setBetData stores the data and triggers a redraw, and onDraw shows zero placeholders until data
 * arrives. onMeasure supplies mWidth and mHeight, and colors are applied only through
 * setTextColor.
 */
package com.zenbenia.ui.quote.kline.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.zenbenia.data.quote.bean.QuoteBetData;
import com.zenbenia.ui.R;
import com.zenbenia.ui.util.EsQuoteUtil;
import com.zenbenia.ui.view.EsBaseDrawView;

public class EsKLineBetFullView extends EsBaseDrawView {

    private QuoteBetData mBetData;
    /**
     * Draws the last price at the larger x50 size and is the paint that drawIcon copies, so the
     * arrow takes its color.
     */
    private final Paint mLastTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mNumTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTitleTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public EsKLineBetFullView(Context context) {
        super(context);
        init();
    }

    public EsKLineBetFullView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EsKLineBetFullView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Sets sizes and fake bold only; the paints keep their default color until setTextColor is
     * called.
     */
    private void init(){
        setTextSize();
        mLastTextPaint.setFakeBoldText(true);
        mNumTextPaint.setFakeBoldText(true);
        mTitleTextPaint.setFakeBoldText(true);
    }

    /**
     * A null argument is ignored, so the previously shown data stays on screen and cannot be
     * cleared this way.
     */
    public void setBetData(QuoteBetData betData) {
        if (betData != null) {
            mBetData = betData;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Stores the spec sizes whatever the measure mode; onDraw draws nothing while either is
        // zero.
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeight = MeasureSpec.getSize(heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mWidth == 0 || mHeight == 0) {
            return;
        }
        // Placeholders drawn while no data has been set.
        String desLastPrice =  "0";
        String desSellPrice =  "0";
        String desSellQty =  "0";
        String desBuyPrice =  "0";
        String desBuyQty = "0";
        String desPriceChange = "0";
        String desPriceChangePercentage = "0.00%";

        String tempSellPrice = getString(R.string.es_quote_price_sell);
        String tempSellQty = getString(R.string.es_quote_qty_sell);
        String tempBuyPirce = getString(R.string.es_quote_price_buy);
        String tempBuyQty = getString(R.string.es_quote_qty_buy);

        if (mBetData != null) {
            desLastPrice = mBetData.getLastPriceString();
            desSellPrice = mBetData.getSellPriceString();
            desSellQty = EsQuoteUtil.dealLargeQty(getContext(), mBetData.getSellQty(), 2);
            // An implied quantity gets a leading "*"; for example, a formatted "1.20" becomes
            // "*1.20".
            if (mBetData.isSellQtyImplied()) {
                desSellQty = "*" + desSellQty;
            }
            desBuyPrice = mBetData.getBuyPriceString();
            desBuyQty = EsQuoteUtil.dealLargeQty(getContext(), mBetData.getBuyQty(), 2);
            if (mBetData.isBuyQtyImplied()) {
                desBuyQty = "*" + desBuyQty;
            }
            desPriceChange = mBetData.getPriceChangeString();
            desPriceChangePercentage = mBetData.getPriceChangePercentageString();
        }

        // The top row's baseline is x20 above the vertical center and the bottom row's is x38
        // below it.
        float textTopY = mHeight / 2 - getDimension(R.dimen.x20);
        float textBottomY = mHeight / 2 + getDimension(R.dimen.x38);

        float startX = getDimension(R.dimen.x266);
        // Right-aligns the text at startX by subtracting its measured width.
        canvas.drawText(desLastPrice, startX - getTextWidth(mLastTextPaint, desLastPrice), textTopY, mLastTextPaint);
        canvas.drawText(desPriceChangePercentage, startX - getTextWidth(mNumTextPaint, desPriceChangePercentage), textBottomY, mNumTextPaint);

        float percentageWidth = getTextWidth(mNumTextPaint, desPriceChangePercentage);
        // The change text ends x34 left of the percentage, so the width passed is the space from
        // the left edge up to that point.
        fixTextSize(mNumTextPaint, desPriceChange, mNumTextPaint.getTextSize(), startX - percentageWidth - getDimension(R.dimen.x34));
        canvas.drawText(desPriceChange, startX - percentageWidth - getDimension(R.dimen.x34) - getTextWidth(mNumTextPaint, desPriceChange), textBottomY, mNumTextPaint);

        // Restores the standard sizes, since fixTextSize may have changed mNumTextPaint for the
        // change text.
        setTextSize();
        // From x266 the cursor moves x10 to the arrow, then x178 to the price labels, x102 to the
        // prices, x246 to the quantity labels and x102 to the quantities.
        startX += getDimension(R.dimen.x10);
        drawIcon(canvas, startX, textTopY);
        startX += getDimension(R.dimen.x178);
        canvas.drawText(tempSellPrice, startX, textTopY, mTitleTextPaint);
        canvas.drawText(tempBuyPirce, startX, textBottomY, mTitleTextPaint);
        startX += getDimension(R.dimen.x102);
        canvas.drawText(desSellPrice, startX, textTopY, mNumTextPaint);
        canvas.drawText(desBuyPrice, startX, textBottomY, mNumTextPaint);
        startX += getDimension(R.dimen.x246);
        canvas.drawText(tempSellQty, startX, textTopY, mTitleTextPaint);
        canvas.drawText(tempBuyQty, startX, textBottomY, mTitleTextPaint);
        startX += getDimension(R.dimen.x102);
        canvas.drawText(desSellQty, startX, textTopY, mNumTextPaint);
        canvas.drawText(desBuyQty, startX, textBottomY, mNumTextPaint);
    }

    // Draws an up or down arrow depending on the price change direction.
    private void drawIcon(Canvas canvas, float x, float y) {
        float smallWidth = getResources().getDimension(R.dimen.x18);
        float smallStemWidth = getResources().getDimension(R.dimen.x4);
        float smallArrowsWidth = getResources().getDimension(R.dimen.x10);
        float smallArrowsHeight = getResources().getDimension(R.dimen.x20);
        float smallArrowsOffset = getResources().getDimension(R.dimen.x12);
        float smallStemOffset = getResources().getDimension(R.dimen.x8);

        // Copies the last-price paint on each draw so the arrow has the same color and style.
        Paint iconPaint = new Paint(mLastTextPaint);
        Path path = new Path();
        if (mBetData != null) {
            if (mBetData.priceUpOrDown() > 0) {
                path.moveTo(x, y - smallArrowsOffset);
                // x is advanced inside the calls. After the next two steps x has moved by stem
                // plus head width, so the later x + smallWidth - stem - head lands at the start x
                // + smallWidth, the right edge.
                path.lineTo(x += smallStemWidth, y - smallArrowsOffset);
                path.lineTo(x, y);
                path.lineTo(x += smallArrowsWidth, y);
                path.lineTo(x, y - smallArrowsOffset);
                path.lineTo(x + smallWidth - smallStemWidth - smallArrowsWidth, y - smallArrowsOffset);
                // With x already moved by stem plus head width, this lands at the start x +
                // smallWidth/2, the arrow tip at y - smallArrowsHeight.
                path.lineTo(x + smallWidth / 2 - smallStemWidth - smallArrowsWidth, y - smallArrowsHeight);
                path.close();
            } else if (mBetData.priceUpOrDown() < 0) {
                path.moveTo(x, y - smallStemOffset);
                path.lineTo(x += smallStemWidth, y - smallStemOffset);
                path.lineTo(x, y - smallArrowsHeight);
                path.lineTo(x += smallArrowsWidth, y - smallArrowsHeight);
                path.lineTo(x, y - smallStemOffset);
                path.lineTo(x + smallWidth - smallStemWidth - smallArrowsWidth, y - smallStemOffset);
                path.lineTo(x + smallWidth / 2 - smallStemWidth - smallArrowsWidth, y);
                path.close();
            }
            // When priceUpOrDown is zero the path is empty, so nothing is drawn.
            canvas.drawPath(path, iconPaint);
        }
    }

    private void setTextSize(){
        mLastTextPaint.setTextSize(getDimension(R.dimen.x50));
        mNumTextPaint.setTextSize(getDimension(R.dimen.x38));
        mTitleTextPaint.setTextSize(getDimension(R.dimen.x38));
    }

    /**
     * The last price, the numbers and, through the copied paint, the arrow all use numColor, while
     * the labels use titleColor.
     */
    public void setTextColor(@ColorInt int numColor, @ColorInt int titleColor){
        mLastTextPaint.setColor(numColor);
        mNumTextPaint.setColor(numColor);

        mTitleTextPaint.setColor(titleColor);
    }
}
