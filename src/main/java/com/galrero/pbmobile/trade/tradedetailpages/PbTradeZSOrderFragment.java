package com.galrero.pbmobile.trade.tradedetailpages;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.trade.tradedetailpages.datamanager.TradeZSOrderManager;
import com.galrero.pbmobile.trade.tradedetailpages.interfaces.OnHandlerMsgListener;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.views.PbTradeZSOrderViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.utils.TradeDetailHandler;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.tools.PbPublicExecutorServices;

import net.minidev.json.JSONObject;

/**
 * The stop-loss open order page (page 802320): a contract from the account's tradable list, a
 * price and quantity, and the stop-loss / take-profit distances; buy or sell sends the order
 * through TradeZSOrderManager (trade function 6021) and shows the reply.
 */
public class PbTradeZSOrderFragment extends PbBaseFragment {

    public static final int PAGE_ID = 802320;
    static final int FUNCTION_ORDER = 6021;

    private PbTradeZSOrderViewHolder holder;
    private TradeZSOrderManager manager;

    @Override
    public View initView() {
        mPagerId = PAGE_ID;
        mOwner = mPagerId;
        mReceiver = mPagerId;
        holder = new PbTradeZSOrderViewHolder(mActivity);
        manager = new TradeZSOrderManager(mPagerId, mPagerId, PbPublicExecutorServices.getPubService());
        TradeDetailHandler handler = new TradeDetailHandler();
        handler.addOnMsgListeners(manager, replyListener);
        manager.setHandler(handler);
        mBaseHandler = handler;

        holder.codeConfirm.setOnClickListener(v -> chooseContract(holder.codeEdit.getText().toString().trim()));
        holder.buyButton.setOnClickListener(v -> sendOrder('0'));
        holder.sellButton.setOnClickListener(v -> sendOrder('1'));
        holder.initKMSLAmount();
        return holder.getRootView();
    }

    /**
     * Takes the contract with this code from the account's tradable contracts.
     */
    void chooseContract(String code) {
        if (TextUtils.isEmpty(code)) {
            holder.messageView.setText("请输入合约代码");
            return;
        }
        manager.initSearchStockList();
        for (PbStockSearchDataItem item : manager.mSearchStockList) {
            if (code.equalsIgnoreCase(item.code)) {
                PbCodeInfo codeInfo = new PbCodeInfo();
                codeInfo.ContractID = item.code;
                codeInfo.MarketID = item.market;
                codeInfo.GroupOffset = item.groupOffset;
                codeInfo.GroupFlag = item.groupFlag;
                codeInfo.ContractName = item.name;
                manager.setStockData(codeInfo);
                holder.contractView.setText(item.name + "  " + item.code);
                holder.messageView.setText("");
                return;
            }
        }
        holder.messageView.setText("不能交易的合约: " + code);
    }

    void sendOrder(char side) {
        if (manager.mOptionData == null) {
            holder.messageView.setText("请先选择合约");
            return;
        }
        String price = holder.getPriceEditContent(side);
        String amount = holder.getTradeAmount().getText().toString();
        if (TextUtils.isEmpty(price) || TextUtils.isEmpty(amount)) {
            holder.messageView.setText("请输入价格和数量");
            return;
        }
        manager.mMMLB = side;
        manager.mKPBZ = '0';
        manager.mWTPrice = price;
        manager.mbFok = holder.fokBox.isChecked();
        manager.mbFak = holder.fakBox.isChecked();
        manager.requestWT(true, amount, this);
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
            if (module != 90002 || includeNo != FUNCTION_ORDER) {
                return;
            }
            holder.closeProgress();
            String msg = jData == null ? null : jData.getAsString("2") != null ? jData.getAsString("2") : jData.getAsString("msg");
            holder.messageView.setText(errorNo < 0 ? "委托失败" + (msg == null ? "" : ": " + msg) : "委托已发送");
        }

        @Override
        public void onDataRepReturn(JSONObject jData, int module, int status, int includeNo, int dataSize, int requestNO, int errorNo) {
        }

        @Override
        public void onDataPush(JSONObject jData, int module, int status, int includeNo, int dataSize, int requestNO, int errorNo) {
        }

        @Override
        public void onDataTimeOut(JSONObject jData, int module, int status, int includeNo, int dataSize, int requestNO, int errorNo) {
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
