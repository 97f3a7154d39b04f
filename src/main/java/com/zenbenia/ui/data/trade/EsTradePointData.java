/*
 * Caches the current account's resting orders and positions for one selected contract, grouped by
 * price, so a price-ladder screen can query quantities price by price; it also manages the quote
 * subscription for that contract. setContract and setAccount choose the contract and account, and
 * setContract rebuilds both caches from EsDataApi. The quoteEvent and tradeEvent handlers rebuild
 * them again and post an EsEventMessage so listeners can redraw. getOffsetInfo splits a click
 * order into open and close parts from the available closable quantity. A single shared instance
 * holds all state, and init should run first because the hedge-flag lookups read the stored
 * context.
 */
package com.zenbenia.ui.data.trade;

import android.content.Context;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.api.event.EsEventMessage;
import com.zenbenia.data.api.event.QuoteEvent;
import com.zenbenia.data.api.event.TradeEvent;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.quote.bean.QuoteBetData;
import com.zenbenia.data.quote.bean.QuoteField;
import com.zenbenia.data.trade.bean.AvailableQty;
import com.zenbenia.data.trade.bean.OrderData;
import com.zenbenia.data.trade.bean.PositionData;
import com.zenbenia.data.util.EsSPHelperProxy;
import com.zenbenia.ui.data.setting.EsLoginAccountData;
import com.zenbenia.ui.trade.data.EsTradeClickOrderOffsetInfo;
import com.zenbenia.ui.trade.data.OrderPosition;
import com.zenbenia.ui.util.EsSPHelper;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 极速下单 实时数据处理
 */

public class EsTradePointData {
    /**
     * Resting buy orders keyed by the price string from EsDataApi.formatPrice, so a double price
     * from the ladder finds its bucket by formatting it the same way; mAskParOrder does the same
     * for sell orders.
     */
    private HashMap<String, ArrayList<OrderData>> mBidParOrder = new HashMap<>();
    private HashMap<String, ArrayList<OrderData>> mAskParOrder = new HashMap<>();

    /**
     * Position quantity per raw position price (not formatted) for the buy direction;
     * mSellPositionData holds the sell direction. A lookup only hits when the double equals the
     * stored price exactly.
     */
    private HashMap<Double, BigInteger> mBuyPositionData = new HashMap<>();
    private HashMap<Double, BigInteger> mSellPositionData = new HashMap<>();

    // 点价当前合约
    private Contract mContract;

    /**
     * Toggled by switchOptional; getOptionalType reads it to choose between the T+1 and
     * open-always parameter sets.
     */
    private boolean mIsSelectedOptional = false;
    private boolean mIsLastPriceCentered = true;

    private EsLoginAccountData.LoginAccount mAccount;
    private QuoteBetData mBetData = new QuoteBetData();
    /**
     * Quote depth fetched afresh on each getQuoteQty call; row 0 is read for direction 'B' and row
     * 1 for any other direction.
     */
    private QuoteField[][] mQuote;
    private Context mContext;
    /**
     * Contract whose quotes are subscribed; it may differ from mContract when EsDataApi maps the
     * trade contract to a separate quote contract.
     */
    private Contract mQuoteContract;

    /**
     * 普通商品, 系统默认快速下单高级参数
     */
    public static final int CLICK_ORDER_OPTIONAL_DEFAULT = 0;
    /**
     * T+1商品，系统默认快速下单高级参数
     */
    public static final int CLICK_ORDER_OPTIONAL_T_PLUS_ONE = 1;
    /**
     * 外盘商品选择，系统默认快速下单高级参数
     */
    public static final int CLICK_ORDER_OPTIONAL_OPEN_ALWAYS = 2;


    /**
     * Lazily created in getInstance, so every caller shares one set of caches and one EventBus
     * registration.
     */
    private static EsTradePointData instance;

    public static EsTradePointData getInstance() {
        if (instance == null) {
            instance = new EsTradePointData();
        }
        return instance;
    }

    private EsTradePointData() {
    }

    /**
     * 初始化
     */
    public void init(Context context) {
        // getSumPosition and refreshParOrderData pass this context to EsSPHelperProxy.getIsHedge.
        mContext = context;
    }

