/*
 * Holds the state for browsing options: the option commodities loaded at construction, the
 * selected commodity with its series, and for the selected series the call/put pairs plus separate
 * call and put lists. Callers pick a commodity with setCurrentCommodity and a series with
 * setOptionContractPairsOfSeries. They may then call sortOptionContractPairs, which orders all
 * three lists by strike in the direction set in OptionConfig. init loads OptionConfig from
 * preferences as JSON, and saveOptionConfig writes it back. While registered, QuoteEvents with
 * actions 32 and 35 are reposted as EsEventMessages.
 */
package com.zenbenia.ui.data.quote;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.api.event.EsEventMessage;
import com.zenbenia.data.api.event.QuoteEvent;
import com.zenbenia.data.common.bean.Commodity;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.common.bean.OptionContractPair;
import com.zenbenia.data.common.bean.OptionSeries;
import com.zenbenia.ui.quote.option.OptionConfig;
import com.zenbenia.ui.util.EsSPHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Singleton whose getInstance is synchronized, so creation happens at most once across threads.
 */
public class EsOptionListData {
    private static final String TAG = "EsOptionListData";

    private static EsOptionListData instance;
    private Context mContext;
    private Commodity mCurrentCom;              // 当前选中的品种
    private OptionSeries mCurrentSeries;        // 当前此期权系列

    private List<Commodity> mAllCommodityArrayList = new ArrayList<>();                     // 所有期权品种
    private List<OptionSeries> mOptionSeriesArrayList = new ArrayList<>();                  // 当前品种下期权系列
    private ArrayList<OptionContractPair> mOptionContractPairsOfSeriesList = new ArrayList<>();    // 当前期权系列下Call和Put期权对
    private ArrayList<Contract> mCallContractOfOptionList = new ArrayList<>();              // 当前期权系列下的Call合约
    private ArrayList<Contract> mPutContractOfOptionList = new ArrayList<>();               // 当前期权系列下的Put合约
    private boolean mIsLShowCall = true;                                                    // 是否显示Call
    /**
     * Stays at its defaults until init reads stored JSON; each comparator treats a null config as
     * ascending.
     */
    private OptionConfig mOptionConfig = new OptionConfig();
    private boolean mIsCanScroll = true;                                                     // 是否可滚动
    /**
     * The first call also runs the constructor's data API query.
     */
    public static synchronized EsOptionListData getInstance() {
        if (instance == null) {
            instance = new EsOptionListData();
        }

        return instance;
    }

    private EsOptionListData() {
       // The commodity list is fixed at construction unless initData is called again.
       initData();
    }

    public void init(Context context) {
        mContext=context;
        String optionJson = EsSPHelper.getOptionConfig(mContext);
        // A missing or empty stored string falls back to a fresh default config, and parsed JSON
        // replaces the field entirely.
        if (!TextUtils.isEmpty(optionJson)) {
            mOptionConfig = JSONObject.parseObject(optionJson, OptionConfig.class);
        } else {
            mOptionConfig = new OptionConfig();
        }

    }


    public void initData() {
        // Builds a new list, so a reference taken earlier from getAllCommodity keeps the old
        // contents.
        mAllCommodityArrayList = new ArrayList<>();
        mAllCommodityArrayList.addAll(EsDataApi.getOptionCommodity());
    }

    public void registerCallback() {
        // The isRegistered guard makes repeated calls harmless, and the same holds for
        // unRegisterCallback.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    public void unRegisterCallback() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public Commodity getCurrentCommodity() {
        return mCurrentCom;
    }


    /**
     * Does not reset mCurrentSeries or the pair lists, so they keep describing the previously
     * chosen series until a new series is set.
     */
    public void setCurrentCommodity(Commodity commodity) {
        mCurrentCom = commodity;
        mOptionSeriesArrayList = EsDataApi.getOptionSeriesOfCommodity(mCurrentCom);
    }


    public OptionSeries getCurrentOptionSeries() {
        return mCurrentSeries;
    }

    /**
     * 获取所有期权品种
     */
    public List<Commodity> getAllCommodity() {
        return mAllCommodityArrayList;
    }

