/*
 * Maps an indicator key to one of five draw classes and then gives the draw eight line colours and
 * a text size from the context's resources. The case chosen decides the scale: price-scale lines
 * (MADraw), child-pane lines (IndexDraw), the volume pane (VolumeDraw), MACD or OBV. A null or
 * unmatched key returns null before any colour is read or set.
 */
package com.zenbenia.ui.quote.kline.draw;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.zenbenia.ui.R;
import com.zenbenia.ui.data.quote.EsKLineData;

/**
 * Makes the draw of an indicator key, coloured from the app's K-line colours. Keys without a draw
 * give null, and the chart keeps the draw it has.
 */
public class DrawFactory {

    /**
     * A new draw is built on every call, so a colour changed on an earlier draw is not carried
     * over.
     */
    public static IKLineDraw createDraw(Context context, String key) {
        if (key == null) {
            return null;
        }
        int up = ContextCompat.getColor(context, R.color.es_kline_main_draw_price_up_green);
        int down = ContextCompat.getColor(context, R.color.es_kline_main_draw_price_down_green);
        IKLineDraw draw;
        switch (key) {
            case EsKLineData.KEY_MA:
            case EsKLineData.KEY_EMA:
            case EsKLineData.KEY_SMA:
            case EsKLineData.KEY_PUBU:
            case EsKLineData.KEY_SAR:
            case EsKLineData.KEY_BOLL:
            case EsKLineData.KEY_BBI:
            case EsKLineData.KEY_BBIBOLL:
            case EsKLineData.KEY_MIKE:
            case EsKLineData.KEY_DKX:
            case EsKLineData.KEY_CDP:
                // These keys share MADraw, which picks its line names by key and plots each value
                // on the main price scale.
                draw = new MADraw(key);
                break;
            case EsKLineData.KEY_KD:
            case EsKLineData.KEY_KDJ:
            case EsKLineData.KEY_SLOWKD:
            case EsKLineData.KEY_RSI:
            case EsKLineData.KEY_WR:
            case EsKLineData.KEY_BIAS:
            case EsKLineData.KEY_CCI:
            case EsKLineData.KEY_PSY:
            case EsKLineData.KEY_MTM:
            case EsKLineData.KEY_ROC:
            case EsKLineData.KEY_TRIX:
            case EsKLineData.KEY_DMA:
            case EsKLineData.KEY_ATR:
            case EsKLineData.KEY_ARBR:
            case EsKLineData.KEY_DMI:
            case EsKLineData.KEY_CR:
            case EsKLineData.KEY_DDI:
                // IndexDraw keeps MADraw's line and name logic but plots on the child scale and
                // leaves the candle's prices out of the range.
                draw = new IndexDraw(key);
                break;
            case EsKLineData.KEY_CJL:
            case EsKLineData.KEY_MV:
            case EsKLineData.KEY_CCL:
                // The three volume keys share one class that branches on its key; the bar width is
                // a dimension resource in pixels.
                draw = new VolumeDraw(key, up, down, context.getResources().getDimension(R.dimen.x10));
                break;
            case EsKLineData.KEY_MACD:
                draw = new MACDDraw(up, down);
                break;
            case EsKLineData.KEY_OBV:
                draw = new OBVDraw();
                break;
            default:
                // Returning here is needed because draw would be unassigned for the colour calls
                // below.
                return null;
        }
        // Colours go in line order, first to eighth: the fourth repeats the first orange, and the
        // fifth and sixth reuse the up and down greens.
        draw.setMaxColor(ContextCompat.getColor(context, R.color.es_orange));
        draw.setMidColor(ContextCompat.getColor(context, R.color.es_klineMaSecond));
        draw.setMinColor(ContextCompat.getColor(context, R.color.es_klineMaMid));
        draw.setFourthColor(ContextCompat.getColor(context, R.color.es_orange));
        draw.setFifthColor(up);
        draw.setSixthColor(down);
        draw.setSeventhColor(ContextCompat.getColor(context, R.color.es_blueTextColor));
        draw.setEighthColor(ContextCompat.getColor(context, R.color.es_subTextColor));
        // Line width is not set here, so the paints keep the Paint default stroke unless a caller
        // sets it.
        draw.setTextSize(context.getResources().getDimension(R.dimen.x30));
        return draw;
    }
}
