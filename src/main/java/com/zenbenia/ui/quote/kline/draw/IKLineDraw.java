package com.zenbenia.ui.quote.kline.draw;

import android.graphics.Canvas;

import androidx.annotation.NonNull;

import com.zenbenia.data.quote.bean.HisQuoteData;
import com.zenbenia.ui.quote.kline.bean.KLineEntity;
import com.zenbenia.ui.quote.kline.view.EsKLineDayView;

/**
 * Draws one indicator (or the candles) in a pane of the K-line chart.
 */
public interface IKLineDraw {

    /**
     * Draws bar position (at curX, the previous bar at lastX) on the translated canvas.
     */
    void drawTranslated(float lastX, float curX, @NonNull Canvas canvas, @NonNull EsKLineDayView view, int position);

    /**
     * Draws the indicator's values of bar position at x, y above its pane.
     */
    void drawTopValue(@NonNull Canvas canvas, @NonNull EsKLineDayView view, int position, float x, float y);

    double getMaxValue(HisQuoteData point, KLineEntity kLineEntity);

    double getMinValue(HisQuoteData point, KLineEntity kLineEntity);

    /**
     * Range of the pane's second scale (open interest in the volume pane).
     */
    double getSubMaxValue(HisQuoteData point, KLineEntity kLineEntity);

    double getSubMinValue(HisQuoteData point, KLineEntity kLineEntity);

    /**
     * Whether the values above the pane need a second row.
     */
    boolean isDoubleLine(@NonNull EsKLineDayView view, int position, float x);

    void setMaxColor(int maxColor);

    void setMidColor(int midColor);

    void setMinColor(int minColor);

    void setFourthColor(int pointColor);

    void setFifthColor(int fifthColor);

    void setSixthColor(int sixthColor);

    void setSeventhColor(int seventhColor);

    void setEighthColor(int eighthColor);

    void setLineWidth(float lineWidth);

    void setTextSize(float textSize);
}
