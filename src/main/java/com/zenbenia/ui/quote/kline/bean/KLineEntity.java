package com.zenbenia.ui.quote.kline.bean;

/**
 * The indicator values worked out for one K-line bar.
 */
public class KLineEntity {

    private double mOBVIndex;

    public double getOBVIndex() {
        return mOBVIndex;
    }

    public void setOBVIndex(double obvIndex) {
        mOBVIndex = obvIndex;
    }
}