    public void setContract(Contract contract) {
        if (contract == null) {
            return;
        }

        // Same contract again: keep the existing quote subscription and only rebuild the position
        // and order caches.
        if (contract.equals(mContract)) {
            getSumPosition();
            refreshParOrderData();

            return;
        }

        //不是同一个合约

        //取消之前的行情订阅
        if (mQuoteContract != null) {
            // Runs before mQuoteContract is reassigned, so the old quote contract is the one
            // unsubscribed.
            EsDataApi.unSubQuote(mQuoteContract.getContractNo());
        }

        // Prefers the trade-side contract object when EsDataApi knows one for this number, falling
        // back to the contract passed in.
        Contract tradeContract = EsDataApi.getTradeContract(contract.getContractNo());
        if (tradeContract != null) {
            contract = tradeContract;
        }

        this.mContract = contract;

        Contract quoteContract = EsDataApi.getQuoteContract(contract.getContractNo());
        // Falls back to the trade contract itself when no separate quote contract exists, so
        // mQuoteContract is never null after this point.
        mQuoteContract = quoteContract == null? mContract : quoteContract;

        //订阅当前合约的对应的行情合约的行情
        EsDataApi.subQuote(mQuoteContract.getContractNo());

        // Binds the quote snapshot to the new quote contract so getLastPrice reports its prices.
        mBetData.setContractData(mQuoteContract);

        getSumPosition();
        refreshParOrderData();

    }

    /**
     * Rebuilds the per-price position maps for mContract. It keeps records whose hedge flag equals
     * 'B' or 'T' from the hedge setting for domestic contracts, or 0 for foreign ones, and sums
     * quantities that share a price. For example, buy records of 2 and 3 lots both at 3500.0 give
     * mBuyPositionData {3500.0: 5}.
     */
    private void getSumPosition() {
        if (mContract == null || mAccount == null) {
            return;
        }

        //获取持仓数据
        List<PositionData> pos = EsDataApi.getPositionData(mAccount.getCompanyNo(),
                mAccount.getUserNo(), mAccount.getAddrTypeNo(), "", -1,
                true);

        // Cleared before the size check, so an empty position list leaves both maps empty rather
        // than stale.
        mBuyPositionData.clear();
        mSellPositionData.clear();
        if (pos.size() > 0) {
            // 0 transactionFlag
            char transactionFlag = 0;

            // 判断是否是外盘期货
            if (!mContract.isForeignContract()) {
                // Only domestic contracts split positions by hedge or speculation; foreign ones
                // keep flag 0 and match only records with a zero hedge flag.
                boolean isHedge = EsSPHelperProxy.getIsHedge(mContext);
                transactionFlag = isHedge ? 'B' : 'T';
            }

            for (PositionData sumPositionData : pos) {
                if (sumPositionData != null) {
                    // 判断非空
                    String contractNo = sumPositionData.getContractNo();
                    // 合约相同
                    if (contractNo.equals(mContract.getContractNo())) {

                        double price = sumPositionData.getPositionPrice();
                        BigInteger qty = sumPositionData.getPositionQty();

                        if (sumPositionData.getDirect() == 'B' &&
                                sumPositionData.getHedge() == transactionFlag) {

                            // Several position records can share a price; adding the stored value
                            // keeps one summed entry per price instead of the last record
                            // overwriting the others.
                            if (mBuyPositionData.containsKey(price)) {
                                qty = qty.add(mBuyPositionData.get(price));
                            }

                            mBuyPositionData.put(price, qty);

                        } else if (sumPositionData.getDirect() == 'S' &&
                                sumPositionData.getHedge() == transactionFlag) {
                            if (mSellPositionData.containsKey(price)) {
                                qty = qty.add(mSellPositionData.get(price));
                            }

                            mSellPositionData.put(price, qty);
                        }
                    }
                }
            }
        }

    }

