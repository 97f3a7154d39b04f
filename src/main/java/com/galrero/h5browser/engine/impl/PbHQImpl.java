/*
 * Bridges page JavaScript to quotation data: each public method here is exposed through the
 * WebView JavaScript interface and answers with a plain string, an int or a JSON text. Calls are
 * forwarded to shared singletons: PbHQController for subscriptions, quotation queries and
 * trading-day checks; PbLocalDataAccess for per-contract values; PbHQDataManager for name-table,
 * group and stock records; and PbJYDataManager for the trade account. Most methods first call
 * isModuleAvailable from the base module and return "" or -1 when it fails. The engine's mOwner
 * and mReceiver are passed with every controller request, and the public mbPagerShow flag gates
 * subscribe and unsubscribe.
 */
package com.galrero.h5browser.engine.impl;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import androidx.annotation.Nullable;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.interfaces.hq.HQInterface;
import com.galrero.hqunit.PbHQService;
import com.galrero.hqunit.data.PbGroupInfoRecord;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.hq.PbHQController;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbLocalDataAccess;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbHQDefine;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.Map;
import java.util.Set;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * Typed on PbHQService through PbBaseModule; getCurrentModuleEnum at the end tells the base class
 * which module this instance stands for.
 */
public class PbHQImpl extends PbBaseModule<PbHQService> implements HQInterface {
    /**
     * Public and true by default; while it is false both hqSubscribe and hqUnSubscribe return
     * without reaching the controller, so an unsubscribe sent in that state is dropped and an
     * earlier subscription is left as it was.
     */
    public boolean mbPagerShow = true;
    private final int mDefaultDelay;

    protected PbHQImpl(PbEngine engine) {
        super(engine);
        mDefaultDelay = 3000;
    }

    @Override
    @JavascriptInterface
    public String hqGetModuleName() {
        if (!isModuleAvailable()) return "";
        return "";
    }

    @Override
    @JavascriptInterface
    public int hqGetModuleVersion() {
        if (!isModuleAvailable()) return -1;
        return -1;
    }

    @Override
    @JavascriptInterface
    public int hqGetRunStatus() {
        if (!isModuleAvailable()) return -1;
        return -1;
    }

    @Override
    @JavascriptInterface
    public String hqGetConnectionInfo() {
        if (!isModuleAvailable()) return "";
        return "";
    }

    @Override
    @JavascriptInterface
    public int hqConnect(int svrType, String strParam) {
        if (!isModuleAvailable()) return -1;
        return -1;
    }

    @Override
    @JavascriptInterface
    public int hqReConnect(int svrType) {
        if (!isModuleAvailable()) return -1;
        return -1;
    }

    @Override
    @JavascriptInterface
    public int hqDisconnect(int svrType) {
        if (!isModuleAvailable()) return -1;
        return -1;
    }

    @Override
    @JavascriptInterface
    public int hqCheckActive(int svrType) {
        if (!isModuleAvailable()) return -1;
        return -1;
    }

    @Override
    @JavascriptInterface
    public void hqSubscribe(int unOffset, String subData) {
        if (!isModuleAvailable()) return;
        if(!mbPagerShow) return;
        // Offset and subscription text are handed on unchanged, together with the engine's owner
        // and receiver, so any reply is tied to this engine.
        PbHQController.getInstance().HQSubscribe(engine.mOwner,engine.mReceiver,unOffset, subData);
    }

    @Override
    @JavascriptInterface
    public void hqUnSubscribe(int unOffset, String subData) {
        if (!isModuleAvailable()) return;
        if(!mbPagerShow) return;
        PbHQController.getInstance().HQUnSubscribe(engine.mOwner,engine.mReceiver,unOffset, subData);
    }

    @Override
    @JavascriptInterface
    public void hqQueryBaseData(int svrType, String lstData) {
        if (!isModuleAvailable()) return;
    }

