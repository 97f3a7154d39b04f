package com.zenbenia.ui.quote.kline.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.quote.bean.HisQuoteData;
import com.zenbenia.ui.data.quote.EsKLineData;

import java.util.ArrayList;
import java.util.List;

/**
 * The minute points of the minute chart: today's (with the earlier days the multi-day view asks
 * for in front), or those of one past trade day for the history tick window.
 */
public class KLineAdapter extends BaseAdapter {

    private final List<HisQuoteData> mDataList = new ArrayList<>();

    /**
     * Today's minutes of the chart's contract, after the earlier days of a multi-day view.
     */
    public void setData() {
        Contract contract = EsKLineData.getInstance().getContract();
        List<HisQuoteData> list = EsDataApi.getMinData(contract);
        list = EsKLineData.getInstance().getHisMinData(list);
        replace(list);
    }

    /**
     * The minutes of the trade day date (yyyyMMdd).
     */
    public void setData(long date) {
        replace(EsDataApi.getHisMinData(EsKLineData.getInstance().getContract(), date));
    }

    private void replace(List<HisQuoteData> list) {
        mDataList.clear();
        if (list != null) {
            for (HisQuoteData data : list) {
                // Days the engine has no minutes for come as empty slots.
                mDataList.add(data != null ? data : new HisQuoteData());
            }
        }
        notifyDataSetChanged();
        if (!mDataList.isEmpty()) {
            // The chart has its data: the page's loading ends (and draw-line orders may start).
            EsKLineData.getInstance().hideProgressMessage();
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

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }
}
