/*
 * Wires one screen around a TradeZSOrderManager that holds the order being built: chooseContract
 * fills the manager's contract, quote and price-mode state, the price keyboard and priceUpdate
 * push each price change back into it and ask for the openable lots again, and sendOrder copies
 * the side, open or close flag, price and FOK/FAK boxes into it before requestWT. The manager and
 * replyListener share one TradeDetailHandler, and replyListener sorts every trade reply by
 * function number: the account lists are redrawn from the trade module's cache, and an order reply
 * closes the progress, shows the result, posts the stop orders and asks for the account and lots
 * again. A contract must be chosen before sendOrder or showKMSL has anything to work on.
 */
package com.galrero.pbmobile.trade.tradedetailpages;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbQqSJPopWindow;
import com.galrero.pbmobile.customui.quick.PbQuickTradePriceKeyBoard;
import com.galrero.pbmobile.trade.PbGaidanWindow;
import com.galrero.pbmobile.trade.tradedetailpages.adapters.StockInfoTitleGridAdapter;
import com.galrero.pbmobile.trade.tradedetailpages.adapters.StockListAdapter;
import com.galrero.pbmobile.trade.tradedetailpages.datamanager.EntrustDataManager;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.uimanager.data.PbFutureOption;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbLocalDataAccess;
import com.galrero.uimanager.data.PbTradeData;

import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.trade.tradedetailpages.datamanager.TradeZSOrderManager;
import com.galrero.pbmobile.trade.tradedetailpages.interfaces.OnHandlerMsgListener;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.views.PbTradeZSOrderViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.utils.TradeDetailHandler;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.cloudtrade.interfaces.TJDRequestCallback;
import com.galrero.uimanager.data.tools.PbPublicExecutorServices;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import java.util.ArrayList;

/**
 * The stop-loss open order page (page 802320): a contract from the account's tradable list, a
 * price and quantity (the lots that can be opened at the price on each side shown, 6044), and the
 * stop-loss / take-profit distances; buy or sell sends the order (shown for confirmation first while
 * the order confirmation setting is on) through TradeZSOrderManager (trade function 6021) and shows
 * the reply, and once the order is answered its distances go to the cloud-trade service as stop
 * orders attached to it, listed as the service takes them. Below it the account's money,
 * positions and today's orders; a working order opens the modify window (6024).
 */
public class PbTradeZSOrderFragment extends PbBaseFragment {

    /**
     * initView uses this id as the page id and as the owner and receiver of every request the
     * fragment and its manager make.
     */
    public static final int PAGE_ID = 802320;
    /**
     * Function numbers of the two replies that close the progress, show a result message and
     * refresh the account in onDataAllReturn.
     */
    static final int FUNCTION_ORDER = 6021;
    static final int FUNCTION_MODIFY = 6024;

    private PbTradeZSOrderViewHolder holder;
    private TradeZSOrderManager manager;
    private StockInfoTitleGridAdapter titleAdapter;
    private StockListAdapter positionAdapter;
    private ArrayAdapter<String> orderAdapter;
    private ArrayAdapter<String> stopOrderAdapter;
    /**
     * The JSON rows behind orderAdapter, at the same index as their text lines, so a clicked
     * position finds its order; showOrders clears and fills both together.
     */
    private final ArrayList<JSONObject> orderRows = new ArrayList<>();

