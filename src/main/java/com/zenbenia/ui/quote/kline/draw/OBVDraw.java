/*
 * Draws the OBV indicator. drawTranslated joins each bar's OBV value to the previous bar's with
 * view.drawVolumeLine, using mMinPaint. drawTopValue writes the formatted "OBV:" label. The four
 * range methods pass the bar's OBV value back to the caller.
 */
package com.zenbenia.ui.quote.kline.draw;

import android.graphics.Canvas;

import androidx.annotation.NonNull;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.quote.bean.HisQuoteData;
import com.zenbenia.data.util.EsLog;
import com.zenbenia.ui.data.quote.EsKLineData;
import com.zenbenia.ui.quote.kline.bean.KLineEntity;
import com.zenbenia.ui.quote.kline.view.EsKLineDayView;

/**
 * OBV指标线
 */

public class OBVDraw extends BaseDrawInfo implements IKLineDraw {

    private static final String TAG = "OBVDraw";

    @Override
    public void drawTranslated(float lastX, float curX, @NonNull Canvas canvas, @NonNull EsKLineDayView view, int position) {
        // Both neighbours must exist. Position 0 has no earlier bar, so no segment is drawn there.
        KLineEntity lastPoint = view.getAdapterKLineEntity(position - 1);
        KLineEntity curPoint = view.getAdapterKLineEntity(position);

        if (lastPoint == null || curPoint == null) {
            EsLog.w(TAG, "drawTranslated lastPoint is null, return");
            return;
        }
        if (position == 0) {
            EsLog.w(TAG, "drawTranslated position is 0, return");
            return;
        }
        view.drawVolumeLine(canvas, mMinPaint, lastX, lastPoint.getOBVIndex(), curX, curPoint.getOBVIndex());
    }

    @Override
    public void drawTopValue(@NonNull Canvas canvas, @NonNull EsKLineDayView view, int position, float x, float y) {
        KLineEntity point = view.getAdapterKLineEntity(position);

        if (point == null) {
            EsLog.i(TAG, "drawTopValue data is invalid, return");
            // Missing data still produces a label, using a blank entity's OBV value.
            point = new KLineEntity();
        }
        // The value is formatted with the current contract's commodity. Trailing spaces pad the
        // text.
        canvas.drawText("OBV:" + EsDataApi.formatPrice(EsKLineData.getInstance().getContract().getCommodity(), point.getOBVIndex()) + "   ", x, y, mMinPaint);
    }

    @Override
    public double getMaxValue(HisQuoteData point, KLineEntity kLineEntity) {
        // The value is read from kLineEntity, which is dereferenced only when point is non-null. A
        // null point returns Double.MIN_VALUE here and Double.MAX_VALUE in the min methods.
        if (point == null) return Double.MIN_VALUE;
        return kLineEntity.getOBVIndex();
    }

    @Override
    public double getMinValue(HisQuoteData point, KLineEntity kLineEntity) {
        if (point == null) return Double.MAX_VALUE;
        return kLineEntity.getOBVIndex();
    }

    @Override
    public double getSubMaxValue(HisQuoteData point, KLineEntity kLineEntity) {
        if (point == null) return Double.MIN_VALUE;
        return kLineEntity.getOBVIndex();
    }

    @Override
    public double getSubMinValue(HisQuoteData point, KLineEntity kLineEntity) {
        if (point == null) return Double.MAX_VALUE;
        return kLineEntity.getOBVIndex();
    }
}
