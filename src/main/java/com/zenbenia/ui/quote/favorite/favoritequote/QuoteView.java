/*
 * Draws one contract's chart from the data its QuoteViewData loads. A new contract or period
 * clears that data and starts a minute or K-line load, and the data's observer redraws the view
 * when points arrive. Each draw scales all points between their minimum and maximum price to the
 * view's height and spreads them evenly across its width.
 */
package com.zenbenia.ui.quote.favorite.favoritequote;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.quote.bean.HisQuoteData;
import com.zenbenia.data.quote.bean.KLinePeriod;
import com.zenbenia.ui.R;

/**
 * A small chart of one contract in the favorites grid: its minute line for the time-sharing period
 * ('T'), else its K-line bars of the period.
 */
public class QuoteView extends View {

    private final QuoteViewData mData;
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mUpPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDownPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSettlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Contract mContract;
    private KLinePeriod mPeriod;

    public QuoteView(Context context) {
        this(context, null);
    }

    public QuoteView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuoteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mData = new QuoteViewData(context);
        // postInvalidate may be called from any thread, so the data can report changes from off
        // the main thread.
        mData.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                postInvalidate();
            }

            @Override
            public void onInvalidated() {
                postInvalidate();
            }
        });
        float density = getResources().getDisplayMetrics().density;
        mLinePaint.setColor(ContextCompat.getColor(context, R.color.es_blueTextColor));
        mLinePaint.setStrokeWidth(density);
        mUpPaint.setColor(ContextCompat.getColor(context, R.color.es_priceUpColor));
        mUpPaint.setStrokeWidth(density);
        mDownPaint.setColor(ContextCompat.getColor(context, R.color.es_priceDownColor));
        mDownPaint.setStrokeWidth(density);
        mSettlePaint.setColor(ContextCompat.getColor(context, R.color.es_quote_item_divider));
    }

    public void setContract(Contract contract) {
        mContract = contract;
        mData.setContract(contract);
        load();
    }

    public void setKlinePeriod(KLinePeriod period) {
        mPeriod = period;
        load();
    }

    public QuoteViewData getQuoteViewData() {
        return mData;
    }

    private boolean isMinute() {
        // A null period counts as the minute line, so before setKlinePeriod is called the minute
        // data loads.
        return mPeriod == null || mPeriod.getKLineType() == 'T';
    }

    /**
     * Does nothing until a contract is set; the old points are cleared before the new load so two
     * series never mix.
     */
    private void load() {
        if (mContract == null) {
            return;
        }
        mData.clearData();
        if (isMinute()) {
            mData.initMinData();
        } else {
            mData.setPeriod(mPeriod);
            mData.initDayLineData();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = mData.getDataCount();
        // With no points or no size yet there is nothing to scale, and the width would give no
        // step.
        if (count == 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Starts at -Double.MAX_VALUE, since Double.MIN_VALUE is the smallest positive value and
        // would break all-negative prices.
        double max = -Double.MAX_VALUE;
        double min = Double.MAX_VALUE;
        for (int i = 0; i < count; i++) {
            HisQuoteData item = mData.getDataItem(i);
            // The minute line uses close prices only; bars need the high and low so their wicks
            // fit.
            max = Math.max(max, isMinute() ? item.getClosePrice() : item.getHighPrice());
            min = Math.min(min, isMinute() ? item.getClosePrice() : item.getLowPrice());
        }
        // A flat series would divide by zero, so the range becomes 1 and every point lies at the
        // bottom, where y equals the height.
        double range = max - min == 0 ? 1 : max - min;
        // the intraday line stands on the session's minutes (a time bucket each), the bars on themselves
        int slots = isMinute() ? Math.max(count, mData.getCalTimeBucketData().size()) : count;
        // Example: 120 minutes drawn against 240 buckets on a 480-pixel view gives a step of 2, so
        // the line fills the left half.
        float step = (float) getWidth() / slots;
        float height = getHeight();
        if (isMinute()) {
            float lastX = 0;
            float lastY = 0;
            for (int i = 0; i < count; i++) {
                float x = step * i + step / 2;
                // The minimum price maps to the bottom and the maximum to the top: with min 100,
                // max 110 and height 200, a close of 105 lands at y 100.
                float y = (float) (height - (mData.getDataItem(i).getClosePrice() - min) / range * height);
                if (i > 0) {
                    canvas.drawLine(lastX, lastY, x, y, mLinePaint);
                }
                lastX = x;
                lastY = y;
            }
        } else {
            for (int i = 0; i < count; i++) {
                HisQuoteData item = mData.getDataItem(i);
                // A close equal to the open counts as up.
                Paint paint = item.getClosePrice() >= item.getOpenPrice() ? mUpPaint : mDownPaint;
                float x = step * i + step / 2;
                float high = (float) (height - (item.getHighPrice() - min) / range * height);
                float low = (float) (height - (item.getLowPrice() - min) / range * height);
                float open = (float) (height - (item.getOpenPrice() - min) / range * height);
                float close = (float) (height - (item.getClosePrice() - min) / range * height);
                canvas.drawLine(x, high, x, low, paint);
                // The body is two thirds of a step wide; the added pixel keeps a body visible when
                // open equals close.
                canvas.drawRect(x - step / 3, Math.min(open, close), x + step / 3, Math.max(open, close) + 1, paint);
            }
        }
    }
}
