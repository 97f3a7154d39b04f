/*
 * Reverses a held position in two stages: it closes the closable quantity with an order in the
 * opposite direction, then opens the same quantity in that direction as each close order reports
 * back. reversePosition checks the account, trading state and contract, builds the close order at
 * the configured reverse price type, splits today's and yesterday's quantities, and asks for
 * confirmation before sending. The request id of each close order sent goes into the static
 * mReserveID list. tradeEvent, received on the main thread through the EventBus registration made
 * in the constructor, maps such an order's number to its id; once the order reaches state '6' with
 * a non-open offset, it submits the opening order through insertOpen and drops both records. When
 * separate ordering is enabled, both stages split quantities above the exchange's maximum order
 * count into several orders.
 */
package com.zenbenia.ui.util;

import android.content.Context;

import androidx.annotation.StringRes;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.api.event.TradeEvent;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.quote.bean.QuoteBetData;
import com.zenbenia.data.trade.bean.AvailableQty;
import com.zenbenia.data.trade.bean.InsertOrder;
import com.zenbenia.data.trade.bean.OrderData;
import com.zenbenia.data.trade.bean.PositionData;
import com.zenbenia.data.util.EsSPHelperProxy;
import com.zenbenia.ui.R;
import com.zenbenia.ui.api.EsUIApi;
import com.zenbenia.ui.data.setting.EsLoginAccountData;
import com.zenbenia.ui.data.setting.EsNetStateNotification;
import com.zenbenia.ui.dialog.EsCustomDialog;
import com.zenbenia.ui.dialog.EsCustomTipsDialog;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 一键反手 (关于“一键反手”功能特别说明：目前只实现了对于可平仓数量数量的快捷反手，对于"冻结"、"挂单"中的仓位没有考虑)
 */
public class EsReservePosOrder {

    /**
     * Lazily created by getInstance; its constructor subscribes it to the default EventBus, so it
     * receives every trade event.
     */
    private static EsReservePosOrder instance;

    /**
     * Request ids of close orders sent by insertCoverTradeOrder; tradeOrder matches incoming order
     * reports against these ids and removes an id once its opening order has gone out.
     */
    private static final List<Integer> mReserveID = new ArrayList<>();

    /**
     * Maps an order number to the request id of a tracked close order. An entry is added the first
     * time a report carries both a tracked id and a non-empty order number, and removed together
     * with the id.
     */
    private static final Map<String, Integer> mReserveNoMap = new HashMap<>();

    /**
     * Used for settings, toasts and dialogs. It is replaced only by a non-null argument to
     * reversePosition, so tradeOrder later uses the context of the most recent reversal.
     */
    private Context mContext;

    /**
     * Synchronized so that concurrent first calls cannot build two instances that would both
     * register for events.
     */
    public static synchronized EsReservePosOrder getInstance() {
        if (instance == null) {
            instance = new EsReservePosOrder();
        }
        return instance;
    }

    private static void saveOrderReqID(String CompanyNo, String userNo, int orderReqId, boolean isCoverTrade) {

        // true adds the id to mReserveID; false removes one matching occurrence if present.
        if (isCoverTrade) {
            mReserveID.add(orderReqId);
        } else {
            // Integer.valueOf makes List.remove(Object) apply, so the value is removed; a plain
            // int would be taken as an index.
            mReserveID.remove(Integer.valueOf(orderReqId));
        }

    }

    /** 针对EsDataApi.openTradeOrder(order) 的重新封装，价格获取失败时返回 -1 */
    private int insertOpen(OrderData orderData) {
        // Keeps the close order's direction, so the new position faces the other way from the old
        // one. Quantity comes from the order quantity, and hedge and order type come from data.
        InsertOrder order = defaultOrder(orderData.getCompanyNo(), orderData.getUserNo(),
                orderData.getAddressNo(), orderData.getContractNo(), orderData.getDirect(),
                'O', orderData.getOrderQty());

        // defaultOrder yields null when no price exists for the configured price type, so nothing
        // is sent and -1 is returned.
        if (order == null) {
            return -1;
        }

        // Copying the close order's type overrides the type defaultOrder chose, so a close sent as
        // a limit order after the market fallback is reopened as a limit order too.
        order.setHedge(orderData.getHedge());
        order.setOrderType(orderData.getOrderType());
        return EsDataApi.openTradeOrder(order);
    }

