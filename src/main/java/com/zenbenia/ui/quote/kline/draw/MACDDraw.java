/*
 * Draws MACD in the child pane from three values per bar under KEY_MACD: index 0 is DIF, 1 is DEA
 * and 2 is the bar value. Each bar is a vertical stroke from zero to the MACD value, coloured by
 * its sign, and DIF and DEA are joined to the previous bar's values. The values row goes through
 * the base class's wrapping, and when a bar has values its range includes zero so the bars keep a
 * baseline.
 */
package com.zenbenia.ui.quote.kline.draw;

import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.zenbenia.data.quote.bean.HisQuoteData;
import com.zenbenia.ui.data.quote.EsKLineData;
import com.zenbenia.ui.quote.kline.bean.KLineEntity;
import com.zenbenia.ui.quote.kline.view.EsKLineDayView;

/**
 * MACD in the child pane: the DIF and DEA lines and the MACD bars from zero.
 */
public class MACDDraw extends BaseDrawInfo implements IKLineDraw {

    /**
     * Bar paints, separate from the line paints, picked per bar by the sign of the MACD value.
     */
    private final Paint mUpPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDownPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MACDDraw(int upColor, int downColor) {
        mUpPaint.setColor(upColor);
        mDownPaint.setColor(downColor);
    }

    /**
     * Null when there is no entity at the position or MACD was not calculated for it.
     */
    private static double[] values(KLineEntity entity) {
        return entity == null ? null : entity.getIndexValues(EsKLineData.KEY_MACD);
    }

    @Override
    public void drawTranslated(float lastX, float curX, @NonNull Canvas canvas, @NonNull EsKLineDayView view, int position) {
        double[] cur = values(view.getAdapterKLineEntity(position));
        if (cur == null) {
            return;
        }
        double macd = cur[2];
        // A value of exactly 0 counts as up.
        Paint barPaint = macd >= 0 ? mUpPaint : mDownPaint;
        // The bar takes the DIF paint's stroke width, so setLineWidth sizes the bars as well.
        barPaint.setStrokeWidth(mMaxPaint.getStrokeWidth());
        canvas.drawLine(curX, (float) view.getChildY(macd), curX, (float) view.getChildY(0), barPaint);
        // The lines need the previous bar; when its values are missing only the bar is drawn.
        double[] last = values(view.getAdapterKLineEntity(position - 1));
        if (last != null) {
            view.drawChildLine(canvas, mMaxPaint, lastX, last[0], curX, cur[0]);
            view.drawChildLine(canvas, mMidPaint, lastX, last[1], curX, cur[1]);
        }
    }

    @Override
    protected String getTopValueText(@NonNull EsKLineDayView view, int position) {
        double[] cur = values(view.getAdapterKLineEntity(position));
        if (cur == null) {
            // A bar without values shows zeros, since a new double[3] holds 0.0.
            cur = new double[3];
        }
        return "DIF:" + view.formatDouble(cur[0]) + "  " + "DEA:" + view.formatDouble(cur[1]) + "  "
                + "MACD:" + view.formatDouble(cur[2]);
    }

    @Override
    public void drawTopValue(@NonNull Canvas canvas, @NonNull EsKLineDayView view, int position, float x, float y) {
        double[] cur = values(view.getAdapterKLineEntity(position));
        if (cur == null) {
            cur = new double[3];
        }
        // The third text is drawn with mMinPaint, so that paint is recoloured to the bar's sign;
        // the factory's colour for it is lost for later draws.
        mMinPaint.setColor(cur[2] >= 0 ? mUpPaint.getColor() : mDownPaint.getColor());
        // Each text keeps its trailing spaces so the three together equal getTopValueText, which
        // isDoubleLine measures.
        drawTexts(canvas, new String[]{"DIF:" + view.formatDouble(cur[0]) + "  ",
                "DEA:" + view.formatDouble(cur[1]) + "  ", "MACD:" + view.formatDouble(cur[2])}, x, y, view.getViewWidth());
    }

    @Override
    public double getMaxValue(HisQuoteData point, KLineEntity kLineEntity) {
        double[] cur = values(kLineEntity);
        // With no values the lowest double is returned, so as a max against other bars it never
        // raises the range.
        if (cur == null) return -Double.MAX_VALUE;
        // Zero is in both max and min so the bars' baseline stays in the pane: DIF 1.2, DEA 0.8,
        // MACD -0.4 gives max 1.2 and min -0.4.
        return Math.max(0, Math.max(cur[0], Math.max(cur[1], cur[2])));
    }

    @Override
    public double getMinValue(HisQuoteData point, KLineEntity kLineEntity) {
        double[] cur = values(kLineEntity);
        if (cur == null) return Double.MAX_VALUE;
        return Math.min(0, Math.min(cur[0], Math.min(cur[1], cur[2])));
    }

    @Override
    public double getSubMaxValue(HisQuoteData point, KLineEntity kLineEntity) {
        // MACD has no second scale, so the sub range repeats the main one.
        return getMaxValue(point, kLineEntity);
    }

    @Override
    public double getSubMinValue(HisQuoteData point, KLineEntity kLineEntity) {
        return getMinValue(point, kLineEntity);
    }
}
