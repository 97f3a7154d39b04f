/*
 * Computes the parabolic stop-and-reverse line in one pass over highs and lows. For each bar it
 * stores in description whether the trend is short, and getDescription returns that array. Each
 * getIndexData call replaces the array.
 */
package com.galrero.pbmobile.customui.render.index.indexgraph;

import com.galrero.hqunit.data.PbKLineRecord;

import java.util.ArrayList;

/**
 * 抛物线转向SAR。参数：计算周期N、加速因子步长S（百分数）、加速因子上限M（百分数）。
 * description逐点记录多空：1 空头（SAR在价格上方），0 多头
 */
public class SARIndex extends BaseIndexImpl {
    private int[] description = new int[0];

    public static boolean isShort(int description) {
        return description == 1;
    }

    @Override
    String getTypeName() {
        return "SAR";
    }

    @Override
    public Object getDescription() {
        return description;
    }

    @Override
    public int[] getPeriodParams(int len) {
        int[] starts = new int[len];
        for (int i = 0; i < len; i++) {
            starts[i] = getParam(0, 10) - 1;
        }
        return starts;
    }

    @Override
    public double[][] getIndexData(int dataTotal, ArrayList<PbKLineRecord> records) {
        int n = getParam(0, 10);
        // Step and cap are given in percent: the defaults 2 and 20 give an af of 0.02 rising to at
        // most 0.20.
        double step = getParam(1, 2) / 100.0;
        double maxAf = getParam(2, 20) / 100.0;
        double[] high = IndexCaculator.toDouble(IndexCaculator.getHighArray(dataTotal, records));
        double[] low = IndexCaculator.toDouble(IndexCaculator.getLowArray(dataTotal, records));
        double[] sar = new double[dataTotal];
        description = new int[dataTotal];
        // Too few bars, or a period below 1, leave every value and description at 0.
        if (dataTotal < n || n < 1) {
            return new double[][]{sar};
        }
        int start = n - 1;
        // 起始方向：周期内收盘是否走高
        boolean isLong = records.get(start).close >= records.get(0).close;
        double af = step;
        // A long start takes the highest high of the first n bars as the extreme point and their
        // lowest low as the SAR; a short start swaps them. Bars before start keep 0.
        double ep = isLong ? IndexCaculator.HHV(high, n)[start] : IndexCaculator.LLV(low, n)[start];
        sar[start] = isLong ? IndexCaculator.LLV(low, n)[start] : IndexCaculator.HHV(high, n)[start];
        description[start] = isLong ? 0 : 1;
        for (int i = start + 1; i < dataTotal; i++) {
            // Previous SAR 100, extreme 110 and af 0.02 give 100.2.
            double next = sar[i - 1] + af * (ep - sar[i - 1]);
            if (isLong) {
                // In a long trend the SAR may not rise above the lows of the two previous bars. On
                // bar start + 1 the single earlier low counts twice.
                next = Math.min(next, Math.min(low[i - 1], i - 2 >= 0 ? low[i - 2] : low[i - 1]));
                // A low under the SAR reverses to short: the SAR moves to the old extreme, the low
                // becomes the new extreme and af resets. Otherwise a new high lifts the extreme
                // and raises af, capped at maxAf.
                if (low[i] < next) {
                    isLong = false;
                    next = ep;
                    ep = low[i];
                    af = step;
                } else if (high[i] > ep) {
                    ep = high[i];
                    af = Math.min(maxAf, af + step);
                }
            } else {
                next = Math.max(next, Math.max(high[i - 1], i - 2 >= 0 ? high[i - 2] : high[i - 1]));
                if (high[i] > next) {
                    isLong = true;
                    next = ep;
                    ep = high[i];
                    af = step;
                } else if (low[i] < ep) {
                    ep = low[i];
                    af = Math.min(maxAf, af + step);
                }
            }
            sar[i] = next;
            description[i] = isLong ? 0 : 1;
        }
        return new double[][]{sar};
    }
}
