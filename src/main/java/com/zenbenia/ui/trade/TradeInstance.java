/*
 * Keeps one shared instance, made lazily by getInstance, whose fields are read and written through
 * plain getters and setters with no locking after creation. Only refreshQuoteData computes
 * anything. It copies the current contract's prices and quantities from a fresh QuoteBetData, or
 * zeros them when no contract is set, and those quote fields have no setters. Every list setter
 * turns null into a new empty list, so the list getters never return null. F10 content works in
 * two steps: setF10CommodityNo names the commodity, setF10Content files the answer under it, and
 * getF10Content finds it again by contract-number prefix.
 */
package com.zenbenia.ui.trade;

import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.common.bean.F10Content;
import com.zenbenia.data.quote.bean.QuoteBetData;
import com.zenbenia.data.trade.bean.MatchData;
import com.zenbenia.data.trade.bean.OrderData;
import com.zenbenia.data.trade.bean.PositionData;
import com.zenbenia.ui.quote.SortType;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * State of the trade board: the account and contract being traded, the order being made, the quote of
 * the contract (refreshQuoteData), the account's money figures and the lists shown in the tabs.
 */
public class TradeInstance {

    /**
     * volatile is what makes the double-checked creation in getInstance correct; without it,
     * another thread could see the reference before the constructor's writes.
     */
    private static volatile TradeInstance sInstance;

    /**
     * The account's three numbers start as empty strings, not null.
     */
    private String mCompanyNo = "";
    private String mUserNo = "";
    private String mAddrNo = "";

    /**
     * The contract whose quote refreshQuoteData reads; null makes that method zero every quote
     * field.
     */
    private Contract mCurrentContract;
    /**
     * Kept apart from mCurrentContract; no method here keeps the two in step.
     */
    private String mTradeContractNo = "";
    /**
     * Direction and hedge start as 'B' and 'T'; order type and valid type stay the zero char until
     * a setter runs.
     */
    private char mDirect = 'B';
    private char mHedge = 'T';
    private char mOrderType = 0;
    private char mValidType = 0;
    private long mQty;
    private boolean mIsPlusOne;
    private boolean mIsCovered;
    private boolean mIsRecover;
    private boolean mIsStock;
    private boolean mIsSpecial;
    private int mSpecialId;
    /**
     * The extra price and the three-key buy and sell prices start at 0 and change only through
     * their setters.
     */
    private double mExtraPrice;
    private double mThreeKeyBuyPrice;
    private double mThreeKeySellPrice;
    /**
     * The available quantities and the buy and sell counts are ints, unlike the long mQty.
     */
    private int mBuyAvailableQty;
    private int mSellAvailableQty;
    private int mBuyCount;
    private int mSellCount;
    /**
     * Three lock quantities that start at zero. The getter hands out this array itself, and
     * setLockQty stores the caller's array, so writes through either one change this state.
     */
    private BigInteger[] mLockQty = {BigInteger.ZERO, BigInteger.ZERO, BigInteger.ZERO};

    /**
     * The prices and quantities from here down to the implied flags are written only by
     * refreshQuoteData; no setter exists for them.
     */
    private double mBuyPrice;
    private double mSellPrice;
    private double mLastPrice;
    private double mLimitUpPrice;
    private double mLimitDownPrice;
    private double mPreSettlePrice;
    private BigInteger mBuyQty = BigInteger.ZERO;
    private BigInteger mSellQty = BigInteger.ZERO;
    private BigInteger mLastQty = BigInteger.ZERO;
    private boolean mIsImpBuyPrice;
    private boolean mIsImpSellPrice;
    private boolean mIsImpBuyQty;
    private boolean mIsImpSellQty;

    /**
     * The money figures are kept as strings and start empty.
     */
    private String mAvailable = "";
    private String mEquality = "";
    private String mFloatProfit = "";
    private String mUsagRate = "";

    private int mCurrentTabIndex;
    /**
     * Starts at -1, which is not a valid list index.
     */
    private int mSelectedInPosition = -1;
    /**
     * Both first-refresh flags start true and stay true until their setters clear them.
     */
    private boolean mIsFirstRefreshPositionList = true;
    private boolean mIsFirstRefreshOrderList = true;
    private boolean mIsPositionSortByName;
    private boolean mIsPositionSortByDirect;
    private boolean mIsLastClickPositionNameSort;
    private SortType mParorderType = SortType.DEFAULT;
    private SortType mDelegateorderType = SortType.DEFAULT;

