/*
 * Presents futures position rankings ("champion lists") for one exchange, commodity, contract and
 * trading day, and each company's position structure, on two pages that share exchange, commodity,
 * date and company state. A choose or set method updates an index, tells the view, then serves
 * data from a per-key cache or asks EsDataApi, whose answer returns asynchronously through
 * newsEvent. The answer is parsed, cached, sorted and pushed to the view. Trading days must be
 * loaded first: while mDateStrData is empty, the date-index guards stop the commodity-level
 * requests. mIsMatchPosition records which page is showing, and changeTitle switches between them.
 */
package com.zenbenia.ui.quote.champion;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.api.event.NewsEvent;
import com.zenbenia.data.api.event.QuoteEvent;
import com.zenbenia.data.common.bean.Commodity;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.quote.bean.Plate;
import com.zenbenia.data.quote.bean.PlateContent;
import com.zenbenia.ui.BasePresenter;
import com.zenbenia.ui.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Presenter for both pages, with a separate sort direction and a separate result list kept for
 * every view mode.
 */
public class EsChampionListPresenterImpl extends BasePresenter<EsChampionListView> implements EsChampionListPresenter {

    /**
     * Display names of the exchanges, index-aligned with mExchangeData, so mExchangeIndex selects
     * from both lists.
     */
    private List<String> mExchangeStrData;

    /**
     * Commodity display names, rebuilt by updateCommodity in the same order as mCommodityData, so
     * a spinner index is also a valid mCommodityIndex.
     */
    private List<String> mCommodityStrData = new ArrayList<>();
    private List<Commodity> mCommodityData = new ArrayList<>();
    /**
     * Contract numbers used as request keys; index 0 holds the "total" label, so contract index 0
     * means the whole commodity.
     */
    private List<String> mContractStrData = new ArrayList<>();
    /**
     * Display names parallel to mContractStrData: the contract name when EsDataApi knows the
     * contract, otherwise the contract number.
     */
    private List<String> mContractNameStrData = new ArrayList<>();
    private List<String> mDateStrData = new ArrayList<>();
    /**
     * Ranked rows for the three modes of mSelectedType (0 net/match, 1 buy, 2 sell); after
     * parsing, each list ends with a synthetic total row.
     */
    private List<ChampionPosition> mMatchPositionList = new ArrayList<>();
    private List<ChampionPosition> mBuyPositionList = new ArrayList<>();
    private List<ChampionPosition> mSellPositionList = new ArrayList<>();
    /**
     * Company structure rows for mPositionSelectedType 0, 1 and 2; mPurePositionStructList serves
     * every other value.
     */
    private List<ChampionPositionStruct> mPositionStructList = new ArrayList<>();
    private List<ChampionPositionStruct> mBuyPositionStructList = new ArrayList<>();
    private List<ChampionPositionStruct> mSellPositionStructList = new ArrayList<>();
    private List<ChampionPositionStruct> mPurePositionStructList = new ArrayList<>();
    /**
     * Eight pie colours: indices 0 to 6 for the top seven members and index 7 for the aggregated
     * "other" slice.
     */
    private final List<String> mColorList = Arrays.asList(
            "#FF445F",
            "#FF6A00",
            "#FFD74D",
            "#4DDE6D",
            "#01C1B2",
            "#5584FF",
            "#8272EC",
            "#CC72EC"
    );

    /**
     * 定义交易所相关
     */
    private List<String> mExchangeData = Arrays.asList("ZCE", "SHFE", "DCE", "CFFEX", "INE");

    /**
     * 排序
     */
    private boolean mIsMatchPositionSequence = true;
    /**
     * For match lists, true means ascending rank. The structure flags below use the opposite
     * sense: true means largest quantity first.
     */
    private boolean mIsBuyPositionSequence = true;
    private boolean mIsSellPositionSequence = true;
    private boolean mIsPositionStruchMatchSequence = true;
    private boolean mIsPositionStruchBuySequence = true;
    private boolean mIsPositionStruchSellSequence = true;
    private boolean mIsPositionStruchPureBuySequence = true;
    private boolean mIsPositionStruchPureSellSequence = true;

    /**
     * 状态记录
     */
    private int mSelectedType = 0;

    /**
     * Shared by both pages, so a choice made on one page is still in place when changeTitle shows
     * the other.
     */
    private int mExchangeIndex = 0;

    private int mCommodityIndex = 0;
    /**
     * 0 selects the commodity-wide ranking; larger values index into mContractStrData.
     */
    private int mContractMatchIndex = 0;
    private int mDateIndex = 0;

    /**
     * Structure mode 0 to 3, sent to the server as mode + 1 and appended to the company cache key.
     */
    private int mPositionSelectedType = 0;
    /**
     * Company whose structure is requested; filled from the first chart slice of a net ranking,
     * and empty until then.
     */
    private String mCompanyStructName = "";

    private Context mContext;

