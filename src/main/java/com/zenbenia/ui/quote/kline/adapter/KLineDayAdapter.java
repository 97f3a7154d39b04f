package com.zenbenia.ui.quote.kline.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.quote.bean.HisQuoteData;
import com.zenbenia.data.quote.bean.KLinePeriod;
import com.zenbenia.ui.data.quote.EsKLineData;
import com.zenbenia.ui.quote.kline.bean.KLineEntity;
import com.zenbenia.ui.quote.kline.bean.KLineParam;

import java.util.ArrayList;
import java.util.List;

/**
 * The bars of the K-line chart for the current period, oldest first, and their indicator values.
 * It loads as many bars as the zoom shows and more older ones as the chart scrolls left.
 */
public class KLineDayAdapter extends BaseAdapter {

    /**
     * Bars fetched at zoom 1; a smaller zoom shows (and fetches) more.
     */
    private static final int BASE_SIZE = 100;

    private final List<HisQuoteData> mDataList = new ArrayList<>();
    private final List<KLineEntity> mEntityList = new ArrayList<>();
    private int mSize = BASE_SIZE;
    private boolean mLoaded;

    /**
     * The zoom of the chart: the number of bars fetched is at least what it shows.
     */
    public void setSize(float scale) {
        int size = (int) Math.ceil(BASE_SIZE / Math.max(scale, 0.01f));
        mSize = Math.max(mSize, size);
    }

    /**
     * Loads the newest bars of the current period.
     */
    public void setData() {
        load();
    }

    /**
     * Reloads the bars after a quote update, keeping the number loaded.
     */
    public void updateData() {
        load();
    }

    /**
     * Loads older bars in front of those shown; nothing changes when the engine has no more.
     */
    public void addHeaderData() {
        if (mLoaded) {
            // The last load gave fewer bars than asked: there are no older ones.
            if (mDataList.size() < mSize) {
                return;
            }
            mSize += BASE_SIZE;
        }
        load();
    }

    private void load() {
        Contract contract = EsKLineData.getInstance().getContract();
        KLinePeriod period = EsKLineData.getInstance().getCurrentPeriods();
        List<HisQuoteData> list = EsDataApi.getKLineData(contract, period, 0, mSize);
        if (list == null) {
            list = new ArrayList<>();
        }
        mLoaded = true;
        mDataList.clear();
        mDataList.addAll(list);
        mEntityList.clear();
        for (int i = 0; i < mDataList.size(); i++) {
            mEntityList.add(new KLineEntity());
        }
        EsKLineData data = EsKLineData.getInstance();
        calculateData(data.getMainParamsKey());
        calculateData(data.getVolumeParamsKey());
        calculateData(data.getChildParamsKey());
        notifyDataSetChanged();
        if (!mDataList.isEmpty()) {
            // The chart has its data: the page's loading ends (and draw-line orders may start).
            EsKLineData.getInstance().hideProgressMessage();
        }
    }

