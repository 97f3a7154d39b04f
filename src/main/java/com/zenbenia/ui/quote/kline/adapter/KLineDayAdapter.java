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
     * Works out the indicator key for every bar with the parameters set for it.
     */
    public void calculateData(String key) {
        if (key == null || mDataList.isEmpty()) {
            return;
        }
        ArrayList<KLineParam> params = EsKLineData.getInstance().getParamsOfKey(key);
        switch (key) {
            case EsKLineData.KEY_MA:
                calculateMA(key, params, false);
                break;
            case EsKLineData.KEY_EMA:
                calculateMA(key, params, true);
                break;
            case EsKLineData.KEY_MACD:
                calculateMACD(key, params);
                break;
            case EsKLineData.KEY_OBV:
                calculateOBV();
                break;
            default:
                break;
        }
    }

    private static int paramValue(ArrayList<KLineParam> params, int index, int defaultValue) {
        if (params == null || index >= params.size()) {
            return defaultValue;
        }
        try {
            return (int) Double.parseDouble(params.get(index).getValue());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * One average of the close per non-zero period: simple (MA) or exponential (EMA).
     */
    private void calculateMA(String key, ArrayList<KLineParam> params, boolean exponential) {
        List<Integer> periods = new ArrayList<>();
        for (int p = 0; params != null && p < params.size(); p++) {
            int n = paramValue(params, p, 0);
            if (n > 0) {
                periods.add(n);
            }
        }
        int size = mDataList.size();
        double[][] values = new double[size][periods.size()];
        for (int p = 0; p < periods.size(); p++) {
            int n = periods.get(p);
            double sum = 0;
            double ema = 0;
            for (int i = 0; i < size; i++) {
                double close = mDataList.get(i).getClosePrice();
                if (exponential) {
                    ema = i == 0 ? close : (2 * close + (n - 1) * ema) / (n + 1);
                    values[i][p] = ema;
                } else {
                    sum += close;
                    if (i >= n) {
                        sum -= mDataList.get(i - n).getClosePrice();
                    }
                    values[i][p] = i >= n - 1 ? sum / n : Double.NaN;
                }
            }
        }
        for (int i = 0; i < size; i++) {
            mEntityList.get(i).setIndexValues(key, values[i]);
        }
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