    /**
     * Ranking cache keyed by contract or commodity number plus date. Only the first response for a
     * key is stored, so repeat selections skip the network.
     */
    private Map<String, JSONObject> mChampionRankCache = new HashMap<>();
    /**
     * Contract lists keyed by commodity number plus date; company structures keyed by commodity,
     * company, date and mode + 1.
     */
    private Map<String, JSONArray> mChampionContractCache = new HashMap<>();
    private Map<String, JSONArray> mChampionCompanyCache = new HashMap<>();

    /**
     * True while the ranking page is shown; when false, a new ranking also pushes the derived
     * company name to the view.
     */
    private boolean mIsMatchPosition;

    /**
     * Formats every date string sent to the server and parses dates in isWeekend.
     */
    private static SimpleDateFormat mSdf = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Loads the first exchange's commodities right away, so index 0 is valid before any choose
     * call unless that exchange has none.
     */
    public EsChampionListPresenterImpl(@NonNull EsChampionListView view, Context context) {
        attactView(view);

        mContext = context;
        mExchangeStrData = Arrays.asList(mContext.getString(R.string.es_champion_zce),
                mContext.getString(R.string.es_champion_shfe),
                mContext.getString(R.string.es_champion_dce),
                mContext.getString(R.string.es_champion_cffex),
                mContext.getString(R.string.es_champion_ine)
                );
        updateCommodity(mExchangeData.get(0));
    }
    /**
     * The guard avoids EventBus's exception on registering the same subscriber twice.
     */
    @Override
    protected void register() {
        super.register();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Stops newsEvent and quoteEvent delivery; responses arriving later are dropped.
     */
    @Override
    protected void unRegister() {
        super.unRegister();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Turns one ranking response into the chart and the list for the current mSelectedType. Rows
     * are routed by their own type field (1 net, 2 buy, 3 sell), not by the selected mode. Only
     * the selected mode's list is cleared first.
     */
    @Override
    public void getContractPositionData(JSONObject data) {
        String key = null;

        // Rebuilds the same key getChampionContractRank used, so a server response is cached under
        // the key that will look it up.
        if (mContractMatchIndex == 0) {
            key = mCommodityData.get(mCommodityIndex).getCommodityNo();
        } else {
            key = mContractStrData.get(mContractMatchIndex);
        }

        if (mChampionRankCache.get(key + mDateStrData.get(mDateIndex)) == null) {
            mChampionRankCache.put(key + mDateStrData.get(mDateIndex), data);
        }

        JSONArray positionArray = null;
        if (mSelectedType == 1) {
            positionArray = data.getJSONArray("Buy");
            mBuyPositionList.clear();
        } else if (mSelectedType == 2) {
            positionArray = data.getJSONArray("Sell");
            mSellPositionList.clear();
        } else {
            positionArray = data.getJSONArray("Position");
            mMatchPositionList.clear();
        }

        int sumQty = 0;
        int sumChg = 0;
        int buySumQty = 0;
        int buySumChg = 0;
        int sellSumQty = 0;
        int sellSumChg = 0;

        // fastjson maps each array element onto ChampionPosition; a missing array for the mode
        // would make positionArray null here.
        List<ChampionPosition> list = JSONObject.parseArray(positionArray.toJSONString(), ChampionPosition.class);
        Iterator<ChampionPosition> iterator = list.iterator();
        while (iterator.hasNext()) {
            ChampionPosition obj = iterator.next();

            int type = obj.getType();
            if (type == 1) {
                sumQty += obj.getQty();
                sumChg += obj.getChg();
                mMatchPositionList.add(obj);
            } else if (type == 2) {
                buySumQty += obj.getQty();
                buySumChg += obj.getChg();
                mBuyPositionList.add(obj);
            } else if (type == 3) {
                sellSumQty += obj.getQty();
                sellSumChg += obj.getChg();
                mSellPositionList.add(obj);
            }
        }


        List<CakeValue> mCakeValuesData = new ArrayList<>();
        List<ChampionPosition> selectedPositions = null;
        if (mSelectedType == 1) {
            selectedPositions = mBuyPositionList;
        } else if (mSelectedType == 2) {
            selectedPositions = mSellPositionList;
        } else {
            selectedPositions = mMatchPositionList;
        }

        // With nothing ranked, the chart is cleared and the list and company name stay as they
        // were.
        if (selectedPositions.size() == 0) {
            mView.updateChart(null);
            return;
        }

        // Example: 10 rows give seven coloured slices from the first seven rows in parsed order,
        // then an "other" slice summing rows 8 to 10. With 4 rows, "other" is still added with
        // quantity 0.
        int item = 0;
        for (item = 0; item < 7 && item < selectedPositions.size(); item++) {
            ChampionPosition position = selectedPositions.get(item);
            mCakeValuesData.add(
                    new CakeValue(position.getMember(),
                            position.getQty(),
                            mColorList.get(item)
                    ));
        }

        int itemQty = 0;
        for (; item < selectedPositions.size(); item++) {
            ChampionPosition position = selectedPositions.get(item);
            itemQty += position.getQty();
        }
        mCakeValuesData.add(
                new CakeValue(mContext.getString(R.string.es_activity_trade_setting_other),
                        itemQty,
                        mColorList.get(7))
        );


        // The total row is added after the chart is built, so it never becomes a slice. Its rank
        // of size + 1 puts it last under an ascending sort.
        if (mSelectedType == 0) {
            ChampionPosition mTotalPosition = new ChampionPosition();
            mTotalPosition.setMember(mContext.getString(R.string.es_champion_total));
            mTotalPosition.setQty(sumQty);
            mTotalPosition.setChg(sumChg);
            mTotalPosition.setRank(mMatchPositionList.size() + 1);
            mTotalPosition.setType(1);
            mMatchPositionList.add(mTotalPosition);

        } else if (mSelectedType == 1) {
            ChampionPosition mBuyTotalPosition = new ChampionPosition();
            mBuyTotalPosition.setMember(mContext.getString(R.string.es_champion_total));
            mBuyTotalPosition.setQty(buySumQty);
            mBuyTotalPosition.setChg(buySumChg);
            mBuyTotalPosition.setRank(mBuyPositionList.size() + 1);
            mBuyTotalPosition.setType(1);
            mBuyPositionList.add(mBuyTotalPosition);
        } else if (mSelectedType == 2) {
            ChampionPosition mSellTotalPosition = new ChampionPosition();
            mSellTotalPosition.setMember(mContext.getString(R.string.es_champion_total));
            mSellTotalPosition.setQty(sellSumQty);
            mSellTotalPosition.setChg(sellSumChg);
            mSellTotalPosition.setRank(mSellPositionList.size() + 1);
            mSellTotalPosition.setType(1);
            mSellPositionList.add(mSellTotalPosition);
        }


        if (mCakeValuesData.size() > 0) {
            mView.updateChart(mCakeValuesData);
        } else {
            mView.updateChart(null);
        }

        // The list is sorted in place with the mode's stored direction, so a reload keeps the
        // order the user last chose.
        if (mSelectedType == 1) {
            sortMatchPositionData(mBuyPositionList, mIsBuyPositionSequence);
            mView.updateMatchPositionRecyclerview(mBuyPositionList, mIsBuyPositionSequence);
        } else if (mSelectedType == 2) {
            sortMatchPositionData(mSellPositionList, mIsSellPositionSequence);
            mView.updateMatchPositionRecyclerview(mSellPositionList, mIsSellPositionSequence);
        } else {
            sortMatchPositionData(mMatchPositionList, mIsMatchPositionSequence);
            mView.updateMatchPositionRecyclerview(mMatchPositionList, mIsMatchPositionSequence);
        }

        // Only a net ranking sets the structure page's company: the first slice is the first
        // parsed row, not necessarily the largest.
        if (mCakeValuesData.size() > 0 && mSelectedType == 0) {
            mCompanyStructName = mCakeValuesData.get(0).getItemType();
        }

        if (!mIsMatchPosition) {
            mView.updateCompany(mCompanyStructName);
        }
    }

    /**
     * Caches and shows a company structure response for the current mode. Each mode sorts into its
     * own list and reports its own direction flag; the last boolean passed to the icon update is
     * true only for the pure mode.
     */
    private void updateCompanyPositionStructData(JSONArray data) {
        if (mChampionCompanyCache.get(mCommodityData.get(mCommodityIndex).getCommodityNo() +
                mCompanyStructName + mDateStrData.get(mDateIndex) + (mPositionSelectedType + 1)) == null) {
            mChampionCompanyCache.put(mCommodityData.get(mCommodityIndex).getCommodityNo() +
                    mCompanyStructName + mDateStrData.get(mDateIndex) + (mPositionSelectedType + 1), data);
        }

        List<ChampionPositionStruct> list = JSONObject.parseArray(data.toJSONString(), ChampionPositionStruct.class);
        if (mPositionSelectedType == 0) {
            mPositionStructList.clear();
            mPositionStructList.addAll(list);
            sortPositionStructData(mPositionStructList, mIsPositionStruchMatchSequence);
            mView.updatePositionStruct(mPositionSelectedType, mPositionStructList);
            mView.updatePositionStructIcon(mPositionSelectedType, mIsPositionStruchMatchSequence, false);
        } else if (mPositionSelectedType == 1) {
            mBuyPositionStructList.clear();
            mBuyPositionStructList.addAll(list);
            sortPositionStructData(mBuyPositionStructList, mIsPositionStruchBuySequence);
            mView.updatePositionStruct(mPositionSelectedType, mBuyPositionStructList);
            mView.updatePositionStructIcon(mPositionSelectedType, mIsPositionStruchBuySequence, false);
        } else if (mPositionSelectedType == 2) {
            mSellPositionStructList.clear();
            mSellPositionStructList.addAll(list);
            sortPositionStructData(mSellPositionStructList, mIsPositionStruchSellSequence);
            mView.updatePositionStruct(mPositionSelectedType, mSellPositionStructList);
            mView.updatePositionStructIcon(mPositionSelectedType, mIsPositionStruchSellSequence, false);
        } else {
            mPurePositionStructList.clear();
            mPurePositionStructList.addAll(list);
            sortPositionStructData(mPurePositionStructList, mIsPositionStruchPureBuySequence);
            mView.updatePositionStruct(mPositionSelectedType, mPurePositionStructList);
            mView.updatePositionStructIcon(mPositionSelectedType, mIsPositionStruchPureBuySequence, true);
        }
    }

    /**
     * Ranking is looked up by commodity (contract index 0) or by contract number, together with
     * the selected date.
     */
    @Override
    public void getChampionContractRank() {
        // An exchange with no commodity has no ranking, as chooseMatchCommodity has already said.
        if (mCommodityIndex <= -1 || mCommodityIndex >= mCommodityData.size()) {
            return;
        }
        String key = null;
        if (mContractMatchIndex == 0) {
            key = mCommodityData.get(mCommodityIndex).getCommodityNo();
        } else {
            key = mContractStrData.get(mContractMatchIndex);
        }

        JSONObject jsonObject = mChampionRankCache.get(key + mDateStrData.get(mDateIndex));
        // On a cache miss the stale lists are emptied before the request, so a failed request
        // leaves no old rows behind; the response arrives through newsEvent.
        if (jsonObject == null) {
            mMatchPositionList.clear();
            mBuyPositionList.clear();
            mSellPositionList.clear();
            mView.showLoading();
            EsDataApi.getChampionContractRank(key, mDateStrData.get(mDateIndex));
        } else {
            getContractPositionData(jsonObject);
        }
    }

    @Override
    public List<String> getExchangeStrData() {
        return mExchangeStrData;
    }

    @Override
    public List<String> getCommodityStrData() {
        return mCommodityStrData;
    }

    @Override
    public List<String> getStructCommodityStrData() {
        return mCommodityStrData;
    }

    /**
     * Returns display names, while requests use the parallel mContractStrData at the same index.
     */
    @Override
    public List<String> getContractStrData() {
        return mContractNameStrData;
    }

    @Override
    public List<String> getDateStrData() {
        //如果日期数据未获取，提供昨日的数据作为请求参数
        if (mDateStrData.size() == 0) {
            mDateStrData.add(mSdf.format(getYesterday(new Date())));
        }
        return mDateStrData;
    }

    @Override
    public void chooseMatchExchange(int index) {
        chooseMatchExchange(index, "");
    }

    /**
     * Rebuilds the commodity list for the exchange, then selects the commodity whose number equals
     * defaultCommodityNo, or index 0 if it is empty or not found, and loads its contracts.
     */
    @Override
    public void chooseMatchExchange(int index, String defaultCommodityNo) {
        this.mExchangeIndex = index;
        mView.updateExchange(mExchangeIndex);
        updateCommodity(mExchangeData.get(index));
        mCommodityIndex = 0;
        if (!TextUtils.isEmpty(defaultCommodityNo)) {
            int commodiyIndexByNo = getCommodiyIndexByNo(mCommodityData, defaultCommodityNo);
            if (commodiyIndexByNo >= 0) {
                mCommodityIndex = commodiyIndexByNo;
            }
        } else {
            mCommodityIndex = 0;
        }
        chooseMatchCommodity(mCommodityIndex);
    }

    /**
     * Exact comparison with each full commodity number; -1 means no match.
     */
    private int getCommodiyIndexByNo(List<Commodity> data, String defaultCommodityNo) {
        if (TextUtils.isEmpty(defaultCommodityNo)) {
            return -1;
        }
        for (int i = 0; i < data.size(); i++) {
            if (defaultCommodityNo.equals(data.get(i).getCommodityNo())) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Replaces both commodity lists in place, so callers holding the list references see the new
     * exchange's commodities.
     */
    private void updateCommodity(String exchangeNo) {
        mCommodityData.clear();
        mCommodityData.addAll(getCommodityByExchangeNo(exchangeNo));
        mCommodityStrData.clear();
        for (Commodity commodity : mCommodityData) {
            mCommodityStrData.add(commodity.getCommodityName());
        }
    }


    /**
     * Each tap flips the current mode's direction and resorts; values of mSelectedType other than
     * 0 to 2 do nothing.
     */
    @Override
    public void sortMatchPositionRecyclerview() {
        if (mSelectedType == 0) {
            mIsMatchPositionSequence = !mIsMatchPositionSequence;
            sortMatchPositionData(mMatchPositionList, mIsMatchPositionSequence);
            mView.updateMatchPositionRecyclerview(mMatchPositionList, mIsMatchPositionSequence);
        } else if (mSelectedType == 1) {
            mIsBuyPositionSequence = !mIsBuyPositionSequence;
            sortMatchPositionData(mBuyPositionList, mIsBuyPositionSequence);
            mView.updateMatchPositionRecyclerview(mBuyPositionList, mIsBuyPositionSequence);
        } else if (mSelectedType == 2) {
            mIsSellPositionSequence = !mIsSellPositionSequence;
            sortMatchPositionData(mSellPositionList, mIsSellPositionSequence);
            mView.updateMatchPositionRecyclerview(mSellPositionList, mIsSellPositionSequence);
        }
    }

    //按排名排序，sequence为false时倒序
    private void sortMatchPositionData(List<ChampionPosition> data, boolean sequence) {
        if (data == null || data.size() == 0) {
            return;
        }
        // Rank difference as comparator; ranks are small positive integers, so the subtraction
        // does not overflow.
        Collections.sort(data, new Comparator<ChampionPosition>() {
            @Override
            public int compare(ChampionPosition o1, ChampionPosition o2) {
                return o1.getRank() - o2.getRank();
            }
        });
        if (!sequence) {
            Collections.reverse(data);
        }

        //将汇总放在最后
        if (mContext.getString(R.string.es_champion_total).equals(data.get(0).getMember())) {
            ChampionPosition position = data.get(0);
            data.remove(0);
            data.add(position);
        }
    }

    /**
     * Sorts by quantity ascending, then reverses when sequence is true, so true shows the largest
     * holding first.
     */
    private void sortPositionStructData(List<ChampionPositionStruct> data, boolean sequence) {
        if (data == null || data.size() == 0) {
            return;
        }
        Collections.sort(data, new Comparator<ChampionPositionStruct>() {
            @Override
            public int compare(ChampionPositionStruct o1, ChampionPositionStruct o2) {
                return o1.getQty() - o2.getQty();
            }
        });
        if (sequence) {
            Collections.reverse(data);
        }
    }

    /**
     * Switches between net, buy and sell; cached ranking is reparsed, otherwise a request goes
     * out.
     */
    @Override
    public void setSelectedType(int buyOrSell) {
        this.mSelectedType = buyOrSell;
        getChampionContractRank();
    }


    /**
     * Resetting the contract index to 0 means the commodity-wide ranking is shown first after
     * contracts load.
     */
    @Override
    public void chooseMatchCommodity(int commodityIndex) {
        this.mCommodityIndex = commodityIndex;
        mView.updateCommodity(commodityIndex);
        mContractMatchIndex = 0;
        // An exchange with no commodity (INE in the engine's data) has no ranking: its rows and
        // contracts are cleared and it says so, as a commodity with no ranked contract (8198) does.
        if (mCommodityIndex <= -1 || mCommodityIndex >= mCommodityData.size()) {
            mContractStrData.clear();
            mContractNameStrData.clear();
            mMatchPositionList.clear();
            mBuyPositionList.clear();
            mSellPositionList.clear();
            mView.updateContract(mContractMatchIndex);
            mView.clearChart();
            mView.getDataFail(getErrorMsg(null));
            return;
        }
        // Until trading days are loaded there is no date to key or request with, so nothing
        // happens; the view stays as it was.
        if (mDateIndex <= -1 || mDateIndex >= mDateStrData.size()) {
            return;
        }

        // A cached contract list goes straight to updateContractData, which then requests or
        // reuses the ranking.
        JSONArray array = mChampionContractCache.get(mCommodityData.get(mCommodityIndex).getCommodityNo() +
                mDateStrData.get(mDateIndex));
        if (array == null) {
            mContractStrData.clear();
            mContractNameStrData.clear();
            mView.showLoading();
            EsDataApi.getChampionContractOfCommodity(mCommodityData.get(mCommodityIndex).getCommodityNo(), mDateStrData.get(mDateIndex));
        } else {
            updateContractData(array);
        }
    }

    /**
     * Index 0 selects the commodity-wide ranking, any other index the contract at that position in
     * mContractStrData.
     */
    @Override
    public void chooseMatchContract(int contractIndex) {
        this.mContractMatchIndex = contractIndex;
        mView.updateContract(contractIndex);

        getChampionContractRank();
    }

    /**
     * The date index is shared with the structure page, whose chooseStructDate writes the same
     * field.
     */
    @Override
    public void chooseMatchDate(int dateIndex) {
        this.mDateIndex = dateIndex;
        mView.updateDate(mDateIndex);
        getChampionContractRank();
    }

    @Override
    public int getContractIndex() {
        return mContractMatchIndex;
    }

    @Override
    public int getDateIndex() {
        return mDateIndex;
    }

    /**
     * Every change of mode leads to a cache lookup or a request for that mode.
     */
    @Override
    public void setPositionSelectedType(int type) {
        this.mPositionSelectedType = type;
        getChampionStructOfCompany();
    }

    @Override
    public void chooseStructExchange(int index) {
        chooseStructExchange(index, "");
    }

    /**
     * Same selection rule as chooseMatchExchange, but it ends by loading the company structure
     * instead of contracts, and it leaves the contract index unchanged.
     */
    @Override
    public void chooseStructExchange(int index, String defaultCommodityNo) {
        this.mExchangeIndex = index;
        mView.updateExchange(mExchangeIndex);
        updateCommodity(mExchangeData.get(index));
        mCommodityIndex = 0;
        if (!TextUtils.isEmpty(defaultCommodityNo)) {
            int commodiyIndexByNo = getCommodiyIndexByNo(mCommodityData, defaultCommodityNo);
            if (commodiyIndexByNo >= 0) {
                mCommodityIndex = commodiyIndexByNo;
            }
        } else {
            mCommodityIndex = 0;
        }

        chooseStructCommodity(mCommodityIndex);
    }

    @Override
    public void chooseStructCommodity(int commodityIndex) {
        this.mCommodityIndex = commodityIndex;
        mView.updateCommodity(commodityIndex);
        getChampionStructOfCompany();
    }

    /**
     * Fetches or reuses the structure of mCompanyStructName for the current commodity, date and
     * mode. An invalid commodity index empties all four lists and reports the default failure
     * text.
     */
    private void getChampionStructOfCompany() {
        if (mCommodityIndex <= -1 || mCommodityIndex >= mCommodityData.size()) {
            mPositionStructList.clear();
            mBuyPositionStructList.clear();
            mSellPositionStructList.clear();
            mPurePositionStructList.clear();
            mView.updatePositionStruct(mPositionSelectedType, new ArrayList<ChampionPositionStruct>());
            mView.getDataFail(getErrorMsg(null));
            return;
        }
        if (mDateIndex <= -1 || mDateIndex >= mDateStrData.size()) {
            return;
        }

        // Example key: commodity "X", company "C", date "D" and mode 0 give "XCD1", matching the
        // mode + 1 that goes to the server.
        JSONArray array = mChampionCompanyCache.get(mCommodityData.get(mCommodityIndex).getCommodityNo() +
                mCompanyStructName + mDateStrData.get(mDateIndex) + (mPositionSelectedType + 1));
        if (array == null) {
            mPositionStructList.clear();
            mBuyPositionStructList.clear();
            mSellPositionStructList.clear();
            mPurePositionStructList.clear();
            mView.showLoading();
            EsDataApi.getChampionStructOfCompany(mCommodityData.get(mCommodityIndex).getCommodityNo(),
                    mCompanyStructName,
                    mDateStrData.get(mDateIndex),
                    mPositionSelectedType + 1);
        } else {
            updateCompanyPositionStructData(array);
        }
    }

    /**
     * The caller's company replaces the name derived from the ranking, until a later net ranking
     * overwrites it.
     */
    @Override
    public void chooseStructCompany(String struchCompanyName) {
        this.mCompanyStructName = struchCompanyName;
        getChampionStructOfCompany();
    }

    @Override
    public void chooseStructDate(int index) {
        this.mDateIndex = index;
        mView.updateDate(mDateIndex);
        getChampionStructOfCompany();
    }

    /**
     * Both pages share mCommodityData, so the list is rebuilt from the shared exchange before
     * either page redraws. The ranking page reloads its contracts, the structure page repaints its
     * selectors and reloads its structure.
     */
    @Override
    public void changeTitle(boolean isMatch) {
        this.mIsMatchPosition = isMatch;
        if (mIsMatchPosition) {
            updateCommodity(mExchangeData.get(mExchangeIndex));
            mView.updateExchange(mExchangeIndex);
            chooseMatchCommodity(mCommodityIndex);
        } else {
            updateCommodity(mExchangeData.get(mExchangeIndex));
            mView.updateExchange(mExchangeIndex);
            mView.updateCommodity(mCommodityIndex);
            mView.updateCompany(mCompanyStructName);
            mView.updateDate(mDateIndex);
            getChampionStructOfCompany();
        }
    }

    /**
     * The index refers to the sorted list shown, which ends with the total row.
     */
    @Override
    public ChampionPosition getSelectedMatchPositionItem(int index) {
        return mSelectedType == 0 ? mMatchPositionList.get(index) :
                mSelectedType == 1 ? mBuyPositionList.get(index) : mSellPositionList.get(index);
    }

    @Override
    public int getCurrentMatchPositionType() {
        return mSelectedType;
    }

    /**
     * Uses the same contract-index rule as the ranking cache key.
     */
    @Override
    public String getCurrentMatchPositionContract() {
        return mContractMatchIndex == 0 ? mCommodityData.get(mCommodityIndex).getCommodityNo() : mContractStrData.get(mContractMatchIndex);
    }

    @Override
    public String getPositionStructCompanyName() {
        return mCompanyStructName;
    }

    /**
     * Builds "commodityNo|digits" from the row's code. Example: code "A12" under commodity "X"
     * gives "X|12". In the pure mode no list is chosen and an empty string is returned.
     */
    @Override
    public String getSelectedPositionStruchContract(int index) {
        ChampionPositionStruct item = null;
        if (mPositionSelectedType == 0) {
            item = mPositionStructList.get(index);
        } else if (mPositionSelectedType == 1) {
            item = mBuyPositionStructList.get(index);
        } else if (mPositionSelectedType == 2) {
            item = mSellPositionStructList.get(index);
        }

        String londCodeNo = "";
        if (item != null) {
            String contractCode = item.getCode();
            String contractCodeNum = getNum(contractCode);
            londCodeNo = mCommodityData.get(mCommodityIndex).getCommodityNo() + "|" + contractCodeNum;
        }

        return londCodeNo;
    }

    @Override
    public String getStructCommodityName() {
        return mCommodityData.get(mCommodityIndex).getCommodityName();
    }

    /**
     * Flips and applies the direction for modes 0 to 2; the pure mode has its own method below.
     */
    @Override
    public void sortPositionStructRecyclerview() {
        if (mPositionSelectedType == 0) {
            mIsPositionStruchMatchSequence = !mIsPositionStruchMatchSequence;
            sortPositionStructData(mPositionStructList, mIsPositionStruchMatchSequence);
            mView.updatePositionStruct(mPositionSelectedType, mPositionStructList);
            mView.updatePositionStructIcon(mPositionSelectedType, mIsPositionStruchMatchSequence, false);
        } else if (mPositionSelectedType == 1) {
            mIsPositionStruchBuySequence = !mIsPositionStruchBuySequence;
            sortPositionStructData(mBuyPositionStructList, mIsPositionStruchBuySequence);
            mView.updatePositionStruct(mPositionSelectedType, mBuyPositionStructList);
            mView.updatePositionStructIcon(mPositionSelectedType, mIsPositionStruchBuySequence, false);
        } else if (mPositionSelectedType == 2) {
            mIsPositionStruchSellSequence = !mIsPositionStruchSellSequence;
            sortPositionStructData(mSellPositionStructList, mIsPositionStruchSellSequence);
            mView.updatePositionStruct(mPositionSelectedType, mSellPositionStructList);
            mView.updatePositionStructIcon(mPositionSelectedType, mIsPositionStruchSellSequence, false);
        }
    }

    /**
     * Both branches reorder the same pure list: pure buy by quantity through
     * sortPositionStructData, pure sell by change, largest first when its flag is true.
     */
    @Override
    public void sortPurePositionRecyclerview(boolean isPureBuy) {
        if (isPureBuy) {
            mIsPositionStruchPureBuySequence = !mIsPositionStruchPureBuySequence;
            sortPositionStructData(mPurePositionStructList, mIsPositionStruchPureBuySequence);
            mView.updatePositionStruct(mPositionSelectedType, mPurePositionStructList);
            mView.updatePositionStructIcon(mPositionSelectedType, mIsPositionStruchPureBuySequence, true);
        } else {
            mIsPositionStruchPureSellSequence = !mIsPositionStruchPureSellSequence;
            Collections.sort(mPurePositionStructList, new Comparator<ChampionPositionStruct>() {
                @Override
                public int compare(ChampionPositionStruct o1, ChampionPositionStruct o2) {
                    return o1.getChg() - o2.getChg();
                }
            });

            if (mIsPositionStruchPureSellSequence) {
                Collections.reverse(mPurePositionStructList);
            }
            mView.updatePositionStruct(mPositionSelectedType, mPurePositionStructList);
            mView.updatePositionStructIcon(mPositionSelectedType, mIsPositionStruchPureSellSequence, false);
        }
    }

    @Override
    public void setDefaultCommodity(String defaultCommodityNo) {
        // The text before the first "|" must be one of the codes in mExchangeData, otherwise
        // (an outer market's commodity) the first exchange is shown, as with no commodity. Without
        // any "|" the substring call throws. Both pages are pointed at the same exchange and commodity.
        String exchangeNo = defaultCommodityNo.substring(0, defaultCommodityNo.indexOf("|"));
        int exchangeIndex = mExchangeData.indexOf(exchangeNo);
        if (exchangeIndex >= 0) {
            chooseMatchExchange(exchangeIndex, defaultCommodityNo);
            chooseStructExchange(exchangeIndex, defaultCommodityNo);
        } else {
            // Only the ranking page is re-pointed here; the structure page picks up the shared
            // indices when changeTitle(false) runs.
            chooseMatchExchange(0);
        }
    }

    //获取交易日，请求距离今天30天之内的交易日
    @Override
    public void getValidTradeDay() {
        // The result arrives as a newsEvent and replaces the yesterday fallback through
        // setValidTradeDate.
        final Date today = new Date();
        String now = mSdf.format(today);
        EsDataApi.getChampionDate(now, 30);
    }

    //提取字符串中的数字
    private String getNum(String str) {
        // Removes every non-digit character, so null or a code with no digits gives an empty
        // string.
        str = str != null ? str : "";
        String regEx = "[^0-9]";
        Pattern pa = Pattern.compile(regEx);
        Matcher ma = pa.matcher(str);
        return ma.replaceAll("");
    }

    /**
     * The exchange code is used as a plate number; commodities of all its contents are
     * concatenated in the order EsDataApi returns them.
     */
    private List<Commodity> getCommodityByExchangeNo(String exchangeNo) {
        List<Commodity> data = new ArrayList<>();

        Plate plate = new Plate();
        plate.setPlateNo(exchangeNo);
        List<PlateContent> contents = EsDataApi.getContentOfPlate(plate);
        for (PlateContent content : contents) {
            List<Commodity> commodities = EsDataApi.getCommodityOfContent(content);
            data.addAll(commodities);
        }
        return data;
    }

    /**
     * Rebuilds the contract selector from a contract-number array, then shows the ranking for the
     * current contract index. A null array, as from a failed request, leaves only the total entry
     * and clears the rows and chart.
     */
    private void updateContractData(JSONArray array) {
        if (mChampionContractCache.get(mCommodityData.get(mCommodityIndex).getCommodityNo()
                + mDateStrData.get(mDateIndex)) == null) {
            mChampionContractCache.put(mCommodityData.get(mCommodityIndex).getCommodityNo() + mDateStrData.get(mDateIndex), array);
        }

        mContractStrData.clear();
        mContractNameStrData.clear();

        // Index 0 of both lists is the total label, which keeps contract index 0 meaning the whole
        // commodity.
        mContractStrData.add(mContext.getString(R.string.es_champion_total));
        mContractNameStrData.add(mContext.getString(R.string.es_champion_total));

        if (array != null) {
            for (Object o : array) {
                String contractNo = (String) o;
                mContractStrData.add(contractNo);

                Contract contract = EsDataApi.getContract(contractNo);
                if (contract != null) {
                    mContractNameStrData.add(contract.getContractName());
                } else {
                    mContractNameStrData.add(contractNo);
                }
            }
            // This chained call loads the ranking, from cache or the network.
            chooseMatchContract(mContractMatchIndex);
        } else {
            mMatchPositionList.clear();
            mBuyPositionList.clear();
            mSellPositionList.clear();
            mView.updateContract(mContractMatchIndex);
            mView.cancelLoading();
            mView.clearChart();
        }
    }

    /**
     * Replaces all dates, including the fallback, but leaves mDateIndex unchanged; the view is
     * told so it can repick or request.
     */
    private void setValidTradeDate(JSONArray jsonArray) {
        if (jsonArray == null) {
            return;
        }
        List<String> data = new ArrayList<>();
        for (Object date : jsonArray) {
            data.add((String) date);
        }
        mDateStrData.clear();
        mDateStrData.addAll(data);

        mView.getTradeDateSuccessfully();
    }

    //得到昨天
    private Date getYesterday(Date date) {
        // Calendar arithmetic rolls over month and year boundaries, so the first day of a month
        // yields the last day of the previous month.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE , -1);
        return calendar.getTime();
    }

    //判断是否是周末，周六或周日返回true，否则false
    public static boolean isWeekend(String bDate) throws ParseException {
        // Throws ParseException when the text does not match yyyy-MM-dd.
        Date date = mSdf.parse(bDate);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
    }


    /**
     * Delivered on the main thread; only action 33 is handled, by asking the view to reconnect.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void quoteEvent(QuoteEvent event) {
        int action = event.getAction();
        if (action == 33) {
            mView.connectNetwork();
        }
    }

    /**
     * Routes EsDataApi responses on the main thread. Each successful branch hands data to the
     * parser that fills the matching cache. The failure branches clear the affected display and
     * show the server's error text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void newsEvent(NewsEvent event) {
        int action = event.getAction();

        switch (action) {
            case 8195:
                //合约龙虎榜
                mView.cancelLoading();
                getContractPositionData((JSONObject) event.getData());
                break;
            case 8196:
                //合约龙虎榜，获取失败
                mView.cancelLoading();
                mView.clearChart();

                mView.getDataFail(getErrorMsg(event.getData()));
                break;
            case 8197:
                mView.cancelLoading();
                updateContractData((JSONArray) event.getData());
                break;
            case 8198:
                // Nothing cancels loading here directly; updateContractData(null) does it while
                // clearing the contract selector.
                mView.getDataFail(getErrorMsg(event.getData()));
                updateContractData(null);
                break;
            case 8199:
                //公司持仓结构
                mView.cancelLoading();
                updateCompanyPositionStructData((JSONArray) event.getData());
                break;

            case 8200:
                //公司持仓结构，获取失败
                mView.cancelLoading();
                mView.updatePositionStruct(mPositionSelectedType, new ArrayList<ChampionPositionStruct>());
                mView.getDataFail(getErrorMsg(event.getData()));
                break;

            // Date loading does not cancel the loading indicator; the data request that follows it
            // does.
            case 8205:
                //龙虎榜获取交易日成功
                setValidTradeDate((JSONArray) event.getData());
                break;

            case 8206:
                mView.cancelLoading();
                mView.getTradeDateFail();
                break;
        }
    }

    /**
     * Uses the ErrorText field of a JSONObject payload, and the default failure text for a null
     * payload or when reading the field throws.
     */
    private String getErrorMsg(Object object) {
        String errorMsg = mContext.getString(R.string.es_champion_get_data_fail);
        if (object != null) {
            JSONObject obj = (JSONObject) object;
            try {
                errorMsg = obj.getString("ErrorText");
            } catch (JSONException e) {
                errorMsg = mContext.getString(R.string.es_champion_get_data_fail);
            }
        }
        return errorMsg;
    }
}
