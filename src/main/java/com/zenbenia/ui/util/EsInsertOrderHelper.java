/*
 * Turns trading actions from the UI into order requests sent through EsDataApi: placing,
 * modifying, covering, cancelling, combined two-leg orders, stop-loss bundles, option exercise and
 * waiver, and price-warning monitors. Most paths run in three stages. First the price is checked
 * against the tick size and the quote's valid range. Then an InsertOrder or OrderData is built or
 * adjusted. Last, an EsCustomDialog is shown, and its confirm handler sends the request. Stock
 * quantities are entered in lots of 100 and multiplied into shares just before sending. Cover
 * orders may be split into a today part and a remainder. Prompt flags live in preferences through
 * EsSPHelperProxy and are written back on confirm. Batch actions pace their requests on one
 * main-thread Handler.
 */
package com.zenbenia.ui.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.api.util.EstarTransformation;
import com.zenbenia.data.common.bean.Commodity;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.common.bean.MonitorOrderInsert;
import com.zenbenia.data.quote.bean.QuoteBetData;
import com.zenbenia.data.trade.bean.AvailableQty;
import com.zenbenia.data.trade.bean.InsertOrder;
import com.zenbenia.data.trade.bean.OpenOrder;
import com.zenbenia.data.trade.bean.OrderData;
import com.zenbenia.data.trade.bean.PositionData;
import com.zenbenia.data.trade.bean.TradeLogin;
import com.zenbenia.data.util.EsLog;
import com.zenbenia.data.util.EsSPHelperProxy;
import com.zenbenia.ui.R;
import com.zenbenia.ui.api.EsUIApi;
import com.zenbenia.ui.data.setting.EsLoginAccountData;
import com.zenbenia.ui.data.setting.EsNetStateNotification;
import com.zenbenia.ui.dialog.EsCustomDialog;
import com.zenbenia.ui.dialog.EsCustomTipsDialog;
import com.zenbenia.ui.dialog.EsStrategyDialog;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stateless apart from the shared Handler; every member is static and takes the Context it needs
 * for strings, toasts, dialogs and preference reads.
 */
public class EsInsertOrderHelper {
    private static final String TAG = "EsInsertOrderHelper";
    /**
     * Bound to the main looper, so the runnables posted by cancelAllOrder and coverAllPosition run
     * one at a time on the UI thread, interleaved with dialog and toast work.
     */
    private static final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Pause in milliseconds after each cancel request in cancelAllOrder; coverAllPosition waits
     * twice this, 200 ms, after each cover.
     */
    private static final int ORDER_TIME_DELAY = 100;