    @Override
    public View initView() {
        mPagerId = PAGE_ID;
        mOwner = mPagerId;
        mReceiver = mPagerId;
        holder = new PbTradeZSOrderViewHolder(mActivity);
        // The manager gets the page id as both owner and receiver, and the shared executor for its
        // background work.
        manager = new TradeZSOrderManager(mPagerId, mPagerId, PbPublicExecutorServices.getPubService());
        TradeDetailHandler handler = new TradeDetailHandler();
        // One handler serves the manager and replyListener and is set as the page's base handler,
        // so trade replies to this page reach both listeners.
        handler.addOnMsgListeners(manager, replyListener);
        manager.setHandler(handler);
        mBaseHandler = handler;

        holder.codeConfirm.setOnClickListener(v -> chooseContract(holder.codeEdit.getText().toString().trim()));
        holder.keyboard.setInput(priceData, priceUpdate);
        // The minus and plus keys click the keyboard's own step buttons, so stepping follows the
        // keyboard's rules and the step from priceData.
        holder.priceMinus.setOnClickListener(v -> holder.keyboard.findViewById(R.id.btn_price_jian).performClick());
        holder.pricePlus.setOnClickListener(v -> holder.keyboard.findViewById(R.id.btn_price_jia).performClick());
        holder.buyButton.setOnClickListener(v -> sendOrder('0'));
        holder.sellButton.setOnClickListener(v -> sendOrder('1'));
        holder.initKMSLAmount();
        titleAdapter = new StockInfoTitleGridAdapter(requireActivity());
        holder.titleGrid.setAdapter(titleAdapter);
        positionAdapter = new StockListAdapter(requireActivity(), new ArrayList<>());
        holder.positionList.setAdapter(positionAdapter);
        orderAdapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1, new ArrayList<>());
        holder.orderList.setAdapter(orderAdapter);
        // The position indexes orderRows, which showOrders keeps in step with the adapter's lines.
        holder.orderList.setOnItemClickListener((parent, view, position, id) -> modifyOrder(orderRows.get(position)));
        stopOrderAdapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1, new ArrayList<>());
        holder.stopOrderList.setAdapter(stopOrderAdapter);
        // opened from a contract's page (its 交易 key): that contract is the one traded
        String code = mActivity.getIntent().getStringExtra("code");
        // The code is put in the field as well as chosen, so the field shows what is traded and
        // the confirm key can choose it again.
        if (!TextUtils.isEmpty(code)) {
            holder.codeEdit.setText(code);
            chooseContract(code);
        }
        return holder.getRootView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the page comes back to the front, money, positions and today's orders are
        // asked for again.
        refreshAccount();
    }

    /** Asks for the account's money, positions and orders; the replies fill the lists. */
    void refreshAccount() {
        PbJYDataManager jy = PbJYDataManager.getInstance();
        // The replies come back to this page's handler and are handled in onDataAllReturn by their
        // function number.
        jy.Request_Money(-1, mOwner, mReceiver, null, null);
        jy.Request_Position(-1, mOwner, mReceiver);
        jy.Request_DRWT(-1, mOwner, mReceiver);
    }

    private void showPositions() {
        PbTradeData data = PbJYDataManager.getInstance().getCurrentTradeData();
        // Positions are read from the trade module's cached holdings, not from the reply, so a
        // reply and a push redraw them the same way.
        JSONObject hold = data == null ? null : data.GetHoldStock();
        ArrayList<PbFutureOption> rows = new ArrayList<>();
        // Missing or non-array data leaves rows empty, so the list is cleared and the title grid
        // keeps its last values.
        if (hold != null && hold.get("data") instanceof JSONArray) {
            for (Object o : (JSONArray) hold.get("data")) {
                JSONObject r = (JSONObject) o;
                PbFutureOption p = new PbFutureOption();
                p.hyName = r.getAsString("64");
                p.kyNum = PbSTD.StringToDouble(r.getAsString("136"));
                p.originalAveragePrice = r.getAsString("137");
                p.ccNum = PbTradeDetailUtils.formatWithDigits(r.getAsString("135"), 0);
                p.nowPrice = PbSTD.StringToDouble(r.getAsString("138"));
                p.fdyk = PbSTD.StringToDouble(r.getAsString("139"));
                // Only a field 112 of exactly "1" sets mmbz; any other value, or none, leaves it
                // false.
                p.mmbz = "1".equals(r.getAsString("112"));
                rows.add(p);
            }
            titleAdapter.setValues((JSONArray) hold.get("data"));
        }
        positionAdapter.setResultData(rows);
    }

    private void showOrders() {
        // Orders are taken from EntrustDataManager, not from the reply that triggered the redraw.
        JSONArray rows = EntrustDataManager.getInstance().updateEntrustData();
        orderRows.clear();
        orderAdapter.clear();
        if (rows != null) {
            for (Object o : rows) {
                JSONObject r = (JSONObject) o;
                orderRows.add(r);
                // One line per order: its name with line breaks turned into spaces, direction,
                // price, dealt and ordered lots, then field 157; an order with 2 of 5 lots dealt
                // shows "2/5手".
                orderAdapter.add(r.getAsString(EntrustDataManager.Consts.ENTRUSTNAME).replace('\n', ' ') + "  "
                        + r.get(EntrustDataManager.Consts.TRADEDIRECTION) + "  " + r.getAsString(EntrustDataManager.Consts.PRICE)
                        + "  " + r.getAsString(EntrustDataManager.Consts.DEALQUANTITY) + "/"
                        + r.getAsString(EntrustDataManager.Consts.ENTRUSTQUANTITY) + "手  " + r.getAsString("157"));
            }
        }
    }

    /** A working order opens the modify window; its confirmation sends the new price. */
    void modifyOrder(JSONObject order) {
        // Only state "0" can be modified; any other state, or a row without one, is refused with a
        // message.
        if (!"0".equals(order.getAsString(EntrustDataManager.Consts.ENTRUSTSTATE))) {
            holder.messageView.setText("该委托不能改单");
            return;
        }
        PbGaidanWindow window = new PbGaidanWindow(mActivity);
        window.setConfirmListener(new PbGaidanWindow.GaidunConfirmInterface() {
            @Override
            public void onConfirm(JSONObject wtInfo, String price, int priceMode) {
                // The modify request takes the order number (field 65) from the window's order
                // info and the new price; the price mode is not sent.
                PbJYDataManager.getInstance().Request_GD(-1, mOwner, mReceiver, wtInfo.getAsString("65"), price);
                // The window closes as soon as the request is sent; its answer arrives later as a
                // 6024 reply.
                window.dismissWindow();
            }

            @Override
            public void onCancel() {
            }
        });
        window.setWTInfo(order);
        window.showWindow(mActivity, holder.getRootView());
    }

    /**
     * Takes the contract with this code from the account's tradable contracts, with its tick, its
     * exchange's market-price types on the price keyboard and the default price type; a code that
     * is not among them leaves no contract chosen.
     */
    void chooseContract(String code) {
        // Everything is cleared first, so an empty or unknown code leaves no contract and
        // sendOrder refuses to send.
        manager.mOptionCodeInfo = null;
        manager.mOptionData = null;
        holder.contractView.setText("");
        holder.keyboard.setSJList(new ArrayList<>(), null);
        if (TextUtils.isEmpty(code)) {
            holder.messageView.setText("请输入合约代码");
            return;
        }
        // The tradable list is rebuilt on each choice, so it follows the account currently logged
        // in.
        manager.initSearchStockList();
        for (PbStockSearchDataItem item : manager.mSearchStockList) {
            // The code matches case-insensitively and the first match in the list is taken.
            if (code.equalsIgnoreCase(item.code)) {
                PbCodeInfo codeInfo = new PbCodeInfo();
                codeInfo.ContractID = item.code;
                codeInfo.MarketID = item.market;
                codeInfo.GroupOffset = item.groupOffset;
                codeInfo.GroupFlag = item.groupFlag;
                codeInfo.ContractName = item.name;
                PbStockRecord quote = new PbStockRecord();
                // A quote already held for the contract becomes the order's quote; without one,
                // setStockData is given the code info instead.
                if (manager.getQHStockHQData(quote, codeInfo, false)) {
                    manager.mOptionData = quote;
                } else {
                    manager.setStockData(codeInfo);
                }
                // Subscribes to the contract's quote pushes.
                manager.requestHQPushData(codeInfo, null);
                manager.refreshDWBZJ();
                holder.keyboard.setSJList(manager.getMarket(item.market), this::chooseMarketPrice);
                manager.loadEntrustPriceMode();
                // Only a saved mode from 0 to 4 is put on the keyboard; any other value leaves the
                // keyboard's own mode.
                if (manager.mSellWTPriceMode >= 0 && manager.mSellWTPriceMode <= 4) {
                    holder.keyboard.setPriceMode(manager.mSellWTPriceMode);
                }
                // The price must be handed to the manager before the lots are asked for, since
                // refreshKMSL reads the keyboard's price for each side.
                choosePrice();
                refreshKMSL();
                holder.contractView.setText(item.name + "  " + item.code);
                holder.messageView.setText("");
                return;
            }
        }
        holder.messageView.setText("不能交易的合约: " + code);
    }

    /** Hands the price type in the price field (or the price typed) to the manager. */
    private void choosePrice() {
        // With 超一 in use, the content is the market-price label at the keyboard's mode; otherwise
        // it is the text typed in the price field.
        manager.mbIsChaoYiUse = holder.keyboard.isChaoYiUsed();
        String content = manager.mbIsChaoYiUse ? PbQqSJPopWindow.sKjbjTypesSH[holder.keyboard.getPriceMode()]
                : holder.priceEdit.getText().toString();
        manager.setPriceEditContent(content, holder.priceEdit, holder.keyboard, holder);
    }

    /** A market-price type chosen on the keyboard (its position in the exchange's list). */
    private void chooseMarketPrice(int index) {
        // A market-price type chosen from the list turns 超一 off, so the manager takes that type's
        // label as the price content.
        manager.mbIsChaoYiUse = false;
        manager.setPriceEditContent(manager.getMCurrentKJBJContent(index), holder.priceEdit, holder.keyboard, holder);
        refreshKMSL();
    }

    /** Asks for the lots that can be opened at the buy and at the sell price (6044); the replies show them. */
    private void refreshKMSL() {
        // One request per side, with the buy ('0') and the sell ('1') price; showKMSL tells the
        // replies apart by the request numbers the manager keeps.
        manager.requestKMSL(holder.keyboard.getPriceEditContent(manager.mSellWTPriceMode, manager.mbIsChaoYiUse, '0'),
                holder.keyboard.getPriceEditContent(manager.mSellWTPriceMode, manager.mbIsChaoYiUse, '1'), manager.mOptionData, '0');
    }

    /** A reply of the buy (request slot 6) or sell (slot 8) side's lots (130). */
    private void showKMSL(JSONObject reply, int requestNO) {
        JSONArray rows = reply == null || !(reply.get("data") instanceof JSONArray) ? null : (JSONArray) reply.get("data");
        // A reply with no rows, or to any other request, is ignored, so the figures shown keep
        // their last values.
        if (rows == null || rows.isEmpty() || (requestNO != manager.mRequestCode[6] && requestNO != manager.mRequestCode[8])) {
            return;
        }
        // A buy reply whose first row has 130 = "12" sets the buy figure to 12; before the sell
        // reply comes the text reads "可开 买12手 卖0手" if the sell figure is still 0.
        manager.mKMSL[requestNO == manager.mRequestCode[6] ? 0 : 1] = PbSTD.StringToInt(((JSONObject) rows.get(0)).getAsString("130"));
        holder.kmslView.setText("可开 买" + manager.mKMSL[0] + "手 卖" + manager.mKMSL[1] + "手");
    }

    private final PbQuickTradePriceKeyBoard.IPPriceData priceData = new PbQuickTradePriceKeyBoard.IPPriceData() {
        @Override
        public float getMiniPriceStep() {
            // The keyboard's plus and minus step by the tick the manager holds for the chosen
            // contract.
            return manager.mMinPriceStep;
        }

        /** The chosen contract's quote as it stands now. */
        @Override
        public PbStockRecord getStockRecord() {
            PbStockRecord quote = new PbStockRecord();
            // A quote from the cache when one is held, else the quote stored when the contract was
            // chosen (null while none is chosen).
            return manager.mOptionCodeInfo != null && manager.getQHStockHQData(quote, manager.mOptionCodeInfo, false)
                    ? quote : manager.mOptionData;
        }

        @Override
        public EditText getPriceEdit() {
            return holder.priceEdit;
        }
    };

    private final PbQuickTradePriceKeyBoard.OPPriceUpdate priceUpdate = new PbQuickTradePriceKeyBoard.OPPriceUpdate() {
        @Override
        public void updatePrice() {
            // Any price change on the keyboard goes to the manager first, then the lots are asked
            // for at the new price.
            choosePrice();
            refreshKMSL();
        }

        @Override
        public void refreshKMSL() {
            PbTradeZSOrderFragment.this.refreshKMSL();
        }
    };

    void sendOrder(char side) {
        // Nothing is sent while no contract is chosen.
        if (manager.mOptionData == null) {
            holder.messageView.setText("请先选择合约");
            return;
        }
        // The price is taken per side, so a market-price type can give buy and sell different
        // prices.
        String price = holder.keyboard.getPriceEditContent(manager.mSellWTPriceMode, manager.mbIsChaoYiUse, side);
        String amount = holder.getTradeAmount().getText().toString();
        if (TextUtils.isEmpty(price) || TextUtils.isEmpty(amount)) {
            holder.messageView.setText("请输入价格和数量");
            return;
        }
        manager.mMMLB = side;
        // Buy sets order mode 0 and sell mode 1.
        manager.setOrderMode(side == '0' ? 0 : 1);
        // A checked close box sends a close ('1'); otherwise the order opens ('0').
        manager.mKPBZ = holder.closeBox.isChecked() ? '1' : '0';
        manager.mWTPrice = price;
        manager.mbFok = holder.fokBox.isChecked();
        manager.mbFak = holder.fakBox.isChecked();
        // With confirmation off, the order is sent at once.
        if (!PbLocalDataAccess.getInstance().isQHTradeConfirm()) {
            manager.requestWT(true, amount, this);
            return;
        }
        // the order confirmation setting (Is_XDCDFS_Set_QH, on unless saved off): the order is shown first
        new PbAlertDialog(mActivity).builder()
                .setTitle("委托确认")
                .setMsg(manager.mOptionData.ContractName + "  " + (side == '0' ? holder.buyButton : holder.sellButton).getText()
                        + "\n价格 " + holder.priceEdit.getText() + "  数量 " + amount + "手")
                .setPositiveButton("确认", v -> manager.requestWT(true, amount, this))
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * The stop-loss / take-profit distances typed, sent as stop orders attached to the answered
     * order (its number, 65); the service's answer is shown, and a stop order it took is listed
     * with its trigger prices, amounts and percentages.
     */
    private void postStopOrders(JSONObject reply) {
        // With neither distance typed, no stop order is sent.
        if (holder.stopLossEdit.length() == 0 && holder.stopGainEdit.length() == 0) {
            return;
        }
        JSONArray rows = reply == null || !(reply.get("data") instanceof JSONArray) ? null : (JSONArray) reply.get("data");
        String orderId = rows == null || rows.isEmpty() ? null : ((JSONObject) rows.get(0)).getAsString("65");
        // The summary is built before the request, so it lists the distances as sent even if the
        // fields change before the service answers.
        String stops = manager.mOptionData.ContractName + (manager.isZSOrderModeBuyOpen() ? " 买开" : " 卖开")
                + (holder.stopLossEdit.length() == 0 ? "" : "  止损 " + manager.getLossPrice(holder) + " 亏 "
                + manager.getLoss(holder) + " (" + manager.getLossPercent(holder) + "%)")
                + (holder.stopGainEdit.length() == 0 ? "" : "  止盈 " + manager.getGainPrice(holder) + " 盈 "
                + manager.getGain(holder) + " (" + manager.getGainPercent(holder) + "%)");
        manager.requestYunZSKC(orderId, holder.getTradeAmount().getText().toString(), holder, new TJDRequestCallback() {
            @Override
            public void onRequestBack(boolean success, String message) {
                if (success) {
                    // Only a stop order the service accepted is added to the list.
                    stopOrderAdapter.add(stops);
                } else {
                    holder.messageView.setText("止损止盈单未提交: " + message);
                }
            }
        });
    }

    public void showProgress() {
        holder.showProgress();
    }

    public void invalidateFAKFOK() {
        holder.invalidateFAKFOK();
    }

    private final OnHandlerMsgListener replyListener = new OnHandlerMsgListener() {
        @Override
        public boolean onPreProcessMsg(JSONObject jData, int module, int status, int includeNo, int dataSize, int requestNO, int errorNo) {
            return true;
        }

        @Override
        public void onDataAllReturn(JSONObject jData, int module, int status, int includeNo, int dataSize, int requestNO, int errorNo) {
            // Only replies of module 90002 are handled here.
            if (module != 90002) {
                return;
            }
            if (includeNo == 6013) {
                showPositions();
            } else if (includeNo == 6014) {
                showOrders();
            } else if (includeNo == 6012) {
                titleAdapter.notifyDataSetChanged();
            } else if (includeNo == 6044) {
                showKMSL(jData, requestNO);
            }
            // List replies end here; only order and modify replies go on to the result message.
            if (includeNo != FUNCTION_ORDER && includeNo != FUNCTION_MODIFY) {
                return;
            }
            holder.closeProgress();
            // The message is field 2, else "msg", else none.
            String msg = jData == null ? null : jData.getAsString("2") != null ? jData.getAsString("2") : jData.getAsString("msg");
            String what = includeNo == FUNCTION_ORDER ? "委托" : "改单";
            // A negative errorNo is a failure: errorNo -1 with field 2 "资金不足" shows "委托失败: 资金不足".
            holder.messageView.setText(errorNo < 0 ? what + "失败" + (msg == null ? "" : ": " + msg) : what + "已发送");
            // Stop orders follow only an order that succeeded, never a modify.
            if (includeNo == FUNCTION_ORDER && errorNo >= 0) {
                postStopOrders(jData);
            }
            // An answered order or modify can change money, positions and openable lots, so all
            // are asked for again.
            refreshAccount();
            refreshKMSL();
        }

        @Override
        public void onDataRepReturn(JSONObject jData, int module, int status, int includeNo, int dataSize, int requestNO, int errorNo) {
        }

        @Override
        public void onDataPush(JSONObject jData, int module, int status, int includeNo, int dataSize, int requestNO, int errorNo) {
            // the trade module's pushes (its cache already holds them): positions and money revalued at a trade, an order's change
            if (module == 90002 && includeNo == 6013) {
                // Pushes redraw from the trade module's cache, like the replies of the same
                // function.
                showPositions();
            } else if (module == 90002 && includeNo == 6012) {
                titleAdapter.notifyDataSetChanged();
            } else if (module == 90002 && includeNo == 56005) {
                showOrders();
            }
        }

        @Override
        public void onDataTimeOut(JSONObject jData, int module, int status, int includeNo, int dataSize, int requestNO, int errorNo) {
            // Any timeout, whichever request it is, closes the progress and shows the order
            // timeout message.
            holder.closeProgress();
            holder.messageView.setText("委托超时");
        }

        @Override
        public void onModuleCurrentStatus(Bundle bundle, JSONObject jData, int module, int status, int includeNo, int dataSize, int requestNO, int errorNo) {
        }

        @Override
        public void onOtherMsgReceived(Message msg, JSONObject jData, int module, int status, int includeNo, int dataSize, int requestNO, int errorNo) {
        }
    };
}
