package com.zenbenia.ui.quote.kline.draw;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.zenbenia.data.quote.bean.HisQuoteData;
import com.zenbenia.ui.quote.kline.bean.KLineEntity;
import com.zenbenia.ui.quote.kline.view.EsKLineDayView;

/**
 * The line indicators of the child pane (KDJ, RSI, WR, DMI, ...) on the pane's own scale: one line
 * per value of the key.
 */
public class IndexDraw extends MADraw {

    public IndexDraw(String key) {
        super(key);
    }

    @Override
    protected void drawLine(Canvas canvas, EsKLineDayView view, Paint paint, float lastX, double last, float curX, double cur) {
        view.drawChildLine(canvas, paint, lastX, last, curX, cur);
    }

    @Override
    protected String format(EsKLineDayView view, double value) {
        return view.formatDouble(value);
    }

    @Override
    public double getMaxValue(HisQuoteData point, KLineEntity kLineEntity) {
        // The candle's prices stay out of the pane's range.
        return super.getMaxValue(null, kLineEntity);
    }

    @Override
    public double getMinValue(HisQuoteData point, KLineEntity kLineEntity) {
        return super.getMinValue(null, kLineEntity);
    }
}