    @Override
    @JavascriptInterface
    public void hqQueryQuotation(String lstData) {
        if (!isModuleAvailable()) return;
        // Unlike the subscription calls, this query is not gated by mbPagerShow.
        PbHQController.getInstance().HQQueryQuotation(engine.mOwner,engine.mReceiver,lstData);
    }

    @Override
    @JavascriptInterface
    public void hqQueryTrend(int svrType, String code, String strMarket) {
        if (!isModuleAvailable()) return;
    }

    @Override
    @JavascriptInterface
    public void hqQueryTick(int svrType, String code, @Nullable String strMarket) {
        if (!isModuleAvailable()) return;
    }

    @Override
    @JavascriptInterface
    public void hqQueryHistory(int svrType, String code, int iKType, @Nullable String strMarket) {
        if (!isModuleAvailable()) return;
    }

    @Override
    @JavascriptInterface
    public void hqQueryContractRank(int svrType, int iHQType, @Nullable String strMarket) {
        if (!isModuleAvailable()) return;
    }

    @Override
    @JavascriptInterface
    public void hqQueryConfigFile(String strIndex, String strVersion, String strDate) {
        if (!isModuleAvailable()) return;
    }

    @Override
    @JavascriptInterface
    public void hqQueryGeneralData(int svrType, String param) {
        if (!isModuleAvailable()) return;
    }

    @Override
    @JavascriptInterface
    public void hqClearQueryQueue() {
        if (!isModuleAvailable()) return;
    }

    @Override
    @JavascriptInterface
    public String hqGetMarketInfo(int svrType) {
        if (!isModuleAvailable()) return "";
        return "";
    }

    @Override
    @JavascriptInterface
    public String hqGetNameTable(int svrType) {
        if (!isModuleAvailable()) return "";
        return "";
    }

    @Override
    @JavascriptInterface
    public String hqGetMarketStatus(int svrType) {
        if (!isModuleAvailable()) return "";
        return "";
    }

    @Override
    @JavascriptInterface
    public String hqGetQuotation(int unLocalId, String code, String strMarket) {
        if (!isModuleAvailable()) return "";
        return "";
    }

    @Override
    @JavascriptInterface
    public String hqGetBaseData(int svrType, String code, int iKType, String strMarket) {
        if (!isModuleAvailable()) return "";
        return "";
    }

    @Override
    @JavascriptInterface
    public String hqGetTrend(int svrType, String code, String strMarket) {
        if (!isModuleAvailable()) return "";
        return "";
    }

    @Override
    @JavascriptInterface
    public String hqGetTick(int svrType, String code, String strMarket) {
        if (!isModuleAvailable()) return "";
        return "";
    }

    @Override
    @JavascriptInterface
    public String hqGetHistory(int svrType, String code, int iKType, String strMarket) {
        if (!isModuleAvailable()) return "";
        return "";
    }

    @Override
    @JavascriptInterface
    public String hqGetContractRank(int svrType, int iHQType, String strMarket) {
        if (!isModuleAvailable()) return "";
        return "";
    }

    @Override
    @JavascriptInterface
    public String hqGetGeneralData(int svrType, String param) {
        if (!isModuleAvailable()) return "";
        return "";
    }

    @Override
    @JavascriptInterface
    public int hqGetPriceRate(String HQCode,String strHQType){
        if(!isModuleAvailable()) return -1;
        // The getters from here on pass the code and type strings unchanged to PbLocalDataAccess,
        // and use -1 (int) or "" (string) only for the unavailable-module case.
        return PbLocalDataAccess.getInstance().getHQPriceRate(HQCode,strHQType);
    }

    @Override
    @JavascriptInterface
    public String hqGetDueDate(String HQCode,String strHQType){
        if(!isModuleAvailable()) return "";
        return PbLocalDataAccess.getInstance().getHQDueDate(HQCode,strHQType);
    }

    @Override
    @JavascriptInterface
    public int hqGetPriceDecimal(String HQCode,String strHQType){
        if(!isModuleAvailable()) return -1;
        return PbLocalDataAccess.getInstance().getHQPriceDecimal(HQCode,strHQType);
    }

