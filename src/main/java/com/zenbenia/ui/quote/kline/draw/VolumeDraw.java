/*
 * Draws the volume pane in one of three modes picked by the key: CJL, MV or CCL. drawTranslated
 * draws a bar from the volume base up to the bar's volume unless the key is CCL, then either MV's
 * two average lines on the volume scale or the open interest line joined to the previous bar.
 * getMaxValue and getMinValue give the volume range (zero to the volume, widened by the MV
 * averages), getSubMaxValue and getSubMinValue the open interest range, and for CCL the main range
 * is that sub range. The values row shows open interest and volume, or volume and the averages for
 * MV.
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
import com.zenbenia.ui.util.EsQuoteUtil;

import java.math.BigInteger;
import java.util.ArrayList;

/**
 * The volume pane: volume bars (CJL), up colour on a close at or above the open, with the open
 * interest line on the pane's second scale; the bars with their averages MV (N, M) on the volume
 * scale; or the open interest line alone (CCL) on its own scale.
 */
public class VolumeDraw extends BaseDrawInfo implements IKLineDraw {

    /**
     * Bar paints by candle direction; the factory passes the same greens it uses for the fifth and
     * sixth lines.
     */
    private final Paint mUpPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDownPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The full bar width in pixels, centred on the bar's x.
     */
    private final float mBarWidth;
    private final String mKey;

    public VolumeDraw(String key, int upColor, int downColor, float barWidth) {
        mUpPaint.setColor(upColor);
        mDownPaint.setColor(downColor);
        mBarWidth = barWidth;
        mKey = key;
    }

    private boolean isKey(String key) {
        return mKey.equals(key);
    }

    @Override
    public void drawTranslated(float lastX, float curX, @NonNull Canvas canvas, @NonNull EsKLineDayView view, int position) {
        HisQuoteData point = view.getAdapterHisQuoteData(position);
        if (point == null) {
            return;
        }
        // CCL has no bars; a bar with no volume is skipped, but its open interest line is still
        // drawn.
        if (point.getVolume() != null && !isKey(EsKLineData.KEY_CCL)) {
            // A close equal to the open counts as up.
            Paint paint = point.getClosePrice() >= point.getOpenPrice() ? mUpPaint : mDownPaint;
            float r = mBarWidth / 2;
            // From the volume's y down to the volume base; a width of 10 at x 100 spans 95 to 105.
            canvas.drawRect(curX - r, (float) view.getVolumeY(point.getVolume().doubleValue()), curX + r,
                    (float) view.getVolumeBaseY(), paint);
        }
        // MV draws its averages in place of the open interest line, hence the early return.
        if (isKey(EsKLineData.KEY_MV)) {
            KLineEntity lastEntity = view.getAdapterKLineEntity(position - 1);
            KLineEntity curEntity = view.getAdapterKLineEntity(position);
            double[] lastValues = lastEntity == null ? null : lastEntity.getIndexValues(mKey);
            double[] curValues = curEntity == null ? null : curEntity.getIndexValues(mKey);
            // The two averages use the second and third paints, so they take the mid and min
            // colours, not the first.
            Paint[] paints = {mMidPaint, mMinPaint};
            for (int i = 0; lastValues != null && curValues != null && i < paints.length; i++) {
                if (!Double.isNaN(lastValues[i]) && !Double.isNaN(curValues[i])) {
                    drawVolumeScaleLine(canvas, view, paints[i], lastX, lastValues[i], curX, curValues[i]);
                }
            }
            return;
        }
        // CJL and CCL reach here: open interest joined from the previous bar in the first paint,
        // through the view's volume-line drawing.
        HisQuoteData last = view.getAdapterHisQuoteData(position - 1);
        if (last != null && last.getPosition() != null && point.getPosition() != null) {
            view.drawVolumeLine(canvas, mMaxPaint, lastX, last.getPosition().doubleValue(), curX,
                    point.getPosition().doubleValue());
        }
    }