    /**
     * Works out the indicator key for every bar with the parameters set for it. CCL (the bars' open
     * interest) needs none; keys the chart has no formula for (EMA2, HCL, SP) are left out.
     */
    public void calculateData(String key) {
        if (key == null || mDataList.isEmpty()) {
            return;
        }
        ArrayList<KLineParam> params = EsKLineData.getInstance().getParamsOfKey(key);
        double[] open = new double[mDataList.size()];
        double[] high = new double[open.length];
        double[] low = new double[open.length];
        double[] close = new double[open.length];
        double[] volume = new double[open.length];
        for (int i = 0; i < open.length; i++) {
            HisQuoteData data = mDataList.get(i);
            open[i] = data.getOpenPrice();
            high[i] = data.getHighPrice();
            low[i] = data.getLowPrice();
            close[i] = data.getClosePrice();
            volume[i] = data.getVolume() == null ? 0 : data.getVolume().doubleValue();
        }
        switch (key) {
            case EsKLineData.KEY_MA:
            case EsKLineData.KEY_EMA:
            case EsKLineData.KEY_SMA:
            case EsKLineData.KEY_PUBU:
                calculateMA(key, params, close);
                break;
            case EsKLineData.KEY_MACD:
                calculateMACD(key, params);
                break;
            case EsKLineData.KEY_OBV:
                calculateOBV();
                break;
            case EsKLineData.KEY_MV:
                store(key, ma(volume, paramValue(params, 0, 10)), ma(volume, paramValue(params, 1, 20)));
                break;
            case EsKLineData.KEY_SAR:
                store(key, sar(high, low, paramDouble(params, 0, 2) / 100, paramDouble(params, 1, 20) / 100));
                break;
            case EsKLineData.KEY_BOLL: {
                int n = paramValue(params, 0, 26);
                double p = paramDouble(params, 1, 2);
                double[] mid = ma(close, n);
                double[] std = std(close, n);
                store(key, mid, apply(mid, std, (m, sd) -> m + p * sd), apply(mid, std, (m, sd) -> m - p * sd));
                break;
            }
            case EsKLineData.KEY_BBI:
                store(key, bbi(close, params));
                break;
            case EsKLineData.KEY_BBIBOLL: {
                int m = paramValue(params, 1, 3);
                double[] bbi = bbi(close, null);
                double[] std = std(bbi, paramValue(params, 0, 10));
                store(key, bbi, apply(bbi, std, (b, sd) -> b + m * sd), apply(bbi, std, (b, sd) -> b - m * sd));
                break;
            }
            case EsKLineData.KEY_MIKE: {
                int n = paramValue(params, 0, 12);
                double[][] lines = new double[6][close.length];
                for (int i = 0; i < close.length; i++) {
                    double typ = (high[i] + low[i] + close[i]) / 3;
                    double hh = extreme(high, i, n, true);
                    double ll = extreme(low, i, n, false);
                    lines[0][i] = 2 * typ - ll;
                    lines[1][i] = typ + hh - ll;
                    lines[2][i] = 2 * hh - ll;
                    lines[3][i] = 2 * typ - hh;
                    lines[4][i] = typ - hh + ll;
                    lines[5][i] = 2 * ll - hh;
                }
                store(key, lines);
                break;
            }
            case EsKLineData.KEY_DKX: {
                // DKX: the average of MID = (3C + L + O + H) / 6 over 20 bars weighted 20 down to 1.
                double[] dkx = new double[close.length];
                for (int i = 0; i < close.length; i++) {
                    dkx[i] = Double.NaN;
                    if (i >= 19) {
                        double sum = 0;
                        for (int j = 0; j < 20; j++) {
                            sum += (20 - j) * (3 * close[i - j] + low[i - j] + open[i - j] + high[i - j]) / 6;
                        }
                        dkx[i] = sum / 210;
                    }
                }
                store(key, dkx, ma(dkx, paramValue(params, 0, 10)));
                break;
            }
            case EsKLineData.KEY_CDP: {
                // The pivot of the previous bar, CDP = (H + L + C) / 3, its highs AH = CDP + (H - L) and
                // NH = 2 * CDP - L, its lows NL = 2 * CDP - H and AL = CDP - (H - L), each averaged over N.
                int n = paramValue(params, 0, 3);
                double[] high1 = ref(high, 1);
                double[] low1 = ref(low, 1);
                double[] range = apply(high1, low1, (h, l) -> h - l);
                double[] cdp = apply(apply(high1, low1, (h, l) -> h + l), ref(close, 1), (hl, c) -> (hl + c) / 3);
                store(key, ma(cdp, n), ma(apply(cdp, range, (p, r) -> p + r), n), ma(apply(cdp, low1, (p, l) -> 2 * p - l), n),
                        ma(apply(cdp, high1, (p, h) -> 2 * p - h), n), ma(apply(cdp, range, (p, r) -> p - r), n));
                break;
            }
            case EsKLineData.KEY_KD:
            case EsKLineData.KEY_KDJ:
            case EsKLineData.KEY_SLOWKD: {
                int n = paramValue(params, 0, 9);
                double[] rsv = new double[close.length];
                for (int i = 0; i < close.length; i++) {
                    double ll = extreme(low, i, n, false);
                    rsv[i] = divide(close[i] - ll, extreme(high, i, n, true) - ll) * 100;
                }
                // K and D start from 50 where there is no previous value; the slow K smooths the
                // fast one once more (M2) and its D takes M3.
                boolean slow = key.equals(EsKLineData.KEY_SLOWKD);
                double[] k = sma(rsv, paramValue(params, 1, 3), 1, 50);
                if (slow) {
                    k = sma(k, paramValue(params, 2, 3), 1, 50);
                }
                double[] d = sma(k, paramValue(params, slow ? 3 : 2, 3), 1, 50);
                if (!key.equals(EsKLineData.KEY_KDJ)) {
                    store(key, k, d);
                } else {
                    store(key, k, d, apply(k, d, (kv, dv) -> 3 * kv - 2 * dv));
                }
                break;
            }
            case EsKLineData.KEY_RSI: {
                double[] change = apply(close, ref(close, 1), (c, c1) -> c - c1);
                double[] up = apply(change, change, (c, same) -> Math.max(c, 0));
                double[] abs = apply(change, change, (c, same) -> Math.abs(c));
                double[][] lines = new double[positiveCount(params)][];
                for (int p = 0, line = 0; params != null && p < params.size(); p++) {
                    int n = paramValue(params, p, 0);
                    if (n > 0) {
                        lines[line++] = apply(sma(up, n, 1, Double.NaN), sma(abs, n, 1, Double.NaN),
                                (u, a) -> divide(u, a) * 100);
                    }
                }
                store(key, lines);
                break;
            }
            case EsKLineData.KEY_WR: {
                int n = paramValue(params, 0, 14);
                double[] wr = new double[close.length];
                for (int i = 0; i < close.length; i++) {
                    double hh = extreme(high, i, n, true);
                    wr[i] = divide(hh - close[i], hh - extreme(low, i, n, false)) * 100;
                }
                store(key, wr);
                break;
            }
            case EsKLineData.KEY_BIAS: {
                double[][] lines = new double[positiveCount(params)][];
                for (int p = 0, line = 0; params != null && p < params.size(); p++) {
                    int n = paramValue(params, p, 0);
                    if (n > 0) {
                        lines[line++] = apply(close, ma(close, n), (c, m) -> (c - m) / m * 100);
                    }
                }
                store(key, lines);
                break;
            }
            case EsKLineData.KEY_CCI: {
                int n = paramValue(params, 0, 14);
                double[] typ = new double[close.length];
                for (int i = 0; i < close.length; i++) {
                    typ[i] = (high[i] + low[i] + close[i]) / 3;
                }
                double[] mean = ma(typ, n);
                double[] cci = new double[close.length];
                for (int i = 0; i < close.length; i++) {
                    double dev = 0;
                    for (int j = Math.max(0, i - n + 1); j <= i; j++) {
                        dev += Math.abs(typ[j] - mean[i]);
                    }
                    cci[i] = divide(typ[i] - mean[i], 0.015 * dev / n);
                }
                store(key, cci);
                break;
            }
            case EsKLineData.KEY_PSY: {
                double[] rise = apply(close, ref(close, 1), (c, c1) -> c > c1 ? 100 : 0);
                double[] psy = ma(rise, paramValue(params, 0, 12));
                store(key, psy, ma(psy, paramValue(params, 1, 6)));
                break;
            }
            case EsKLineData.KEY_MTM: {
                double[] mtm = apply(close, ref(close, paramValue(params, 0, 6)), (c, c1) -> c - c1);
                store(key, mtm, ma(mtm, paramValue(params, 1, 6)));
                break;
            }
            case EsKLineData.KEY_ROC: {
                double[] roc = apply(close, ref(close, paramValue(params, 0, 24)), (c, c1) -> (c - c1) / c1 * 100);
                store(key, roc, ma(roc, paramValue(params, 1, 20)));
                break;
            }
            case EsKLineData.KEY_TRIX: {
                int p = paramValue(params, 0, 12);
                double[] tr = sma(sma(sma(close, p + 1, 2, Double.NaN), p + 1, 2, Double.NaN), p + 1, 2, Double.NaN);
                double[] trix = apply(tr, ref(tr, 1), (t, t1) -> (t - t1) / t1 * 100);
                store(key, trix, ma(trix, paramValue(params, 1, 20)));
                break;
            }
            case EsKLineData.KEY_DMA: {
                double[] dif = apply(ma(close, paramValue(params, 0, 10)), ma(close, paramValue(params, 1, 50)),
                        (s, l) -> s - l);
                store(key, dif, ma(dif, paramValue(params, 2, 10)));
                break;
            }
            case EsKLineData.KEY_ATR:
                store(key, ma(trueRange(high, low, close), paramValue(params, 0, 26)));
                break;
            case EsKLineData.KEY_ARBR: {
                int n = paramValue(params, 0, 26);
                double[] close1 = ref(close, 1);
                double[] ar = apply(ma(apply(high, open, (h, o) -> h - o), n), ma(apply(open, low, (o, l) -> o - l), n),
                        (u, d) -> divide(u, d) * 100);
                double[] br = apply(ma(apply(high, close1, (h, c1) -> Math.max(0, h - c1)), n),
                        ma(apply(close1, low, (c1, l) -> Math.max(0, c1 - l)), n), (u, d) -> divide(u, d) * 100);
                store(key, ar, br);
                break;
            }
            case EsKLineData.KEY_CR: {
                // CR: the highs over and the lows under the previous bar's middle, summed over N; each
                // non-zero M gives the M-bar average of CR shifted M / 2.5 + 1 bars on.
                int n = paramValue(params, 0, 26);
                double[] mid = ref(apply(high, low, (h, l) -> (h + l) / 2), 1);
                double[] cr = apply(ma(apply(high, mid, (h, m) -> Math.max(0, h - m)), n),
                        ma(apply(mid, low, (m, l) -> Math.max(0, m - l)), n), (u, d) -> divide(u, d) * 100);
                ArrayList<double[]> lines = new ArrayList<>();
                lines.add(cr);
                for (int p = 1; params != null && p < params.size(); p++) {
                    int m = paramValue(params, p, 0);
                    if (m > 0) {
                        lines.add(ref(ma(cr, m), (int) (m / 2.5 + 1)));
                    }
                }
                store(key, lines.toArray(new double[0][]));
                break;
            }
            case EsKLineData.KEY_DDI: {
                // TR is the larger move of the high or the low; it counts up (DMZ) when H + L rose, down
                // (DMF) when it fell. DDI = (DMZ - DMF) / (DMZ + DMF) over N, ADDI = SMA(DDI, N1, M),
                // AD = MA(ADDI, M1).
                int n = paramValue(params, 0, 13);
                double[] hl = apply(high, low, (h, l) -> h + l);
                double[] rise = apply(hl, ref(hl, 1), (a, a1) -> Math.signum(a - a1));
                double[] tr = apply(apply(high, ref(high, 1), (h, h1) -> Math.abs(h - h1)),
                        apply(low, ref(low, 1), (l, l1) -> Math.abs(l - l1)), Math::max);
                double[] dmz = ma(apply(rise, tr, (r, t) -> r > 0 ? t : 0), n);
                double[] dmf = ma(apply(rise, tr, (r, t) -> r < 0 ? t : 0), n);
                double[] ddi = apply(dmz, dmf, (z, f) -> divide(z - f, z + f));
                double[] addi = sma(ddi, paramValue(params, 1, 30), paramValue(params, 2, 10), Double.NaN);
                store(key, ddi, addi, ma(addi, paramValue(params, 3, 5)));
                break;
            }
            case EsKLineData.KEY_DMI: {
                int n = paramValue(params, 0, 14);
                int m = paramValue(params, 1, 6);
                double[] high1 = ref(high, 1);
                double[] low1 = ref(low, 1);
                double[] hd = apply(high, high1, (h, h1) -> h - h1);
                double[] ld = apply(low1, low, (l1, l) -> l1 - l);
                // Sums over N bars are N times the N-bar averages; the N cancels in the ratios.
                double[] tr = ma(trueRange(high, low, close), n);
                double[] pdi = apply(ma(apply(hd, ld, (h, l) -> h > 0 && h > l ? h : 0), n), tr, (dm, t) -> divide(dm, t) * 100);
                double[] mdi = apply(ma(apply(ld, hd, (l, h) -> l > 0 && l > h ? l : 0), n), tr, (dm, t) -> divide(dm, t) * 100);
                double[] adx = ma(apply(pdi, mdi, (p, q) -> divide(Math.abs(q - p), q + p) * 100), m);
                store(key, pdi, mdi, adx, apply(adx, ref(adx, m), (a, a1) -> (a + a1) / 2));
                break;
            }
            default:
                break;
        }
    }

