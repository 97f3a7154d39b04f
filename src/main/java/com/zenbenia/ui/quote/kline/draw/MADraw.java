/*
 * Draws line indicators from the values stored in KLineEntity under the draw's key, each value
 * index being its own line in the paint at that index. drawTranslated joins every value of a bar
 * to the previous bar's, skipping NaN, except SAR, which draws only a dot at its first value. The
 * values row pairs the names from lineNames with the bar's formatted values, and drawLine and
 * format are the hooks IndexDraw overrides to move onto the child scale. The range merges the
 * candle's high and low with every non-NaN value.
 */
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
 * The line indicators over the candles, on the price scale (MA, EMA, SMA, PUBU, BOLL, SAR, ...): one
 * line per value of the key (SAR as dots).
 */
public class MADraw extends BaseDrawInfo implements IKLineDraw {

    /**
     * Picks the values in each KLineEntity, the line names and, for keys without fixed names, the
     * parameter list.
     */
    protected final String mKey;

    public MADraw(String key) {
        mKey = key;
    }

    @Override
    public void drawTranslated(float lastX, float curX, @NonNull Canvas canvas, @NonNull EsKLineDayView view, int position) {
        KLineEntity last = view.getAdapterKLineEntity(position - 1);
        KLineEntity cur = view.getAdapterKLineEntity(position);
        // Joining a line needs both bars; a missing neighbour draws nothing for this bar.
        if (last == null || cur == null) {
            return;
        }
        double[] lastValues = last.getIndexValues(mKey);
        double[] curValues = cur.getIndexValues(mKey);
        if (lastValues == null || curValues == null) {
            return;
        }
        Paint[] paints = linePaints();
        if (mKey.equals(EsKLineData.KEY_SAR)) {
            // A dot per bar; the canvas is stretched by the zoom across, so the dot is drawn unstretched.
            float scale = view.getScaleX();
            canvas.save();
            canvas.scale(1 / scale, 1);
            // x is multiplied by the zoom to undo the 1/scale, so the dot lands at curX; the
            // radius is twice the first paint's stroke times the zoom, e.g. stroke 2 at zoom 1.5
            // gives radius 6.
            canvas.drawCircle(curX * scale, (float) view.getMainY(curValues[0]), paints[0].getStrokeWidth() * scale * 2, paints[0]);
            // Restoring undoes the 1/scale so later drawing is stretched across again.
            canvas.restore();
            // SAR draws one dot per bar; any further values it has are not drawn.
            return;
        }
        // Lines stop at the shorter of the values and the eight paints; lastValues is read at the
        // same index, so both bars' arrays hold the key's values in one order.
        for (int i = 0; i < curValues.length && i < paints.length; i++) {
            if (!Double.isNaN(lastValues[i]) && !Double.isNaN(curValues[i])) {
                drawLine(canvas, view, paints[i], lastX, lastValues[i], curX, curValues[i]);
            }
        }
    }

    /**
     * On the main price scale here; IndexDraw sends the line to the child scale instead.
     */
    protected void drawLine(Canvas canvas, EsKLineDayView view, Paint paint, float lastX, double last, float curX, double cur) {
        view.drawMainLine(canvas, paint, lastX, last, curX, cur);
    }

    /**
     * Price formatting here; IndexDraw formats plain numbers instead.
     */
    protected String format(EsKLineDayView view, double value) {
        return view.formatPrice(value);
    }

