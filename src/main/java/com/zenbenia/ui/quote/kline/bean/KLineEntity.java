package com.zenbenia.ui.quote.kline.bean;

import java.util.HashMap;

/**
 * The indicator values worked out for one K-line bar, by indicator key (MA, EMA, MACD, ...); a
 * value the bar has no data for (too few bars before it) is NaN.
 */
public class KLineEntity {

    private double mOBVIndex;
    private final HashMap<String, double[]> mIndexValues = new HashMap<>();

    public double getOBVIndex() {
        return mOBVIndex;
    }

    public void setOBVIndex(double obvIndex) {
        mOBVIndex = obvIndex;
    }

    public void setIndexValues(String key, double[] values) {
        mIndexValues.put(key, values);
    }

    /**
     * The values of the indicator key, null when it was not calculated for this bar.
     */
    public double[] getIndexValues(String key) {
        return mIndexValues.get(key);
    }
}