    private EsReservePosOrder() {
        // The check keeps the same object from registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private InsertOrder defaultOrder(String companyNo, String userNo, String addressNo,
                                     String contractNo, char direct, char offset, BigInteger qty) {

        InsertOrder order = new InsertOrder();

        order.setCompanyNo(companyNo);

        order.setUserNo(userNo);

        order.setAddressNo(addressNo);

        order.setContractNo(contractNo);

        order.setOrderWay('E');

        order.setValidType('4');

        order.setDirect(direct);

        order.setOffset(offset);

        order.setOrderQty(qty);

        // The reverse price type is read from settings on every call; 5 selects market pricing and
        // any other value a limit order.
        int priceType = EsSPHelperProxy.getReversePriceType(mContext);
        /* 获取指定价格类型下的价格，获取失败则直接返回 null */
        Double price = getPrice(contractNo, direct, priceType);
        if (price == null)
            return null;
        // An example: 3521.0 is sent as "3521.0"; the market case sends "0.0".
        order.setOrderPrice(String.valueOf(price));

        // reversePosition may later turn a '1' back into '2' when the contract has no market
        // orders.
        if (priceType != 5) {
            // not market price
            order.setOrderType('2');
        } else {
            // market price
            order.setOrderType('1');
        }

        return order;
    }

    /**
     * Returns null when the contract is unknown, when the price type is not 2 to 5, or when direct
     * is neither 'B' nor 'S' for types 3 to 5. Double.parseDouble throws if a quote string is not
     * numeric.
     */
    private Double getPrice(String contractNo, char direct, int priceType) {
        if (contractNo == null) {
            return null;
        }
        Contract quoteContract = EsDataApi.getQuoteContract(contractNo);
        if (quoteContract == null) {
            return null;
        }
        QuoteBetData mQuoteData = new QuoteBetData(quoteContract);
        Double price = null;
        switch (priceType) {
            case 2:
                price = mQuoteData.getLastPrice();
                break;
            case 3:
                // Type 3 takes the same side's quote: the buy price for a buy and the sell price
                // for a sell.
                if (direct == 'B') {
                    price = Double.parseDouble(mQuoteData.getBuyPriceString());
                } else if (direct == 'S') {
                    price = Double.parseDouble(mQuoteData.getSellPriceString());
                }
                break;
            case 4:
                // Type 4 crosses the spread: a buy takes the sell price and a sell takes the buy
                // price.
                if (direct == 'B') {
                    price = Double.parseDouble(mQuoteData.getSellPriceString());
                } else if (direct == 'S') {
                    price = Double.parseDouble(mQuoteData.getBuyPriceString());
                }
                break;
            case 5:
                // The price is 0.0 if the contract allows market orders or the per-contract market
                // setting is on; otherwise it falls back to a limit price.
                if (EsDataApi.isMarketPriceAvailable(quoteContract)
                        || EsSPHelper.getMarketPriceSetting(mContext, contractNo)) {
                    price = 0.0;  //市价：提交时价格为 0.0
                    break;
                }
                // Without market orders, a buy is priced at limit-up and a sell at limit-down, so
                // the order can still fill at once.
                if (direct == 'B') {
                    price = Double.parseDouble(mQuoteData.getLimitUpPriceString());
                } else if (direct == 'S') {
                    price = Double.parseDouble(mQuoteData.getLimitDownPriceString());
                }
                String exchangeNo = quoteContract.getCommodity().getExchange().getExchangeNo();
                // On HKEX the limit-up or limit-down price is replaced by the opposite-side quote,
                // the same as type 4.
                if (exchangeNo.equals("HKEX")) {
                    if (direct == 'B') {
                        price = Double.parseDouble(mQuoteData.getSellPriceString());
                    } else if (direct == 'S') {
                        price = Double.parseDouble(mQuoteData.getBuyPriceString());
                    }
                }
                break;
            default:
                break;
        }
        return price;
    }