    /**
     * 获取当前品种下期权系列
     */
    public List<OptionSeries> getAllOptionSeries() {
        return mOptionSeriesArrayList;
    }

    /**
     * 获取指定品种下期权系列
     * @param commodity 指定品种
     * @return list
     */
    public List<OptionSeries> getOptionSeriesDataOfCommodity(Commodity commodity) {
        return EsDataApi.getOptionSeriesOfCommodity(commodity);
    }

    /**
     * 设置当前期权系列
     */
    public void setOptionContractPairsOfSeries(OptionSeries optionSeries) {
        if (optionSeries == null) {
            return;
        }

        // Choosing again the series with the same series number returns early, so the lists keep
        // their current contents and order without reloading.
        if (mCurrentSeries != null &&
                mCurrentSeries.getSeriesNo().equals(optionSeries.getSeriesNo())) {
            return;
        }

        mCurrentSeries = optionSeries;

        // 期权对
        List<OptionContractPair> optionContractPairList = EsDataApi.getOptionContractPair(optionSeries);

        // The lists are cleared in place, so references handed out earlier by the getters see the
        // new contents.
        mCallContractOfOptionList.clear();
        mPutContractOfOptionList.clear();
        mOptionContractPairsOfSeriesList.clear();

        // At this point the call and put lists line up index for index with the pairs: contract1
        // goes to the call list and contract2 to the put list.
        for (OptionContractPair pair : optionContractPairList) {
            mCallContractOfOptionList.add(pair.getContract1());
            mPutContractOfOptionList.add(pair.getContract2());
        }

        mOptionContractPairsOfSeriesList.addAll(optionContractPairList);
    }


    public List<OptionContractPair> getOptionContractPairsOfSeries() {
        return mOptionContractPairsOfSeriesList;
    }

    public void sortOptionContractPairs() {
        OptionSeries optionSeries = getCurrentOptionSeries();
        // Needs a current series whose target contract has a known commodity; otherwise none of
        // the three lists is sorted.
        if (optionSeries == null) {
            return;
        }
        Contract targetContract = optionSeries.getTargetContract();
        if (targetContract==null)
            return;
        Commodity commodity = targetContract.getCommodity();
        if (commodity == null)
            return;
        Collections.sort(mOptionContractPairsOfSeriesList, new Comparator<OptionContractPair>() {
            @Override
            public int compare(OptionContractPair item1, OptionContractPair item2) {
                String item1StrikePrice = item1.getStrikePrice();
                String item2StrikePrice = item2.getStrikePrice();

                // Strike prices are strings; when the denominator is above 1, the data API first
                // turns each one into a decimal string before parsing.
                int priceDeno = commodity.getPriceDeno();
                if (priceDeno > 1) {
                    item1StrikePrice = EsDataApi.getDoubleStrFromFractionStr(item1StrikePrice, priceDeno);
                    item2StrikePrice = EsDataApi.getDoubleStrFromFractionStr(item2StrikePrice, priceDeno);
                }

                // A strike that does not parse as a number throws NumberFormatException out of
                // Collections.sort.
                double lValue = Double.parseDouble(item1StrikePrice);
                double rValue = Double.parseDouble(item2StrikePrice);
                boolean isSort = true;
                if (mOptionConfig != null) {
                    isSort = mOptionConfig.isSort();
                }
                double result;
                // Ascending when isSort is true and descending otherwise; the difference maps to
                // -1, 0 or 1, for example 2.5 against 3.0 ascending gives -0.5 and so -1.
                if (isSort) {
                    result = lValue - rValue;
                } else {
                    result = rValue - lValue;
                }
                if (result > 0) {
                    return 1;
                } else if (result < 0) {
                    return -1;
                }
                return 0;
            }
        });
        // Each of the two lists is sorted by its own key, separately from the pair list.
        sortCallOptionContract();
        sortPutOptionContract();
    }

