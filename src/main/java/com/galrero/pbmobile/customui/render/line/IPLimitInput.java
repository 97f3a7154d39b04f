/*
 * What a chart hosting drawn lines provides: its drawing area, stock record and cycle, conversion
 * between screen coordinates and K-line date, time and price, and price formatting.
 */
package com.galrero.pbmobile.customui.render.line;

import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.customui.render.PbFFView;
import com.galrero.pbmobile.customui.render.PbRenderView;

/**
 * 画线所在图表提供的坐标区域和数据定位
 */
public interface IPLimitInput {
    PbRenderView.PbDrawLimit getLimit();

    PbStockRecord getStockRecord();

    int getCycle();

    /**
     * 按x取所在K线的日期时间，按y取价格，写入point
     */
    boolean getKLineInfo(PbPoint point);

    /**
     * 按point的日期时间和价格算出屏幕坐标
     */
    boolean locationPointByKLine(PbPoint point);

    boolean isPointOutOfDataBoundary(float x, float y);

    void onTuneVolume(PbPoint point, boolean isUp);

    PbFFView getMagnifierSourceKline();

    /**
     * Prices are integers here, as in PbPoint.price; this turns one into display text.
     */
    String getFormattedShowPrice(int price);

    String getFormattedShowPriceFromY(float y);
}
