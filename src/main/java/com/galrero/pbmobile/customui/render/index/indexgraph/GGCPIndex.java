/*
 * Builds a candle-color indicator. Row 0 holds each bar's open price and row 1 its close. A
 * parallel int array marks each bar red (1) or not (0) and is returned by getDescription. That
 * array is replaced on every getIndexData call, so it matches the latest computation.
 */
package com.galrero.pbmobile.customui.render.index.indexgraph;

import com.galrero.hqunit.data.PbKLineRecord;

import java.util.ArrayList;

/**
 * 开收彩柱：两行输出为每根K线的开盘价和收盘价，description逐点记录红绿（收盘不低于开盘为红 1）
 */
public class GGCPIndex extends BaseIndexImpl {
    private int[] description = new int[0];

    public static boolean isRed(int description) {
        return description == 1;
    }

    @Override
    String getTypeName() {
        return "GGCP";
    }

    @Override
    public Object getDescription() {
        return description;
    }

    @Override
    public double[][] getIndexData(int dataTotal, ArrayList<PbKLineRecord> records) {
        double[] open = new double[dataTotal];
        double[] close = new double[dataTotal];
        description = new int[dataTotal];
        // Positions past the record count keep 0 prices and color 0.
        for (int i = 0; i < dataTotal && i < records.size(); i++) {
            open[i] = records.get(i).open;
            close[i] = records.get(i).close;
            // Equal open and close counts as red.
            description[i] = close[i] >= open[i] ? 1 : 0;
        }
        return new double[][]{open, close};
    }
}