    private List<PositionData> mPositionData = new ArrayList<>();
    private List<OrderData> mParorderList = new ArrayList<>();
    /**
     * Each Default list has its own setter and is kept apart from its sibling list; no method here
     * copies one into the other.
     */
    private List<OrderData> mDefaultParorderList = new ArrayList<>();
    private List<OrderData> mDelegateorderList = new ArrayList<>();
    private List<OrderData> mDefaultDelegateorderList = new ArrayList<>();
    private List<MatchData> mMatchOrderList = new ArrayList<>();
    /**
     * Final, so it is never replaced: callers fill it through the getter, and
     * clearSubQuoteContractsNo empties it in place.
     */
    private final List<String> mSubQuoteContractsNo = new ArrayList<>();

    /**
     * Keyed by commodity number; an entry is replaced when content arrives again for the same
     * commodity.
     */
    private final Map<String, F10Content> mF10Contents = new HashMap<>();
    /**
     * The commodity named by the last setF10CommodityNo call; it is null until then.
     */
    private String mF10CommodityNo;

    private TradeInstance() {
    }

    /**
     * The first call builds the instance, and nothing here ever resets it.
     */
    public static TradeInstance getInstance() {
        // The first check skips the lock once the instance exists; the second check, under the
        // lock, stops two threads that both saw null from each making an instance.
        if (sInstance == null) {
            synchronized (TradeInstance.class) {
                if (sInstance == null) {
                    sInstance = new TradeInstance();
                }
            }
        }
        return sInstance;
    }

    /**
     * Takes the prices and quantities of the current contract's quote.
     */
    public void refreshQuoteData() {
        // Zeroing on a null contract keeps the previous contract's quote from lingering in the
        // getters.
        if (mCurrentContract == null) {
            mBuyPrice = mSellPrice = mLastPrice = mLimitUpPrice = mLimitDownPrice = mPreSettlePrice = 0;
            mBuyQty = mSellQty = mLastQty = BigInteger.ZERO;
            mIsImpBuyPrice = mIsImpSellPrice = mIsImpBuyQty = mIsImpSellQty = false;
            return;
        }
        // The values are copied into fields, so the getters keep returning them until the next
        // call.
        QuoteBetData quote = new QuoteBetData(mCurrentContract);
        mBuyPrice = quote.getBuyPrice();
        mSellPrice = quote.getSellPrice();
        mLastPrice = quote.getLastPrice();
        mLimitUpPrice = quote.getLimitUpPrice();
        mLimitDownPrice = quote.getLimitDownPrice();
        mPreSettlePrice = quote.getPreSettlePrice();
        mBuyQty = quote.getBuyQty();
        mSellQty = quote.getSellQty();
        mLastQty = quote.getLastQty();
        mIsImpBuyQty = quote.isBuyQtyImplied();
        mIsImpSellQty = quote.isSellQtyImplied();
        // The implied-price flags are not read from the quote; they simply follow the
        // implied-quantity flags.
        mIsImpBuyPrice = mIsImpBuyQty;
        mIsImpSellPrice = mIsImpSellQty;
    }

    public String getCompanyNo() {
        return mCompanyNo;
    }

    public void setCompanyNo(String companyNo) {
        mCompanyNo = companyNo;
    }

    public String getUserNo() {
        return mUserNo;
    }

    public void setUserNo(String userNo) {
        mUserNo = userNo;
    }

    public String getAddrNo() {
        return mAddrNo;
    }

    public void setAddrNo(String addrNo) {
        mAddrNo = addrNo;
    }

    public Contract getCurrentContract() {
        return mCurrentContract;
    }

    public void setCurrentContract(Contract currentContract) {
        mCurrentContract = currentContract;
    }

    public String getTradeContractNo() {
        return mTradeContractNo;
    }

    public void setTradeContractNo(String tradeContractNo) {
        mTradeContractNo = tradeContractNo;
    }

    public char getDirect() {
        return mDirect;
    }

    public void setDirect(char direct) {
        mDirect = direct;
    }

    public char getHedge() {
        return mHedge;
    }

    public void setHedge(char hedge) {
        mHedge = hedge;
    }

    public char getOrderType() {
        return mOrderType;
    }

    public void setOrderType(char orderType) {
        mOrderType = orderType;
    }

    public char getValidType() {
        return mValidType;
    }

    public void setValidType(char validType) {
        mValidType = validType;
    }

    public long getQty() {
        return mQty;
    }

    public void setQty(long qty) {
        mQty = qty;
    }

