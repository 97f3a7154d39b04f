package com.zenbenia.ui.quote.kline.draw;

import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.zenbenia.data.quote.bean.HisQuoteData;
import com.zenbenia.ui.quote.kline.bean.KLineEntity;
import com.zenbenia.ui.quote.kline.view.EsKLineDayView;
import com.zenbenia.ui.util.EsQuoteUtil;

/**
 * Volume bars (CJL), up colour on a close at or above the open, with the open interest line on the
 * pane's second scale.
 */
public class VolumeDraw extends BaseDrawInfo implements IKLineDraw {

    private final Paint mUpPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDownPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mBarWidth;

    public VolumeDraw(int upColor, int downColor, float barWidth) {
        mUpPaint.setColor(upColor);
        mDownPaint.setColor(downColor);
        mBarWidth = barWidth;
    }

    @Override
    public void drawTranslated(float lastX, float curX, @NonNull Canvas canvas, @NonNull EsKLineDayView view, int position) {
        HisQuoteData point = view.getAdapterHisQuoteData(position);
        if (point == null || point.getVolume() == null) {
            return;
        }
        Paint paint = point.getClosePrice() >= point.getOpenPrice() ? mUpPaint : mDownPaint;
        float r = mBarWidth / 2;
        canvas.drawRect(curX - r, (float) view.getVolumeY(point.getVolume().doubleValue()), curX + r,
                (float) view.getVolumeBaseY(), paint);
        HisQuoteData last = view.getAdapterHisQuoteData(position - 1);
        if (last != null && last.getPosition() != null && point.getPosition() != null) {
            view.drawVolumeLine(canvas, mMaxPaint, lastX, last.getPosition().doubleValue(), curX,
                    point.getPosition().doubleValue());
        }
    }

    @Override
    public void drawTopValue(@NonNull Canvas canvas, @NonNull EsKLineDayView view, int position, float x, float y) {
        HisQuoteData point = view.getAdapterHisQuoteData(position);
        String volume = point == null ? "--" : EsQuoteUtil.dealLargeQty(view.getContext(), point.getVolume());
        String interest = point == null ? "--" : EsQuoteUtil.dealLargeQty(view.getContext(), point.getPosition());
        mMidPaint.setColor(mUpPaint.getColor());
        drawTexts(canvas, new String[]{"OPI:" + interest + "  ", "VOL:" + volume}, x, y);
    }

    @Override
    public double getMaxValue(HisQuoteData point, KLineEntity kLineEntity) {
        if (point == null || point.getVolume() == null) return -Double.MAX_VALUE;
        return point.getVolume().doubleValue();
    }

    @Override
    public double getMinValue(HisQuoteData point, KLineEntity kLineEntity) {
        // Bars grow from zero.
        return 0;
    }

    @Override
    public double getSubMaxValue(HisQuoteData point, KLineEntity kLineEntity) {
        if (point == null || point.getPosition() == null) return -Double.MAX_VALUE;
        return point.getPosition().doubleValue();
    }

    @Override
    public double getSubMinValue(HisQuoteData point, KLineEntity kLineEntity) {
        if (point == null || point.getPosition() == null) return Double.MAX_VALUE;
        return point.getPosition().doubleValue();
    }
}
