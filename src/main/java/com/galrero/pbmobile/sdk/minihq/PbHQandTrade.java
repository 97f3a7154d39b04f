/*
 * Bridges quote (HQ) and trade data to JavaScript and forwards asynchronous quote results to one
 * registered OnDataRespond listener. The @JavascriptInterface getters read synchronously from
 * PbHQDataManager, PbLocalDataAccess and PbJYDataManager and return JSON strings or plain values.
 * Subscriptions and history queries go through PbHQController tagged with this object's moduleId
 * and functionNo. Replies arrive through the OnDataRespond callbacks only while onResume has added
 * this object as an HQ listener, and onPause removes it. getContractHqBean builds display data for
 * one contract from the name table and the quote records.
 */
package com.galrero.pbmobile.sdk.minihq;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbStockBaseInfoRecord;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.PbKitMain;
import com.galrero.pbkit.hq.PbHQController;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbLocalDataAccess;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public final class PbHQandTrade implements OnDataRespond, PbMiniHqInterface
{
    /**
     * Single forwarding target for every OnDataRespond callback; while it is null, callbacks are
     * dropped.
     */
    private OnDataRespond dataListener;
    /**
     * Handler registered with the page's UI listener on resume and unregistered on pause.
     */
    private DataHandler dataHandler;
    private final int timeout = 3000;
    /**
     * Function number attached to subscription and history requests.
     */
    private int functionNo = 820110;
    private int moduleId;
    /**
     * Page id used to find this bridge's PbUIListener in PbUIManager.
     */
    private int pageId;
    public PbHQandTrade()
    {
        dataHandler = new DataHandler(this);
        this.pageId = 820110;
    }

    /**
     * Does nothing if no UI listener exists for the page id. Otherwise it marks the page as top,
     * attaches the handler, and adds this object as an HQ listener.
     */
    public void onResume()
    {
        PbUIListener uiListener = PbUIManager.getInstance().getUIListener(pageId);
        if(uiListener == null)
        {
            return;
        }
        PbUIManager.getInstance().registerTop(pageId);
        uiListener.regHandler(dataHandler);
        PbHQController.getInstance().addHQListener(this);
    }

    /**
     * Mirrors onResume. It returns early without a UI listener, so HQ listener removal is skipped
     * in that case.
     */
    public void onPause()
    {
        PbUIListener uiListener = PbUIManager.getInstance().getUIListener(pageId);
        if(uiListener == null)
        {
            return;
        }
        uiListener.unRegHandler();
        PbHQController.getInstance().removeHQListener(this);
    }

    /**
     * Passes the subscription type and code through unchanged to the controller.
     */
    @Override
    @JavascriptInterface
    public void hqSubscribe(int subsType, String code)
    {
        PbHQController.getInstance().HQSubscribe(moduleId, functionNo, subsType, code);
    }

    /**
     * Returns "" for empty arguments, a non-numeric market (Short.valueOf throws), a failed
     * lookup, or any exception.
     */
    @Override
    @JavascriptInterface
    public String getHQDetail(String market, String code)
    {
        if(TextUtils.isEmpty(market) || TextUtils.isEmpty(code))
        {
            return "";
        }
        try
        {
            short marketId = Short.valueOf(market);

            PbStockRecord stockRecord = new PbStockRecord();
            // The last argument is the group flag, always 0 here.
            boolean result = PbHQDataManager.getInstance().getHQData(stockRecord, marketId, code, 0);
            if(result)
            {
                // Unlike getNameTable, numeric fields are written as numbers, and lastClear comes
                // from the embedded quote record.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("marketId", stockRecord.MarketID);
                jsonObject.put("extCode", stockRecord.ExchContractID);
                jsonObject.put("name", stockRecord.ContractName);
                jsonObject.put("code", stockRecord.ContractID);
                jsonObject.put("priceRate", stockRecord.PriceRate);
                jsonObject.put("priceDecimal", stockRecord.PriceDecimal);
                jsonObject.put("multiplier", stockRecord.Multiplier);
                jsonObject.put("lastClear",stockRecord.HQRecord.nLastClear);
                return jsonObject.toString();
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "";
        }
        return "";
    }
    @Override
    @JavascriptInterface
    public String getNameTable(int marketId) {
        // A null list returns "[]". Null items are skipped, and numeric fields are converted to
        // strings.
        ArrayList<PbNameTableItem> itemArrayList = PbHQDataManager.getInstance().getNameTableArray((short)marketId);
        if(null != itemArrayList)
        {
            JSONArray jsonArray = new JSONArray();
            for(int i = 0; i < itemArrayList.size(); i++)
            {
                PbNameTableItem item = itemArrayList.get(i);
                if(null != item)
                {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("marketId", PbSTD.IntToString(item.MarketID));
                    jsonObject.put("code", item.ContractID);
                    jsonObject.put("name", item.ContractName);
                    jsonObject.put("extCode", item.ExchContractID);
                    jsonObject.put("priceRate", PbSTD.IntToString(item.PriceRate));
                    jsonObject.put("multiplier", PbSTD.IntToString(item.Multiplier));
                    jsonObject.put("priceDecimal", PbSTD.IntToString(item.PriceDecimal));
                    jsonArray.add(jsonObject);
                }
            }
            return jsonArray.toJSONString();
        }
        return "[]";
    }

    @Override
    @JavascriptInterface
    public int getHQPriceDecimal(String market, String code)
    {
        return PbLocalDataAccess.getInstance().getHQPriceDecimal(market, code);
    }

    @Override
    @JavascriptInterface
    public String getHQZLHY(int count) {
        return PbLocalDataAccess.getInstance().getHQZLHYWithNum(count);
    }

    /**
     * Lists every logged-in trade user as a JSON object with the TradeKey_* fields. With no
     * logged-in users the result is "[]".
     */
    public String getTradeConnectionAccountInfo()
    {
        JSONArray accountArray = new JSONArray();
        ArrayList<PbUser> loginedArray = PbJYDataManager.getInstance().getAlreadyLoginUserArray();
        if (loginedArray != null && loginedArray.size() > 0)
        {
            for (int i = 0; i < loginedArray.size(); i++)
            {
                PbUser user = loginedArray.get(i);
                JSONObject jsonObject = new JSONObject();
                String serverIp = user.getTradeServerIP();
                jsonObject.put("TradeKey_Login_CID",user.getCid());
                jsonObject.put("TradeKey_Server_IP",serverIp);
                jsonObject.put("TradeKey_Server_Name",user.getTradeServerName());
                jsonObject.put("TradeKey_Login_Account",user.getAccount());
                jsonObject.put("TradeKey_login_Account_Type",user.getAccountType());
                jsonObject.put("TradeKey_Login_Type", user.getLoginType());
                accountArray.add(jsonObject);
            }
        }
        return accountArray.toJSONString();
    }

    @Override
    @JavascriptInterface
    public String getTradeCurrentConnectionCID()
    {
        // The CID comes from local data, while the remaining fields come from the current user and
        // are added only when one exists.
        int nCurrentCID = PbLocalDataAccess.getInstance().getTradeCurrentConnectionCID();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("TradeKey_Login_CID",nCurrentCID);
        PbUser user  = PbJYDataManager.getInstance().getCurrentUser();
        if(user != null) {
            jsonObject.put("TradeKey_Server_IP",user.getTradeServerIP());
            jsonObject.put("TradeKey_Server_Name",user.getTradeServerName());
            jsonObject.put("TradeKey_Login_Account",user.getAccount());
            jsonObject.put("TradeKey_login_Account_Type",user.getAccountType());
            jsonObject.put("TradeKey_Login_Type", user.getLoginType());
        }
        return jsonObject.toJSONString();
    }

    @Override
    @JavascriptInterface
    public String getTradeMoney(int nCID)
    {
        // Both trade getters serialize the trade data object that the data manager keeps for the
        // given connection id.
        return PbJYDataManager.getInstance().getCurrentTradeData(nCID).GetMoney().toJSONString();
    }

    @Override
    @JavascriptInterface
    public String getTradeHoldStock(int nCID)
    {
        return PbJYDataManager.getInstance().getCurrentTradeData(nCID).GetHoldStock().toJSONString();
    }

    @Override
    @JavascriptInterface
    public String getSelfStock(int optionalStockType)
    {
        return PbLocalDataAccess.getInstance().getSelfStock(optionalStockType);
    }

    @Override
    @JavascriptInterface
    public int hqQueryHistory(int marketId, String code, int count, String direction)
    {
        // Returns the controller's result for the query as-is; the rows arrive later through the
        // OnDataRespond callbacks.
        return PbHQController.getInstance().HQQueryHistory(moduleId, functionNo, (short)marketId, code, count, direction);
    }

    /**
     * Replaces any earlier listener; passing null stops forwarding.
     */
    public void setOnDataReceivedListener(OnDataRespond listener)
    {
        this.dataListener = listener;
    }

    /**
     * Each OnDataRespond callback below forwards its arguments unchanged to dataListener after the
     * same null check.
     */
    @Override
    public void onHQTrendDataResult(ArrayList<PbCodeInfo> codeInfoArrayList, int reqNo)
    {
        if(dataListener == null)
        {
            return;
        }
        dataListener.onHQTrendDataResult(codeInfoArrayList, reqNo);
    }

    @Override
    public void onHQKLineDataResult(ArrayList<PbCodeInfo> codeInfoArrayList, int reqNo)
    {
        if(dataListener == null)
        {
            return;
        }
        dataListener.onHQKLineDataResult(codeInfoArrayList, reqNo);
    }

    @Override
    public void onHQDetailDataResult(ArrayList<PbCodeInfo> codeInfoArrayList, int reqNo)
    {
        if(dataListener == null)
        {
            return;
        }
        dataListener.onHQDetailDataResult(codeInfoArrayList, reqNo);
    }

    @Override
    public void onHQQuotationPushResult(ArrayList<PbCodeInfo> codeInfoArrayList, int moduleId, int reservId, int size, JSONObject jsonObject)
    {
        if(dataListener == null)
        {
            return;
        }
        dataListener.onHQQuotationPushResult(codeInfoArrayList, moduleId, reservId, size, jsonObject);
    }

    @Override
    public void onHQDataAllReturn(int moduleId, int reservId, int owner, int receiver, int reqNo, int functionNo,
                                  long errorCode, int isLastPack, int size, JSONObject jsonObject)
    {
        if(dataListener == null)
        {
            return;
        }
        dataListener.onHQDataAllReturn(moduleId, reservId, owner, receiver, reqNo, functionNo,
                errorCode, isLastPack, size, jsonObject);
    }

    @Override
    public void onHQDataPush(int moduleId, int reservId, int functionNo, int size, JSONObject jsonObject)
    {
        if(dataListener == null)
        {
            return;
        }
        dataListener.onHQDataPush(moduleId, reservId, functionNo, size, jsonObject);
    }

    @Override
    public void onHQReChaoDataResult(ArrayList<PbCodeInfo> codeInfoArrayList, int reqNo)
    {
        if(dataListener == null)
        {
            return;
        }
        dataListener.onHQReChaoDataResult(codeInfoArrayList, reqNo);
    }

    /**
     * 获取ContractHqBean
     * @param nMarketID 市场ID
     * @param strContractID 契约ID
     * @return 合约基本信息，名称表中没有该合约时返回null
     */
    public PbContractBasicInfo getContractHqBean(short nMarketID, String strContractID)
    {
        // Returns null when the contract is not in the name table. Otherwise both quote records
        // are filled in and display strings are derived from them.
        PbNameTableItem nameTable;

        nameTable = PbHQDataManager.getInstance().getNameTableItem(nMarketID, strContractID);
        PbStockRecord biaodiRecord = null;
        if (nameTable == null)
        {
            return null;
        }

        PbContractBasicInfo bean = new PbContractBasicInfo();

        int curPrice = 0;

        //先取普通数据
        PbStockRecord stockRecord = new PbStockRecord();
        PbStockRecord stockRecordBief = new PbStockRecord();
        PbStockBaseInfoRecord baseInfoRecord = new PbStockBaseInfoRecord();

        boolean bOption = PbDataTools.isStockQiQuan(nameTable.MarketID);
        // Option-type contracts take the option path, which also loads the underlying's quote from
        // the option record's market and code.
        boolean isHKOption = (bOption || PbDataTools.isStockQHQiQuan(nameTable.MarketID,nameTable.GroupFlag)
                || PbDataTools.isStockGZQiQuan(nameTable.MarketID,nameTable.GroupFlag));


        if(isHKOption){
            PbHQDataManager.getInstance().getHQData(stockRecord, nameTable.MarketID, nameTable.ContractID, nameTable.GroupFlag);
            if (stockRecord.OptionRecord!=null) {
                PbHQDataManager.getInstance().getHQData(stockRecordBief, stockRecord.OptionRecord.StockMarket, stockRecord.OptionRecord.StockCode, 0);
                biaodiRecord = stockRecordBief;
            }
        }else {
            // Non-option contracts load the base info record instead, and their underlying record
            // stays the empty record created above.
            PbHQDataManager.getInstance().getHQData(stockRecord, nameTable.MarketID, nameTable.ContractID, nameTable.GroupFlag);
            PbHQDataManager.getInstance().getStockBaseInfo(baseInfoRecord, nameTable.MarketID, nameTable.ContractID);
            biaodiRecord = stockRecordBief;
        }

        bean.contractInfo = stockRecord;
        bean.biaodiInfo = biaodiRecord;

        String  title01 = "", title02 = "";

        if(isHKOption){
            String strTitle = nameTable.ContractName;

            title01 = strTitle;
            title02 = PbViewTools.getStringByFieldID(stockRecord, 10);
            ArrayList<String> array = new ArrayList<String>();
            // For options the name may be split in two by the helper; on success the parts replace
            // the default name and field-10 text.
            boolean flag = PbDataTools.separateStringByGouGuorCP(strTitle, array);
            if (flag)	{
                title01 = array.get(0);
                title02 = array.get(1);
            }
        }else {
            title01 = nameTable.ContractName;
            title02 = PbViewTools.getStringByFieldID(stockRecord, 10);
        }

        bean.contractId = title02;
        bean.contractName = title01;
        bean.GroupFlag = nameTable.GroupFlag;

        // A name containing "-" is split at the first dash, and the dash stays on line two:
        // "AB-CD" gives "AB" and "-CD".
        if (!TextUtils.isEmpty(title01) && title01.contains("-")) {
            int index = title01.indexOf("-");
            int total = title01.length();
            title02 = title01.substring(index, total);
            title01 = title01.substring(0, index);
        }

        // The contract id is finally set from the name table, replacing the earlier field-10
        // value.
        bean.contractId = nameTable.ContractID;
        bean.marketId = nameTable.MarketID;
        bean.contractNameLine01 = title01;
        bean.contractNameLine02 = title02;

        // Change, percentage change and current price are formatted by field id across all market
        // types, using the underlying and base info records.
        bean.incrementNum = PbViewTools.getStringByFieldIDAllMarket(stockRecord, 32, biaodiRecord, baseInfoRecord);
        bean.incrementPercentage = PbViewTools.getStringByFieldIDAllMarket(stockRecord, 24, biaodiRecord, baseInfoRecord);
        bean.currentPrice = PbViewTools.getStringByFieldIDAllMarket(stockRecord, 5, biaodiRecord, baseInfoRecord);

        if (stockRecord.HQRecord != null) {
            curPrice = stockRecord.HQRecord.nLastPrice;
        }
        // The colour depends on the sign of the last price minus PbViewTools.getCustomZDPrice. The
        // last price stays 0 when there is no quote record.
        bean.currentPriceColor = PbViewTools.getColor(curPrice - PbViewTools.getCustomZDPrice(stockRecord));

        return bean;
    }


    private static String bytesToString(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return "";
        }

        int length = 0;
        for (int i = bytes.length - 1; i >= 0; i--) {
            if (bytes[i] != 0) {
                length = i;
                break;
            }
        }

        String result = new String(bytes, 0, length + 1);
        if (TextUtils.isEmpty(result)) {
            result = "";
        }

        return result;
    }

    private static Object queryModuleObject(String moduleName) {
        PbModuleObject moduleObject = new PbModuleObject();
        PbKitMain.getInstance().queryModule(moduleName, 0, moduleObject);
        return moduleObject.mModuleObj;
    }

    /**
     * Static nested class holding the listener passed to its constructor, created with the outer
     * object as that listener.
     */
    private static class DataHandler extends Handler
    {
        private OnDataRespond listener;
        public DataHandler(OnDataRespond listener)
        {
            this.listener = listener;
        }
        @Override
        public void handleMessage(Message msg)
        {
            Bundle bundle = msg.getData();
            if(bundle == null)
            {
                return;
            }

            int nRequestNO = bundle.getInt("requestNO");
            int moduleId = bundle.getInt("moduleId");
            int reservId = bundle.getInt("reservId");
            int functionNO = bundle.getInt("functionNO");
            int size = bundle.getInt("size");
            // Messages without a data bundle or a "jData" JSON object are ignored.
            JSONObject jsonObject = (JSONObject) bundle.getSerializable("jData");
            if(jsonObject == null)
            {
                return;
            }
            int nErrorNo = PbSTD.StringToInt(jsonObject.getAsString("1"));
            // For module 90002, replies whose reserved id is not the current trade connection id
            // are ignored.
            if((moduleId == 90002) && (reservId != PbJYDataManager.getInstance().getCurrentCid()))
            {
                //如果不是当前链接ID，则过滤
                return;
            }

            int what = msg.what;
        }
    }

    @Override
    public String getUUID() {
        // The identifier returned is the device IMEI value from global data, fetched with argument
        // true.
        return PbGlobalData.getInstance().getIMEI(true);
    }

    @Override
    public boolean storePublicData(String key, String value) {
        // Empty values and values longer than 1024 characters are rejected with false, e.g. a
        // 1025-character value is not stored.
        if(TextUtils.isEmpty(value) || value.length() > 1024)
        {
            //值超过1K的时候不存储了
            return false;
        }
        // The result reports whether the local store accepted the pair.
        return PbLocalDataAccess.getInstance().put(key, value);
    }

    @Override
    public String getPublicData(String key) {
        // Reads from the same local store that storePublicData writes to.
        return PbLocalDataAccess.getInstance().get(key);
    }

}