    /**
     * Rebuilds the resting-order buckets for mContract from the full order list, using the same
     * hedge-flag filter as getSumPosition. Orders are grouped by direction and formatted price, so
     * two buy orders at 3500 land in one list under the key that formatPrice produces for 3500.
     */
    private void refreshParOrderData() {

        if (mAccount == null || mContract == null) {
            return;
        }
        // 用户信息
        String companyNo = mAccount.getCompanyNo();
        String userNo = mAccount.getUserNo();
        String addressNo = mAccount.getAddrTypeNo();

        // Both maps are cleared first, so orders that are no longer in the list disappear from the
        // ladder.
        mBidParOrder.clear();
        mAskParOrder.clear();

        // defalut 0
        char transactionFlag = 0;

        // 获取所有委托列表
        List<OrderData> orderList = EsDataApi.
                getPutOrderData(companyNo, userNo, addressNo, '\0',
                        "", -1, true);

        // 判断是否是外盘期货
        if (!mContract.isForeignContract()) {
            // 不是外盘
            // 套保还是投机
            boolean isHedge = EsSPHelperProxy.getIsHedge(mContext);
            transactionFlag = isHedge ? 'B' : 'T';
        }

        // 遍历所有委托
        if (orderList.size() > 0) {

            for (OrderData data : orderList) {

                // 根据合约号筛选
                if (data.getContractNo().equals(mContract.getContractNo()) &&
                        data.getHedge() == transactionFlag) {

                    // 将double价格限制于小数位数相同的string价格
                    String price = EsDataApi.formatPrice(mContract.getCommodity(), data.getOrderPrice());

                    // Orders whose direction is neither 'B' nor 'S' pass the contract filter but
                    // go into neither map.
                    if (data.getDirect() == 'B') {
                        // 买方
                        ArrayList<OrderData> ordersAtPrice = mBidParOrder.get(price);
                        if (ordersAtPrice == null) {
                            ordersAtPrice = new ArrayList<>();
                        }
                        ordersAtPrice.add(data);

                        mBidParOrder.put(price, ordersAtPrice);

                    } else if (data.getDirect() == 'S') {
                        // 卖方
                        ArrayList<OrderData> ordersAtPrice = mAskParOrder.get(price);
                        if (ordersAtPrice == null) {
                            ordersAtPrice = new ArrayList<>();
                        }
                        ordersAtPrice.add(data);

                        mAskParOrder.put(price, ordersAtPrice);
                    }
                }
            }
        }
    }

    /**
     * get mContract
     */
    public Contract getContract() {
        return mContract;
    }

    public EsLoginAccountData.LoginAccount getAccount() {
        return mAccount;
    }

    public void setAccount(EsLoginAccountData.LoginAccount account) {
        mAccount = account;
    }

    /**
     * Returns 0 with no contract; otherwise the quantity stored for the commodity number through
     * EsSPHelper.
     */
    public long getDefaultQty(Context context) {
        if (mContract == null) {
            return 0;
        }

        return EsSPHelper.getCommodityNumByNo(context, mContract.getCommodity().getCommodityNo());
    }


    /**
     * get mIsSelectedOptional
     */
    public boolean isSelectedOptional() {
        return mIsSelectedOptional;
    }

    /**
     * switch optional
     */
    public void switchOptional() {
        mIsSelectedOptional = !mIsSelectedOptional;
    }


    /**
     * get mIsLastPriceCentered
     */
    public boolean isLastPriceCentered() {
        return mIsLastPriceCentered;
    }

    /**
     * change last price position
     */
    public void changeLastPriceCentered() {
        mIsLastPriceCentered = !mIsLastPriceCentered;
    }
    /**
     * @param context
     *        context
     * @return
     *      OrderPosition
     * @desc 获取当前合约对应的持仓信息
     */
    public OrderPosition getPositionInfo(Context context) {
        // An empty OrderPosition is returned whenever the contract or account is missing, so
        // callers always get an object.
        OrderPosition orderPosition = new OrderPosition();

        if (mContract == null || mAccount == null) {
            return orderPosition;
        }

        // 默认非套保
        char transactionFlag = 0;

        if (!mContract.isForeignContract()) {
            // 是否套保
            boolean isHedge = EsSPHelperProxy.getIsHedge(context);
            transactionFlag = isHedge ? 'B' : 'T';
        }

        // 用户信息
        String companyNo = mAccount.getCompanyNo();
        String userNo = mAccount.getUserNo();
        String addressNo = mAccount.getAddrTypeNo();

        //通过SDK提供的持仓接口获取持仓总数据
        PositionData longPositionData = EsDataApi.getContractPositionData(companyNo, userNo, addressNo,
                mContract, 'B', transactionFlag);
        PositionData shortPositionData = EsDataApi.getContractPositionData(companyNo, userNo, addressNo,
                mContract, 'S', transactionFlag);

        if (longPositionData != null) {
            // Reads the SDK's summary record for each direction, so these totals come from
            // EsDataApi rather than from mBuyPositionData or mSellPositionData.
            orderPosition.setLongPosQty(longPositionData.getPositionQty().intValue());
            //设置持仓均价
            orderPosition.setLongPosPrice(longPositionData.getPositionPrice());
        }

        if (shortPositionData != null) {
            orderPosition.setShortPosQty(shortPositionData.getPositionQty().intValue());
            //设置持仓均价
            orderPosition.setShortPosPrice(shortPositionData.getPositionPrice());
        }

        return orderPosition;
    }

