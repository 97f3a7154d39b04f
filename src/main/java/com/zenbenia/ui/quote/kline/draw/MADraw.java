package com.zenbenia.ui.quote.kline.draw;

import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.zenbenia.data.quote.bean.HisQuoteData;
import com.zenbenia.ui.data.quote.EsKLineData;
import com.zenbenia.ui.quote.kline.bean.KLineEntity;
import com.zenbenia.ui.quote.kline.bean.KLineParam;
import com.zenbenia.ui.quote.kline.view.EsKLineDayView;

import java.util.ArrayList;

/**
 * The moving averages of the close over the candles (MA, EMA): one line per non-zero period.
 */
public class MADraw extends BaseDrawInfo implements IKLineDraw {

    private final String mKey;

    public MADraw(String key) {
        mKey = key;
    }

    @Override
    public void drawTranslated(float lastX, float curX, @NonNull Canvas canvas, @NonNull EsKLineDayView view, int position) {
        KLineEntity last = view.getAdapterKLineEntity(position - 1);
        KLineEntity cur = view.getAdapterKLineEntity(position);
        if (last == null || cur == null) {
            return;
        }
        double[] lastValues = last.getIndexValues(mKey);
        double[] curValues = cur.getIndexValues(mKey);
        if (lastValues == null || curValues == null) {
            return;
        }
        Paint[] paints = linePaints();
        for (int i = 0; i < curValues.length && i < paints.length; i++) {
            if (!Double.isNaN(lastValues[i]) && !Double.isNaN(curValues[i])) {
                view.drawMainLine(canvas, paints[i], lastX, lastValues[i], curX, curValues[i]);
            }
        }
    }

    @Override
    protected String getTopValueText(@NonNull EsKLineDayView view, int position) {
        StringBuilder builder = new StringBuilder();
        for (String text : getTopTexts(view, position)) {
            builder.append(text);
        }
        return builder.toString();
    }

    private String[] getTopTexts(EsKLineDayView view, int position) {
        KLineEntity point = view.getAdapterKLineEntity(position);
        double[] values = point == null ? null : point.getIndexValues(mKey);
        ArrayList<KLineParam> params = EsKLineData.getInstance().getParamsOfKey(mKey);
        ArrayList<String> texts = new ArrayList<>();
        int line = 0;
        for (int i = 0; params != null && i < params.size(); i++) {
            String period = params.get(i).getValue();
            if (period == null || Double.parseDouble(period) <= 0) {
                continue;
            }
            String value = values == null || line >= values.length || Double.isNaN(values[line])
                    ? "--" : view.formatPrice(values[line]);
            texts.add(mKey + (int) Double.parseDouble(period) + ":" + value + "  ");
            line++;
        }
        return texts.toArray(new String[0]);
    }

    @Override
    public void drawTopValue(@NonNull Canvas canvas, @NonNull EsKLineDayView view, int position, float x, float y) {
        drawTexts(canvas, getTopTexts(view, position), x, y);
    }

    @Override
    public double getMaxValue(HisQuoteData point, KLineEntity kLineEntity) {
        double max = point == null ? -Double.MAX_VALUE : point.getHighPrice();
        double[] values = kLineEntity == null ? null : kLineEntity.getIndexValues(mKey);
        if (values != null) {
            for (double value : values) {
                if (!Double.isNaN(value)) {
                    max = Math.max(max, value);
                }
            }
        }
        return max;
    }

    @Override
    public double getMinValue(HisQuoteData point, KLineEntity kLineEntity) {
        double min = point == null ? Double.MAX_VALUE : point.getLowPrice();
        double[] values = kLineEntity == null ? null : kLineEntity.getIndexValues(mKey);
        if (values != null) {
            for (double value : values) {
                if (!Double.isNaN(value)) {
                    min = Math.min(min, value);
                }
            }
        }
        return min;
    }

    @Override
    public double getSubMaxValue(HisQuoteData point, KLineEntity kLineEntity) {
        return getMaxValue(point, kLineEntity);
    }

    @Override
    public double getSubMinValue(HisQuoteData point, KLineEntity kLineEntity) {
        return getMinValue(point, kLineEntity);
    }
}