    @Override
    @JavascriptInterface
    public int hqGetGroupFlag(String HQCode,String strHQType){
        if(!isModuleAvailable()) return -1;
        return PbLocalDataAccess.getInstance().getHQGroupFlag(HQCode,strHQType);
    }

    @Override
    @JavascriptInterface
    public String hqGetZDInfo(String HQCode,String strHQType){
        if(!isModuleAvailable()) return "";
        return PbLocalDataAccess.getInstance().getHQZDInfo(HQCode,strHQType);
    }

    @Override
    @JavascriptInterface
    public String hqGetNowPrice(String HQCode,String strHQType){
        if(!isModuleAvailable()) return "";
        return PbLocalDataAccess.getInstance().getHQNowPrice(HQCode,strHQType);
    }

    @Override
    @JavascriptInterface
    public String hqGetLastBasePrice(String HQCode,String strHQType){
        if(!isModuleAvailable()) return "";
        return PbLocalDataAccess.getInstance().getHQLastBasePrice(HQCode,strHQType);
    }

    @Override
    @JavascriptInterface
    public int hqGetOptionStrikeUnit(String HQCode,String strHQType){
        if(!isModuleAvailable()) return -1;
        return PbLocalDataAccess.getInstance().getOptionStrikeUnit(HQCode,strHQType);
    }

    @Override
    @JavascriptInterface
    public String getHQDetailRecentBrowe(int count){
        if(!isModuleAvailable()) return "";
        return PbLocalDataAccess.getInstance().getHQDetailRecentBrowsed(count);
    }

    @Override
    @JavascriptInterface
    public String getHQZLHY(int count){
        if(!isModuleAvailable()) return "";
        return PbLocalDataAccess.getInstance().getHQZLHYWithNum(count);
    }

    @Override
    @JavascriptInterface
    public String getHQInfo(String code, String strHQType){
        if(!isModuleAvailable()) return "";
        // The type string is parsed to an int and then narrowed to short, so a value above 32767
        // wraps around before it is used as the market id.
        short marketId = (short)PbSTD.StringToInt(strHQType);

        JSONObject jsonObject=new JSONObject();
        String contractName = "";
        String multiplier = "";
        // When the contract is not in the name table, both fields stay as empty strings, giving
        // {"name":"","multiplier":""} rather than an empty reply.
        PbNameTableItem nameTableItem= PbHQDataManager.getInstance().getNameTableItem(marketId,code);
        if(nameTableItem!=null)
        {
            contractName = nameTableItem.ContractName;
            multiplier = String.valueOf(nameTableItem.Multiplier);
        }

        jsonObject.put("name",contractName);
        jsonObject.put("multiplier",multiplier);

        return jsonObject.toJSONString();
    }

    @Override
    @JavascriptInterface
    public String hqGetWTInfo(String Code, String strHQType,int subAcctID) {
        if (!isModuleAvailable()) return "";
        short marketId = (short)PbSTD.StringToInt(strHQType);
        // The name-table item supplies the contract ids needed for the trade-code lookup below;
        // without it the method returns "" at once.
        PbNameTableItem nameTableItem= PbHQDataManager.getInstance().getNameTableItem(marketId,Code);
        if(nameTableItem==null)
        {
            return "";
        }
        // The account is chosen by subAcctID, so the same quotation code can map differently for
        // different sub-accounts.
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData(subAcctID);
        // Without a trade login there is no account to map the code for.
        if(tradeData==null)
        {
            return "";
        }
        // The trade market is derived from the quotation market number alone, while the trade code
        // uses the contract ids and market from the name-table item rather than the Code argument.
        String tradeMarket = PbTradeData.GetTradeMarketFromHQMarket(PbSTD.StringToInt(strHQType) , -1);
        String tradeCode = tradeData.GetTradeCodeFromHQCode(nameTableItem.ContractID, nameTableItem.ExchContractID, nameTableItem.MarketID);

        JSONObject jsonObject=new JSONObject();
        jsonObject.put("WTCode",tradeCode);
        jsonObject.put("WTMarket",tradeMarket);

        return jsonObject.toJSONString();
    }

