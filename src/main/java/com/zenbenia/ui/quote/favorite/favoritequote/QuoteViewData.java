/*
 * Holds the data behind one contract's small chart: an intraday history list fetched with retries,
 * a K-line list for the chosen period, lazily cached time buckets, and the average long and short
 * position cost for the current account. Observers registered through the DataSetObservable hear a
 * change when the list has items and an invalidation when it is empty. setContract must come
 * before initMinData and the time-bucket getters, and setPeriod must come before initDayLineData,
 * since those methods read the contract and period directly.
 */
package com.zenbenia.ui.quote.favorite.favoritequote;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.quote.bean.HisQuoteData;
import com.zenbenia.data.quote.bean.HisQuoteTimeBucket;
import com.zenbenia.data.quote.bean.KLinePeriod;
import com.zenbenia.data.quote.bean.QuoteBetData;
import com.zenbenia.data.trade.bean.PositionData;
import com.zenbenia.data.util.simplethread.SimpleRunnable;
import com.zenbenia.data.util.simplethread.TaskManager;
import com.zenbenia.ui.data.setting.EsLoginAccountData;
import com.zenbenia.ui.quote.kline.bean.KLineEntity;
import com.zenbenia.ui.util.EsSPHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QuoteViewData {

    /**
     * Keys for the long and short entries in the cost price and cost quantity maps that the
     * background cost task fills.
     */
    public static final String KEY_COST_PRICE_LONG = "Cost_Price_Long";

    public static final String KEY_COST_PRICE_SHORT = "Cost_Price_Short";

    public static final String KEY_COST_QTY_LONG = "Cost_Qty_Long";

    public static final String KEY_COST_QTY_SHORT = "Cost_Qty_Short";

    private Contract mContract;

    private Context mContext;

    /**
     * One placeholder entity per K-line bar, created by initDayLineData; it stays null until that
     * method succeeds, so getDayLineEntityItem needs it to have run first.
     */
    private KLineEntity[] mParamData;

    private int mAllDayCount = 4;
    List<HisQuoteData> mDataList = new ArrayList<>();
    private HashMap<String, Double> mCostPriceMap = new HashMap<>();

    //存放持仓数量map
    private HashMap<String, Long> mCostQtyMap = new HashMap<>();

    private List<HisQuoteTimeBucket> mMinHisCalTimeBucket = new ArrayList<>();

    private List<HisQuoteTimeBucket> mMinHisBaseTimeBucket = new ArrayList<>();

    private QuoteBetData mBetData = new QuoteBetData();

    private KLinePeriod mCurrentPeriod;
    private int mSize = 50;
    private final DataSetObservable mDataSetObservable = new DataSetObservable();//数据改变回调


    public QuoteViewData(Context context) {
        // The cost task starts in setContract, and reads mContract only when it runs. Until a
        // contract is set, both maps stay empty.
        mContext = context;
    }

    public void setContract(Contract contract) {
        // The bet data is loaded before the cost task starts, and each call starts a new task that
        // clears and refills both cost maps.
        mBetData.setContractData(contract);
        mContract = contract;
        calculateCostPriceInBackground(mContext);
    }

    public QuoteBetData getBetData() {
        return mBetData;
    }

    public void initMinData() {
        List<HisQuoteData> list = EsDataApi.getMinData(mContract);
        // 重试 5次,期权合约每次等待20毫秒
        int retryCount = 5;
        // An empty first result is followed by up to five more fetches, so at most six calls. Only
        // option contracts wait 20 ms between tries, at most 100 ms of sleep in total, while other
        // contracts retry at once. size() is read on every result, so getMinData has to return a
        // list, not null.
        while (list.size() == 0 && retryCount > 0) {
            //  时间等待
            if (mContract != null && mContract.isOptionContract()) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            list = EsDataApi.getMinData(mContract);
            retryCount--;
        }
        // Results are appended rather than swapped in, so clearData has to run first when
        // reloading; observers are notified even when every try came back empty, and in that case
        // they get an invalidation.
        mDataList.addAll(list);
        notifyDataSetChanged();
    }


    public void clearData() {
        // Clearing does not notify observers; the next notifyDataSetChanged call does.
        if (getDataCount() > 0) {
            mDataList.clear();
        }
    }

    public int getDataCount() {
        return mDataList.size();
    }

    public HisQuoteData getDataItem(int position) {
        if (position >= 0 && position < mDataList.size()) {
            return mDataList.get(position);
        }
        return null;
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.unregisterObserver(observer);
    }

    public void unregisterAllObserver() {
        mDataSetObservable.unregisterAll();
    }

    public void notifyDataSetChanged() {
        if (getDataCount() > 0) {
            mDataSetObservable.notifyChanged();
        } else {
            mDataSetObservable.notifyInvalidated();
        }
    }

    /**
     * 后台进行成本价计算相关逻辑
     */
    private void calculateCostPriceInBackground(Context context) {
        TaskManager.getInstance().execute(new SimpleRunnable() {
            @Override
            public void run() {
                // The maps are cleared first, so the getters return null until this task refills
                // them. They stay null when the show-cost setting is off, no contract is set or
                // there is no current account.
                mCostPriceMap.clear();
                mCostQtyMap.clear();

                if (mContract == null || !EsSPHelper.getIsShowPositionCost(context)) {
                    return;
                }

                EsLoginAccountData.LoginAccount account = EsLoginAccountData.getInstance().getCurrentAccount();
                if (account == null) {
                    return;
                }

                long longCount = 0;
                long shortCount = 0;
                double longCostPrice = 0;
                double shortCostPrice = 0;

                for (PositionData data : EsDataApi.getPositionData(account.getCompanyNo(),
                        account.getUserNo(), account.getAddrTypeNo(), "", -1, true)) {
                    // Only positions of this contract count; 'B' entries add to the long side, 'S'
                    // entries to the short side, and other directions are ignored.
                    if (!data.getContractNo().equals(mContract.getContractNo())) {
                        continue;
                    }
                    if (data.getDirect() == 'B') {
                        longCostPrice += data.getPositionPrice() * data.getPositionQty().doubleValue();
                        longCount += data.getPositionQty().longValue();
                    } else if (data.getDirect() == 'S') {
                        shortCostPrice += data.getPositionPrice() * data.getPositionQty().doubleValue();
                        shortCount += data.getPositionQty().longValue();
                    }
                }

                // Cost is a quantity-weighted average: long lots of 2 at 100 and 3 at 110 give
                // (200 + 330) / 5 = 106. A side with no quantity gets 0 for both price and count,
                // which also avoids dividing by zero.
                if (longCount == 0) {
                    mCostPriceMap.put(KEY_COST_PRICE_LONG, 0d);
                    mCostQtyMap.put(KEY_COST_QTY_LONG, 0L);
                } else {
                    mCostPriceMap.put(KEY_COST_PRICE_LONG, longCostPrice / longCount);
                    mCostQtyMap.put(KEY_COST_QTY_LONG, longCount);
                }

                if (shortCount == 0) {
                    mCostPriceMap.put(KEY_COST_PRICE_SHORT, 0d);
                    mCostQtyMap.put(KEY_COST_QTY_SHORT, 0L);
                } else {
                    mCostPriceMap.put(KEY_COST_PRICE_SHORT, shortCostPrice / shortCount);
                    mCostQtyMap.put(KEY_COST_QTY_SHORT, shortCount);
                }
            }
        });
    }

    public HashMap<String, Double> getCostPrice() {
        // Null, not an empty map, tells callers there is nothing to show, so they must check for
        // it.
        if (mCostPriceMap.isEmpty()) {
            return null;
        }

        return mCostPriceMap;
    }

    public HashMap<String, Long> getCostQtyMap() {

        if (mCostQtyMap.isEmpty()) {
            return null;
        }
        return mCostQtyMap;
    }

    public List<HisQuoteTimeBucket> getCalTimeBucketData() {
        if (mMinHisCalTimeBucket == null || mMinHisCalTimeBucket.size() == 0) {
            // The trade day is divided by 1,000,000,000 with integer division, dropping its lowest
            // nine digits. The fetched list is cached and fetched again only while it is empty,
            // and a contract must be set before the first call.
            long tradeDay = mBetData != null ? mBetData.getTradeDay().longValue() / 1000000000L : 0L;
            mMinHisCalTimeBucket = EsDataApi.getCalTimeBucketData(mContract.getCommodity().getCommodityNo(), tradeDay);
        }

        return mMinHisCalTimeBucket;
    }

    public List<HisQuoteTimeBucket> getBaseTimeBucketData() {
        if (mMinHisBaseTimeBucket == null || mMinHisBaseTimeBucket.size() == 0) {
            long tradeDay = mBetData != null ? mBetData.getTradeDay().longValue() / 1000000000L : 0L;
            mMinHisBaseTimeBucket = EsDataApi.getBaseTimeBucketData(mContract.getCommodity().getCommodityNo(), tradeDay);
        }

        return mMinHisBaseTimeBucket;
    }

    // 日线
    public void initDayLineData() {
        List<HisQuoteData> list = EsDataApi.getKLineData(mContract, mCurrentPeriod, 0, mSize);
        // A null or empty result returns early, keeping the previous bars and sending no
        // notification.
        if (list == null || list.size() == 0) {
            return;
        }
        // Placeholder entities match the number of bars, so getDayLineEntityItem and getDataItem
        // accept the same index range.
        mParamData = new KLineEntity[list.size()];
        for (int i = 0; i < mParamData.length; i++) {
            mParamData[i] = new KLineEntity();
        }
        clearData();
        mDataList.addAll(list);
        notifyDataSetChanged();
    }

    public KLineEntity getDayLineEntityItem(int position) {
        if (position >= 0 && position < mParamData.length) {
            return mParamData[position];
        }
        return null;
    }

    public void setPeriod(KLinePeriod period) {
        mCurrentPeriod = period;
    }

    public String price2String(double price) {
        return mBetData.price2String(price);
    }

    public void setKlineCount(int mSize) {
        this.mSize = mSize;
    }
}