    /**
     * Opens the strategy dialog prefilled to modify a working order and, on confirm, validates the
     * input and passes it to modifyOrder. qty must parse as an integer, because the BigInteger
     * constructor throws otherwise. Returns without any message if neither a quote nor a trade
     * contract exists, or if the contract has no commodity.
     */
    public static void changeOrder(final Context context, final OrderData orderData, String qty, String price) {
        // The quote contract is preferred for display and pricing; the trade contract is used only
        // when the quote lookup returns null.
        Contract quoteContract = EsDataApi.getQuoteContract(orderData.getContractNo());
        final Contract contract = quoteContract == null ? EsDataApi.getTradeContract(orderData.getContractNo())
                : quoteContract;
        if (contract == null) {
            return;
        }
        final Commodity commodity = contract.getCommodity();
        if (commodity == null) {
            return;
        }

        final char direct = orderData.getDirect();
        String directStr = EstarTransformation.Direct2BuySellString(context, direct);
        String offsetStr = EstarTransformation.Offset2String(context, orderData.getOffset());
        // For a stock the order holds shares, but the dialog works in lots of 100. Integer
        // division truncates, so 250 shares shows as 2 lots. The offset text is cleared because
        // stocks show none.
        BigInteger amount = new BigInteger(qty);
        BigInteger hand = new BigInteger("100");
        if (contract.isStock()) {
            offsetStr = "";
            amount = amount.divide(hand);
        }
        String directOffset = directStr + offsetStr;

        // The market-price choice is offered when the contract supports market orders, or when the
        // per-contract market-price setting is off; only a contract without support and with the
        // setting on hides it.
        boolean marketPriceAvailable = EsDataApi.isMarketPriceAvailable(contract);
        boolean isShowMarketPrice = marketPriceAvailable
                || !EsSPHelper.getMarketPriceSetting(context, contract.getContractNo());

        // The "T+1" label needs a non-null exchange and exchange number, an exchange on the
        // plus-one list and an order flagged addOne; the null checks come first so the lookup
        // never sees a null number.
        String addOne = commodity.getExchange() != null && commodity.getExchange().getExchangeNo() != null
                && EsDataApi.isPlusOneExchange(commodity.getExchange().getExchangeNo()) && orderData.isAddOne()
                ? "T+1" : "";
        String contractName = EsDataApi.getContractName(orderData.getContractNo());
        final EsLoginAccountData.LoginAccount loginAccount = EsLoginAccountData.getInstance().getCurrentAccount();

        final EsStrategyDialog dialog = EsStrategyDialog.build(context);
        dialog.setContractName(contractName)
                .setContract(contract)
                .setDirect(directOffset, direct)
                .setAddOne(addOne)
                .setOffset(orderData.getOffset())
                .setOrderDataType(orderData.getOrderType())
                .setHedge(orderData.getHedge())
                .setShowMarketPrice(isShowMarketPrice)
                .setDefaultAmount(amount.toString())
                .setDefaultPrice(price)
                .setAccount(loginAccount)
                .setBtnClick(new EsStrategyDialog.onClickBtn() {
                    @Override
                    public void clickConfirm(int priceType, int exceedId, String inputPrice, String inputQty) {
                        // A typed price (priceType 1) that is off the tick grid only shows a tip.
                        // The return comes before dismiss, so the strategy dialog stays open for
                        // correction.
                        if (priceType == 1 && !EsDataApi.isValidPrice(commodity, inputPrice)) {
                            EsCustomTipsDialog.create(context, context.getString(R.string.es_base_view_tips),
                                    context.getString(R.string.es_baseapi_trademethods_price_tick_valid))
                                    .show();
                            return;
                        }

                        // isBuy picks which side of the quote is used: the special-price lookup
                        // and, for a limit fallback, limit-up for buys and limit-down for sells.
                        boolean isBuy = direct == 'B';
                        QuoteBetData quoteBetData = new QuoteBetData(contract);
                        String orderPrice;
                        // Typed input is converted from fraction form through the commodity
                        // denominator. Anything that does not parse as a number is priced from
                        // priceType and exceedId against the current quote.
                        try {
                            orderPrice = String.valueOf(Double.parseDouble(EsDataApi.getDoubleStrFromFractionStr(inputPrice,
                                    commodity.getPriceDeno())));
                        } catch (NumberFormatException e) {
                            orderPrice = EsCalculateUtil.getPriceBySpecialId(priceType, exceedId, quoteBetData,
                                    EsSPHelper.getCommodityPoint(context, contract), isBuy);
                        }
                        // inputQty must parse as a long; there is no catch here. The value is in
                        // the dialog's unit, which means lots for a stock.
                        BigInteger orderQty = BigInteger.valueOf(Long.parseLong(inputQty));

                        // priceType 5 changes orderData's order type in place. modifyOrder later
                        // reads that type: type '1' skips its range confirmation.
                        if (priceType == 5) {
                            if (!EsDataApi.isMarketPriceAvailable(contract)
                                    && !EsSPHelper.getMarketPriceSetting(context, contract.getContractNo())) {
                                // market price not usable: fall back to a limit order at the limit price
                                orderData.setOrderType('2');
                                orderPrice = isBuy ? quoteBetData.getLimitUpPriceString()
                                        : quoteBetData.getLimitDownPriceString();
                            } else {
                                // A market modification is sent with order type '1' and a price of
                                // "0"; no quote price is needed.
                                orderData.setOrderType('1');
                                orderPrice = "0";
                            }
                        } else if (orderPrice.isEmpty() || !contract.isPriceBelowZero() && Double.parseDouble(orderPrice) == 0) {
                            ToastHelper.show(context, R.string.es_view_trade_threekey_warning_fillpriceqty);
                            return;
                        }

                        // inputCheck covers login, trading state, contract, a quantity above zero
                        // and a parseable price. The dialog closes whether or not the check
                        // passes; a failed check has already shown its own toast or dialog.
                        if (inputCheck(context, orderPrice, orderQty, loginAccount, contract, priceType)) {
                            modifyOrder(orderData, orderPrice, orderQty, context);
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void clickCancel() {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Converts the confirmed price, drops unchanged requests, asks about out-of-range prices and
     * then hands the order to modifiyTradeOrder. A null order, contract number or trade contract
     * ends the call without any message.
     */
    private static void modifyOrder(OrderData orderData, String inputPrice, BigInteger amount,
                                    final Context context) {
        if (orderData == null) {
            return;
        }
        final String contractNo = orderData.getContractNo();
        if (contractNo == null) {
            return;
        }
        final Contract contract = EsDataApi.getTradeContract(contractNo);
        if (contract == null) {
            return;
        }
        // formatOrderPrice turns the price string into a double for the trade contract and order
        // direction. Both the unchanged test and the range test use this double.
        final double priceDouble = EsDataApi.formatOrderPrice(contract, inputPrice, orderData.getDirect());
        // The range check needs quote data, so the quote contract is used when it exists and the
        // trade contract otherwise.
        Contract quoteContract = EsDataApi.getQuoteContract(contractNo);

        if (quoteContract == null) {
            quoteContract = EsDataApi.getTradeContract(contractNo);
        }

        final QuoteBetData quoteBetData = new QuoteBetData(quoteContract);

        // A request is unchanged when the order-unit quantity and the price both equal the order's
        // current values, compared as exact doubles. For example, a stock order of 200 shares at
        // 12.5, resubmitted as 2 lots at 12.5, only shows a toast and sends nothing.
        if (toOrderQty(contract, amount).equals(orderData.getOrderQty()) &&
                priceDouble == orderData.getOrderPrice()) {
            ToastHelper.show(context, R.string.es_baseapi_trademethods_input_valid);
        } else if (!quoteBetData.isPriceValid(priceDouble) && orderData.getOrderType() != '1') {
            EsCustomDialog.create(context)
                    .setTitle(context.getString(R.string.es_base_view_tips))
                    .setContent(context.getString(R.string.es_baseapi_trademethods_price_valid))
                    .setConfirm(context.getString(R.string.es_custom_message_dialog_confirm))
                    .setCancel(context.getString(R.string.es_base_view_cancel))
                    .setCancelable(false)
                    .setClickListener(new EsCustomDialog.EsDialogClickListener() {
                        @Override
                        public void onConfirm() {
                            modifiyTradeOrder(orderData, amount, context, contract, priceDouble);
                        }

                        @Override
                        public void onCancel() {

                        }
                    })
                    .show();
        } else {
            modifiyTradeOrder(orderData, amount, context, contract, priceDouble);
        }
    }

    /**
     * The quantity in the order's own unit, as the order data holds it: a stock's lots of 100
     * become shares; any other contract's lots stay as they are.
     */
    private static BigInteger toOrderQty(Contract contract, BigInteger amount) {
        // Example: 3 lots of a stock become 300 shares, while 3 lots of a future stay 3.
        return contract.isStock() ? amount.multiply(new BigInteger("100")) : amount;
    }

    /**
     * Checks that a closing modification still has enough position behind it. Foreign contracts
     * and orders with offset 0 or 'O' skip the check and go straight to the confirmation.
     */
    private static void modifiyTradeOrder(final OrderData orderData, final BigInteger amount, final Context context,
                                          final Contract contract, final double priceDouble) {
        if (contract.isForeignContract() || orderData.getOffset() == 0 || orderData.getOffset() == 'O') {
            dealModifyTradeOrder(context, orderData, contract, amount, priceDouble);
        } else {
            char direct = orderData.getDirect();
            final char hedge = orderData.getHedge();
            // The position looked up has the opposite direction to the order, because a buy order
            // closes a sell position and a sell order closes a buy position.
            AvailableQty availableQty = EsDataApi.getAvailableQty(contract, direct == 'B' ? 'S' : 'B',
                    hedge, orderData.getCompanyNo(), orderData.getUserNo(), orderData.getAddressNo());
            // The order's own quantity is added back to the position's free quantity, so shrinking
            // or keeping the size cannot trip the check. Example: 3 free plus an order of 5 gives
            // a limit of 8, and asking for 10 raises the warning. With no availability record,
            // only the order's current quantity counts.
            BigInteger availableAmount = orderData.getOrderQty();
            if (availableQty != null) {
                availableAmount = availableQty.getAvailable().add(orderData.getOrderQty());
            }

            // Too little position only warns. Confirming still continues to the modification
            // dialog, and the dialog is not cancelable by back or outside touch.
            if (availableAmount.compareTo(toOrderQty(contract, amount)) < 0) {
                final EsCustomDialog dialog = EsCustomDialog.create(context);

                dialog.setTitle(context.getString(R.string.es_view_trade_threekey_message_title))
                        .setContent(context.getString(R.string.es_trade_position_num_insufficient))
                        .setCancelable(false)
                        .setClickListener(new EsCustomDialog.EsDialogClickListener() {
                            @Override
                            public void onConfirm() {
                                dealModifyTradeOrder(context, orderData, contract, amount, priceDouble);
                                dialog.dismiss();
                            }

                            @Override
                            public void onCancel() {
                                dialog.dismiss();
                            }
                        })
                        .show();
            } else {
                dealModifyTradeOrder(context, orderData, contract, amount, priceDouble);
            }
        }
    }

    /**
     * Shows the final modification summary and, on confirm, re-reads the order and sends the
     * change. Whether this dialog is shown follows the stored change-order prompt flag.
     */
    private static void dealModifyTradeOrder(final Context context, final OrderData orderData, final Contract contract,
                                             final BigInteger amount, final double priceDouble) {
        String direct = EstarTransformation.Direct2BuySellString(context, orderData.getDirect());
        String offset = EstarTransformation.Offset2String(context, orderData.getOffset());
        String name = contract.getContractName();
        String showName = name == null ? contract.getContractNo() : name;
        // Stock orders show no offset text, the same as in changeOrder.
        offset = contract.isStock() ? "" : offset;

        // amount is shown in the dialog's unit, so a stock shows lots here. BigDecimal.valueOf
        // prints the double's shortest decimal form: 3500.0 prints as 3500.0.
        String message = String.format(Locale.getDefault(), "%s %s %d%s%s,%s%s", direct, showName, amount.longValue(),
                context.getString(R.string.es_adapter_trade_parorderlist_cancelorder_message_lots),
                offset,
                context.getString(R.string.es_adapter_trade_parorderlist_cancelorder_message_price),
                BigDecimal.valueOf(priceDouble).toString());

        final EsCustomDialog dialog = EsCustomDialog.create(context);
        dialog.setTitle(context.getString(R.string.es_trade_option_dialog_changeorder))
                .setContent(message)
                .setCheckbox(context.getString(R.string.es_base_view_do_not_prompt))
                .setShowDialog(EsSPHelperProxy.isShowChangeOrderPrompt(context))
                .setClickListener(new EsCustomDialog.EsDialogClickListener() {
                    @Override
                    public void onConfirm() {
                        // The prompt flag only moves from on to off: it stays on only if it was on
                        // and the "do not prompt" box is unticked.
                        EsSPHelperProxy.setIsShowChangeOrderPrompt(context,
                                EsSPHelperProxy.isShowChangeOrderPrompt(context) && !dialog.isSelectCheckBox());
                        // The order is fetched again by its number just before sending. This
                        // catches a fill or cancel that happened while the dialog was open.
                        // Exactly one match is required, and any other count shows the
                        // status-changed toast.
                        List<OrderData> orderDatas = EsDataApi.getOrderData(orderData.getCompanyNo(), orderData.getUserNo(),
                                orderData.getAddressNo(), '\0', '\0', orderData.getOrderNo(), 1, true);
                        if (orderDatas.size() == 1) {
                            OrderData openOrderData = orderDatas.get(0);
                            // Only orders whose current state is '4' or '5' are modified; any
                            // other state shows the status-changed toast and sends nothing.
                            if (openOrderData != null && (openOrderData.getOrderState() == '4'
                                    || openOrderData.getOrderState() == '5')) {
                                // An amount of zero or less sends nothing and only dismisses the
                                // dialog.
                                if (amount.compareTo(BigInteger.ZERO) > 0) {
                                    int ret;
                                    if (contract.isStock()) {
                                        BigInteger hand = new BigInteger("100");
                                        // A stock modification is sent in shares, lots × 100, to
                                        // match the unit the order data holds.
                                        ret = EsDataApi.modifyTradeOrder(orderData, priceDouble, amount.multiply(hand));
                                        EsLog.d(TAG, "dealModifyTradeOrder stock contract no = "
                                                + contract.getContractNo() + " ret = "
                                                + ret);
                                        return;
                                    } else {
                                        // With separate-order mode on, the exchange cap from
                                        // getMaxOrderCountOfExchange goes along as an extra
                                        // argument. That cap is zero for exchanges and order types
                                        // without an entry.
                                        if (EsSPHelperProxy.getIsSeparateOrder(context)) {
                                            BigInteger maxOrderQty = getMaxOrderCountOfExchange(contract.getCommodity().getExchange().getExchangeNo(), orderData.getOrderType());
                                            ret = EsDataApi.modifyTradeOrder(orderData, priceDouble, amount, maxOrderQty);
                                        } else {
                                            ret = EsDataApi.modifyTradeOrder(orderData, priceDouble, amount);
                                        }

                                        EsLog.d(TAG, "dealModifyTradeOrder contract no = "
                                                + contract.getContractNo() + " ret = "
                                                + ret);
                                    }
                                }
                            } else {
                                ToastHelper.show(context, R.string.es_base_api_modify_order_warning_order_status_changed);
                            }
                        } else {
                            ToastHelper.show(context, R.string.es_base_api_modify_order_warning_order_status_changed);
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Builds two opening orders from two leg templates, shows both in one confirmation, and on
     * confirm sends each through the single-order open path. Each leg's price is fixed once with
     * formatOrderPrice and stored back as a decimal string.
     */
    public static void insertCombinedOrderOpen(final Context context, final InsertOrder data1, final InsertOrder data2) {
        Contract contract1 = data1.getContract();
        // Leg 1 uses its contract number as given. Leg 2, at the matching step below, is mapped
        // through getTradeContract first.
        String tradeContractNo1 = contract1.getContractNo();
        double price1 = EsDataApi.formatOrderPrice(contract1, data1.getOrderPrice(), data1.getDirect());
        final InsertOrder insertOrder1 = defaultOrder(context, data1.getCompanyNo(), data1.getUserNo(),
                data1.getAddressNo(), tradeContractNo1);
        insertOrder1.setValidType(data1.getValidType());
        insertOrder1.setOrderQty(data1.getOrderQty());
        insertOrder1.setOrderPrice(String.valueOf(price1));
        // Both legs are forced to offset 'O' whatever the template carries. Foreign contracts then
        // clear the offset to '\0' and drop it from the text.
        insertOrder1.setOffset('O');
        insertOrder1.setDirect(data1.getDirect());
        insertOrder1.setAddOne(data1.isAddOne());
        insertOrder1.setOrderType(data1.getOrderType());

        String direct = EstarTransformation.Direct2BuySellString(context, insertOrder1.getDirect());
        String offset = EstarTransformation.Offset2String(context, insertOrder1.getOffset());
        if (contract1.isForeignContract()) {
            insertOrder1.setOffset('\0');
            offset = "";
        }
        String name1 = contract1.getContractName();


        Contract contract2 = data2.getContract();
        String tradeContractNo2 = EsDataApi.getTradeContract(contract2.getContractNo()).getContractNo();
        double price2 = EsDataApi.formatOrderPrice(contract2, data2.getOrderPrice(), data2.getDirect());
        final InsertOrder insertOrder2 = defaultOrder(context, data2.getCompanyNo(), data2.getUserNo(),
                data2.getAddressNo(), tradeContractNo2);
        insertOrder2.setValidType(data2.getValidType());
        insertOrder2.setOrderQty(data2.getOrderQty());
        insertOrder2.setOrderPrice(String.valueOf(price2));
        insertOrder2.setOffset('O');
        insertOrder2.setDirect(data2.getDirect());
        insertOrder2.setAddOne(data2.isAddOne());
        insertOrder2.setOrderType(data2.getOrderType());


        String direct2 = EstarTransformation.Direct2BuySellString(context, insertOrder2.getDirect());
        String offset2 = EstarTransformation.Offset2String(context, insertOrder2.getOffset());
        if (contract2.isForeignContract()) {
            insertOrder2.setOffset('\0');
            offset2 = "";
        }
        String name2 = contract2.getContractName();


        final EsCustomDialog dialog = EsCustomDialog.create(context);
        // The quantity is printed as a long and the price through formatPrice for the leg's
        // commodity. The two lines are joined with a newline into one dialog body.
        String message1 = String.format(Locale.getDefault(), "%s %s %d%s%s,%s%s", direct, name1, insertOrder1.getOrderQty().longValue(),
                context.getString(R.string.es_adapter_trade_parorderlist_cancelorder_message_lots),
                offset, context.getString(R.string.es_adapter_trade_parorderlist_cancelorder_message_price),
                EsDataApi.formatPrice(data1.getContract().getCommodity(), price1));

        String message2 = String.format(Locale.getDefault(), "%s %s %d%s%s,%s%s", direct2, name2, insertOrder2.getOrderQty().longValue(),
                context.getString(R.string.es_adapter_trade_parorderlist_cancelorder_message_lots),
                offset2, context.getString(R.string.es_adapter_trade_parorderlist_cancelorder_message_price),
                EsDataApi.formatPrice(data2.getContract().getCommodity(), price2));

        String message = message1 + "\n" + message2;

        // Whether this dialog is shown follows the change-order prompt flag, the same flag the
        // legs' own dialogs use.
        dialog.setTitle(context.getString(R.string.es_trade_option_dialog_changeorder))
                .setContent(message)
                .setCheckbox(context.getString(R.string.es_base_view_do_not_prompt))
                .setShowDialog(EsSPHelperProxy.isShowChangeOrderPrompt(context))
                .setClickListener(new EsCustomDialog.EsDialogClickListener() {
                    @Override
                    public void onConfirm() {
                        // Both legs go through the single-order open path with the prompt off.
                        // That path still applies its own tick and zero-price checks and may
                        // switch a leg to stop-loss orders; it also stores its prompt off, so
                        // the setting is read before the legs.
                        boolean isShowChangeOrderPrompt = EsSPHelperProxy.isShowChangeOrderPrompt(context)
                                && !dialog.isSelectCheckBox();
                        insertOrderOpen(context, insertOrder1, false);
                        insertOrderOpen(context, insertOrder2, false);

                        // Writing the flag after both legs makes the value computed from this
                        // dialog's checkbox win over whatever the leg paths stored.
                        EsSPHelperProxy.setIsShowChangeOrderPrompt(context, isShowChangeOrderPrompt);
                    }

                    @Override
                    public void onCancel() {

                    }
                })
                .show();

    }

    /**
     * Checks that both legs have enough position to cover before building the combined cover. Here
     * each template's direction is the held position's direction, and the cover orders are flipped
     * later. A missing record or a short leg raises one warning for the pair, and confirming it
     * continues anyway.
     */
    public static void insertCombinedOrderCover(final Context context, final InsertOrder data1, final InsertOrder data2) {
        Contract contract1 = data1.getContract();
        Contract contract2 = data2.getContract();
        final AvailableQty availableQty1 = EsDataApi.getAvailableQty(contract1, data1.getDirect(), data1.getHedge(),
                data1.getCompanyNo(), data1.getUserNo(), data1.getAddressNo());

        final AvailableQty availableQty2 = EsDataApi.getAvailableQty(contract2, data2.getDirect(), data2.getHedge(),
                data2.getCompanyNo(), data2.getUserNo(), data2.getAddressNo());

        boolean isEnough = false;
        // Both records must exist and each must cover its own leg's quantity. For example, free
        // quantities 5 and 2 against orders of 3 and 3 fail on the second leg.
        if (availableQty1 != null && availableQty2 != null &&
                availableQty1.getAvailable().compareTo(data1.getOrderQty()) >= 0 &&
                availableQty2.getAvailable().compareTo(data2.getOrderQty()) >= 0) {
            isEnough = true;
        }

        if (isEnough) {
            dealCombinedOrderCover(context, data1, data2, availableQty1, availableQty2);
        } else {
            final EsCustomDialog dialog = EsCustomDialog.create(context);

            dialog.setTitle(context.getString(R.string.es_view_trade_threekey_message_title))
                    .setContent(context.getString(R.string.es_trade_position_num_insufficient))
                    .setCancelable(false)
                    .setClickListener(new EsCustomDialog.EsDialogClickListener() {
                        @Override
                        public void onConfirm() {
                            dealCombinedOrderCover(context, data1, data2, availableQty1, availableQty2);
                            dialog.dismiss();
                        }

                        @Override
                        public void onCancel() {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    /**
     * Builds two closing orders in the direction opposite to each template. For cover-T
     * commodities it splits each quantity into a today part and a remainder, only to compute the
     * quantity shown in the confirmation. On confirm each leg goes whole through insertOrderCover.
     */
    private static void dealCombinedOrderCover(final Context context, final InsertOrder data1, final InsertOrder data2, final AvailableQty availableQty1,
                                               final AvailableQty availableQty2) {
        Contract contract1 = data1.getContract();
        String tradeContractNo1 = contract1.getContractNo();
        double price1 = EsDataApi.formatOrderPrice(contract1, data1.getOrderPrice(), data1.getDirect());

        // The today part for leg 1. It stays 0 unless the commodity is cover-T and an availability
        // record exists.
        long availableT1 = 0;
        final InsertOrder insertOrder1 = defaultOrder(context, data1.getCompanyNo(), data1.getUserNo(),
                data1.getAddressNo(), tradeContractNo1);
        insertOrder1.setValidType(data1.getValidType());
        insertOrder1.setOrderQty(data1.getOrderQty());
        insertOrder1.setOrderPrice(String.valueOf(price1));
        insertOrder1.setAddOne(data1.isAddOne());
        insertOrder1.setOffset('C');
        char direct = data1.getDirect() == 'B' ? 'S' : 'B';
        insertOrder1.setDirect(direct);
        if (availableQty1 != null) {
            // When the today-first setting applies (isFirstCoverT), the today part is taken first.
            // Example: qty 5 with 3 available today gives T 3 and a remainder of 2. Qty 2 with 3
            // today gives T 2 and a remainder of 0.
            if (EsDataApi.isCoverTContract(contract1.getCommodity())) {
                if (isFirstCoverT(context, data1)) {
                    if (insertOrder1.getOrderQty().longValue() >= availableQty1.getAvailableT().longValue()) {
                        availableT1 = availableQty1.getAvailableT().longValue();
                        insertOrder1.setOrderQty(BigInteger.valueOf(insertOrder1.getOrderQty().longValue() - availableT1));
                    } else {
                        availableT1 = insertOrder1.getOrderQty().longValue();
                        insertOrder1.setOrderQty(BigInteger.ZERO);
                    }
                } else {
                    // Otherwise older position is used first, and the overflow goes to today,
                    // capped at today's availability. Example: 10 available with 4 today leaves 6
                    // older. Qty 8 gives 6 plus T 2; qty 12 gives 6 plus T 4, because 6 is capped
                    // to 4.
                    long availableQty = availableQty1.getAvailable().longValue();
                    long availableClose = availableQty - availableQty1.getAvailableT().longValue();

                    if (insertOrder1.getOrderQty().longValue() > availableClose) {
                        availableT1 = insertOrder1.getOrderQty().longValue() - availableClose;
                        insertOrder1.setOrderQty(BigInteger.valueOf(availableClose));
                        if (availableT1 > availableQty1.getAvailableT().longValue()) {
                            availableT1 = availableQty1.getAvailableT().longValue();
                        }
                    }
                }
            }
        }

        String direct1 = EstarTransformation.Direct2BuySellString(context, insertOrder1.getDirect());
        String offset1 = EstarTransformation.Offset2String(context, insertOrder1.getOffset());
        // Foreign contracts carry no offset; it is set to '\0' after the split and left out of the
        // text.
        if (contract1.isForeignContract()) {
            insertOrder1.setOffset('\0');
            offset1 = "";
        }

        String name1 = contract1.getContractName();


        Contract contract2 = data2.getContract();
        // Leg 2 maps its contract number through getTradeContract; leg 1 uses its number as given.
        String tradeContractNo2 = EsDataApi.getTradeContract(contract2.getContractNo()).getContractNo();
        double price2 = EsDataApi.formatOrderPrice(contract2, data2.getOrderPrice(), data2.getDirect());

        long availableT2 = 0;
        final InsertOrder insertOrder2 = defaultOrder(context, data2.getCompanyNo(), data2.getUserNo(),
                data2.getAddressNo(), tradeContractNo2);
        insertOrder2.setValidType(data2.getValidType());
        insertOrder2.setOrderQty(data2.getOrderQty());
        insertOrder2.setOrderPrice(String.valueOf(price2));
        insertOrder2.setAddOne(data2.isAddOne());
        insertOrder2.setOffset('C');
        direct = data2.getDirect() == 'B' ? 'S' : 'B';
        insertOrder2.setDirect(direct);
        // Same split as leg 1. This branch also resets the today part to 0 explicitly when the
        // remainder covers the whole quantity.
        if (availableQty2 != null) {
            if (EsDataApi.isCoverTContract(contract2.getCommodity())) {
                if (isFirstCoverT(context, data2)) {
                    if (insertOrder2.getOrderQty().longValue() >= availableQty2.getAvailableT().longValue()) {
                        availableT2 = availableQty2.getAvailableT().longValue();
                        insertOrder2.setOrderQty(BigInteger.valueOf(insertOrder2.getOrderQty().longValue() - availableT2));
                    } else {
                        availableT2 = insertOrder2.getOrderQty().longValue();
                        insertOrder2.setOrderQty(BigInteger.ZERO);
                    }
                } else {
                    long availableQty = availableQty2.getAvailable().longValue();
                    long availableClose = availableQty - availableQty2.getAvailableT().longValue();

                    if (insertOrder2.getOrderQty().longValue() > availableClose) {
                        availableT2 = insertOrder2.getOrderQty().longValue() - availableClose;
                        insertOrder2.setOrderQty(BigInteger.valueOf(availableClose));
                        if (availableT2 > availableQty2.getAvailableT().longValue()) {
                            availableT2 = availableQty2.getAvailableT().longValue();
                        }
                    } else {
                        availableT2 = 0;
                    }
                }
            }
        }

        String direct2 = EstarTransformation.Direct2BuySellString(context, insertOrder2.getDirect());
        String offset2 = EstarTransformation.Offset2String(context, insertOrder2.getOffset());
        if (contract2.isForeignContract()) {
            insertOrder2.setOffset('\0');
            offset2 = "";
        }
        String name2 = contract2.getContractName();


        final EsCustomDialog dialog = EsCustomDialog.create(context);
        // The shown quantity is remainder plus today part, the amount the split could actually
        // cover. In the capped example it reads 10 rather than 12.
        String message1 = String.format(Locale.getDefault(), "%s %s %d%s%s,%s%s", direct1, name1, insertOrder1.getOrderQty().longValue() + availableT1,
                context.getString(R.string.es_adapter_trade_parorderlist_cancelorder_message_lots),
                offset1, context.getString(R.string.es_adapter_trade_parorderlist_cancelorder_message_price),
                EsDataApi.formatPrice(data1.getContract().getCommodity(), price1));

        String message2 = String.format(Locale.getDefault(), "%s %s %d%s%s,%s%s", direct2, name2, insertOrder2.getOrderQty().longValue() + availableT2,
                context.getString(R.string.es_adapter_trade_parorderlist_cancelorder_message_lots),
                offset2, context.getString(R.string.es_adapter_trade_parorderlist_cancelorder_message_price),
                EsDataApi.formatPrice(data2.getContract().getCommodity(), price2));

        String message = message1 + "\n" + message2;

        // The title is the reverse-order title, and whether the dialog is shown follows the
        // reverse-prompt flag, not the change-order flag.
        dialog.setTitle(context.getString(R.string.es_trade_option_dialog_reverse))
                .setContent(message)
                .setCheckbox(context.getString(R.string.es_base_view_do_not_prompt))
                .setShowDialog(EsSPHelperProxy.isShowReversePrompt(context))
                .setClickListener(new EsCustomDialog.EsDialogClickListener() {
                    @Override
                    public void onConfirm() {
                        // Each leg goes through insertOrderCover without the reverse prompt and
                        // without a second availability check, because this dialog has already
                        // confirmed both; that path also stores its prompt off, so the setting is
                        // read before the legs.
                        boolean isShowReversePrompt = EsSPHelperProxy.isShowReversePrompt(context)
                                && !dialog.isSelectCheckBox();
                        // that path splits off each leg's today part itself, so the legs go whole
                        insertOrder1.setOrderQty(data1.getOrderQty());
                        insertOrder2.setOrderQty(data2.getOrderQty());
                        insertOrderCover(context, insertOrder1, false, false);
                        insertOrderCover(context, insertOrder2, false, false);

                        // Saved after both legs so this dialog's checkbox decides the final flag,
                        // over the value the leg paths stored.
                        EsSPHelperProxy.setIsShowReversePrompt(context, isShowReversePrompt);
                    }

                    @Override
                    public void onCancel() {

                    }
                })
                .show();
    }

    /**
     * Full pre-send validation: account and trading state first, then a quantity above zero and a
     * usable price for the given price type. It stops at the first failure, which has already
     * shown its own message.
     */
    public static boolean inputCheck(Context context, String inputPrice, BigInteger inputQty,
                                     TradeLogin tradeLogin, Contract contract,
                                     int priceType) {
        if (!inputCheck(context, tradeLogin, contract)) {
            return false;
        } else {
            return checkPriceQty(context, inputPrice, contract, inputQty, priceType);
        }
    }

    /**
     * Quantity-only variant for callers without a price to check; it runs the same account, state
     * and contract checks first.
     */
    public static boolean inputCheck(Context context, BigInteger inputQty, TradeLogin tradeLogin, Contract contract) {
        if (!inputCheck(context, tradeLogin, contract)) {
            return false;
        } else {
            return checkQty(context, inputQty);
        }
    }

    /**
     * The shared part of both inputCheck overloads. Its order matters: a null contract fails
     * first, a missing login opens the login screen, a closed trading state shows a cancelable
     * reminder, and index contracts are refused. Only then does the commodity check run.
     */
    private static boolean inputCheck(Context context, TradeLogin tradeLogin, Contract contract) {
        if (contract == null) {
            ToastHelper.show(context, R.string.es_view_trade_threekey_warning_contractnoexist);
            return false;
        }

        // Later checks use the trade contract when one exists, and the caller's contract
        // otherwise.
        Contract tradeContract = EsDataApi.getTradeContract(contract.getContractNo());
        if (tradeContract != null) {
            contract = tradeContract;
        }

        if (!checkUserLogin(tradeLogin)) {
            EsUIApi.startLoginActivity();
            return false;
        } else if (!checkUserState()) {
            EsCustomTipsDialog dialog = EsCustomTipsDialog.create(context,
                    context.getString(R.string.es_trade_info_reminder),
                    context.getString(R.string.es_trade_info_reminder_message_opencover));
            dialog.setCancelable(true);
            dialog.show();
            return false;
        } else if (!checkContract(context, contract)) {
            return false;
        } else {
            // checkCommodity returns true for any non-null contract, and the contract is non-null
            // by this point, so the result is decided by the earlier checks.
            return checkCommodity(context, tradeLogin.getCompanyNo(), tradeLogin.getUserNo(), tradeLogin.getAddrTypeNo(),
                    contract);
        }

    }

    private static boolean checkUserLogin(TradeLogin tradeLogin) {
        return tradeLogin != null;
    }

    /**
     * Validates a price-warning setup against the latest price. At least one of the four limits
     * must be filled in. With a last price of exactly 0, no range check runs and any filled input
     * passes. Otherwise the upper price must be at least the last price, the lower price at most
     * it, and the growth bounds must bracket price. Example: last 100 with priceMax 98 is refused
     * with the high-price toast.
     */
    public static boolean checkInPut(Context context, Contract contract, double lastPrice,
                                     String price, String priceMax, String priceMin, String growthMax, String growthMin) {
        if (TextUtils.isEmpty(priceMax) && TextUtils.isEmpty(priceMin)
                && TextUtils.isEmpty(growthMax) && TextUtils.isEmpty(growthMin)) {
            ToastHelper.show(context, R.string.es_activity_price_warn_edit_insert_no_price);
            return false;
        } else if (lastPrice != 0) {
            // Price limits are converted through the commodity's fraction denominator before
            // parsing. The growth limits and price, checked below, are parsed directly, so they
            // must be plain decimal strings or parseDouble throws.
            if (!TextUtils.isEmpty(priceMax)
                    && Double.parseDouble(EsDataApi.getDoubleStrFromFractionStr(priceMax, contract.getCommodity().getPriceDeno())) < lastPrice) {
                ToastHelper.show(context, context.getString(R.string.es_price_warn_insert_check_hight_price));
                return false;
            } else if (!TextUtils.isEmpty(priceMin)
                    && Double.parseDouble(EsDataApi.getDoubleStrFromFractionStr(priceMin, contract.getCommodity().getPriceDeno())) > lastPrice) {
                ToastHelper.show(context, context.getString(R.string.es_price_warn_insert_check_low_price));
                return false;
            } else if (!TextUtils.isEmpty(growthMax)
                    && Double.parseDouble(growthMax) < Double.parseDouble(price)) {
                ToastHelper.show(context, context.getString(R.string.es_price_warn_insert_check_increase_up));
                return false;
            } else if (!TextUtils.isEmpty(growthMin)
                    && Double.parseDouble(growthMin) > Double.parseDouble(price)) {
                ToastHelper.show(context, context.getString(R.string.es_price_warn_insert_check_increase_down));
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Reads the same can-trade flag that checkCanTrade shows a dialog for; this private form only
     * answers yes or no.
     */
    private static boolean checkUserState() {
        return EsNetStateNotification.getInstance().isCanTrade();
    }

    /**
     * Public trading-state check for callers outside the order paths. Unlike the private path in
     * inputCheck, it does not set the reminder dialog cancelable.
     */
    public static boolean checkCanTrade(Context context) {
        if (!EsNetStateNotification.getInstance().isCanTrade()) {
            EsCustomTipsDialog dialog = EsCustomTipsDialog.create(context, context.getString(R.string.es_trade_info_reminder),
                    context.getString(R.string.es_trade_info_reminder_message_opencover));
            dialog.show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * A null contract asks the user to pick one. Contract numbers ending in "INDEX" are refused as
     * not tradable.
     */
    private static boolean checkContract(Context context, Contract contract) {
        if (contract == null) {
            ToastHelper.show(context, R.string.es_view_trade_threekey_warning_chosecontract);
            return false;
        } else {
            String contract_no = contract.getContractNo();
            if (contract_no != null && contract_no.endsWith("INDEX")) {
                ToastHelper.show(context, R.string.es_view_trade_threekey_warning_index_cannot_trade);
                return false;
            } else {
                return true;
            }
        }
    }

    private static boolean checkCommodity(Context context, String companyNo,
                                          String userNo, String addressNo,
                                          Contract contract) {
        return contract != null;
    }

    private static boolean checkPriceQty(Context context, String inputPrice, Contract contract, BigInteger inputQty, int priceType) {
        return checkQty(context, inputQty) && checkPrice(context, inputPrice, contract, priceType);
    }

    /**
     * Checks the entered price for the contract and price type. The quote contract is used when it
     * exists, because the range and quote-validity checks need quote data.
     */
    private static boolean checkPrice(Context context, String inputPrice, Contract contract, int priceType) {
        if (contract == null) {
            return false;
        }

        Contract quoteContract = EsDataApi.getQuoteContract(contract.getContractNo());
        if (quoteContract != null) {
            contract = quoteContract;
        }

        double price;
        String inputPriceString = EsDataApi.getDoubleStrFromFractionStr(inputPrice, contract.getCommodity().getPriceDeno());

        // The price field can hold the locked or FOFC label instead of a number; those labels ask
        // the user to pick a position rather than failing as a parse error.
        if (inputPrice.equals(context.getString(R.string.es_view_trade_threekey_locked)) ||
                inputPrice.equals(context.getString(R.string.es_view_trade_threekey_FOFC))) {
            ToastHelper.show(context, R.string.es_view_trade_threekey_warning_choseposition);
            return false;
        } else {
            try {
                price = Double.parseDouble(inputPriceString);
            } catch (NumberFormatException e) {
                ToastHelper.show(context, R.string.es_view_trade_threekey_warning_fillpriceqty);
                return false;
            }
        }

        // 价格可以为0的合约
        if ((!contract.isTAS() && !EsDataApi.isForeignContract(contract.getCommodity()) || EsLoginAccountData.getInstance().isStockAccount()) &&
                !contract.isPriceBelowZero()) {
            // Only negatives are refused here, since zero passes this test. The refusal applies
            // when the contract does not allow prices below zero, and either the account is a
            // stock account or the contract is neither TAS nor foreign.
            if (price < 0) {
                ToastHelper.show(context, R.string.es_view_trade_threekey_warning_fillpriceqty);
                return false;
            }
        }

        // Without a valid quote, only a typed price (type 1) is accepted, and for foreign
        // contracts type 5 is accepted as well. Example: a domestic contract with no quote and
        // price type 2 gets the quote toast.
        QuoteBetData quoteBetData = new QuoteBetData(contract);
        if (!quoteBetData.isValid()) {
            if (EsDataApi.isForeignContract(contract.getCommodity())) {
                if (priceType != 1 && priceType != 5) {
                    ToastHelper.show(context, R.string.es_baseapi_trade_quote_input_valid);
                    return false;
                }
            } else {
                if (priceType != 1) {
                    ToastHelper.show(context, R.string.es_baseapi_trade_quote_input_valid);
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * A null quantity, zero or a negative value is refused with the fill-in toast.
     */
    private static boolean checkQty(Context context, BigInteger inputQty) {
        if (inputQty != null && inputQty.compareTo(BigInteger.ZERO) > 0) {
            return true;
        } else {
            ToastHelper.show(context, R.string.es_view_trade_threekey_warning_fillpriceqty);
            return false;
        }
    }

    /**
     * Today-first cover applies only when the order's commodity is flagged cover-T and the user's
     * close-today setting is on; a null contract answers false.
     */
    private static boolean isFirstCoverT(Context context, InsertOrder insertOrder) {
        return insertOrder.getContract() != null && insertOrder.getContract().getCommodity().isCoverT()
                && EsSPHelperProxy.getIsCloseT(context);
    }

    /**
     * General order entry: tick check, then range check, then the private insertOrder, which
     * builds the confirmation. Out-of-range prices need confirmation unless the order type is '1'
     * or '7'. The price string has passed the tick check before it is parsed here.
     */
    public static void insertOrder(final Context context, final InsertOrder insertOrder) {
        Contract contract = insertOrder.getContract();
        if (contract == null) {
            return;
        }

        if (!EsDataApi.isValidPrice(contract.getCommodity(), insertOrder.getOrderPrice())) {
            EsCustomTipsDialog.create(context, context.getString(R.string.es_base_view_tips),
                    context.getString(R.string.es_baseapi_trademethods_price_tick_valid))
                    .show();
        } else {
            QuoteBetData quoteBetData = new QuoteBetData(contract);
            double price = Double.parseDouble(EsDataApi.getDoubleStrFromFractionStr(insertOrder.getOrderPrice(),
                    insertOrder.getContract().getCommodity().getPriceDeno()));
            boolean validPrice = quoteBetData.isPriceValid(price);
            if (!validPrice && insertOrder.getOrderType() != '1' && insertOrder.getOrderType() != '7') {

                EsCustomDialog.create(context)
                        .setTitle(context.getString(R.string.es_base_view_tips))
                        .setContent(context.getString(R.string.es_baseapi_trademethods_price_valid))
                        .setConfirm(context.getString(R.string.es_custom_message_dialog_confirm))
                        .setCancel(context.getString(R.string.es_base_view_cancel))
                        .setCancelable(false)
                        .setClickListener(new EsCustomDialog.EsDialogClickListener() {
                            @Override
                            public void onConfirm() {
                                insertOrder(context, insertOrder, EsSPHelperProxy.isShowChangeOrderPrompt(context));
                            }

                            @Override
                            public void onCancel() {

                            }
                        })
                        .show();
            } else {
                insertOrder(context, insertOrder, EsSPHelperProxy.isShowChangeOrderPrompt(context));
            }

        }
    }

    /**
     * Opening-order entry with the same two checks. Only type '1' skips the range confirmation,
     * and this warning dialog is given a confirm label but no cancel label.
     */
    public static void insertOrderOpen(final Context context, final InsertOrder insertOrder) {
        Contract contract = insertOrder.getContract();
        if (contract == null) {
            ToastHelper.show(context, R.string.es_view_trade_threekey_warning_contractnoexist);
            return;
        }

        if (!EsDataApi.isValidPrice(contract.getCommodity(), insertOrder.getOrderPrice())) {
            EsCustomTipsDialog.create(context, context.getString(R.string.es_base_view_tips),
                    context.getString(R.string.es_baseapi_trademethods_price_tick_valid))
                    .show();
        } else {
            QuoteBetData quoteBetData = new QuoteBetData(insertOrder.getContract());
            double price = Double.parseDouble(EsDataApi.getDoubleStrFromFractionStr(insertOrder.getOrderPrice(),
                    insertOrder.getContract().getCommodity().getPriceDeno()));
            boolean validPrice = quoteBetData.isPriceValid(price);
            if (!validPrice && insertOrder.getOrderType() != '1') {

                EsCustomDialog.create(context)
                        .setTitle(context.getString(R.string.es_base_view_tips))
                        .setContent(context.getString(R.string.es_baseapi_trademethods_price_valid))
                        .setConfirm(context.getString(R.string.es_custom_message_dialog_confirm))
                        .setCancelable(false)
                        .setClickListener(new EsCustomDialog.EsDialogClickListener() {
                            @Override
                            public void onConfirm() {
                                insertOrderOpen(context, insertOrder, EsSPHelperProxy.isShowChangeOrderPrompt(context));
                            }

                            @Override
                            public void onCancel() {

                            }
                        })
                        .show();
            } else {
                insertOrderOpen(context, insertOrder, EsSPHelperProxy.isShowChangeOrderPrompt(context));
            }

        }
    }

    /**
     * 下开仓单方法
     * 判断是否启用止盈止损单，以及提示框的显示
     * <p>
     * 若启用止盈止损会先走该方法入参 insertOrder，然后调用insertStopLossOrder()
     */
    public static void insertOrderOpen(final Context context, final InsertOrder insertOrder, final boolean isShowChangeOrderPrompt) {
        // Offset text is computed once for 'O' and blanked below for foreign and stock contracts.
        // This overload repeats the tick check, because it is also called directly with the prompt
        // flag off.
        String offset = EstarTransformation.Offset2String(context, 'O');
        Contract contract = insertOrder.getContract();
        if (contract == null) {
            ToastHelper.show(context, R.string.es_view_trade_threekey_warning_contractnoexist);
            return;
        }
        Commodity commodity = contract.getCommodity();

        if (!EsDataApi.isValidPrice(commodity, insertOrder.getOrderPrice())) {
            EsCustomTipsDialog.create(context, context.getString(R.string.es_base_view_tips),
                    context.getString(R.string.es_baseapi_trademethods_price_tick_valid))
                    .show();
            return;
        }

        // A limit order (type '2') on a non-arbitrage contract needs a non-zero price. Zero is
        // still allowed for TAS contracts, and for foreign contracts when the account is not a
        // stock account. Text that does not parse after fraction conversion gets the same toast.
        if (!contract.isArbitrageContract() && insertOrder.getOrderType() == '2') {
            String inputPrice = EsDataApi.getDoubleStrFromFractionStr(insertOrder.getOrderPrice(), commodity.getPriceDeno());
            try {
                if (Double.parseDouble(inputPrice) == 0 && !contract.isTAS() && (!EsDataApi.isForeignContract(commodity) || EsLoginAccountData.getInstance().isStockAccount())) {
                    ToastHelper.show(context, R.string.es_view_trade_threekey_warning_fillpriceqty);
                    return;
                }
            } catch (NumberFormatException e) {
                ToastHelper.show(context, R.string.es_view_trade_threekey_warning_fillpriceqty);
                return;

            }
        }
        char direct = insertOrder.getDirect();
        offset = (contract.isForeignContract() || contract.isStock()) ? "" : offset;
        String directStr = EstarTransformation.Direct2BuySellString(context, direct);
        String name = insertOrder.getContract() != null ? insertOrder.getContract().getContractName() : "";
        String price = insertOrder.getOrderPrice();
        // The quantity is printed as entered, which is lots for a stock; the price is printed as
        // the raw order string, without formatPrice.
        String message = String.format(Locale.getDefault(), "%s %s %d%s%s,%s%s", directStr,
                name, insertOrder.getOrderQty().longValue(),
                context.getString(R.string.es_adapter_trade_parorderlist_cancelorder_message_lots),
                offset,
                context.getString(R.string.es_adapter_trade_parorderlist_cancelorder_message_price),
                price);

        final EsCustomDialog dialog = EsCustomDialog.create(context);
        dialog.setTitle(context.getString(R.string.es_trade_option_dialog_changeorder))
                .setContent(message)
                .setCheckbox(context.getString(R.string.es_base_view_do_not_prompt))
                //如果启用了止盈止损，则不使用弹窗设置
                .setShowDialog(isShowChangeOrderPrompt && !isStopLossOpenTradeOrder(context, insertOrder))
                .setClickListener(new EsCustomDialog.EsDialogClickListener() {
                    @Override
                    public void onConfirm() {
                        // Sends before saving the prompt flag. The flag stays on only if it was
                        // passed in as on and the box is unticked, so callers passing false always
                        // store it off.
                        insertOpenTradeOrder(context, insertOrder);

                        EsSPHelperProxy.setIsShowChangeOrderPrompt(context, !dialog.isSelectCheckBox() && isShowChangeOrderPrompt);
                    }

                    @Override
                    public void onCancel() {

                    }
                })
                .show();
    }

    /**
     * Decides whether an opening order gets automatic stop orders. It requires the auto setting,
     * and then a positive point count for the default strategy. Strategies 2 and 4 need stop-loss
     * points, 3 needs stop-profit points, and 1 accepts either. Any other strategy number answers
     * false.
     */
    public static boolean isStopLossOpenTradeOrder(Context context, InsertOrder insertOrder) {
        if (EsSPHelperProxy.getStopLossAuto(context)) {
            int defaultStrategy = EsSPHelperProxy.getStopLossDefaultStrategy(context);
            long stopLossPoint = EsSPHelperProxy.getStopLossPoint(context, insertOrder.getContract().getCommodity().getCommodityNo());
            long stopProfitPoint = EsSPHelperProxy.getStopProfitPoint(context, insertOrder.getContract().getCommodity().getCommodityNo());
            switch (defaultStrategy) {
                case 2:
                    return stopLossPoint > 0;
                case 3:
                    return stopProfitPoint > 0;
                case 1:
                    return stopLossPoint > 0 || stopProfitPoint > 0;
                case 4:
                    return stopLossPoint > 0;
                default:
                    return false;
            }
        }
        return false;
    }

    /**
     * Sends a confirmed opening order, either as a plain open or bundled with stop orders. The
     * InsertOrder is changed in place: a stock's lots become shares here, so it must hold lots on
     * entry.
     */
    private static void insertOpenTradeOrder(final Context context, final InsertOrder insertOrder) {
        BigInteger amount = insertOrder.getOrderQty();
        final Contract contract = insertOrder.getContract();
        int ret = 0;
        if (contract.isStock()) {
            BigInteger hand = new BigInteger("100");
            insertOrder.setOrderQty(amount.multiply(hand));

            // The stop-loss decision comes after the share conversion, so the bundled orders built
            // from this order copy its quantity in shares.
            if (isStopLossOpenTradeOrder(context, insertOrder)) {
                insertStopLossOrder(context, insertOrder);
            } else {
                EsDataApi.openTradeOrder(insertOrder);
            }

        } else {
            // With separate-order mode on, the exchange cap is stored on the order itself, rather
            // than passed as an argument the way the modify path does.
            if (EsSPHelperProxy.getIsSeparateOrder(context)) {
                BigInteger maxOrderQty = getMaxOrderCountOfExchange(contract.getCommodity().getExchange().getExchangeNo(), insertOrder.getOrderType());
                insertOrder.setMaxOrderQty(maxOrderQty);
            }
            if (isStopLossOpenTradeOrder(context, insertOrder)) {
                insertStopLossOrder(context, insertOrder);
            } else {
                ret = EsDataApi.openTradeOrder(insertOrder);
            }

            // The -1010 result gets the exceeded-quantity toast. On the stop-loss path ret stays
            // 0, so that path shows no such toast.
            if (ret == -1010) {
                ToastHelper.show(context, R.string.es_view_trade_threekey_warning_exceededqty);
            }
        }
    }

    /**
     * Like insertOpenTradeOrder but sends through tradeOrder, with no stop-loss bundle. The stock
     * result is not checked.
     */
    private static void insertTradeOrder(final Context context, final InsertOrder insertOrder) {
        BigInteger amount = insertOrder.getOrderQty();
        final Contract contract = insertOrder.getContract();
        int ret;
        if (contract.isStock()) {
            BigInteger hand = new BigInteger("100");
            insertOrder.setOrderQty(amount.multiply(hand));
            EsDataApi.tradeOrder(insertOrder);
        } else {
            if (EsSPHelperProxy.getIsSeparateOrder(context)) {
                BigInteger maxOrderQty = getMaxOrderCountOfExchange(contract.getCommodity().getExchange().getExchangeNo(), insertOrder.getOrderType());
                insertOrder.setMaxOrderQty(maxOrderQty);
            }
            ret = EsDataApi.tradeOrder(insertOrder);
            if (ret == -1010) {
                ToastHelper.show(context, R.string.es_view_trade_threekey_warning_exceededqty);
            }
        }
    }

    /**
     * Builds the confirmation for the general insertOrder path. Unlike the open path, a limit
     * order priced at zero is refused here for every non-arbitrage contract, with no TAS or
     * foreign exception.
     */
    private static void insertOrder(final Context context, final InsertOrder insertOrder, final boolean isShowChangeOrderPrompt) {
        String offset = EstarTransformation.Offset2String(context, 'O');
        Contract tradeContract = insertOrder.getContract();
        if (tradeContract == null) {
            ToastHelper.show(context, R.string.es_view_trade_threekey_warning_contractnoexist);
            return;
        }

        if (!tradeContract.isArbitrageContract() && insertOrder.getOrderType() == '2') {
            String inputPrice = EsDataApi.getDoubleStrFromFractionStr(insertOrder.getOrderPrice(), tradeContract.getCommodity().getPriceDeno());
            try {
                if (Double.parseDouble(inputPrice) == 0) {
                    ToastHelper.show(context, R.string.es_view_trade_threekey_warning_fillpriceqty);
                    return;
                }
            } catch (NumberFormatException e) {
                ToastHelper.show(context, R.string.es_view_trade_threekey_warning_fillpriceqty);
                return;
            }

        }

        char direct = insertOrder.getDirect();
        offset = (tradeContract.isForeignContract() || tradeContract.isStock()) ? "" : offset;
        String directStr = EstarTransformation.Direct2BuySellString(context, direct);
        String name = insertOrder.getContract() != null ? insertOrder.getContract().getContractName() : "";
        String price = insertOrder.getOrderPrice();
        String message = String.format(Locale.getDefault(), "%s %s %d%s%s,%s%s", directStr,
                name, insertOrder.getOrderQty().longValue(),
                context.getString(R.string.es_adapter_trade_parorderlist_cancelorder_message_lots),
                offset,
                context.getString(R.string.es_adapter_trade_parorderlist_cancelorder_message_price),
                price);

        final EsCustomDialog dialog = EsCustomDialog.create(context);

        dialog.setTitle(context.getString(R.string.es_trade_option_dialog_changeorder))
                .setContent(message)
                .setCheckbox(context.getString(R.string.es_base_view_do_not_prompt))
                .setShowDialog(isShowChangeOrderPrompt)
                .setClickListener(new EsCustomDialog.EsDialogClickListener() {
                    @Override
                    public void onConfirm() {
                        // Sends first, then saves the prompt flag: it stays on only if it was on
                        // and the box is unticked.
                        insertTradeOrder(context, insertOrder);

                        EsSPHelperProxy.setIsShowChangeOrderPrompt(context, isShowChangeOrderPrompt && !dialog.isSelectCheckBox());
                    }

                    @Override
                    public void onCancel() {

                    }
                })
                .show();
    }

    /**
     * Passes the lock request and quantity to EsDataApi unchanged, with no dialog or checks.
     */
    public static void insertOrderLock(InsertOrder insertOrder, BigInteger lockQty) {
        EsDataApi.lockOrder(insertOrder, lockQty);
    }

    /**
     * Closing-order entry. A missing contract or commodity returns without any message. Unlike the
     * open paths, an out-of-range price needs confirmation for every order type. Both branches
     * then run the four-argument overload with the stored reverse-prompt flag and availability
     * checking on.
     */
    public static void insertOrderCover(final Context context, final InsertOrder insertOrder) {
        Contract contract = insertOrder.getContract();
        if (contract == null) {
            return;
        }

        Commodity commodity = contract.getCommodity();
        if (commodity == null) {
            return;
        }

        if (!EsDataApi.isValidPrice(commodity, insertOrder.getOrderPrice())) {
            EsCustomTipsDialog.create(context, context.getString(R.string.es_base_view_tips),
                    context.getString(R.string.es_baseapi_trademethods_price_tick_valid))
                    .show();
            return;
        }

        QuoteBetData quoteBetData = new QuoteBetData(contract);
        double price = Double.parseDouble(EsDataApi.getDoubleStrFromFractionStr(insertOrder.getOrderPrice(),
                commodity.getPriceDeno()));
        if (!quoteBetData.isPriceValid(price)) {
            EsCustomDialog.create(context)
                    .setTitle(context.getString(R.string.es_base_view_tips))
                    .setContent(context.getString(R.string.es_baseapi_trademethods_price_valid))
                    .setConfirm(context.getString(R.string.es_custom_message_dialog_confirm))
                    .setCancel(context.getString(R.string.es_base_view_cancel))
                    .setCancelable(false)
                    .setClickListener(new EsCustomDialog.EsDialogClickListener() {
                        @Override
                        public void onConfirm() {
                            insertOrderCover(context, insertOrder, EsSPHelperProxy.isShowReversePrompt(context), true);
                        }

                        @Override
                        public void onCancel() {

                        }
                    })
                    .show();
        } else {
            insertOrderCover(context, insertOrder, EsSPHelperProxy.isShowReversePrompt(context), true);
        }
    }

    /**
     * isCheckAvailable lets batch and combined callers skip the availability warning they have
     * already handled. The availability record is still fetched, because dealInsertOrderCover
     * needs it to split off today's part.
     */
    public static void insertOrderCover(final Context context, final InsertOrder insertOrder,
                                        final boolean isShowReversePrompt, boolean isCheckAvailable) {
        if (!EsDataApi.isValidPrice(insertOrder.getContract().getCommodity(), insertOrder.getOrderPrice())) {
            EsCustomTipsDialog.create(context, context.getString(R.string.es_base_view_tips),
                    context.getString(R.string.es_baseapi_trademethods_price_tick_valid))
                    .show();
            return;
        }

        // The position to close runs opposite to the order: a sell order closes a buy position.
        char positionDirect = insertOrder.getDirect() == 'B' ? 'S' : 'B';
        final AvailableQty availableQty = EsDataApi.getAvailableQty(insertOrder.getContract(), positionDirect,
                insertOrder.getHedge(), insertOrder.getCompanyNo(), insertOrder.getUserNo(), insertOrder.getAddressNo());

        if (isCheckAvailable) {
            // Enough position means a record exists and its free quantity covers the order.
            // Otherwise a non-cancelable warning appears, and confirming it still proceeds.
            if (availableQty != null && availableQty.getAvailable().compareTo(insertOrder.getOrderQty()) >= 0) {
                dealInsertOrderCover(context, insertOrder, isShowReversePrompt, availableQty);
            } else {
                final EsCustomDialog dialog = EsCustomDialog.create(context);

                dialog.setTitle(context.getString(R.string.es_view_trade_threekey_message_title))
                        .setContent(context.getString(R.string.es_trade_position_num_insufficient))
                        .setCancelable(false)
                        .setClickListener(new EsCustomDialog.EsDialogClickListener() {
                            @Override
                            public void onConfirm() {
                                dealInsertOrderCover(context, insertOrder, isShowReversePrompt, availableQty);
                                dialog.dismiss();
                            }

                            @Override
                            public void onCancel() {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        } else {
            dealInsertOrderCover(context, insertOrder, isShowReversePrompt, availableQty);
        }
    }

    /**
     * Builds the reverse-order confirmation for one cover order, splits it into today's part and
     * the remainder, and on confirm sends the two parts as separate requests.
     */
    private static void dealInsertOrderCover(final Context context, final InsertOrder insertOrder,
                                             final boolean isShowReversePrompt, AvailableQty availableQty) {
        Contract contract = insertOrder.getContract();
        if (contract == null) {
            return;
        }
        Commodity commodity = contract.getCommodity();

        if (!contract.isArbitrageContract() && insertOrder.getOrderType() == '2') {
            String inputPrice = EsDataApi.getDoubleStrFromFractionStr(insertOrder.getOrderPrice(), commodity.getPriceDeno());
            try {
                if (Double.parseDouble(inputPrice) == 0) {
                    ToastHelper.show(context, R.string.es_view_trade_threekey_warning_fillpriceqty);
                    return;
                }
            } catch (NumberFormatException e) {
                ToastHelper.show(context, R.string.es_view_trade_threekey_warning_fillpriceqty);
                return;
            }
        }

        String offset = EstarTransformation.Offset2String(context, 'C');
        // The offset is forced to 'C', or to '\0' for foreign contracts, whatever the caller set.
        // The default text uses the full quantity and applies when no split happens.
        insertOrder.setOffset('C');
        if (contract.isForeignContract()) {
            insertOrder.setOffset('\0');
            offset = "";
        }

        String qtyMessage = insertOrder.getOrderQty().longValue()
                + context.getString(R.string.es_adapter_trade_parorderlist_cancelorder_message_lots) + offset;

        // split the quantity into today's (T) part and the rest
        long coverTQty;
        // The split needs an availability record and a cover-T commodity; a null record from an
        // unchecked caller means no split. The test reads commodity.isCoverT directly instead of
        // calling isCoverTContract.
        if (availableQty != null && commodity.isCoverT()) {
            if (isFirstCoverT(context, insertOrder)) {
                // Today first: with 3 available today, an order of 5 sends 3 as T and 2 as the
                // remainder. An order of 2 sends 2 as T and 0 as the remainder.
                if (insertOrder.getOrderQty().longValue() >= availableQty.getAvailableT().longValue()) {
                    coverTQty = availableQty.getAvailableT().longValue();
                    insertOrder.setOrderQty(BigInteger.valueOf(insertOrder.getOrderQty().longValue() - coverTQty));
                } else {
                    coverTQty = insertOrder.getOrderQty().longValue();
                    insertOrder.setOrderQty(BigInteger.ZERO);
                }
            } else {
                // Older first: 10 available with 4 today leaves 6 older. An order of 8 sends 6 as
                // the remainder and 2 as T; an order of 5 sends 5 and no T part.
                long availableClose = availableQty.getAvailable().longValue() - availableQty.getAvailableT().longValue();
                if (insertOrder.getOrderQty().longValue() > availableClose) {
                    coverTQty = insertOrder.getOrderQty().longValue() - availableClose;
                    insertOrder.setOrderQty(BigInteger.valueOf(availableClose));
                } else {
                    coverTQty = 0;
                }
            }

            long coverQty = insertOrder.getOrderQty().longValue();
            // The text names both parts when both are positive, the T part alone, or the remainder
            // alone. The last form is also used when both are zero.
            if (coverTQty > 0 && coverQty > 0) {
                qtyMessage = context.getString(R.string.es_adapter_trade_parorderlist_cancelorder_message_t_y_lots,
                        coverTQty, coverQty);
            } else if (coverTQty > 0) {
                qtyMessage = context.getString(R.string.es_adapter_trade_parorderlist_cancelorder_message_t_lots,
                        coverTQty);
            } else {
                qtyMessage = context.getString(R.string.es_adapter_trade_parorderlist_cancelorder_message_y_lots,
                        coverQty);
            }
        } else {
            coverTQty = 0;
        }

        // Kept final for the listener, because insertOrder's quantity is overwritten between the
        // two sends.
        final BigInteger coverTAmount = BigInteger.valueOf(coverTQty);
        String directStr = EstarTransformation.Direct2BuySellString(context, insertOrder.getDirect());
        final EsCustomDialog dialog = EsCustomDialog.create(context);
        String name = contract.getContractName();
        // The price is converted from fraction form and then formatted for the commodity, so the
        // confirmation matches the exchange's display even when the stored string is fractional.
        String message = String.format(Locale.getDefault(), "%s %s %s,%s%s", directStr, name, qtyMessage,
                context.getString(R.string.es_adapter_trade_parorderlist_cancelorder_message_price),
                EsDataApi.formatPrice(commodity, Double.parseDouble(EsQuoteUtil.getDoubleStrFromFractionStr(
                        insertOrder.getOrderPrice(), commodity.getPriceDeno()))));

        dialog.setTitle(context.getString(R.string.es_trade_option_dialog_reverse))
                .setContent(message)
                .setCheckbox(context.getString(R.string.es_base_view_do_not_prompt))
                .setShowDialog(isShowReversePrompt)
                .setClickListener(new EsCustomDialog.EsDialogClickListener() {
                    @Override
                    public void onConfirm() {
                        // The remainder goes first with isCoverT false, even when its quantity is
                        // 0. Only then is the same InsertOrder's quantity replaced by the today
                        // part and sent with isCoverT true; swapping the order would send the
                        // today quantity twice.
                        insertCoverTradeOrder(context, insertOrder, false);
                        if (coverTAmount.longValue() > 0) {
                            insertOrder.setOrderQty(coverTAmount);
                            insertCoverTradeOrder(context, insertOrder, true);
                        }

                        EsSPHelperProxy.setIsShowReversePrompt(context, !dialog.isSelectCheckBox() && isShowReversePrompt);
                    }

                    @Override
                    public void onCancel() {

                    }
                })
                .show();
    }

    /**
     * Sends one cover request. With separate-order mode on it stores the exchange cap from the
     * trade contract, and skips that when no trade contract is found. A -1010 result gets the
     * exceeded-quantity toast.
     */
    private static void insertCoverTradeOrder(Context context, InsertOrder insertOrder, boolean isCoverT) {
        if (EsSPHelperProxy.getIsSeparateOrder(context)) {
            Contract tradeContract = EsDataApi.getTradeContract(insertOrder.getContractNo());
            if (tradeContract != null) {
                BigInteger maxOrderQty = getMaxOrderCountOfExchange(tradeContract.getCommodity().getExchange().getExchangeNo(), insertOrder.getOrderType());
                insertOrder.setMaxOrderQty(maxOrderQty);
            }
        }

        int ret = EsDataApi.coverTradeOrder(insertOrder, isCoverT);
        if (ret == -1010) {
            ToastHelper.show(context, R.string.es_view_trade_threekey_warning_exceededqty);
        }
    }

    /**
     * Turns an opening order into a bundle of the open plus closing stop orders, chosen by the
     * default strategy. Strategies 2, 3 and 4 each add one stop order without checking points.
     * Strategy 1 adds a loss order and/or a profit order for each positive point count.
     */
    public static void insertStopLossOrder(Context context, InsertOrder insertOrder) {
        List<OpenOrder> openOrderList = new ArrayList<>();

        long stopLossPoint = EsSPHelperProxy.getStopLossPoint(context, insertOrder.getContract().getCommodity().getCommodityNo());
        long stopProfitPoint = EsSPHelperProxy.getStopProfitPoint(context, insertOrder.getContract().getCommodity().getCommodityNo());
        int defaultStrategy = EsSPHelperProxy.getStopLossDefaultStrategy(context);

        switch (defaultStrategy) {
            case 2:
                openOrderList.add(getStopLossOpenOrder(context, insertOrder, 2));
                break;
            case 3:
                openOrderList.add(getStopLossOpenOrder(context, insertOrder, 3));
                break;
            case 1:
                if (stopLossPoint > 0) {
                    openOrderList.add(getStopLossOpenOrder(context, insertOrder, 2));
                }
                if (stopProfitPoint > 0) {
                    openOrderList.add(getStopLossOpenOrder(context, insertOrder, 3));
                }
                break;
            case 4:
                openOrderList.add(getStopLossOpenOrder(context, insertOrder, 4));
                break;
            default:

                break;
        }

        // The main order is marked as an opening order before the bundle is sent.
        insertOrder.setOffset('O');

        // Stop orders close the new position, so they trade opposite to the open, with the open's
        // quantity.
        char coverDirect = insertOrder.getDirect() == 'B' ? 'S' : 'B';

        InsertOrder lossOrder = null;
        InsertOrder profitOrder = null;
        InsertOrder breakEvenOrder = null;

        for (int i = 0; i < openOrderList.size(); i++) {
            OpenOrder openOrder = openOrderList.get(i);

            // Strategy type 'U' fills the same loss slot as 'O'. Only one of them is built per
            // strategy, so neither overwrites the other, and the break-even slot stays null.
            if (openOrder.getStrategyType() == 'O') {
                lossOrder = openOrderToInsertOrder(context, insertOrder.getContract(), openOrder, coverDirect, insertOrder.getOrderQty());
            } else if (openOrder.getStrategyType() == 'S') {
                profitOrder = openOrderToInsertOrder(context, insertOrder.getContract(), openOrder, coverDirect, insertOrder.getOrderQty());
            } else if (openOrder.getStrategyType() == 'U') {
                lossOrder = openOrderToInsertOrder(context, insertOrder.getContract(), openOrder, coverDirect, insertOrder.getOrderQty());
            }
        }

        insertStopLossOrderWithMessages(context, insertOrder.getContract(), insertOrder, lossOrder, profitOrder, breakEvenOrder);
    }

    /**
     * Shows one dialog for the open and its stop orders and sends them together on confirm. When
     * reached from insertOpenTradeOrder, a stock's quantity here is already in shares.
     */
    public static void insertStopLossOrderWithMessages(Context context, Contract tradeContract, InsertOrder openInsertOrder, InsertOrder insertOrder,
                                                       InsertOrder profitOrder, InsertOrder breakInsertEvenOrder) {
        String directStr = EstarTransformation.Direct2BuySellString(context, openInsertOrder.getDirect());
        String name = tradeContract.getContractName();
        long qty = openInsertOrder.getOrderQty().longValue();
        String price = openInsertOrder.getOrderPrice();
        String message = String.format(Locale.getDefault(), "%s %s %d%s%s,%s%s", directStr,
                name, qty,
                context.getString(R.string.es_adapter_trade_parorderlist_cancelorder_message_lots),
                context.getString(R.string.es_baseapi_trademethods_offset_open),
                context.getString(R.string.es_adapter_trade_parorderlist_cancelorder_message_price),
                price);

        String messageLoss = "";
        if (insertOrder != null) {
            String lossMessage = getStrategyMessage(context, tradeContract, insertOrder);
            messageLoss = "\n" + lossMessage;
        }

        String messageProfit = "";
        if (profitOrder != null) {
            String profitMessage = getStrategyMessage(context, tradeContract, profitOrder);
            messageProfit = "\n" + profitMessage;
        }

        String messageBreakEvent = "";
        if (breakInsertEvenOrder != null) {
            String breakEvenMessage = getStrategyMessage(context, tradeContract, breakInsertEvenOrder);
            messageBreakEvent = "\n" + breakEvenMessage;
        }


        // Each present stop order adds a line that starts with a newline; absent ones add empty
        // strings, so the separators "; " and spaces remain in the text either way.
        message = String.format(Locale.getDefault(), "%s; %s %s %s", message, messageLoss, messageProfit, messageBreakEvent);
        final EsCustomDialog dialog = EsCustomDialog.create(context);
        dialog.setTitle(context.getString(R.string.es_setting_fragment_stop_open))
                .setContent(message)
                .setCheckbox(context.getString(R.string.es_base_view_do_not_prompt))
                .setShowDialog(EsSPHelperProxy.isShowChangeOrderPrompt(context))
                .setClickListener(new EsCustomDialog.EsDialogClickListener() {
                    @Override
                    public void onConfirm() {
                        // The flag is saved before sending and stays on only if it was on and the
                        // box is unticked. The prompt shown is the change-order prompt, shared
                        // with plain opens.
                        EsSPHelperProxy.setIsShowChangeOrderPrompt(context,
                                EsSPHelperProxy.isShowChangeOrderPrompt(context) && !dialog.isSelectCheckBox());
                        EsDataApi.openWithStopLossOrder(openInsertOrder, insertOrder, profitOrder, breakInsertEvenOrder);
                    }

                    @Override
                    public void onCancel() {

                    }
                })
                .show();
    }

    /**
     * Builds one line describing a stop order: strategy label, stop price type and price,
     * direction with the close offset, and the order price. For price type 'A' the order price is
     * the absolute price.
     */
    public static String getStrategyMessage(Context context, Contract tradeContract, InsertOrder insertOrder) {
        String directStr = EstarTransformation.Direct2BuySellString(context, insertOrder.getDirect());
        String lossStrategy = EstarTransformation.StrategyType2String(context, insertOrder.getStrategyType());
        String stopPrice = EstarTransformation.stopPriceType2Str(context, insertOrder.getStopPriceType()) + ":"
                + EsDataApi.formatPrice(tradeContract.getCommodity(), insertOrder.getStopPrice());

        String orderPrice;
        if (insertOrder.getOrderPriceType() == 'A') {
            orderPrice = EsDataApi.formatPrice(tradeContract.getCommodity(), Double.parseDouble(insertOrder.getOrderPrice()));
        } else {

            String priceType = EstarTransformation.apiPriceTypeToStr(context, insertOrder.getOrderPriceType());
            // Any other price type shows its label plus a whole-tick offset. Example: an offset of
            // 1.0 with a tick of 0.5 shows "+2" and the tick label, while -1.0 shows "-2". A zero
            // offset shows the label alone. The cast truncates toward zero.
            int tick = (int) (insertOrder.getOrderPriceOver() / tradeContract.getCommodity().getTickPrice());
            orderPrice = tick != 0 ? priceType + (tick > 0 ? "+" : "") + tick + context.getString(R.string.es_strategy_condition_list_tick) : priceType;
        }

        return String.format(Locale.getDefault(), "%s,%s,%s%s,%s%s;", lossStrategy, stopPrice, directStr, context.getString(R.string.es_baseapi_trademethods_offset_cover),
                context.getString(R.string.es_position_stop_loss_order_price), orderPrice);
    }

    /**
     * Returns 0 for an empty string or a null contract. Text that does not parse after fraction
     * conversion is printed to the log and also yields 0.
     */
    public static double turnPriceStrToDouble(Contract contract, String fractionalPrice) {
        double price = 0;

        if (!TextUtils.isEmpty(fractionalPrice) && contract != null) {
            String decimalPrice = EsDataApi.getDoubleStrFromFractionStr(fractionalPrice, contract.getCommodity().getPriceDeno());
            try {
                price = Double.parseDouble(decimalPrice);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return price;
    }

    /**
     * Copies a stop order's settings into a new InsertOrder for the current account, with the
     * given direction and quantity. The account is the current login, not the one on the opening
     * order. The stop price goes through formatOrderPrice, but for strategy type 'T' it is
     * replaced by the raw stop price.
     */
    public static InsertOrder openOrderToInsertOrder(Context context, Contract tradeContract, OpenOrder openOrder, char direct, BigInteger orderqty) {
        EsLoginAccountData.LoginAccount account = EsLoginAccountData.getInstance().getCurrentAccount();
        InsertOrder iOrder = defaultOrder(context, account.getCompanyNo(), account.getUserNo(), account.getAddrTypeNo(), tradeContract.getContractNo());
        iOrder.setStrategyType(openOrder.getStrategyType());
        iOrder.setOffset(openOrder.getOffset());
        iOrder.setOrderPriceType(openOrder.getOrderPriceType());
        iOrder.setOrderPriceOver(openOrder.getOrderPriceOver());
        iOrder.setOrderType(openOrder.getOrderType());
        iOrder.setOrderPrice(String.valueOf(openOrder.getOrderPrice()));
        iOrder.setValidType(openOrder.getValidType());
        iOrder.setStopPrice(EsDataApi.formatOrderPrice(tradeContract, String.valueOf(openOrder.getStopPrice()), direct));
        iOrder.setStopPriceType(openOrder.getStopPriceType());

        iOrder.setDirect(direct);
        iOrder.setOrderQty(orderqty);

        iOrder.setParentNo(null);
        if (openOrder.getStrategyType() == 'T') {
            iOrder.setStopPrice(openOrder.getStopPrice());
        }

        return iOrder;
    }


    /**
     * Builds one closing stop order for deal 2 (loss, 'O'), 3 (profit, 'S') or 4 ('U'). The stop
     * price is built from the chosen base price plus or minus a tick count times the tick size.
     */
    private static OpenOrder getStopLossOpenOrder(Context context, InsertOrder insertOrder, int deal) {

        Commodity commodity = insertOrder.getContract().getCommodity();
        int stopLossStopPrice = EsSPHelperProxy.getStopLossBenchmarkPrice(context);
        int stopLossOpenOrderPrice = EsSPHelperProxy.getStopLoseAndBreakEvenPrice(context);
        int stopProfitOpenOrderPrice = EsSPHelperProxy.getStopProfitPrice(context);
        double tickPrice = commodity.getTickPrice();

        long stopLossTick = EsSPHelperProxy.getStopLossPoint(context, commodity.getCommodityNo());

        long stopProfitTick = EsSPHelperProxy.getStopProfitPoint(context, commodity.getCommodityNo());

        long breakEvenTick = EsSPHelper.getCommodityPoint(context, commodity.getCommodityNo());

        double stopLossStopPriceValue = getStopLossStopPrice(insertOrder, stopLossStopPrice);
        // Stays 0 for a deal outside 2–4. Such a deal leaves the strategy type unset and skips the
        // price handling below.
        int orderPriceType = 0;

        OpenOrder openOrder = new OpenOrder();

        // The stop order's valid type is fixed at '5', while the opening order built by
        // defaultOrder uses '4'.
        openOrder.setValidType('5');

        switch (deal) {

            case 2:
                orderPriceType = stopLossOpenOrderPrice;
                orderPriceType = dealMarketOrder(context, orderPriceType, insertOrder.getContract());
                openOrder.setStrategyType('O');
                openOrder.setOrderPriceType(getStopLossOrderPriceType(orderPriceType, stopLossStopPrice));
                openOrder.setStopPriceType('P');
                // Amounts go through Double.toString into BigDecimal, so decimal tick sizes add
                // without binary drift. Example: a buy based at 100 with tick 0.5 and 4 loss
                // points stops at 98.0, and a sell at the same base stops at 102.0.
                BigDecimal stopLossTickBigDecimal = new BigDecimal(Double.toString(stopLossTick * tickPrice));
                if (insertOrder.getDirect() == 'B') {
                    openOrder.setStopPrice(new BigDecimal(Double.toString(stopLossStopPriceValue)).subtract(stopLossTickBigDecimal).doubleValue());
                } else {
                    openOrder.setStopPrice(new BigDecimal(Double.toString(stopLossStopPriceValue)).add(stopLossTickBigDecimal).doubleValue());
                }
                break;

            case 3:
                orderPriceType = stopProfitOpenOrderPrice;
                orderPriceType = dealMarketOrder(context, orderPriceType, insertOrder.getContract());
                openOrder.setStrategyType('S');
                openOrder.setOrderPriceType(getStopLossOrderPriceType(orderPriceType, stopLossStopPrice));
                openOrder.setStopPriceType('P');
                BigDecimal stopProfitTickBigDecimal = new BigDecimal(Double.toString(stopProfitTick * tickPrice));

                if (insertOrder.getDirect() == 'B') {
                    // Profit stops sit on the other side: a buy based at 100 with tick 0.5 and 6
                    // profit points stops at 103.0.
                    openOrder.setStopPrice(new BigDecimal(Double.toString(stopLossStopPriceValue)).add(stopProfitTickBigDecimal).doubleValue());
                } else {
                    openOrder.setStopPrice(new BigDecimal(Double.toString(stopLossStopPriceValue)).subtract(stopProfitTickBigDecimal).doubleValue());
                }
                break;
            case 4:
                orderPriceType = stopLossOpenOrderPrice;
                orderPriceType = dealMarketOrder(context, orderPriceType, insertOrder.getContract());
                openOrder.setStrategyType('U');
                openOrder.setOrderPriceType(getStopLossOrderPriceType(orderPriceType, stopLossStopPrice));
                openOrder.setStopPriceType('D');
                // With stop price type 'D' the value is a distance, not a price: 4 points at tick
                // 0.5 give 2.0.
                openOrder.setStopPrice(stopLossTick * tickPrice);
                break;
        }

        // Price type 6 adds the break-even point count. When the base is the order's own price
        // (mode 1), it sets an absolute price: a buy based at 100 with tick 0.5 and 2 points gives
        // 99.0, and a sell gives 101.0. Other modes set an offset of tick × points instead.
        if (orderPriceType == 6) {
            if (stopLossStopPrice == 1) {
                openOrder.setOrderPrice(stopLossStopPriceValue + tickPrice * breakEvenTick * (insertOrder.getDirect() == 'B' ? -1 : 1));
            } else {
                openOrder.setOrderPriceOver(tickPrice * breakEvenTick);
            }
        }
        openOrder.setOffset('C');
        openOrder.setStatus(0);

        return openOrder;
    }

    /**
     * A requested market type (5) becomes 4, with a toast, when the contract has no market orders
     * but the per-contract market setting is on. Any other combination returns the type unchanged.
     */
    private static int dealMarketOrder(Context context, int orderPriceType, Contract contract) {
        if (orderPriceType == 5 &&
                !EsDataApi.isMarketPriceAvailable(contract) &&
                EsSPHelper.getMarketPriceSetting(context, contract.getContractNo())) {
            ToastHelper.show(context, R.string.es_trade_notify_message_trade_contractset_market_price_available);
            return 4;
        }
        return orderPriceType;
    }

    /**
     * Maps a price-type setting to a stop order price code. Type 4 gives 'M'. Type 6 takes its
     * code from the base-price mode: 1 gives 'A', 2 gives 'M' and 3 gives 'L'. A type 6 with any
     * other mode falls through to the default 'm', as does every other type.
     */
    private static char getStopLossOrderPriceType(int deal, int priceType) {
        switch (deal) {
            case 4:
                return 'M';
            case 6:
                if (priceType == 1) {
                    return 'A';
                } else if (priceType == 2) {
                    return 'M';
                } else if (priceType == 3) {
                    return 'L';
                }

            default:
                return 'm';
        }
    }

    /**
     * Types 4 and 6 give an offset of tick × tick count, for example 0.5 × 3 = 1.5; any other type
     * gives 0.
     */
    private static double getStopLossOrderPriceOver(int deal, double tickPrice, long stopLossTick) {
        double priceOver = 0;
        switch (deal) {
            case 4:
            case 6:
                priceOver = tickPrice * stopLossTick;
                break;
        }
        return priceOver;
    }

    /**
     * Chooses the base price for stops. Mode 1 uses the order's own formatted price, mode 2 the
     * opposite side of the quote (a buy uses the sell price), and mode 3 the last price. Any other
     * mode gives 0.
     */
    private static double getStopLossStopPrice(InsertOrder insertOrder, int priceType) {
        QuoteBetData quoteBetData = new QuoteBetData(insertOrder.getContract());
        double price = 0;
        switch (priceType) {
            case 1:
                price = EsDataApi.formatOrderPrice(insertOrder.getContract(), insertOrder.getOrderPrice(), insertOrder.getDirect());
                break;
            case 2:
                price = insertOrder.getDirect() == 'B' ?
                        quoteBetData.getSellPrice() : quoteBetData.getBuyPrice();
                break;
            case 3:
                price = quoteBetData.getLastPrice();
                break;
        }
        return price;
    }

    /**
     * Confirms and sends a cancel for one order. Risk orders are refused, and an order with no
     * quote or trade contract shows the invalid-contract toast.
     */
    public static void cancelOrder(final Context context, final OrderData orderData) {
        if (orderData == null) {
            return;
        }

        if (orderData.isRiskOrder()) {
            ToastHelper.show(context, R.string.es_trade_risk_order_cannot_delete);
            return;
        }

        Contract contract = EsDataApi.getQuoteContract(orderData.getContractNo());
        if (contract == null) {
            contract = EsDataApi.getTradeContract(orderData.getContractNo());
        }
        if (contract == null) {
            ToastHelper.show(context, R.string.es_trade_invalid_contract_message);
            return;
        }
        char direct = orderData.getDirect();
        char offset = orderData.getOffset();
        String directStr = EstarTransformation.Direct2BuySellString(context, direct);
        String orderOffset = EstarTransformation.Offset2String(context, offset);
        String contractName = EsDataApi.getContractName(orderData.getContractNo());
        BigInteger oriPositionQty = orderData.getOrderQty();
        if (contractName == null) {
            contractName = orderData.getContractNo();
        }

        // A stock shows lots by integer division, so 250 shares shows as 2, and the offset text is
        // left out.
        if (contract.isStock()) {
            BigInteger hand = new BigInteger("100");
            oriPositionQty = orderData.getOrderQty().divide(hand);
            orderOffset = "";
        }

        String messageText = contractName + " " + oriPositionQty
                + context.getString(R.string.es_trade_adapter_trade_parorderlist_cancelorder_message_lots)
                + directStr + orderOffset + context.getString(R.string.es_trade_adapter_trade_parorderlist_cancelorder_message_price)
                + EsDataApi.formatPrice(contract.getCommodity(), orderData.getOrderPrice());

        final EsCustomDialog customDialog = EsCustomDialog.create(context);
        // This dialog uses the reverse-order title and follows the reverse-prompt flag, not a flag
        // of its own.
        customDialog.setTitle(context.getString(R.string.es_trade_option_dialog_reverse))
                .setContent(messageText)
                .setCheckbox(context.getString(R.string.es_base_view_do_not_prompt))
                .setShowDialog(EsSPHelperProxy.isShowReversePrompt(context))
                .setClickListener(new EsCustomDialog.EsDialogClickListener() {
                    @Override
                    public void onConfirm() {
                        EsSPHelperProxy.setIsShowReversePrompt(context, EsSPHelperProxy.isShowReversePrompt(context) && !customDialog.isSelectCheckBox());

                        // The delete request is a new OrderData carrying only the identifying
                        // fields, with the strategy type set to '\0'.
                        OrderData deleteOrder = new OrderData();
                        deleteOrder.setCompanyNo(orderData.getCompanyNo());
                        deleteOrder.setContractNo(orderData.getContractNo());
                        deleteOrder.setOrderNo(orderData.getOrderNo());
                        deleteOrder.setStrategyType('\0');
                        deleteOrder.setUserNo(orderData.getUserNo());
                        deleteOrder.setAddressNo(orderData.getAddressNo());
                        EsDataApi.deleteTradeOrder(deleteOrder);
                        customDialog.dismiss();
                    }

                    @Override
                    public void onCancel() {
                        customDialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * After one confirmation, cancels every order in the list one request at a time, with a pause
     * after each request on the main handler.
     */
    public static void cancelAllOrder(final Context context, final List<OrderData> parOrderDataList) {
        EsCustomDialog.create(context)
                .setTitle(context.getString(R.string.es_trade_option_dialog_cancel_all))
                .setContent(context.getString(R.string.es_trade_option_dialog_cancel_all_message))
                .setClickListener(new EsCustomDialog.EsDialogClickListener() {
                    @Override
                    public void onConfirm() {

                        // A one-element array lets the anonymous Runnable advance a counter that
                        // the enclosing method sees. The list is read live on each step, so it
                        // must not shrink while the run is in progress.
                        final int[] index = {0};
                        final Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                if (index[0] == parOrderDataList.size()) {
                                    return;
                                }

                                OrderData order = parOrderDataList.get(index[0]);
                                index[0]++;
                                // Risk orders are skipped and the next step is posted at once,
                                // while each cancel sent waits 100 ms before the next step.
                                if (order.isRiskOrder()) {
                                    mHandler.post(this);
                                } else {
                                    OrderData deleteOrder = new OrderData();
                                    deleteOrder.setCompanyNo(order.getCompanyNo());
                                    deleteOrder.setContractNo(order.getContractNo());
                                    deleteOrder.setOrderNo(order.getOrderNo());
                                    deleteOrder.setStrategyType('\0');
                                    deleteOrder.setUserNo(order.getUserNo());
                                    deleteOrder.setAddressNo(order.getAddressNo());
                                    EsDataApi.deleteTradeOrder(deleteOrder);
                                    mHandler.postDelayed(this, ORDER_TIME_DELAY);
                                }
                            }
                        };

                        mHandler.post(runnable);
                    }

                    @Override
                    public void onCancel() {

                    }
                })
                .show();
    }

    /**
     * After one confirmation, closes every qualifying position at the counter price, one position
     * per step on the main handler.
     */
    public static void coverAllPosition(final Context context, final List<PositionData> dataList) {
        String lastPrice = context.getString(R.string.es_util_activity_default_price_type_choosing_item_counter_price);
        String message = context.getString(R.string.es_trade_option_dialog_cover_all_message, lastPrice);

        EsCustomDialog.create(context)
                .setTitle(context.getString(R.string.es_trade_option_dialog_cover_all))
                .setContent(message)
                .setClickListener(new EsCustomDialog.EsDialogClickListener() {
                    @Override
                    public void onConfirm() {
                        EsLoginAccountData.LoginAccount loginAccount = EsLoginAccountData.getInstance().getCurrentAccount();
                        if (loginAccount == null) {
                            ToastHelper.show(context, R.string.es_activity_password_no_user);
                            return;
                        }

                        // Both filter settings are read once at confirm time, so changing them
                        // mid-run has no effect on this run.
                        final boolean isCoverAllFuture = EsSPHelperProxy.getIsCoverAllFuture(context);
                        final boolean isCoverAllOption = EsSPHelperProxy.getIsCoverAllOption(context);

                        final int[] index = {0};
                        final Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                if (index[0] == dataList.size()) {
                                    return;
                                }

                                PositionData positionData = dataList.get(index[0]);
                                index[0]++;

                                Contract tradeContract = EsDataApi.getTradeContract(positionData.getContractNo());
                                // Skipped positions repost at once. The skips are foreign
                                // contracts, options or futures excluded by their setting,
                                // positions with no availability record, and positions priced at
                                // zero or below, but for a spread's, which may be.
                                if (tradeContract == null || tradeContract.isForeignContract()) {
                                    mHandler.post(this);
                                    return;
                                }

                                if (!isCoverAllOption && tradeContract.isOptionContract()) {
                                    mHandler.post(this);
                                    return;
                                }

                                if (!isCoverAllFuture && !tradeContract.isOptionContract()) {
                                    mHandler.post(this);
                                    return;
                                }

                                QuoteBetData quoteBetData = new QuoteBetData(tradeContract);

                                char direct = positionData.getDirect();
                                char hedge = positionData.getHedge();

                                AvailableQty availableQty = EsDataApi.getAvailableQty(tradeContract,
                                        direct, hedge,
                                        loginAccount.getCompanyNo(), loginAccount.getUserNo(),
                                        loginAccount.getAddrTypeNo());
                                if (availableQty == null) {
                                    mHandler.post(this);
                                    return;
                                }

                                // The whole free quantity is closed. A long position is priced at
                                // the quote's buy price and a short one at its sell price, and the
                                // order trades the opposite way.
                                BigInteger availableTradeQty = availableQty.getAvailable();
                                String priceString = null;
                                if (direct == 'B') {
                                    priceString = quoteBetData.getBuyPriceString();
                                } else if (direct == 'S') {
                                    priceString = quoteBetData.getSellPriceString();
                                }

                                InsertOrder insertOrder = defaultOrder(context, loginAccount.getCompanyNo(), loginAccount.getUserNo(),
                                        loginAccount.getAddrTypeNo(), tradeContract.getContractNo());

                                insertOrder.setOrderPrice(priceString);
                                insertOrder.setOrderQty(availableTradeQty);
                                insertOrder.setHedge(hedge);
                                insertOrder.setOrderWay('E');
                                insertOrder.setDirect(direct == 'B' ? 'S' : 'B');

                                if (!tradeContract.isPriceBelowZero() && Double.parseDouble(EsDataApi.getDoubleStrFromFractionStr(priceString,
                                        tradeContract.getCommodity().getPriceDeno())) <= 0) {
                                    mHandler.post(this);
                                    return;
                                }

                                // The reverse-prompt flag is saved and restored around the send.
                                // insertOrderCover runs with prompt and availability check off, so
                                // the batch shows no dialog per position, and the user's setting
                                // survives the batch.
                                boolean isShowReversePrompt = EsSPHelperProxy.isShowReversePrompt(context);
                                insertOrderCover(context, insertOrder, false, false);
                                EsSPHelperProxy.setIsShowReversePrompt(context, isShowReversePrompt);

                                // Each sent cover waits 200 ms before the next position.
                                mHandler.postDelayed(this, ORDER_TIME_DELAY * 2);
                            }
                        };

                        mHandler.post(runnable);
                    }

                    @Override
                    public void onCancel() {

                    }
                })
                .show();
    }

    /**
     * Sends a self-hedging open right away, with no dialog or checks: direction 'B', order way
     * 'e', the position's hedge and its position price. The order is built by hand, so it does not
     * get defaultOrder's hedge, valid type or order way defaults.
     */
    public static void selfHedging(PositionData data, char orderType, int qty) {
        EsLoginAccountData.LoginAccount loginAccount = EsLoginAccountData.getInstance().getCurrentAccount();
        if (loginAccount == null) {
            return;
        }
        InsertOrder insertOrder = new InsertOrder();

        insertOrder.setCompanyNo(loginAccount.getCompanyNo());
        insertOrder.setUserNo(loginAccount.getUserNo());
        insertOrder.setAddressNo(loginAccount.getAddrTypeNo());
        insertOrder.setContractNo(data.getContractNo());
        insertOrder.setOrderType(orderType);
        insertOrder.setDirect('B');
        insertOrder.setOrderWay('e');
        insertOrder.setHedge(data.getHedge());
        insertOrder.setOrderQty(BigInteger.valueOf(qty));
        insertOrder.setOrderPrice(String.valueOf(data.getPositionPrice()));
        EsDataApi.openTradeOrder(insertOrder);
    }

    /**
     * Sends an option waiver (type '6', order way '6') at price "0". isNoAutoExcercise sets the
     * quantity to 0. Cover-T commodities go through closeTOrder instead of a single open request.
     */
    public static void waiver(Context context, PositionData data, int qty, boolean isNoAutoExcercise) {
        EsLoginAccountData.LoginAccount loginAccount = EsLoginAccountData.getInstance().getCurrentAccount();
        if (loginAccount == null) {
            return;
        }
        InsertOrder insertOrder = prepareOptionInsertOrder(context, loginAccount, data);

        insertOrder.setOrderType('6');
        insertOrder.setOrderWay('6');

        insertOrder.setOrderQty(BigInteger.valueOf(qty));
        insertOrder.setOrderPrice("0");

        if (isNoAutoExcercise) {
            insertOrder.setOrderQty(BigInteger.ZERO);
        }

        Commodity commodity = EsDataApi.getQuoteContract(data.getContractNo()).getCommodity();
        if (!EsDataApi.isCoverTContract(commodity)) {
            EsDataApi.openTradeOrder(insertOrder);
        } else {
            closeTOrder(context, insertOrder, data, qty);
        }
    }

    /**
     * Sends an exercise (type '5', order way 'e'), with the auto-close flag taken from
     * isCoverTrade. The quantity is set here only for the plain path, because closeTOrder sets its
     * own.
     */
    public static void exercise(Context context, PositionData positionData, int qty, boolean isCoverTrade) {
        EsLoginAccountData.LoginAccount loginAccount = EsLoginAccountData.getInstance().getCurrentAccount();
        if (loginAccount == null) {
            return;
        }
        InsertOrder insertOrder = prepareOptionInsertOrder(context, loginAccount, positionData);

        insertOrder.setOrderType('5');
        insertOrder.setOrderWay('e');
        insertOrder.setAutoCloseFlag(isCoverTrade);

        Commodity commodity = EsDataApi.getQuoteContract(positionData.getContractNo()).getCommodity();
        if (!EsDataApi.isCoverTContract(commodity)) {
            insertOrder.setOrderQty(BigInteger.valueOf(qty));
            EsDataApi.openTradeOrder(insertOrder);
        } else {
            closeTOrder(context, insertOrder, positionData, qty);
        }
    }

    /**
     * Starts from defaultOrder for the current account, then takes the position's hedge and price
     * and fixes the direction at 'B'.
     */
    private static InsertOrder prepareOptionInsertOrder(Context context, EsLoginAccountData.LoginAccount loginAccount, PositionData positionData) {
        InsertOrder insertOrder = defaultOrder(context, loginAccount.getCompanyNo(), loginAccount.getUserNo(),
                loginAccount.getAddrTypeNo(), positionData.getContractNo());

        insertOrder.setHedge(positionData.getHedge());
        insertOrder.setOrderPrice(String.valueOf(positionData.getPositionPrice()));
        insertOrder.setDirect('B');

        return insertOrder;
    }

    /**
     * Splits a quantity between today's position (total minus previous) and the previous position,
     * and sends up to two cover requests. With close-today on, today goes first: position 10 with
     * 6 previous leaves 4 today, so qty 7 sends 4 with 'T', then 3 with 'C'.
     */
    private static void closeTOrder(Context context, InsertOrder insertOrder, PositionData positionData, int qty) {
        BigInteger availableTodayQty = positionData.getPositionQty().subtract(positionData.getPrePositionQty());
        if (EsSPHelperProxy.getIsCloseT(context)) {
            // compareTo > -1 means today's quantity is at least qty, so the whole amount goes out
            // as one 'T' request.
            if (availableTodayQty.compareTo(BigInteger.valueOf(qty)) > -1) {    //平t数量大于等于
                insertOrder.setOrderQty(BigInteger.valueOf(qty));
                insertOrder.setOffset('T');
                EsDataApi.coverTradeOrder(insertOrder, true);
            } else {            //平t数量小于
                if (availableTodayQty.compareTo(BigInteger.ZERO) > 0) {
                    insertOrder.setOrderQty(availableTodayQty);
                    insertOrder.setOffset('T');
                    EsDataApi.coverTradeOrder(insertOrder, true);
                }

                // The same InsertOrder is reused: quantity and offset are overwritten after the
                // first send, so the sends must stay in this order.
                if (BigInteger.valueOf(qty).subtract(availableTodayQty).compareTo(BigInteger.ZERO) > 0) {
                    insertOrder.setOrderQty(BigInteger.valueOf(qty).subtract(availableTodayQty));
                    insertOrder.setOffset('C');
                    EsDataApi.coverTradeOrder(insertOrder, false);
                }
            }
        } else {
            // With close-today off, previous goes first: with 6 previous, qty 7 sends 6 with 'C',
            // then 1 with 'T'.
            if (positionData.getPrePositionQty().compareTo(BigInteger.valueOf(qty)) > -1) {
                insertOrder.setOrderQty(BigInteger.valueOf(qty));
                insertOrder.setOffset('C');
                EsDataApi.coverTradeOrder(insertOrder, false);
            } else {
                if (positionData.getPrePositionQty().compareTo(BigInteger.ZERO) > 0) {
                    insertOrder.setOrderQty(positionData.getPrePositionQty());
                    insertOrder.setOffset('C');
                    EsDataApi.coverTradeOrder(insertOrder, false);
                }

                if (BigInteger.valueOf(qty).subtract(positionData.getPrePositionQty()).compareTo(BigInteger.ZERO) > 0) {
                    insertOrder.setOrderQty(BigInteger.valueOf(qty).subtract(positionData.getPrePositionQty()));
                    insertOrder.setOffset('T');
                    EsDataApi.coverTradeOrder(insertOrder, true);
                }
            }
        }
    }

    /**
     * Builds the base InsertOrder shared by most paths: account fields, contract number, order
     * type '2', order way 'E' and valid type '4'. The hedge is '\0' when there is no quote
     * contract or it is foreign. It is 'T' for stocks, and 'B' or 'T' by the user's hedge setting
     * otherwise.
     */
    public static InsertOrder defaultOrder(Context context, String companyNo, String userNo,
                                           String addressNo, String contractNo) {
        Contract contract = EsDataApi.getQuoteContract(contractNo);
        InsertOrder insertOrder = new InsertOrder();
        insertOrder.setCompanyNo(companyNo);
        insertOrder.setUserNo(userNo);
        insertOrder.setAddressNo(addressNo);
        insertOrder.setContractNo(contractNo);
        if (contract == null || contract.isForeignContract()) {
            insertOrder.setHedge('\0');
        } else {
            if (EsDataApi.getQuoteContract(contractNo).isStock()) {
                insertOrder.setHedge('T');
            } else if (EsSPHelperProxy.getIsHedge(context)) {
                insertOrder.setHedge('B');
            } else {
                insertOrder.setHedge('T');
            }
        }

        insertOrder.setOrderType('2');
        insertOrder.setOrderWay('E');
        insertOrder.setValidType('4');

        return insertOrder;
    }

    /**
     * Returns the per-order quantity cap for an exchange code. Two of the listed codes depend on
     * order type '1' or '2'. Any other code or type gives 0. excNo must be non-null, because a
     * switch on a null String throws.
     */
    public static BigInteger getMaxOrderCountOfExchange(String excNo, char orderType) {
        BigInteger maxCount = BigInteger.ZERO;
        switch (excNo) {
            case "SHFE":
                maxCount = BigInteger.valueOf(500);
                break;
            case "DCE":
                maxCount = BigInteger.valueOf(300);
                break;
            case "CFFEX":
                if (orderType == '1') {
                    maxCount = BigInteger.valueOf(10);
                } else if (orderType == '2') {
                    maxCount = BigInteger.valueOf(20);
                }
                break;
            case "ZCE":
                if (orderType == '1') {
                    maxCount = BigInteger.valueOf(200);
                } else if (orderType == '2') {
                    maxCount = BigInteger.valueOf(1000);
                }
                break;
        }
        return maxCount;
    }

    /**
     * Shows the monitor summary and sends it only on confirm; cancel sends nothing.
     */
    public static void insertPrice(Context context, final MonitorOrderInsert monitorOrderInsert) {
        String info = getPriceMonitorOrderMessage(context, monitorOrderInsert);

        EsCustomDialog.create(context)
                .setTitle(context.getString(R.string.es_setting_fragment_price_warn))
                .setContent(info)
                .setClickListener(new EsCustomDialog.EsDialogClickListener() {
                    @Override
                    public void onConfirm() {
                        EsDataApi.insertMonitorOrder(monitorOrderInsert);
                    }

                    @Override
                    public void onCancel() {

                    }
                })
                .show();
    }

    /**
     * Builds the text for a price-warning monitor: contract name, then each limit that is set.
     * String.valueOf on a double is never empty, so the emptiness tests pass, and what drops a
     * field is its value equalling 4.294967295E9.
     */
    public static String getPriceMonitorOrderMessage(Context context, MonitorOrderInsert monitorOrderInsert) {
        Contract contract = EsDataApi.getQuoteContract(monitorOrderInsert.getContractNo());
        String info = contract.getContractName() + " ";

        String priceMax = String.valueOf(monitorOrderInsert.getPriceMax1());
        String priceMin = String.valueOf(monitorOrderInsert.getPriceMin1());
        String growthMax = String.valueOf(monitorOrderInsert.getGrowthWidthMax());
        String growthMin = String.valueOf(monitorOrderInsert.getGrowthWidthMin());

        if (!TextUtils.isEmpty(priceMax)) {
            double priceMaxDouble = Double.parseDouble(EsDataApi.getDoubleStrFromFractionStr(priceMax, contract.getCommodity().getPriceDeno()));
            if (priceMaxDouble != 4.294967295E9) {
                String infoPriceMax = EsDataApi.formatPrice(contract.getCommodity(), priceMaxDouble);
                info += (context.getResources()
                        .getString(R.string.es_activity_price_warn_edit_insert_price_max_tip, infoPriceMax)
                        + " ");
            }
        }
        if (!TextUtils.isEmpty(priceMin)) {
            double priceMinDouble = Double.parseDouble(EsDataApi.getDoubleStrFromFractionStr(priceMin, contract.getCommodity().getPriceDeno()));
            if (priceMinDouble != 4.294967295E9) {
                String infoPriceMin = EsDataApi.formatPrice(contract.getCommodity(), priceMinDouble);
                info += (context.getResources()
                        .getString(R.string.es_activity_price_warn_edit_insert_price_min_tip, infoPriceMin)
                        + " ");
            }
        }
        if (!TextUtils.isEmpty(growthMax)
                && Double.parseDouble(growthMax) != 4.294967295E9) {
            // Growth bounds are rounded half-up to two places and followed by "%": 2.345 prints as
            // 2.35%.
            BigDecimal growthMaxBigDecimal = new BigDecimal(growthMax).setScale(2, RoundingMode.HALF_UP);
            info += (context.getResources()
                    .getString(R.string.es_activity_price_warn_edit_insert_price_increase_max_tip, growthMaxBigDecimal)
                    + "% ");
        }
        if (!TextUtils.isEmpty(growthMin)
                && Double.parseDouble(growthMin) != 4.294967295E9) {
            BigDecimal growthMinBigDecimal = new BigDecimal(growthMin).setScale(2, RoundingMode.HALF_UP);
            info += (context.getResources()
                    .getString(R.string.es_activity_price_warn_edit_insert_price_increase_min_tip, growthMinBigDecimal)
                    + "% ");
        }
        return info;
    }

    /**
     * Builds the monitor request from the entered strings. The contract number is replaced by the
     * real contract's number when getRealContract finds one. Empty strings and values equal to
     * 4.294967295E9 leave their field unset.
     */
    public static MonitorOrderInsert getPriceMonitorOrderInsert(Contract contract, String priceMax,
                                                                String priceMin, String growthMax, String growthMin) {
        String contractNo = contract.getContractNo();
        Contract realContract = EsDataApi.getRealContract(contractNo);
        contractNo = realContract != null ? realContract.getContractNo() : contractNo;

        MonitorOrderInsert monitorOrderInsert = new MonitorOrderInsert();
        monitorOrderInsert.setContractNo(contractNo);

        if (!TextUtils.isEmpty(priceMax)) {
            // Price limits are converted from fraction form with the commodity denominator; growth
            // bounds below are parsed directly and rounded half-up to two places, so 1.234 is
            // stored as 1.23.
            double priceMaxDouble = Double.parseDouble(EsDataApi.getDoubleStrFromFractionStr(priceMax, contract.getCommodity().getPriceDeno()));
            if (priceMaxDouble != 4.294967295E9) {
                monitorOrderInsert.setPriceMax1(priceMaxDouble);
            }
        }
        if (!TextUtils.isEmpty(priceMin)) {
            double priceMinDouble = Double.parseDouble(EsDataApi.getDoubleStrFromFractionStr(priceMin, contract.getCommodity().getPriceDeno()));
            if (priceMinDouble != 4.294967295E9) {
                monitorOrderInsert.setPriceMin1(priceMinDouble);
            }
        }
        if (!TextUtils.isEmpty(growthMax)
                && Double.parseDouble(growthMax) != 4.294967295E9) {
            BigDecimal growthMaxBigDecimal = new BigDecimal(growthMax).setScale(2, RoundingMode.HALF_UP);
            monitorOrderInsert.setGrowthWidthMax(growthMaxBigDecimal.doubleValue());
        }
        if (!TextUtils.isEmpty(growthMin)
                && Double.parseDouble(growthMin) != 4.294967295E9) {
            BigDecimal growthMinBigDecimal = new BigDecimal(growthMin).setScale(2, RoundingMode.HALF_UP);
            monitorOrderInsert.setGrowthWidthMin(growthMinBigDecimal.doubleValue());
        }
        return monitorOrderInsert;
    }
}