    private static int paramValue(ArrayList<KLineParam> params, int index, int defaultValue) {
        return (int) paramDouble(params, index, defaultValue);
    }

    private static double paramDouble(ArrayList<KLineParam> params, int index, double defaultValue) {
        if (params == null || index >= params.size()) {
            return defaultValue;
        }
        try {
            return Double.parseDouble(params.get(index).getValue());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private static int positiveCount(ArrayList<KLineParam> params) {
        int count = 0;
        for (int p = 0; params != null && p < params.size(); p++) {
            if (paramValue(params, p, 0) > 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * Puts the lines of key into the bars: bar i gets {lines[0][i], lines[1][i], ...}.
     */
    private void store(String key, double[]... lines) {
        for (int i = 0; i < mEntityList.size(); i++) {
            double[] values = new double[lines.length];
            for (int line = 0; line < lines.length; line++) {
                values[line] = lines[line][i];
            }
            mEntityList.get(i).setIndexValues(key, values);
        }
    }

    private interface Formula {
        double apply(double a, double b);
    }

    /**
     * The formula of a and b bar by bar, NaN where either is NaN.
     */
    private static double[] apply(double[] a, double[] b, Formula formula) {
        double[] result = new double[a.length];
        for (int i = 0; i < a.length; i++) {
            result[i] = Double.isNaN(a[i]) || Double.isNaN(b[i]) ? Double.NaN : formula.apply(a[i], b[i]);
        }
        return result;
    }

    /**
     * a / b, NaN when b is 0.
     */
    private static double divide(double a, double b) {
        return b == 0 ? Double.NaN : a / b;
    }

    /**
     * The value n bars before each bar, NaN for the first n.
     */
    private static double[] ref(double[] x, int n) {
        double[] result = new double[x.length];
        for (int i = 0; i < x.length; i++) {
            result[i] = i >= n ? x[i - n] : Double.NaN;
        }
        return result;
    }

    /**
     * The average of the last n values, NaN while there are fewer than n (or one is NaN).
     */
    private static double[] ma(double[] x, int n) {
        double[] result = new double[x.length];
        for (int i = 0; i < x.length; i++) {
            double sum = n > 0 && i >= n - 1 ? 0 : Double.NaN;
            for (int j = i - n + 1; !Double.isNaN(sum) && j <= i; j++) {
                sum += x[j];
            }
            result[i] = sum / n;
        }
        return result;
    }

    /**
     * The (population) standard deviation of the last n values, NaN while there are fewer than n.
     */
    private static double[] std(double[] x, int n) {
        double[] mean = ma(x, n);
        double[] result = new double[x.length];
        for (int i = 0; i < x.length; i++) {
            double sum = 0;
            for (int j = i - n + 1; !Double.isNaN(mean[i]) && j <= i; j++) {
                sum += (x[j] - mean[i]) * (x[j] - mean[i]);
            }
            result[i] = Double.isNaN(mean[i]) ? Double.NaN : Math.sqrt(sum / n);
        }
        return result;
    }

    /**
     * The smoothed average SMA(X, N, M) = (M * X + (N - M) * previous) / N, from seed (or from the
     * first value when seed is NaN); a NaN value keeps the previous average.
     */
    private static double[] sma(double[] x, int n, int m, double seed) {
        double[] result = new double[x.length];
        double previous = Double.NaN;
        for (int i = 0; i < x.length; i++) {
            if (!Double.isNaN(x[i])) {
                double last = Double.isNaN(previous) ? seed : previous;
                previous = Double.isNaN(last) ? x[i] : (m * x[i] + (n - m) * last) / n;
            }
            result[i] = previous;
        }
        return result;
    }

    /**
     * The highest (max) or lowest value of the last n up to bar i, NaN while there are fewer than n.
     */
    private static double extreme(double[] x, int i, int n, boolean max) {
        if (n <= 0 || i < n - 1) {
            return Double.NaN;
        }
        double result = x[i];
        for (int j = i - n + 1; j < i; j++) {
            result = max ? Math.max(result, x[j]) : Math.min(result, x[j]);
        }
        return result;
    }

    /**
     * The largest of high - low, |high - previous close| and |low - previous close|; NaN for the first bar.
     */
    private static double[] trueRange(double[] high, double[] low, double[] close) {
        double[] result = new double[close.length];
        for (int i = 0; i < close.length; i++) {
            result[i] = i == 0 ? Double.NaN : Math.max(high[i] - low[i],
                    Math.max(Math.abs(high[i] - close[i - 1]), Math.abs(low[i] - close[i - 1])));
        }
        return result;
    }

    /**
     * BBI: the mean of the close's averages over four periods (3, 6, 12, 24 by default).
     */
    private static double[] bbi(double[] close, ArrayList<KLineParam> params) {
        int[] periods = {paramValue(params, 0, 3), paramValue(params, 1, 6), paramValue(params, 2, 12),
                paramValue(params, 3, 24)};
        double[] result = new double[close.length];
        for (int period : periods) {
            result = apply(result, ma(close, period), (sum, m) -> sum + m / periods.length);
        }
        return result;
    }

    /**
     * Wilder's parabolic SAR: it follows the trend from the first bar's low (its high when the
     * second bar is lower), its factor rising by step up to limit at each new extreme, and turns
     * to the trend's extreme when a bar crosses it.
     */
    private static double[] sar(double[] high, double[] low, double step, double limit) {
        double[] result = new double[high.length];
        boolean up = high.length < 2 || high[1] + low[1] >= high[0] + low[0];
        double sar = up ? low[0] : high[0];
        double extreme = up ? high[0] : low[0];
        double factor = step;
        result[0] = sar;
        for (int i = 1; i < high.length; i++) {
            sar += factor * (extreme - sar);
            if (up) {
                sar = Math.min(sar, Math.min(low[i - 1], low[Math.max(0, i - 2)]));
                if (low[i] < sar) {
                    up = false;
                    sar = extreme;
                    extreme = low[i];
                    factor = step;
                } else if (high[i] > extreme) {
                    extreme = high[i];
                    factor = Math.min(factor + step, limit);
                }
            } else {
                sar = Math.max(sar, Math.max(high[i - 1], high[Math.max(0, i - 2)]));
                if (high[i] > sar) {
                    up = true;
                    sar = extreme;
                    extreme = high[i];
                    factor = step;
                } else if (low[i] < extreme) {
                    extreme = low[i];
                    factor = Math.min(factor + step, limit);
                }
            }
            result[i] = sar;
        }
        return result;
    }

    /**
     * One line per non-zero period: the simple (MA), exponential (EMA) or smoothed (SMA, weight 1)
     * average of the close, or PUBU = (EMA(M) + MA(2M) + MA(4M)) / 3.
     */
    private void calculateMA(String key, ArrayList<KLineParam> params, double[] close) {
        double[][] lines = new double[positiveCount(params)][];
        for (int p = 0, line = 0; params != null && p < params.size(); p++) {
            int n = paramValue(params, p, 0);
            if (n <= 0) {
                continue;
            }
            switch (key) {
                case EsKLineData.KEY_EMA:
                    lines[line++] = sma(close, n + 1, 2, Double.NaN);
                    break;
                case EsKLineData.KEY_SMA:
                    lines[line++] = sma(close, n, 1, Double.NaN);
                    break;
                case EsKLineData.KEY_PUBU:
                    lines[line++] = apply(apply(sma(close, n + 1, 2, Double.NaN), ma(close, 2 * n), (e, m) -> e + m),
                            ma(close, 4 * n), (sum, m) -> (sum + m) / 3);
                    break;
                default:
                    lines[line++] = ma(close, n);
                    break;
            }
        }
        store(key, lines);
    }

    /**
     * DIF = EMA(short) - EMA(long), DEA = EMA(DIF, M), MACD = 2 * (DIF - DEA).
     */
    private void calculateMACD(String key, ArrayList<KLineParam> params) {
        int shortPeriod = paramValue(params, 0, 12);
        int longPeriod = paramValue(params, 1, 26);
        int m = paramValue(params, 2, 9);
        double shortEma = 0;
        double longEma = 0;
        double dea = 0;
        for (int i = 0; i < mDataList.size(); i++) {
            double close = mDataList.get(i).getClosePrice();
            if (i == 0) {
                shortEma = close;
                longEma = close;
            } else {
                shortEma = (2 * close + (shortPeriod - 1) * shortEma) / (shortPeriod + 1);
                longEma = (2 * close + (longPeriod - 1) * longEma) / (longPeriod + 1);
            }
            double dif = shortEma - longEma;
            dea = i == 0 ? dif : (2 * dif + (m - 1) * dea) / (m + 1);
            mEntityList.get(i).setIndexValues(key, new double[]{dif, dea, 2 * (dif - dea)});
        }
    }

    /**
     * On-balance volume: the bar's volume is added on a higher close and taken off on a lower one.
     */
    private void calculateOBV() {
        double obv = 0;
        for (int i = 0; i < mDataList.size(); i++) {
            HisQuoteData data = mDataList.get(i);
            if (i > 0) {
                double change = data.getClosePrice() - mDataList.get(i - 1).getClosePrice();
                double volume = data.getVolume() == null ? 0 : data.getVolume().doubleValue();
                obv += Math.signum(change) * volume;
            }
            mEntityList.get(i).setOBVIndex(obv);
        }
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public HisQuoteData getItem(int position) {
        if (position < 0 || position >= mDataList.size()) {
            return null;
        }
        return mDataList.get(position);
    }

    public KLineEntity getEntityItem(int position) {
        if (position < 0 || position >= mEntityList.size()) {
            return null;
        }
        return mEntityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }
}