    @Override
    @JavascriptInterface
    public int hqGetHqType(String strCode, String strHQType,int dtmVideoType) {
        if(!isModuleAvailable()) return -1;

        int hqType = -1;
        // Branches are tested in order and the first true predicate sets the code, so a market
        // that would match several predicates gets the earliest one; isStockQiQuan and
        // isStockCash_GuPiao look only at the market, the others also at dtmVideoType, and 9 is
        // the fallback when none matches.
        if(PbDataTools.isStockQH(PbSTD.StringToInt(strHQType),dtmVideoType) || PbDataTools.isStockQHQiQuan(PbSTD.StringToInt(strHQType),dtmVideoType) || PbDataTools.isStockGZQiQuan(PbSTD.StringToInt(strHQType),dtmVideoType)){
            hqType = PbSTD.StringToInt("8");
        }else if(PbDataTools.isStockQiQuan(PbSTD.StringToInt(strHQType))){
            hqType = PbSTD.StringToInt("6");
        }else if(PbDataTools.isStockZQ(PbSTD.StringToInt(strHQType),dtmVideoType)){
            hqType = PbSTD.StringToInt("0");
        }else if(PbDataTools.isStockXH(PbSTD.StringToInt(strHQType),dtmVideoType)){
            hqType = PbSTD.StringToInt("10");
        }else if(PbDataTools.isStockSHGoldXH(PbSTD.StringToInt(strHQType),dtmVideoType) || PbDataTools.isStockSHGoldTD(PbSTD.StringToInt(strHQType),dtmVideoType)){
            hqType = PbSTD.StringToInt("7");
        }else if(PbDataTools.isStockCash_GuPiao(PbSTD.StringToInt(strHQType)) || PbDataTools.isStockCash_QH(PbSTD.StringToInt(strHQType),dtmVideoType)){
            hqType = PbSTD.StringToInt("10");
        }else{
            hqType = PbSTD.StringToInt("9");
        }
        return hqType;
    }

    @Override
    @JavascriptInterface
    public String getHQTradeTimeSection(String strCode,String strHQType){
        short marketId = (short)PbSTD.StringToInt(strHQType);
        // The group record is found by market and code; its TradeFields gives how many Start/End
        // pairs are in use.
        PbGroupInfoRecord infoRecord= PbHQDataManager.getInstance().searchMarketGroupInfo(marketId,strCode);
        if(infoRecord!=null&&infoRecord.TradeFields>0) {
            // The array is stored in the JSON object before it is filled; since the map keeps the
            // array reference, the strings written in the loop are still present when it is
            // serialised.
            String timeSection[]=new String[infoRecord.TradeFields];

            JSONObject jsonObject=new JSONObject();
            jsonObject.put("hqTradeTimeSection",timeSection);
            for(byte i=0;i<infoRecord.TradeFields;i++){
                // Each entry is the start and end time, each formatted by getTimeSringhhmm and
                // joined by a hyphen; a record with two sections yields a two-element array under
                // "hqTradeTimeSection".
                timeSection[i]=String.format("%s-%s",PbSTD.getTimeSringhhmm(infoRecord.Start[i]),PbSTD.getTimeSringhhmm(infoRecord.End[i]));
            }
            return jsonObject.toJSONString();
        }
        // Returned both when the group record is missing and when it has zero trade sections.
        return "";
    }

