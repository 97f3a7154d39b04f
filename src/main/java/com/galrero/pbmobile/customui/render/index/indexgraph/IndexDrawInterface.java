/*
 * Defines what an indicator gives the chart. From a list of bar records it produces output rows
 * and the first valid bar of each row. It also supplies what drawing needs around those rows: axis
 * labels, titles, overlays, an optional fixed range and extra per-bar data.
 */
package com.galrero.pbmobile.customui.render.index.indexgraph;

import android.util.Pair;

import com.galrero.hqunit.data.PbKLineRecord;
import com.galrero.hqunit.data.PbStockRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 指标的计算与绘制所需信息
 */
public interface IndexDrawInterface {
    PbIndexBean getBean();

    /**
     * 按K线计算指标，每个输出一行，每行dataTotal个值
     */
    double[][] getIndexData(int dataTotal, ArrayList<PbKLineRecord> records);

    /**
     * 每个输出的第一个有效数据位置
     */
    int[] getPeriodParams(int len);

    ArrayList<IndexDrawInterface> getOverlayIndex();

    String[] getYCoordinates(double max, double min, PbStockRecord stockRecord);

    /**
     * 固定的取值范围((最小,最大), 最小跨度)，没有时为null
     */
    Pair<Pair<Double, Double>, Double> getRangeValue();

    /**
     * 附加的逐点描述（如SAR的多空、GGCP的红绿）
     */
    Object getDescription();

    /**
     * PbCommonIndex answers true only for MACD.
     */
    boolean drawZeroLine();

    List<String> getFormatTitleStrings(double[][] values, int index, PbStockRecord stockRecord);

    List<String> getTitles(double[][] values, int index, PbStockRecord stockRecord);

    String getTitleDigestParams();
}