    public void reversePosition(Context context, final PositionData posData) {

        // A null context keeps the previously stored one.
        if (context != null) {
            mContext = context;
        }


        if (!checkOrder(posData)) {
            return;
        }

        Contract contract = EsDataApi.getQuoteContract(posData.getContractNo());
        if (contract == null) {
            ToastHelper.show(mContext, R.string.es_trade_invalid_contract_message);
            return;
        }

        // Anything not 'S' counts as long: a long position is closed with 'S' and a short one with
        // 'B'.
        char direction = posData.getDirect() == 'S' ? 'B' : 'S';
        final InsertOrder orderInsert = defaultOrder(posData.getCompanyNo(), posData.getUserNo(),
                posData.getAddressNo(), posData.getContractNo(), direction, 'C', posData.getPositionQty());

        if (orderInsert == null) {
            ToastHelper.show(mContext, R.string.es_reverse_position_price_error);
            return;
        }

        orderInsert.setHedge(posData.getHedge());

        // If the contract has no market orders, the per-contract setting decides. When it is on,
        // getPrice gave 0.0, so the reversal is aborted. When it is off, the limit-up or
        // limit-down price is already set and only the type needs changing.
        boolean isMarketPrice = EsSPHelperProxy.getReversePriceType(mContext) == 5;
        if (isMarketPrice) {
            boolean isMarketPriceSetting = EsSPHelper.getMarketPriceSetting(mContext, contract.getContractNo());
            //前置不支持市价单且勾选了即显示市价单则不提交
            if (!EsDataApi.isMarketPriceAvailable(contract) && isMarketPriceSetting) {
                ToastHelper.show(mContext, R.string.es_strategy_market_price_not_available);
                return;
            }

            //前置不支持并且交易软件没有勾选即显示市价单的不提交市价单，改用限价单(涨跌停)：并且弹出Toast
            if (!EsDataApi.isMarketPriceAvailable(contract) && !isMarketPriceSetting) {
                orderInsert.setOrderType('2');
                ToastHelper.show(mContext, R.string.es_market_price_limit_up_and_down);
                //不return是因为需要提交限价单
            }
        }


        // Decides whether onConfirm sends today's quantity before yesterday's or after it.
        final boolean isCoverT = EsSPHelperProxy.getIsCloseT(mContext);
        //获取可平仓数量
        AvailableQty availableQty = EsDataApi.getAvailableQty(contract, posData.getDirect(), posData.getHedge(),posData.getCompanyNo(),posData.getUserNo(),posData.getAddressNo());
        BigInteger availableTQty = BigInteger.ZERO;

        // A missing or non-positive closable quantity stops the reversal before any dialog
        // appears.
        if (availableQty == null || availableQty.getAvailable().compareTo(BigInteger.ZERO) <= 0) {
            ToastHelper.show(mContext, R.string.es_view_trade_threekey_warning_exceededqty);
            return;
        }
        /* 区分平今、平昨的品种，将今仓数量与昨仓数量分开*/
        if (contract.getCommodity().getCoverMode() == 'T') {
            availableTQty = availableQty.getAvailableT();
            orderInsert.setOrderQty(availableQty.getAvailable().subtract(availableQty.getAvailableT()));
        } else {
            orderInsert.setOrderQty(availableQty.getAvailable());
        }
        // Final copies are needed because the dialog listener captures them.
        final BigInteger coverTQty = availableTQty;

        if (contract.isForeignContract()) {
            orderInsert.setOffset('\0');
        }

        final EsCustomDialog dialog = EsCustomDialog.create(mContext);

        int reversePriceType = EsSPHelperProxy.getReversePriceType(mContext);
        String priceTypeStr = EstarFieldTransformation.priceTypeToStr(mContext, reversePriceType);
        String contractName = contract.getContractName();

        // The message shows the total closable quantity, the contract name and the lowercased
        // price-type label.
        dialog.setTitle(mContext.getString(R.string.es_trade_option_dialog_reverse))
                .setContent(mContext.getString(R.string.es_reverse_position_tip_message,
                        availableQty.getAvailable(),
                        contractName,
                        priceTypeStr.toLowerCase()))
                .setCheckbox(mContext.getString(R.string.es_base_view_do_not_prompt))
                .setShowDialog(EsSPHelperProxy.isShowReversePrompt(mContext))
                .setClickListener(new EsCustomDialog.EsDialogClickListener() {
                    @Override
                    public void onConfirm() {
                        // Both sends reuse the one orderInsert, so its quantity is reset before
                        // each call. With 5 yesterday and 3 today, cover-T sends 3 (today) and
                        // then 5. The other branch sends 5 and then 3, and sends the today part
                        // only if it is above zero.
                        if (isCoverT) {
                            /* 对于开启了 "平T" 则先下今仓，再下昨仓，分两次下单*/
                            BigInteger availableQty = orderInsert.getOrderQty();
                            orderInsert.setOrderQty(coverTQty);
                            insertCoverTradeOrder(mContext, orderInsert, true);

                            if (availableQty.compareTo(BigInteger.ZERO) > 0) {
                                orderInsert.setOrderQty(availableQty);
                                insertCoverTradeOrder(mContext, orderInsert, false);

                            }

                        } else {
                            insertCoverTradeOrder(mContext, orderInsert, false);
                            if (coverTQty.compareTo(BigInteger.ZERO) > 0) {
                                orderInsert.setOrderQty(coverTQty);
                                insertCoverTradeOrder(mContext, orderInsert, true);
                            }
                        }


                        // Ticking the checkbox on confirm turns the prompt flag off, and the flag
                        // stays off; cancel leaves it unchanged.
                        EsSPHelperProxy.setIsShowReversePrompt(
                                mContext,
                                EsSPHelperProxy.isShowReversePrompt(mContext)
                                        && !dialog.isSelectCheckBox());
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Example: a quantity of 25 with a maximum of 10 sends 10 and then 10 inside the loop, and the
     * final call sends the remaining 5. Each positive request id is tracked so that its fill
     * report can trigger the opening order.
     */
    private void insertCoverTradeOrder(Context context,InsertOrder order, boolean isCoverT) {
        BigInteger orderQty = order.getOrderQty();
        if(EsSPHelperProxy.getIsSeparateOrder(context)) {
            Contract contract = EsDataApi.getTradeContract(order.getContractNo());
            if (contract != null) {
                BigInteger maxOrderCount = EsInsertOrderHelper.getMaxOrderCountOfExchange(
                        contract.getCommodity().getExchange().getExchangeNo(),
                        order.getOrderType());

                if (maxOrderCount.compareTo(BigInteger.ZERO) > 0) {
                    // The loop tests the order's quantity, while the local orderQty carries the
                    // remainder to restore after each chunk.
                    while (order.getOrderQty().compareTo(maxOrderCount) > 0) {
                        /* 对于下单数量大于交易所最大下单数的，则分多笔下单，直到下完*/
                        order.setOrderQty(maxOrderCount);
                        int orderReqId = EsDataApi.coverTradeOrder(order,isCoverT);
                        if (orderReqId > 0){
                            saveOrderReqID(order.getCompanyNo(),order.getUserNo(),orderReqId,true);
                        }

                        orderQty = orderQty.subtract(maxOrderCount);
                        order.setOrderQty(orderQty);
                    }
                }
            }
        }

        // Sends the remainder, or the whole quantity when splitting is off or no maximum applies.
        int orderReqId = EsDataApi.coverTradeOrder(order,isCoverT);
        if (orderReqId > 0){
            saveOrderReqID(order.getCompanyNo(),order.getUserNo(),orderReqId,true);
        }
    }

    private boolean checkOrder(PositionData posData) {
        // Each failure reports itself: by opening the login screen, by showing a dialog, or by
        // showing a toast.
        if (EsLoginAccountData.getInstance().getCurrentAccount() == null) {
            EsUIApi.startLoginActivity();
            return false;
        }

        // Check trade time period
        if (!EsNetStateNotification.getInstance().isCanTrade()) {
            showErrorDialog(R.string.es_trade_info_reminder,
                    R.string.es_trade_info_reminder_message_opencover);
            return false;
        }

        // Check contract
        Contract contract = EsDataApi.getQuoteContract(posData.getContractNo());
        if (contract == null) {
            ToastHelper.show(mContext, R.string.es_view_trade_threekey_warning_contractnoexist);
            return false;
        }

        return true;
    }

    /**
     * Show an error tips dialog
     */
    private void showErrorDialog(@StringRes int title, @StringRes int content) {
        EsCustomTipsDialog dialog = EsCustomTipsDialog.create(mContext,
                mContext.getString(title),
                mContext.getString(content));
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Handle register events
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void tradeEvent(TradeEvent event) {
        int action = event.getAction();
        Object object = event.getData();
        int errorCode = event.getSrvErrorCode();
        String companyNo = event.getCompanyNo();
        String userNo = event.getUserNo();
        String addressNo = event.getAddressNo();
        // Only action 99 carrying OrderData with error code 0 is handled; every other event is
        // ignored.
        switch (action) {
            case 99:
                if (object instanceof OrderData) {
                    OrderData data = (OrderData) object;
                    if (errorCode == 0) {
                        tradeOrder(userNo, companyNo, addressNo, data);
                    }
                }
                break;
            default:
                break;
        }
    }

    private void tradeOrder(String userNo, String companyNo, String addressNo, OrderData data) {
        if (data == null) {
            return;
        }

        /* 记录反手平仓委托对应的委托号*/
        if (mReserveID.contains((int) data.getOrderReqId()) && !data.getOrderNo().equals("")) {
            if (!mReserveNoMap.containsKey(data.getOrderNo())) {
                mReserveNoMap.put(data.getOrderNo(), (int) data.getOrderReqId());
            }
        }

        // Opening orders are never added to mReserveID, so their own reports never start another
        // reversal.
        if (mReserveNoMap.containsKey(data.getOrderNo())) {
            if (data.getOrderState() == '6') {
                if (data.getOffset() != 'O') {
                    BigInteger orderQty = data.getOrderQty();
                    //未设置委托类型时按限价单下单
                    if (data.getOrderType() == '\0') {
                        data.setOrderType('2');
                    }

                    if(EsSPHelperProxy.getIsSeparateOrder(mContext)) {
                        Contract contract = EsDataApi.getTradeContract(data.getContractNo());
                        if (contract != null) {
                            BigInteger maxOrderCount = EsInsertOrderHelper.getMaxOrderCountOfExchange(
                                    contract.getCommodity().getExchange().getExchangeNo(),
                                    data.getOrderType());
                            if (maxOrderCount.compareTo(BigInteger.ZERO) > 0) {
                                // Chunks are split as in insertCoverTradeOrder; insertOpen reads
                                // data's quantity, so data itself is changed for each chunk.
                                while (data.getOrderQty().compareTo(maxOrderCount) > 0) {
                                    /* 对于下单数量大于交易所最大下单数的，则分多笔下单，直到下完*/
                                    data.setOrderQty(maxOrderCount);
                                    int orderReqId = insertOpen(data);
                                    if (orderReqId > 0){
                                        saveOrderReqID(data.getCompanyNo(),data.getUserNo(),orderReqId,false);
                                    }

                                    orderQty = orderQty.subtract(maxOrderCount);
                                    data.setOrderQty(orderQty);
                                }
                            }
                        }
                    }

                    int orderReqId = insertOpen(data);
                    if (orderReqId > 0){
                        saveOrderReqID(data.getCompanyNo(),data.getUserNo(),orderReqId,false);
                    }
                    // get returns an Integer, so the id is removed by value, and the map entry
                    // goes with it; a repeated report for this order is then ignored.
                    mReserveID.remove(mReserveNoMap.get(data.getOrderNo()));
                    mReserveNoMap.remove(data.getOrderNo());
                }
            }

        }
    }

}