    /**
     * The names of the key's lines in the values row: fixed ones, or the key and its period for
     * each non-zero period.
     */
    private String[] lineNames() {
        // Fixed names return here; the list also serves the child-pane keys (KD, DMI, ...) because
        // IndexDraw inherits this method.
        switch (mKey) {
            case EsKLineData.KEY_BOLL:
                return new String[]{"MID", "UPPER", "LOWER"};
            case EsKLineData.KEY_BBIBOLL:
                return new String[]{"BBIBOLL", "UPR", "DWN"};
            case EsKLineData.KEY_MIKE:
                return new String[]{"WR", "MR", "SR", "WS", "MS", "SS"};
            case EsKLineData.KEY_DKX:
                return new String[]{"DKX", "MADKX"};
            case EsKLineData.KEY_CDP:
                return new String[]{"CDP", "AH", "NH", "NL", "AL"};
            case EsKLineData.KEY_DDI:
                return new String[]{"DDI", "ADDI", "AD"};
            case EsKLineData.KEY_KD:
            case EsKLineData.KEY_SLOWKD:
                return new String[]{"K", "D"};
            case EsKLineData.KEY_KDJ:
                return new String[]{"K", "D", "J"};
            case EsKLineData.KEY_PSY:
                return new String[]{"PSY", "PSYMA"};
            case EsKLineData.KEY_MTM:
                return new String[]{"MTM", "MTMMA"};
            case EsKLineData.KEY_ROC:
                return new String[]{"ROC", "MAROC"};
            case EsKLineData.KEY_TRIX:
                return new String[]{"TRIX", "MATRIX"};
            case EsKLineData.KEY_DMA:
                return new String[]{"DIF", "AMA"};
            case EsKLineData.KEY_ARBR:
                return new String[]{"AR", "BR"};
            case EsKLineData.KEY_DMI:
                return new String[]{"PDI", "MDI", "ADX", "ADXR"};
            case EsKLineData.KEY_SAR:
            case EsKLineData.KEY_BBI:
            case EsKLineData.KEY_WR:
            case EsKLineData.KEY_CCI:
            case EsKLineData.KEY_ATR:
                return new String[]{mKey};
            default:
                break;
        }
        // Keys with period parameters name one line per positive period: MA with periods 5, 10, 0
        // gives MA5 and MA10.
        ArrayList<KLineParam> params = EsKLineData.getInstance().getParamsOfKey(mKey);
        ArrayList<String> names = new ArrayList<>();
        // CR's first parameter is its own period; the others are its averages MA1, MA2, ...
        boolean cr = mKey.equals(EsKLineData.KEY_CR);
        if (cr) {
            names.add(mKey);
        }
        // For CR the loop starts at 1 and names by parameter position: CR parameters 26, 10, 20
        // give CR, MA1, MA2.
        for (int i = cr ? 1 : 0; params != null && i < params.size(); i++) {
            String period = params.get(i).getValue();
            // Double.parseDouble throws NumberFormatException on text that is not a number; a
            // period of "5.0" still names MA5 after the int cast.
            if (period != null && Double.parseDouble(period) > 0) {
                names.add(cr ? "MA" + i : mKey + (int) Double.parseDouble(period));
            }
        }
        return names.toArray(new String[0]);
    }

    @Override
    protected String getTopValueText(@NonNull EsKLineDayView view, int position) {
        // Joins the same texts that drawTopValue draws, so isDoubleLine measures exactly what is
        // drawn.
        StringBuilder builder = new StringBuilder();
        for (String text : getTopTexts(view, position)) {
            builder.append(text);
        }
        return builder.toString();
    }

    private String[] getTopTexts(EsKLineDayView view, int position) {
        KLineEntity point = view.getAdapterKLineEntity(position);
        double[] values = point == null ? null : point.getIndexValues(mKey);
        String[] names = lineNames();
        String[] texts = new String[names.length];
        for (int line = 0; line < names.length; line++) {
            // A line shows "--" when the bar has no values, when there are more names than values,
            // or when the value is NaN.
            String value = values == null || line >= values.length || Double.isNaN(values[line])
                    ? "--" : format(view, values[line]);
            texts[line] = names[line] + ":" + value + "  ";
        }
        return texts;
    }

    @Override
    public void drawTopValue(@NonNull Canvas canvas, @NonNull EsKLineDayView view, int position, float x, float y) {
        drawTexts(canvas, getTopTexts(view, position), x, y, view.getViewWidth());
    }

    @Override
    public double getMaxValue(HisQuoteData point, KLineEntity kLineEntity) {
        // Without a candle (IndexDraw passes null) the max starts at the lowest double so only
        // indicator values count; if all are NaN it stays there.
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
        // Mirrors getMaxValue: starts at the low, or at Double.MAX_VALUE without a candle.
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
        // No second scale, so the sub range is the main range.
        return getMaxValue(point, kLineEntity);
    }

    @Override
    public double getSubMinValue(HisQuoteData point, KLineEntity kLineEntity) {
        return getMinValue(point, kLineEntity);
    }
}