    public boolean isPlusOne() {
        return mIsPlusOne;
    }

    public void setIsPlusOne(boolean isPlusOne) {
        mIsPlusOne = isPlusOne;
    }

    public boolean getIsCovered() {
        return mIsCovered;
    }

    public void setIsCovered(boolean isCovered) {
        mIsCovered = isCovered;
    }

    public boolean getIsRecover() {
        return mIsRecover;
    }

    public void setIsRecover(boolean isRecover) {
        mIsRecover = isRecover;
    }

    public boolean isStock() {
        return mIsStock;
    }

    public void setIsStock(boolean isStock) {
        mIsStock = isStock;
    }

    public boolean isSpecial() {
        return mIsSpecial;
    }

    public void setSpecial(boolean special) {
        mIsSpecial = special;
    }

    public int getSpecialId() {
        return mSpecialId;
    }

    public void setSpecialId(int specialId) {
        mSpecialId = specialId;
    }

    public double getExtraPrice() {
        return mExtraPrice;
    }

    public void setExtraPrice(double extraPrice) {
        mExtraPrice = extraPrice;
    }

    public double getThreeKeyBuyPrice() {
        return mThreeKeyBuyPrice;
    }

    public void setThreeKeyBuyPrice(double threeKeyBuyPrice) {
        mThreeKeyBuyPrice = threeKeyBuyPrice;
    }

    public double getThreeKeySellPrice() {
        return mThreeKeySellPrice;
    }

    public void setThreeKeySellPrice(double threeKeySellPrice) {
        mThreeKeySellPrice = threeKeySellPrice;
    }

    public int getBuyAvailableQty() {
        return mBuyAvailableQty;
    }

    public void setBuyAvailableQty(int buyAvailableQty) {
        mBuyAvailableQty = buyAvailableQty;
    }

    public int getSellAvailableQty() {
        return mSellAvailableQty;
    }

    public void setSellAvailableQty(int sellAvailableQty) {
        mSellAvailableQty = sellAvailableQty;
    }

    public int getBuyCount() {
        return mBuyCount;
    }

    public void setBuyCount(int buyCount) {
        mBuyCount = buyCount;
    }

    public int getSellCount() {
        return mSellCount;
    }

    public void setSellCount(int sellCount) {
        mSellCount = sellCount;
    }

    public BigInteger[] getLockQty() {
        return mLockQty;
    }

    public void setLockQty(BigInteger[] lockQty) {
        mLockQty = lockQty;
    }

    public double getBuyPrice() {
        return mBuyPrice;
    }

    public double getSellPrice() {
        return mSellPrice;
    }

    public double getLastPrice() {
        return mLastPrice;
    }

    public double getLimitUpPrice() {
        return mLimitUpPrice;
    }

    public double getLimitDownPrice() {
        return mLimitDownPrice;
    }

    public double getPreSettlePrice() {
        return mPreSettlePrice;
    }

    public BigInteger getBuyQty() {
        return mBuyQty;
    }

    public BigInteger getSellQty() {
        return mSellQty;
    }

    public BigInteger getLastQty() {
        return mLastQty;
    }

    public boolean isImpBuyPrice() {
        return mIsImpBuyPrice;
    }

    public boolean isImpSellPrice() {
        return mIsImpSellPrice;
    }

    public boolean isImpBuyQty() {
        return mIsImpBuyQty;
    }

    public boolean isImpSellQty() {
        return mIsImpSellQty;
    }

    public String getAvailable() {
        return mAvailable;
    }

    public void setAvailable(String available) {
        mAvailable = available;
    }

    public String getEquality() {
        return mEquality;
    }

    public void setEquality(String equality) {
        mEquality = equality;
    }

    public String getFloatProfit() {
        return mFloatProfit;
    }

    public void setFloatProfit(String floatProfit) {
        mFloatProfit = floatProfit;
    }

    public String getUsagRate() {
        return mUsagRate;
    }

    public void setUsagRate(String usagRate) {
        mUsagRate = usagRate;
    }

    public int getCurrentTabIndex() {
        return mCurrentTabIndex;
    }

    public void setCurrentTabIndex(int currentTabIndex) {
        mCurrentTabIndex = currentTabIndex;
    }

    public int getSelectedInPosition() {
        return mSelectedInPosition;
    }

    public void setSelectedInPositon(int selectedInPosition) {
        mSelectedInPosition = selectedInPosition;
    }

    public boolean isFirstRefreshPositionList() {
        return mIsFirstRefreshPositionList;
    }

