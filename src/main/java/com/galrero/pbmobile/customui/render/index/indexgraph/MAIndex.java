/*
 * Computes one simple moving average of closing prices for each user parameter, and reports the
 * bar where each average first becomes valid.
 */
package com.galrero.pbmobile.customui.render.index.indexgraph;

import com.galrero.hqunit.data.PbKLineRecord;

import java.util.ArrayList;

/**
 * 均线：每个参数一条收盘价简单移动平均线
 */
public class MAIndex extends BaseIndexImpl {
    @Override
    String getTypeName() {
        return "MA";
    }

    @Override
    public int[] getPeriodParams(int len) {
        int[] params = getUserParams();
        int[] starts = new int[len];
        // Output i starts at bar params[i] - 1, clamped at 0, so periods 5, 10, 20 and 60 give
        // starts 4, 9, 19 and 59. Outputs beyond the parameter count keep start 0.
        for (int i = 0; i < len && i < params.length; i++) {
            starts[i] = Math.max(0, params[i] - 1);
        }
        return starts;
    }

    @Override
    public double[][] getIndexData(int dataTotal, ArrayList<PbKLineRecord> mKLineRecords) {
        double[] close = IndexCaculator.toDouble(IndexCaculator.getCloseArray(dataTotal, mKLineRecords));
        int[] params = getUserParams();
        // There is one row per parameter, so the row count follows the user parameters.
        double[][] result = new double[params.length][];
        for (int i = 0; i < params.length; i++) {
            result[i] = IndexCaculator.MA(close, params[i]);
        }
        return result;
    }
}