    public void registerCallback() {
        // EventBus throws on a second registration of the same subscriber, so registration is
        // guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Re-subscribes the quote contract kept from the last setContract, pairing with the
        // unsubscribe in unRegisterCallback.
        if(mQuoteContract!=null)
        EsDataApi.subQuote(mQuoteContract.getContractNo());
    }

    public void unRegisterCallback() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if (mQuoteContract != null) {
            EsDataApi.unSubQuote(mQuoteContract.getContractNo());
        }
    }

    public double getTickPrice() {
        if (mContract == null) {
            // Returns 1 when no contract is set, so getQuoteQty's half-tick tolerance is 0.5 in
            // that case.
            return 1;
        }

        return mContract.getCommodity().getTickPrice();
    }

    public double getLastPrice() {
        // Returns 0 until the quote snapshot reports itself valid.
        if (mBetData != null && mBetData.isValid()) {
            return mBetData.getLastPrice();
        }

        return 0;
    }

    public boolean isShowNegative() {
        if (mContract != null) {
            return mContract.isPriceBelowZero();
        }

        return false;
    }

    /**
     * Looks up an exact double key; a price with no position returns null, not zero, while an
     * unknown direction returns BigInteger.ZERO.
     */
    public BigInteger getPositionByPrice(double price, char direct) {
        if (direct == 'B') {
            return mBuyPositionData.get(price);
        } else if (direct == 'S') {
            return mSellPositionData.get(price);
        }

        return BigInteger.ZERO;
    }

    /**
     * Sums the unfilled quantity (order qty minus matched qty) of the resting orders at the
     * formatted price. Example: orders of 5 with 2 matched and 3 with 0 matched give 3 + 3 = "6";
     * a total of 0 or less returns an empty string so the ladder cell stays blank.
     */
    public String getParOrderQty(double price, char direct) {
        if (mContract == null) {
            return "";
        }

        int totalVoluem = 0;

        // Formatting the double with the commodity's precision reproduces the keys built in
        // refreshParOrderData.
        String priceText = EsDataApi.formatPrice(mContract.getCommodity(), price);

        ArrayList<OrderData> list = mBidParOrder.get(priceText);

        if (direct == 'B') {
            list = mBidParOrder.get(priceText);
        } else if (direct == 'S') {
            list = mAskParOrder.get(priceText);
        }

        if (list == null) {
            return "";
        }

        for (OrderData orderData : list) {
            BigInteger orderVoluem = orderData.getOrderQty();
            BigInteger matchQty = orderData.getMatchQty();
            // Each order's remainder goes through intValue before it is added to the int total.
            totalVoluem += (orderVoluem.subtract(matchQty)).intValue();
        }

        if (totalVoluem > 0) {
            return String.valueOf(totalVoluem);
        } else {
            return "";
        }
    }

    public String getQuoteQty(double price, char direct) {
        // 直接获取quote
        if (mContract != null) {
            mQuote = EsDataApi.getQuoteField(mContract);
        }
        if (mQuote != null) {

            // Any direction other than 'B' reads row 1.
            int side = (direct == 'B') ? 0 : 1;

            // 遍历
            for (int i = 0; i < mQuote[side].length; i++) {
                // Matches a depth level within half a tick to absorb floating-point error. With
                // tick 0.5 and price 100.0, a level at 100.2 differs by 0.2, below 0.25, so it
                // matches; a level at 100.5 does not.
                if (mQuote[side][i] != null && Math.abs(mQuote[side][i].getPrice() - price) < (getTickPrice() / 2.0)) {
                    QuoteField qf = mQuote[side][i];
                    String volume = String.valueOf(qf.getQty());

                    // 隐含
                    if (qf.isImpliedQty()) {
                        // An implied quantity is shown with a leading asterisk so it can be told
                        // apart from plain quantity.
                        volume = "*" + volume;
                    }
                    return volume;
                }
            }
        }

        return "";
    }

    /**
     * params: double price, char direct
     * return: ArrayList<OrderData>
     * desc: 根据价格获得挂单
     */
    public ArrayList<OrderData> getParOrderData(double price, char direct) {
        if (mContract == null) {
            return null;
        }

        String priceText = EsDataApi.formatPrice(mContract.getCommodity(), price);

        // Returns the cached list itself, so a change made by the caller alters the cache until
        // the next refresh; null comes back when no order rests at that price.
        HashMap<String, ArrayList<OrderData>> mParOrder = mAskParOrder;
        if (direct == 'B') {
            mParOrder = mBidParOrder;
        } else if (direct == 'S') {
            mParOrder = mAskParOrder;
        }

        return mParOrder.get(priceText);
    }

    /**
     * params: char direct
     * return: ArrayList<OrderData>
     * desc: 根据方向获得所有挂单
     */
    public ArrayList<OrderData> getAllParOrderData(char direct) {
        // Builds a new list joining every price bucket for the direction; any direction other than
        // 'B' reads the sell-side map.
        ArrayList<OrderData> all = new ArrayList<>();

        HashMap<String, ArrayList<OrderData>> mParOrder = mBidParOrder;
        if (direct == 'B') {
            mParOrder = mBidParOrder;
        } else {
            mParOrder = mAskParOrder;
        }

        for (String price : mParOrder.keySet()) {
            ArrayList<OrderData> list = mParOrder.get(price);
            all.addAll(list);
        }

        return all;
    }

    /**
     * Posted after the bound quote contract has new quote data; a listener tells this message
     * apart from updateTradeOrder's by the second constructor argument.
     */
    private void updateQuoteData() {
        EsEventMessage eventMessage = new EsEventMessage(
                4,
                1000);

        EventBus.getDefault().post(eventMessage);
    }

    private void updateTradeOrder() {
        EsEventMessage eventMessage = new EsEventMessage(
                4,
                1001);

        EventBus.getDefault().post(eventMessage);
    }

    ////////////////////////////////快速下单高级条件相关///////////////////////////

    /**
     * @desc 判断当前快速下单的时候，是走T+1还是普通下单
     */

    public int getOptionalType() {
        // With the optional switch on, Hong Kong contracts use T+1 and all others open-always;
        // with it off, foreign contracts still use open-always and the rest use the default set.
        if (mContract == null) {
            return CLICK_ORDER_OPTIONAL_DEFAULT;
        }

        if (mIsSelectedOptional) {
            if (mContract.isHongKongContract()) {
                return CLICK_ORDER_OPTIONAL_T_PLUS_ONE;
            } else {
                return CLICK_ORDER_OPTIONAL_OPEN_ALWAYS;
            }
        } else {
            if (mContract.isForeignContract()) {
                return CLICK_ORDER_OPTIONAL_OPEN_ALWAYS;
            } else {
                return CLICK_ORDER_OPTIONAL_DEFAULT;
            }
        }
    }

    /**
     * 平仓逻辑
     *
     * 根据买卖以及所选，将要进行的操作规划为一个圈，便于后面进行队列操作
     * eg. 选择平仓，委托数量为3，可平仓数量只有1，需要开仓2；
     */

    public List<EsTradeClickOrderOffsetInfo> getOffsetInfo(char direct, char offsettype, int qty) {
        // Builds the order legs for a click order. Foreign contracts get one leg with offset '\0'
        // and the full quantity. Otherwise the closable quantity for the opposite held direction
        // decides: 0 gives one open leg, enough covers the whole order with one close leg, and a
        // shortfall splits it. Example: qty 3 and available 1 give an open leg of 2, added first,
        // then a close leg of 1.
        List<EsTradeClickOrderOffsetInfo> offsetInfoList = new ArrayList<>();
        EsTradeClickOrderOffsetInfo clickOrderOffsetInfo = new EsTradeClickOrderOffsetInfo();

        if (mContract == null || mAccount == null) {
            return offsetInfoList;
        }

        // 是外盘
        if (mContract.isForeignContract()) {
            // Foreign contracts skip the availability query entirely and leave the offset blank.
            clickOrderOffsetInfo.setOffset('\0');
            clickOrderOffsetInfo.setQty(qty);

        } else {
            // 转换
            char holdDirect = (direct == 'S') ?
                    'B' : 'S';

            // 可用快速平仓数量
            AvailableQty availableQty = EsDataApi.getAvailableQty(
                    mContract, holdDirect, offsettype, mAccount.getCompanyNo(),
                    mAccount.getUserNo(), mAccount.getAddrTypeNo());

            // 直接判断当前合约可平仓数量
            BigInteger avaliable = BigInteger.ZERO;
            if (availableQty != null) {
                avaliable = availableQty.getAvailable();
            }


            // 可平笔数为0，直接开仓
            if(avaliable.intValue() == 0){
                // Nothing can be closed, so the whole quantity opens; the offset here is final
                // because the close branch below is skipped.
                clickOrderOffsetInfo.setQty(qty);
                // 没有仓位就开仓
                clickOrderOffsetInfo.setOffset('O');

            } else {
                // Enough is closable, so the single leg closes the full requested quantity.
                if (avaliable.intValue() >= qty) {
                    // 平仓笔数大于下单笔数
                    clickOrderOffsetInfo.setQty(qty);

                } else {
                    // 既要平仓又要开仓
                    // 后于平仓开仓逻辑
                    EsTradeClickOrderOffsetInfo item = new EsTradeClickOrderOffsetInfo();
                    // The open remainder is the requested quantity minus what can be closed; the
                    // close leg keeps only the available amount.
                    item.setOffset('O');
                    item.setQty(qty - avaliable.intValue());
                    offsetInfoList.add(item);

                    clickOrderOffsetInfo.setQty(avaliable.intValue());
                }

                // 判断为平仓
                clickOrderOffsetInfo.setOffset('C');
            }
        }

        // The main leg is appended last, so in a split order it follows the open remainder in the
        // list.
        offsetInfoList.add(clickOrderOffsetInfo);
        return offsetInfoList;
    }

    ///////////////////////回调相关///////////////////////////

    /**
     * 行情更新
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void quoteEvent(QuoteEvent quoteEvent) {
        // Runs on the main thread, so the cache updates it triggers also run there.
        int action = quoteEvent.getAction();
        String contractNo = quoteEvent.getContractNo();
        if (action == 32)              // 行情回报
        {
            // Action 32 is handled only when the contract number matches mQuoteContract, checked
            // in dealTradeBoardQuoteData.
            dealTradeBoardQuoteData(contractNo);
        } else if (action == 33)
        {
            // Action 33 re-issues the quote subscription for the current quote contract.
            subscribeContractInTradeBoardData();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void tradeEvent(TradeEvent tradeEvent) {
        int action = tradeEvent.getAction();
        Object data = tradeEvent.getData();             // 委托回报时，为OrderData，持仓回报时，为PositionData
        int errorCode = tradeEvent.getSrvErrorCode();
        String companyNo = tradeEvent.getCompanyNo();
        String userNo = tradeEvent.getUserNo();
        String accountNo = tradeEvent.getAddressNo();

        // Only position reports carrying PositionData and successful order reports carrying
        // OrderData change the caches; every other action is ignored.
        switch (action) {
            case 101:      // 持仓回报
                if(data instanceof  PositionData){
                    tradePositionUpdate(userNo, companyNo, accountNo);
                }

                break;

            case 99:    // 委托回报
                if (data instanceof OrderData) {
                    // Order reports with a nonzero server error code leave the caches unchanged.
                    if (errorCode == 0) {
                        tradeOrder(userNo, companyNo, accountNo, (OrderData) data);
                    }
                }

                break;

            default:
                break;
        }

    }

    /**
     * 处理行情数据
     */
    private void dealTradeBoardQuoteData(String contractNo) {
        // Quote reports for other contracts are ignored, so listeners are only notified for the
        // bound quote contract.
        if (mQuoteContract != null && mQuoteContract.getContractNo().equals(contractNo)) {

            mBetData.setContractData(mQuoteContract);

            // Posted after the snapshot is rebound so listeners read the refreshed last price.
            updateQuoteData();

        }
    }

    /**
     * 订阅合约详情（行情数据）
     */
    private void subscribeContractInTradeBoardData() {
        if (mQuoteContract != null) {
            EsDataApi.subQuote(mQuoteContract.getContractNo());
        }
    }

    /**
     * 重新获取持仓汇总列表
     */
    private void tradePositionUpdate(String userNo, String companyNo, String accountNo) {
        // Positions are recomputed for the whole current contract whatever account the report
        // names, then listeners are notified.
        if (mContract != null) {
            getSumPosition();

            updateTradeOrder();
        }

    }

    /**
     * 委托回报处理
     */
    private void tradeOrder(String userNo, String companyNo, String accountNo, OrderData orderData) {
        if (orderData == null) {
            return;
        }

        String contractNo = orderData.getContractNo();

        // Orders for other contracts are ignored. A matching order can change positions as well as
        // resting orders, so both caches are rebuilt before listeners are notified.
        if (mContract != null && mContract.getContractNo().equals(contractNo)) {
            refreshParOrderData();
            // 刷新持仓
            getSumPosition();
            updateTradeOrder();
        }

    }
}