    @Override
    @JavascriptInterface
    public String hqGetInfoByHQID(String strHQType, String strCode, String strExchangeIDs)
    {
        if( !isModuleAvailable() )  return "";

        // All three arguments are required; an empty exchange-id list gives "" just as a missing
        // code does.
        if(TextUtils.isEmpty(strHQType) || TextUtils.isEmpty(strCode) || TextUtils.isEmpty(strExchangeIDs))
        {
            return "";
        }
        short marketId = (short)PbSTD.StringToInt(strHQType);

        String result="";
        PbStockRecord pStockRecord = new PbStockRecord();
        // getHQData fills the new record in place and reports whether data exists; when it does
        // not, the initial "" is returned.
        boolean exists = PbHQDataManager.getInstance().getHQData(pStockRecord, marketId, strCode, 0);
        if(exists)
        {
            // The pipe is escaped because split takes a regular expression, where a bare pipe
            // would match the empty string; "1|2|3" becomes the three ids 1, 2 and 3.
            String[] HQIDs = strExchangeIDs.split("\\|");
            result = PbDataTools.getHQInfoWithHQID(HQIDs, pStockRecord);
        }
        return result;
    }

    @Override
    @JavascriptInterface
    public String hqGetStockAttr(String hqCode,String hqType){
        // Only when both arguments are empty is the normal attribute returned directly; if just
        // one is empty, both are still passed to getStockAttr.
        if(TextUtils.isEmpty(hqCode)&&TextUtils.isEmpty(hqType)){
            return String.valueOf(PbHQDefine.STOCK_ATTR.STOCK_NORMAL);
        }
        return String.valueOf(PbDataTools.getStockAttr(hqType,hqCode));
    }

    @Override
    @JavascriptInterface
    public String hqGetOptionRecordStep(String hqCode, String hqType, String sjsonIDs){
        // Every exit returns this object serialised, so invalid input gives "{}" rather than "".
        JSONObject jsonObject=new JSONObject();
        if(TextUtils.isEmpty(hqCode)||TextUtils.isEmpty(hqType)){
            return jsonObject.toJSONString();
        }
        // Only the keys of the parsed object are used, as field ids; its values are ignored, and
        // unparsable text that yields null leads to "{}".
        JSONObject jobIDs = (JSONObject) JSONValue.parse(sjsonIDs);
        if(jobIDs == null) {
            return jsonObject.toJSONString();
        }

        PbStockRecord pStockRecord = new PbStockRecord();
        short marketId = (short)PbSTD.StringToInt(hqType);

        boolean exists = PbHQDataManager.getInstance().getHQData(pStockRecord, marketId, hqCode, 0);
        if(exists) {
            // underlying record of the option, if any
            PbStockRecord StockCjibo_Data = new PbStockRecord();
            if(pStockRecord.OptionRecord != null) {
                String code = pStockRecord.OptionRecord.StockCode;
                short market = pStockRecord.OptionRecord.StockMarket;
                // The option's underlying is looked up by the stock code and market held in
                // OptionRecord, filling the second record so fields that need it can be computed.
                PbHQDataManager.getInstance().getHQData(StockCjibo_Data, market, code, 0);
            }

            Set<Map.Entry<String, Object>> entrySet = jobIDs.entrySet();
            for (Map.Entry<String, Object> entry : entrySet) {
                if (entry.getKey() instanceof String) {
                    String hqID = entry.getKey();
                    int iFildId = PbSTD.StringToInt(hqID);
                    // A key whose parsed id is 0 is left out of the reply; for {"5":1,"0":1} only
                    // "5" is looked up and written back with its string value.
                    if (iFildId != 0) {
                        String value = PbViewTools.getStringByFieldID(pStockRecord, iFildId, StockCjibo_Data);
                        jsonObject.put(entry.getKey(), value);
                    }
                }
            }
        }

        return jsonObject.toJSONString();
    }

    @Override
    @JavascriptInterface
    public String hqGetIsTradingDay(String nMarketID,String nDate) {
        // Both the market id and the date arrive as strings and are parsed to ints; the int result
        // is turned back into a string for the page.
        int nTradeDay = PbHQController.getInstance().isTradingDay(PbSTD.StringToInt(nMarketID),PbSTD.StringToInt(nDate));

        return PbSTD.IntToString(nTradeDay);
    }

    @Override
    protected PbMODULE_NAME getCurrentModuleEnum() {
        // Identifies this class to the base module as the HQ module.
        return PbMODULE_NAME.HQ;
    }
}