    private void sortPutOptionContract(){
        boolean isSort = true;
        if (mOptionConfig != null) {
            isSort = mOptionConfig.isSort();
        }
        final boolean finalIsSort = isSort;
        Collections.sort(mPutContractOfOptionList, new Comparator<Contract>() {
            @Override
            public int compare(Contract lhs, Contract rhs) {
                // A null contract or number compares equal to anything.
                if (lhs == null || rhs == null) {
                    return 0;
                }
                String lhsContractNo = lhs.getContractNo();
                String rhsContractNo = rhs.getContractNo();
                if (lhsContractNo == null || rhsContractNo == null) {
                    return 0;
                }
                // The key is the text after the last 'P' in the contract number; with no 'P',
                // lastIndexOf returns -1 and the whole number is parsed, and text that is not a
                // number throws.
                String lhsNoLastStr = lhsContractNo.substring(lhsContractNo.lastIndexOf("P") + 1);
                String rhsNoLastStr = rhsContractNo.substring(rhsContractNo.lastIndexOf("P") + 1);

                if (!finalIsSort) {
                    return Double.compare(Double.parseDouble(rhsNoLastStr), Double.parseDouble(lhsNoLastStr));
                } else {
                    return Double.compare(Double.parseDouble(lhsNoLastStr), Double.parseDouble(rhsNoLastStr));
                }
            }
        });
    }


    private void sortCallOptionContract(){
        boolean isSort = true;
        if (mOptionConfig != null) {
            isSort = mOptionConfig.isSort();
        }
        final boolean finalIsSort = isSort;
        Collections.sort(mCallContractOfOptionList, new Comparator<Contract>() {
            @Override
            public int compare(Contract lhs, Contract rhs) {
                if (lhs == null || rhs == null) {
                    return 0;
                }
                String lhsContractNo = lhs.getContractNo();
                String rhsContractNo = rhs.getContractNo();
                if (lhsContractNo == null || rhsContractNo == null) {
                    return 0;
                }
                // Same as the put sort but keyed on the text after the last 'C'.
                String lhsNoLastStr = lhsContractNo.substring(lhsContractNo.lastIndexOf("C") + 1);
                String rhsNoLastStr = rhsContractNo.substring(rhsContractNo.lastIndexOf("C") + 1);

                if (!finalIsSort) {
                    return Double.compare(Double.parseDouble(rhsNoLastStr), Double.parseDouble(lhsNoLastStr));
                } else {
                    return Double.compare(Double.parseDouble(lhsNoLastStr), Double.parseDouble(rhsNoLastStr));
                }
            }
        });
    }

    /**
     * 获取Call合约列表
     */
    public ArrayList<Contract> getCallContractOfOption() {
        return mCallContractOfOptionList;
    }

    /**
     * 获取Put合约列表
     */
    public ArrayList<Contract> getPutContractOfOption() {
        return mPutContractOfOptionList;
    }

    public boolean getIsLShowCall() {
        return mIsLShowCall;
    }

    public void setIsLShowCall(boolean isLShowCall) {
        mIsLShowCall = isLShowCall;
    }

    public OptionConfig getOptionConfig() {
        return mOptionConfig;
    }

    /**
     * Replaces the config in memory and stores it as JSON; the lists keep their current order
     * until sortOptionContractPairs runs again.
     */
    public void saveOptionConfig(OptionConfig optionConfig) {
        mOptionConfig = optionConfig;
        EsSPHelper.setOptionConfig(mContext, JSONObject.toJSONString(optionConfig));
    }

    public boolean isCanScroll() {
        return mIsCanScroll;
    }

    public void setIsCanScroll(boolean isCanScroll) {
        this.mIsCanScroll = isCanScroll;
    }

    /**
     * ASYNC mode handles the event on a background thread, so the reposts are made from there.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void quoteEvent(QuoteEvent quoteEvent) {
        int action = quoteEvent.getAction();
        if (action == 32) {
            // Action 32 forwards the event's contract number, while action 35 posts a message
            // without one.
            String contractNo = quoteEvent.getContractNo();
            // 更新Ticker事件
            EventBus.getDefault().post(new EsEventMessage(3, 20, contractNo));
        } else if (action == 35) {
            // 更新期权对应的账户信息
            EventBus.getDefault().post(new EsEventMessage(3, 53));
        }
    }
}
