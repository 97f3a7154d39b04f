/*
 * Computes BOLL, VOL, MACD, KDJ or RSI. The type string is upper-cased once at construction, so
 * every later comparison and the switch match whatever case the caller used. getIndexData builds
 * the close series first, and each branch derives its rows from closes, volume or highs and lows.
 * getPeriodParams reports first valid bars that line up with those computations. Any other type
 * yields no rows, and every start is 0.
 */
package com.galrero.pbmobile.customui.render.index.indexgraph;

import com.galrero.hqunit.data.PbKLineRecord;

import java.util.ArrayList;

/**
 * 常用指标：BOLL、VOL、MACD、KDJ、RSI，按指标编号计算
 */
public class PbCommonIndex extends BaseIndexImpl {
    private final String type;

    public PbCommonIndex(String type) {
        this.type = type.toUpperCase();
    }

    @Override
    String getTypeName() {
        return type;
    }

    @Override
    protected boolean isPriceValue() {
        return "BOLL".equals(type) || "MACD".equals(type);
    }

    @Override
    public boolean drawZeroLine() {
        return "MACD".equals(type);
    }

    @Override
    public int[] getPeriodParams(int len) {
        int[] starts = new int[len];
        int first = 0;
        if ("BOLL".equals(type)) {
            first = getParam(0, 20) - 1;
        } else if ("KDJ".equals(type)) {
            first = getParam(0, 9) - 1;
        } else if ("RSI".equals(type)) {
            first = getParam(0, 6);
        }
        for (int i = 0; i < len; i++) {
            starts[i] = first;
        }
        // With the default periods 5 and 10 the starts are 0, 4 and 9, because raw volume is valid
        // from the first bar.
        if ("VOL".equals(type) && len == 3) { // 成交量自身，再是它的两条均线
            starts[1] = getParam(0, 5) - 1;
            starts[2] = getParam(1, 10) - 1;
        }
        return starts;
    }

    @Override
    public double[][] getIndexData(int dataTotal, ArrayList<PbKLineRecord> records) {
        double[] close = IndexCaculator.toDouble(IndexCaculator.getCloseArray(dataTotal, records));
        switch (type) {
            case "BOLL": {
                // The rows are middle, upper and lower band. With n 20 and k 2, each band lies two
                // standard deviations of the last 20 closes away from their average. k is an int,
                // so only whole multipliers are possible.
                int n = getParam(0, 20);
                int k = getParam(1, 2);
                double[] mid = IndexCaculator.MA(close, n);
                double[] std = IndexCaculator.STD(close, n);
                double[] upper = new double[dataTotal];
                double[] lower = new double[dataTotal];
                // Bands before bar n - 1 stay 0. The i < 0 check only matters when n is 0 and the
                // loop would start at -1.
                for (int i = n - 1; i < dataTotal; i++) {
                    if (i < 0) continue;
                    upper[i] = mid[i] + k * std[i];
                    lower[i] = mid[i] - k * std[i];
                }
                return new double[][]{mid, upper, lower};
            }
            case "VOL": {
                double[] vol = IndexCaculator.getVolumeArray(dataTotal, records);
                return new double[][]{vol, IndexCaculator.MA(vol, getParam(0, 5)), IndexCaculator.MA(vol, getParam(1, 10))};
            }
            case "MACD": {
                // DIF is the fast EMA minus the slow EMA of the close, and DEA is an EMA of DIF.
                // The histogram is twice their gap, so DIF 1.5 with DEA 1.0 gives 1.0.
                double[] fast = IndexCaculator.EMA(close, getParam(0, 12));
                double[] slow = IndexCaculator.EMA(close, getParam(1, 26));
                double[] dif = new double[dataTotal];
                for (int i = 0; i < dataTotal; i++) {
                    dif[i] = fast[i] - slow[i];
                }
                double[] dea = IndexCaculator.EMA(dif, getParam(2, 9));
                double[] macd = new double[dataTotal];
                for (int i = 0; i < dataTotal; i++) {
                    macd[i] = 2 * (dif[i] - dea[i]);
                }
                return new double[][]{dif, dea, macd};
            }
            case "KDJ": {
                int n = getParam(0, 9);
                double[] high = IndexCaculator.toDouble(IndexCaculator.getHighArray(dataTotal, records));
                double[] low = IndexCaculator.toDouble(IndexCaculator.getLowArray(dataTotal, records));
                double[] hhv = IndexCaculator.HHV(high, n);
                double[] llv = IndexCaculator.LLV(low, n);
                double[] rsv = new double[dataTotal];
                for (int i = 0; i < dataTotal; i++) {
                    // RSV places the close inside the n-bar high-low range on a 0 to 100 scale:
                    // high 110, low 100 and close 105 give 50. A flat range would divide by zero,
                    // so RSV is 50 there.
                    double range = hhv[i] - llv[i];
                    rsv[i] = range == 0 ? 50 : (close[i] - llv[i]) / range * 100;
                }
                double[] k = IndexCaculator.SMA(rsv, getParam(1, 3), 1);
                double[] d = IndexCaculator.SMA(k, getParam(2, 3), 1);
                double[] j = new double[dataTotal];
                for (int i = 0; i < dataTotal; i++) {
                    j[i] = 3 * k[i] - 2 * d[i];
                }
                return new double[][]{k, d, j};
            }
            case "RSI": {
                // Without user parameters the periods 6, 12 and 24 are used, which gives three
                // rows.
                int[] params = getUserParams();
                if (params.length == 0) {
                    params = new int[]{6, 12, 24};
                }
                double[][] result = new double[params.length][];
                double[] up = new double[dataTotal];
                double[] abs = new double[dataTotal];
                // Bar 0 has no earlier close, so its gain and change stay 0 and every RSI row
                // keeps 0 there.
                for (int i = 1; i < dataTotal; i++) {
                    double diff = close[i] - close[i - 1];
                    up[i] = Math.max(diff, 0);
                    abs[i] = Math.abs(diff);
                }
                for (int p = 0; p < params.length; p++) {
                    double[] upSma = IndexCaculator.SMA(up, params[p], 1);
                    double[] absSma = IndexCaculator.SMA(abs, params[p], 1);
                    result[p] = new double[dataTotal];
                    for (int i = 1; i < dataTotal; i++) {
                        // RSI is the smoothed gain divided by the smoothed absolute change, times
                        // 100. When nothing moved the value is 0 instead of a division by zero.
                        result[p][i] = absSma[i] == 0 ? 0 : upSma[i] / absSma[i] * 100;
                    }
                }
                return result;
            }
            default:
                return new double[0][];
        }
    }
}