    public void setIsFirstRefreshPositionList(boolean isFirst) {
        mIsFirstRefreshPositionList = isFirst;
    }

    public boolean isFirstRefreshOrderList() {
        return mIsFirstRefreshOrderList;
    }

    public void setIsFirstRefresthOrderList(boolean isFirst) {
        mIsFirstRefreshOrderList = isFirst;
    }

    public boolean isPositionSortByName() {
        return mIsPositionSortByName;
    }

    public void setIsPositionSortByName(boolean isSortByName) {
        mIsPositionSortByName = isSortByName;
    }

    public boolean isPositionSortByDirect() {
        return mIsPositionSortByDirect;
    }

    public void setIsPositionSortByDirect(boolean isSortByDirect) {
        mIsPositionSortByDirect = isSortByDirect;
    }

    public boolean isLastClickPositionNameSort() {
        return mIsLastClickPositionNameSort;
    }

    public void setIsLastClickPositionNameSort(boolean isLastClickNameSort) {
        mIsLastClickPositionNameSort = isLastClickNameSort;
    }

    public SortType getParorderType() {
        return mParorderType;
    }

    public void setParorderType(SortType parorderType) {
        mParorderType = parorderType;
    }

    public SortType getDelegateorderType() {
        return mDelegateorderType;
    }

    public void setDelegateorderType(SortType delegateorderType) {
        mDelegateorderType = delegateorderType;
    }

    public List<PositionData> getPositionData() {
        return mPositionData;
    }

    public void savePositoinList(List<PositionData> list) {
        // Null is replaced by a new empty list so getPositionData never returns null; a non-null
        // list is stored as given.
        mPositionData = list == null ? new ArrayList<PositionData>() : list;
    }

    public List<OrderData> getParorderList() {
        return mParorderList;
    }

    public void setParorderList(List<OrderData> list) {
        // The order and match list setters below follow the same null rule.
        mParorderList = list == null ? new ArrayList<OrderData>() : list;
    }

    public List<OrderData> getDefaultParorderList() {
        return mDefaultParorderList;
    }

    public void setDefaultParorderList(List<OrderData> list) {
        mDefaultParorderList = list == null ? new ArrayList<OrderData>() : list;
    }

    public List<OrderData> getDelegateorderList() {
        return mDelegateorderList;
    }

    public void setDelegateorderList(List<OrderData> list) {
        mDelegateorderList = list == null ? new ArrayList<OrderData>() : list;
    }

    public List<OrderData> getDefaultDelegateorderList() {
        return mDefaultDelegateorderList;
    }

    public void setDefaultDelegateorderList(List<OrderData> list) {
        mDefaultDelegateorderList = list == null ? new ArrayList<OrderData>() : list;
    }

    public List<MatchData> getMatchOrderList() {
        return mMatchOrderList;
    }

    public void setMatchOrderList(List<MatchData> list) {
        mMatchOrderList = list == null ? new ArrayList<MatchData>() : list;
    }

    /**
     * Returns the live list that the class holds.
     */
    public List<String> getSubQuoteContractsNo() {
        return mSubQuoteContractsNo;
    }

    public void clearSubQuoteContractsNo() {
        // Clears in place, so a list obtained earlier from the getter is emptied too.
        mSubQuoteContractsNo.clear();
    }

    /**
     * Notes the commodity whose F10 answer is awaited; the next F10 content is filed under it.
     */
    public void setF10CommodityNo(String commodityNo) {
        mF10CommodityNo = commodityNo;
    }

    public void setF10Content(F10Content content) {
        // With no commodity noted, the content is dropped. The noted commodity is not cleared, so
        // later content keeps replacing the same entry until setF10CommodityNo changes it.
        if (mF10CommodityNo != null) {
            mF10Contents.put(mF10CommodityNo, content);
        }
    }

    /**
     * The F10 content of the contract's commodity: contract numbers are "exchange|type|commodity|month".
     */
    public F10Content getF10Content(String contractNo) {
        // A null contract number gives null at once.
        if (contractNo == null) {
            return null;
        }
        for (Map.Entry<String, F10Content> entry : mF10Contents.entrySet()) {
            // The bar added to the key makes "A|F|B" match "A|F|B|X" but not "A|F|BC|X"; if
            // several keys match, HashMap iteration order decides which content comes back.
            if (contractNo.startsWith(entry.getKey() + "|")) {
                return entry.getValue();
            }
        }
        // No commodity key is a prefix of the contract number, so there is no content.
        return null;
    }
}