    /**
     * A line on the volume scale, drawn as the view draws its own lines: the canvas is stretched across
     * by the zoom, so it is stretched down alike and y divided by it.
     */
    private static void drawVolumeScaleLine(Canvas canvas, EsKLineDayView view, Paint paint, float startX, double value1,
                                            float stopX, double value2) {
        // The canvas is already stretched across by the zoom; scaling down by it too and dividing
        // y by it puts each point back at its y while the stroke is stretched alike both ways.
        float scale = view.getScaleX();
        canvas.save();
        canvas.scale(1, scale);
        canvas.drawLine(startX, (float) view.getVolumeY(value1) / scale, stopX, (float) view.getVolumeY(value2) / scale, paint);
        canvas.restore();
    }

    @Override
    public void drawTopValue(@NonNull Canvas canvas, @NonNull EsKLineDayView view, int position, float x, float y) {
        HisQuoteData point = view.getAdapterHisQuoteData(position);
        // A missing bar shows "--" for both volume and interest.
        String volume = point == null ? "--" : EsQuoteUtil.dealLargeQty(view.getContext(), point.getVolume());
        String interest = point == null ? "--" : EsQuoteUtil.dealLargeQty(view.getContext(), point.getPosition());
        if (isKey(EsKLineData.KEY_CCL)) {
            // CCL shows only open interest.
            drawTexts(canvas, new String[]{"OPI:" + interest}, x, y, view.getViewWidth());
            return;
        }
        if (isKey(EsKLineData.KEY_MV)) {
            KLineEntity entity = view.getAdapterKLineEntity(position);
            double[] values = entity == null ? null : entity.getIndexValues(mKey);
            ArrayList<KLineParam> params = EsKLineData.getInstance().getParamsOfKey(mKey);
            // The two average slots stay "" when there are fewer than two MV parameters, so
            // nothing is drawn for them.
            String[] texts = {"VOL:" + volume + "  ", "", ""};
            for (int i = 0; params != null && i < params.size() && i < 2; i++) {
                String value = values == null || Double.isNaN(values[i]) ? "--"
                        : EsQuoteUtil.dealLargeQty(view.getContext(), BigInteger.valueOf(Math.round(values[i])));
                texts[i + 1] = "MV" + params.get(i).getValue() + ":" + value + "  ";
            }
            drawTexts(canvas, texts, x, y, view.getViewWidth());
            return;
        }
        // The second text uses mMidPaint, recoloured to the up colour, so volume shows in the up
        // green and open interest in the first line colour.
        mMidPaint.setColor(mUpPaint.getColor());
        drawTexts(canvas, new String[]{"OPI:" + interest + "  ", "VOL:" + volume}, x, y, view.getViewWidth());
    }

    @Override
    public double getMaxValue(HisQuoteData point, KLineEntity kLineEntity) {
        // CCL's pane holds only open interest, so its main range is the sub range.
        if (isKey(EsKLineData.KEY_CCL)) return getSubMaxValue(point, kLineEntity);
        // Volume starts the max; only MV widens it with its non-NaN averages, the other keys
        // ignore the index values.
        double max = point == null || point.getVolume() == null ? -Double.MAX_VALUE : point.getVolume().doubleValue();
        double[] values = kLineEntity == null || !isKey(EsKLineData.KEY_MV) ? null : kLineEntity.getIndexValues(mKey);
        for (int i = 0; values != null && i < values.length; i++) {
            if (!Double.isNaN(values[i])) {
                max = Math.max(max, values[i]);
            }
        }
        return max;
    }

    @Override
    public double getMinValue(HisQuoteData point, KLineEntity kLineEntity) {
        if (isKey(EsKLineData.KEY_CCL)) return getSubMinValue(point, kLineEntity);
        // Bars grow from zero.
        return 0;
    }

    @Override
    public double getSubMaxValue(HisQuoteData point, KLineEntity kLineEntity) {
        // Missing interest gives an extreme that never moves the range; otherwise max and min are
        // both the bar's own interest.
        if (point == null || point.getPosition() == null) return -Double.MAX_VALUE;
        return point.getPosition().doubleValue();
    }

    @Override
    public double getSubMinValue(HisQuoteData point, KLineEntity kLineEntity) {
        if (point == null || point.getPosition() == null) return Double.MAX_VALUE;
        return point.getPosition().doubleValue();
    }
}
