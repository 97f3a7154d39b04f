/*
 * Builds and keeps the option-chain data for one chosen underlying. The constructor restores the
 * saved underlying from preferences and rebuilds the grouped underlying list from what
 * PbHQDataManager returns for each supported login type. loadListData then fetches the call and
 * put contracts. buildOptionLists pairs them row by row by strike and multiplier, builds strike
 * labels and finds the at-the-money row. changeDataViaAscendOrder and refreshListData later update
 * that shared row index. requestHQPushData subscribes the current lists and the underlying to
 * pushed quotes, so for push types 0 to 2 it must follow loadListData.
 */
package com.galrero.pbmobile.hq.qiquan;

import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbOptionBDGroupDetail;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.config.system.PbFuturesOptionConfigBean;
import com.galrero.pbkit.config.system.PbIndexOptionConfigBean;
import com.galrero.pbkit.config.system.PbStockOptionConfigBean;
import com.galrero.pbkit.hq.PbHQController;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbLogintMarkets;
import com.galrero.uimanager.data.PbMyTitleSetting;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbHqQiQuanDataManager {

    private static final String TAG = "PbHqQiQuanDataManager";
    private ArrayList<PbCodeInfo> callCodeList;         //买权合约列表
    private ArrayList<PbCodeInfo> putCodeList;          //沽权合约列表
    /**
     * After buildOptionLists, row i lines up with row i of downRecordList. When calls are the
     * shorter side, strikes with no matching call hold an empty PbStockRecord.
     */
    private ArrayList<PbStockRecord> upRecordList;      //买权数据源
    private ArrayList<PbStockRecord> downRecordList;    //沽权数据源
    /**
     * One label per row, in the same order as the longer of the two record lists: the strike text
     * followed by the distinguishing contract name.
     */
    private ArrayList<String> xqjDataList;              //行权价数据源
    private ArrayList<PbOptionBDGroupDetail> biaoDiOriginList;      //原始标的合约列表数据
    private ArrayList<PbBiaoDiData> biaoDiDataList;      //生成的标的合约列表数据
    private ArrayList<PbMyTitleSetting> titleSettings;      //期权的列表的列表配置数据

    /**
     * Read by requestHQPushData for pushType 3. Only entries whose HQRecord is non-null are
     * subscribed.
     */
    public ArrayList<PbStockRecord> mHotHeYueList;
    private PbStockRecord currentBiaodiRecord = null;               //当前标的的行情数据
    private PbBiaoDiCodeInfo currentBiaodiInfo = null;            //当前标的信息

    /**
     * One index serves both record lists because their rows are aligned. It is -1 when the longer
     * side has no contracts or no record had an OptionRecord.
     */
    private int pzPosition = 0;                //平值合约在合约列表中的位置

    private int stockBiaoDiCount  = 0;
    private int indexBiaoDiCount = 0;
    private int futuresBiaoDiCount = 0;

    /**
     * Two slots, but only slot 0 is written, by requestHQPushData, with the HQSubscribe return
     * code. Negative codes are logged as errors.
     */
    private int[] subscribeResult;

    /**
     * Index into biaoDiDataList and, below, into that group's code-info list. buildBiaoDiDataList
     * uses -1 while matching to mean not found, and resets both to 0 if either stays negative.
     */
    private int currentBiaoDiGroupIndex = 0;
    private int currentBiaoDiCodeInfoIndex = 0;

    public int getCurrentBiaoDiGroupIndex() {
        return currentBiaoDiGroupIndex;
    }

    public void setCurrentBiaoDiGroupIndex(int currentBiaoDiGroupIndex) {
        this.currentBiaoDiGroupIndex = currentBiaoDiGroupIndex;
    }

    public int getCurrentBiaoDiCodeInfoIndex() {
        return currentBiaoDiCodeInfoIndex;
    }

    public void setCurrentBiaoDiCodeInfoIndex(int currentBiaoDiCodeInfoIndex) {
        this.currentBiaoDiCodeInfoIndex = currentBiaoDiCodeInfoIndex;
    }

    public ArrayList<PbOptionBDGroupDetail> getBiaoDiOriginListData() {
        return biaoDiOriginList;
    }

    public ArrayList<PbBiaoDiData> getBiaoDiDataList() {
        return biaoDiDataList;
    }

    public PbStockRecord getCurrentBiaodiData() {
        return currentBiaodiRecord;
    }

    /**
     * Copies the fields into a record this manager holds through copyData, instead of keeping the
     * caller's object. A null argument drops the record, after which loadListData does nothing and
     * refreshListData returns false.
     */
    public void setBiaoDiStockRecord(PbStockRecord currentData) {
        if (currentData != null) {
            if (currentBiaodiRecord == null) {
                currentBiaodiRecord = new PbStockRecord();
            }
            currentBiaodiRecord.copyData(currentData);
        } else {
            currentBiaodiRecord = null;
        }
    }

    public PbBiaoDiCodeInfo getCurrentBiaodiInfo() {
        return currentBiaodiInfo;
    }

    /**
     * 设置当前标的
     */
    public void setCurrentBiaodiInfo(PbBiaoDiCodeInfo currentBiaodiInfo) {
        this.currentBiaodiInfo = currentBiaodiInfo;
        saveCurrentBiaoDi(currentBiaodiInfo);
        setGotoLoginType();
    }

    /**
     * Maps the option market to a trading login type: stock options give "6", and futures or GZ
     * options give "8". These match the support types that initBiaoDiList checks. Any other market
     * leaves the login type unchanged.
     */
    public void setGotoLoginType(){
        if(PbDataTools.isStockQiQuan(currentBiaodiInfo.optionmarketId)){
            PbJYDataManager.getInstance().setGotoLoginType("6");
        }else if(PbDataTools.isStockQHQiQuan(currentBiaodiInfo.optionmarketId,0)){
            PbJYDataManager.getInstance().setGotoLoginType("8");
        }else if(PbDataTools.isStockGZQiQuan(currentBiaodiInfo.optionmarketId,0)){
            PbJYDataManager.getInstance().setGotoLoginType("8");
        }
    }

    /**
     * 获取买权列表
     */
    public ArrayList<PbStockRecord> getQiQuanUpData() {
        return upRecordList;
    }

    /**
     * 获取沽权列表
     */
    public ArrayList<PbStockRecord> getQiQuanDownData() {
        return downRecordList;
    }

    /**
     * 获取期权的到期日数据
     */
    public PbStockRecord getQiQuanDaoQRData() {
        if (currentBiaodiInfo == null) {
            return null;
        }

        // Same choice as loadListData: stock and GZ options query with the stored expiry date,
        // futures options with 0.
        int relativeDate = 0;
        //标的为股票
        if (PbDataTools.isStockQiQuan(currentBiaodiInfo.optionmarketId)) {
            relativeDate = currentBiaodiInfo.date;
        } else if (PbDataTools.isStockGZQiQuan(currentBiaodiInfo.optionmarketId, 0)) {
            relativeDate = currentBiaodiInfo.date;
        } else if (PbDataTools.isStockQHQiQuan(currentBiaodiInfo.optionmarketId, 0)) {
            //标的为期货
            relativeDate = 0;
        }

        ArrayList<PbCodeInfo> optionCodeList =
                PbHQDataManager.getInstance().getOptionList(currentBiaodiInfo.pbCode, currentBiaodiInfo.marketId, relativeDate, (byte) 0);
        if (optionCodeList != null && optionCodeList.size() > 0) {
            PbStockRecord record = new PbStockRecord();
            PbHQDataManager.getInstance().getHQData(record,
                    optionCodeList.get(0).MarketID, optionCodeList.get(0).ContractID, optionCodeList.get(0).GroupFlag);
            return record;
        }

        return null;
    }

    public ArrayList<String> getXQJDataList() {
        return xqjDataList;
    }

    public ArrayList<PbMyTitleSetting> getTitleSetting() {
        return titleSettings;
    }

    /**
     * 获取平值期权合约在列表中的位置
     */
    public int getPZPosition() {
        return pzPosition;
    }

    public ArrayList<PbStockRecord> getCurrentHotOptionList() {

        return mHotHeYueList;
    }

    /**
     * 重新装载标题项设定
     */
    public void reloadTitleSettings() {
        titleSettings = PbStockOptionConfigBean.getInstance().getTitleSettingArray_DZ();
    }

    /**
     * 标题项设置是否有变化
     *
     * @return true：有变化 false：无变化
     */
    public boolean isTitleSettingChanged() {
        // Compares the cached settings with a fresh copy from the config bean. It is true when the
        // cache is null, the sizes differ, or any pair fails isEQuqla, and false only when every
        // pair matches. The cache is not updated here; reloadTitleSettings does that.
        boolean isChanged = true;
        ArrayList<PbMyTitleSetting> titleSettings = PbStockOptionConfigBean.getInstance().getTitleSettingArray_DZ();
        if (this.titleSettings != null && this.titleSettings.size() == titleSettings.size()) {
            for (int i = 0; i < titleSettings.size(); i++) {
                if (!titleSettings.get(i).isEQuqla(this.titleSettings.get(i))) {
                    return isChanged;
                }
            }
            isChanged = false;
        }
        return isChanged;
    }

    /**
     * 行情订阅
     *
     * @param pushType 订阅类型
     */
    public void requestHQPushData(int pushType) {
        ArrayList<PbCodeInfo> codeList = new ArrayList<PbCodeInfo>();
        // 根据订阅的入参取得合约列表：买权/沽权/买沽权
        if (pushType == 0) {
            codeList.addAll(callCodeList);
        } else if (pushType == 1) {
            codeList.addAll(putCodeList);
        } else if (pushType == 2) {
            codeList.addAll(callCodeList);
            codeList.addAll(putCodeList);
        } else if (pushType == 3) {
            for (int i = 0; i < mHotHeYueList.size(); i++) {
                if (mHotHeYueList.get(i).HQRecord != null) {
                    PbCodeInfo option = new PbCodeInfo(mHotHeYueList.get(i).HQRecord.MarketID, mHotHeYueList.get(i).HQRecord.ContractID, mHotHeYueList.get(i).GroupFlag, mHotHeYueList.get(i).ContractName);
                    codeList.add(option);
                }
            }
            ArrayList<PbCodeInfo> stockCodeList = PbHQDataManager.getInstance().getStockListByOptionList(codeList);
            codeList.addAll(stockCodeList);
        }
        // 标的数据也要订阅
        if (currentBiaodiRecord != null) {
            PbCodeInfo codeInfo = new PbCodeInfo(currentBiaodiRecord.MarketID, currentBiaodiRecord.ContractID);
            codeList.add(codeInfo);
        }

        // Each contract becomes an object with key "2" for the market id as text and key "3" for
        // the contract code. Its string form is appended to the array.
        PbJSONArray paramName_Array = new PbJSONArray();
        for (int i = 0; i < codeList.size(); i++) {
            PbCodeInfo codeInfo = codeList.get(i);
            PbJSONObject jsonobject_array = new PbJSONObject();
            jsonobject_array.put("2", PbSTD.IntToString(codeInfo.MarketID), false);
            jsonobject_array.put("3", codeInfo.ContractID, false);
            paramName_Array.add(jsonobject_array.getString());
        }
        PbJSONObject jsonobject = new PbJSONObject();
        jsonobject.put("1", paramName_Array.getString(), true);// 合约
        // The hot list uses a fixed set of field ids. The other types ask for the fields behind
        // the user's column settings.
        if (pushType == 3) {
            jsonobject.put("5", buildOptionFieldNoString(), true);
        } else {
            jsonobject.put("5", buildTitleFieldNoString(), true);//需要的字段
        }
        String query = jsonobject.toJSONString();
        int index = 0;
        subscribeResult[index] = PbHQController.getInstance().HQSubscribe(801200, 801200, 0, query);
        PbLog.d("QiQuanPush", " query push. sender:801200 \n param:" + query);
        if (subscribeResult[index] < 0) {
            PbLog.e(TAG, "HQSubscribe Errorcode=" + subscribeResult[index]);
        }
    }

    //判断列表中是否有当前标的合约
    public boolean isCurrentBiaodiContract(ArrayList<PbCodeInfo> currentContract) {
        if (currentContract != null && currentContract.size() > 0) {
            for (PbCodeInfo info : currentContract) {
                if (info != null) {
                    if (isCurrentContract(currentBiaodiRecord, info)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    //判断列表中是否有与指定行情数据相同的合约
    public static boolean isCurrentContract(PbStockRecord currentStock, ArrayList<PbCodeInfo> currentContract) {
        if (currentContract != null && currentContract.size() > 0) {
            for (PbCodeInfo info : currentContract) {
                if (info != null) {
                    if (isCurrentContract(currentStock, info)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    //判断合约是否与指定行情数据的市场和代码相同
    public static boolean isCurrentContract(PbStockRecord currentStock, PbCodeInfo currentContract) {
        if (currentContract != null && currentStock != null) {
            return currentStock.ContractID.equals(currentContract.ContractID)
                    && currentStock.MarketID == currentContract.MarketID;
        }
        return false;
    }


    /**
     * The initData result is not kept here. Callers find out whether it succeeded through
     * getCurrentBiaodiInfo and getCurrentBiaodiData.
     */
    public PbHqQiQuanDataManager() {
        initData();
    }

    /**
     * The null checks create each container only once. loadCurrentBiaoDi must run before
     * initBiaoDiList, because buildBiaoDiDataList matches the restored underlying to set the group
     * and date indices, or picks a default when nothing was saved. Returns 0 only when an
     * underlying was resolved and its quote has an HQRecord, otherwise -1.
     */
    private int initData() {

        if(subscribeResult==null){
            subscribeResult = new int[2];
        }

        if(upRecordList==null){
            upRecordList = new ArrayList<>();
        }

        if(downRecordList==null){
            downRecordList = new ArrayList<>();
        }

        if(callCodeList==null){
            callCodeList = new ArrayList<>();
        }

        if(putCodeList==null){
            putCodeList = new ArrayList<>();
        }

        if(xqjDataList==null){
            xqjDataList = new ArrayList<>();
        }

        if(currentBiaodiRecord==null){
            currentBiaodiRecord = new PbStockRecord();
        }

        if(mHotHeYueList==null){
            mHotHeYueList = new ArrayList<>();
        }

        if(titleSettings==null){
            titleSettings = PbStockOptionConfigBean.getInstance().getTitleSettingArray_DZ();
        }

        currentBiaodiInfo = loadCurrentBiaoDi();
        initBiaoDiList();
        if (currentBiaodiInfo == null) {
            return -1;
        }
        PbHQDataManager.getInstance().getHQData(currentBiaodiRecord, currentBiaodiInfo.marketId, currentBiaodiInfo.pbCode, 0);
        if (currentBiaodiRecord != null && currentBiaodiRecord.HQRecord != null) {
            return 0;
        }
        return -1;
    }

    /**
     * Reads the JSON written by saveCurrentBiaoDi. An empty string or any exception during parsing
     * gives null. Numbers are read through getAsString and StringToInt, so the optionmarketId
     * saved as a number is still read back through its string form. A parse result of null yields
     * an info with default fields.
     */
    private PbBiaoDiCodeInfo loadCurrentBiaoDi(){
        String data = PbPreferenceEngine.getInstance().getString("pb_hq_qiquan", "pb_hq_qiquan_current_biaodi",  "");
        PbBiaoDiCodeInfo info = new PbBiaoDiCodeInfo();
        try {
            if (TextUtils.isEmpty(data)) {
                return null;
            }
            JSONObject jsonItem = (JSONObject) JSONValue.parse(data);
            if(jsonItem!=null){
                info.date = PbSTD.StringToInt(jsonItem.getAsString("date"));
                info.marketId = (short) PbSTD.StringToInt(jsonItem.getAsString("marketId"));
                info.code = jsonItem.getAsString("code");
                info.name = jsonItem.getAsString("name");
                info.pbCode = jsonItem.getAsString("pbCode");
                info.optionmarketId = PbSTD.StringToInt(jsonItem.getAsString("optionmarketId"));
                info.showName = jsonItem.getAsString("showName");
            }
        } catch (Exception e) {
            return null;
        }

        return info;
    }

    /**
     * A null info is ignored. Only the fields read back by loadCurrentBiaoDi are stored;
     * biaodiType is not, and loadListData sets it again.
     */
    private void saveCurrentBiaoDi(PbBiaoDiCodeInfo info){
        if(info==null){
            return;
        }

        JSONObject jsonItem = new JSONObject();
        jsonItem.put("date", PbSTD.IntToString(info.date));
        jsonItem.put("marketId", PbSTD.IntToString(info.marketId));
        jsonItem.put("code", info.code);
        jsonItem.put("name", info.name);
        jsonItem.put("pbCode", info.pbCode);
        jsonItem.put("optionmarketId", info.optionmarketId);
        jsonItem.put("showName", info.showName);
        String data = jsonItem.toString();

        PbPreferenceEngine.getInstance().saveString("pb_hq_qiquan", "pb_hq_qiquan_current_biaodi",  data);
    }

    /**
     * For each supported login type, "6" loads the stock underlying groups. "8" loads the index
     * and futures groups, each only when its option config lists markets. The origin list is then
     * filled with futures first, then index, then stock, so group index 0, the default, is the
     * first futures group when there is one. Both lists are cleared and refilled in place, so
     * references held by callers see the new contents.
     */
    public void initBiaoDiList() {
        ArrayList<PbOptionBDGroupDetail> stockList = null;
        ArrayList<PbOptionBDGroupDetail> indexList = null;
        ArrayList<PbOptionBDGroupDetail> futuresList = null;

        ArrayList<PbLogintMarkets> markets = PbGlobalData.getInstance().getSupportLoginType();
        for (int i = 0; i < markets.size(); i++) {
            PbLogintMarkets logintMarkets = markets.get(i);
            if (logintMarkets.getSupportHQType().equalsIgnoreCase("6")) {
                stockList = PbHQDataManager.getInstance().getBiaoDiList(1);
            }else if(logintMarkets.getSupportHQType().equalsIgnoreCase("8")){
                ArrayList<String> indexMarketList = PbIndexOptionConfigBean.getInstance().getMarketList();
                if(indexMarketList!=null && indexMarketList.size()>0){
                    indexList = PbHQDataManager.getInstance().getBiaoDiList(4);
                }
                ArrayList<String> futuresMarketList = PbFuturesOptionConfigBean.getInstance().getMarketList();
                if(futuresMarketList!=null && futuresMarketList.size()>0){
                    futuresList = PbHQDataManager.getInstance().getBiaoDiList(2);
                }
            }
        }

        if (biaoDiOriginList ==null) {
            biaoDiOriginList = new ArrayList();
        }
        biaoDiOriginList.clear();

        if(biaoDiDataList==null){
            biaoDiDataList = new ArrayList();
        }
        biaoDiDataList.clear();

        if(futuresList!=null && futuresList.size()>0){
            futuresBiaoDiCount = futuresList.size();
            biaoDiOriginList.addAll(futuresList);
        }

        if(indexList!=null && indexList.size()>0){
            indexBiaoDiCount = indexList.size();
            biaoDiOriginList.addAll(indexList);
        }

        if(stockList!=null && stockList.size()>0){
            stockBiaoDiCount = stockList.size();
            biaoDiOriginList.addAll(stockList);
        }

        buildBiaoDiDataList();
    }

    /**
     * Turns each group into a PbBiaoDiData with one code info per expiry. With no restored
     * underlying it fills a new info from the group and date at the current indices, which are 0
     * and 0 on first construction. Otherwise it resets both indices to -1 and records where the
     * current underlying is found. The group is matched by market and code. The date index is
     * matched by date and pbCode as the loops pass each group's dates.
     */
    private void buildBiaoDiDataList(){
        if(biaoDiOriginList==null){
            return;
        }

        boolean isDefaultBiaoDi = false;
        if(currentBiaodiInfo==null){
            isDefaultBiaoDi = true;
            currentBiaodiInfo = new PbBiaoDiCodeInfo();
        }else{
            // Starting from -1 lets the fallback after the loop tell that no group or date matched
            // the restored underlying.
            currentBiaoDiGroupIndex = -1;
            currentBiaoDiCodeInfoIndex = -1;
        }

        for(int i=0;i<biaoDiOriginList.size();i++){
            PbOptionBDGroupDetail item = biaoDiOriginList.get(i);
            if(item==null){
                continue;
            }

            int dateCount = item.m_date_code_amount;
            PbBiaoDiData biaoDiData = new PbBiaoDiData();
            biaoDiData.code = item.m_item.code;
            biaoDiData.optionBDName = item.m_item.optionBDName;
            biaoDiData.targetSymbol = item.m_item.targetSymbol;
            biaoDiData.marketId = item.m_item.marketId;
            biaoDiData.optionmarketId = item.m_item.optionmarketId;
            if(isDefaultBiaoDi && i==currentBiaoDiGroupIndex){
                currentBiaodiInfo.marketId = (short)biaoDiData.marketId;
                currentBiaodiInfo.code = biaoDiData.code;
                currentBiaodiInfo.name = biaoDiData.optionBDName;
                currentBiaodiInfo.optionmarketId = biaoDiData.optionmarketId;
            }else{
                if(biaoDiData.marketId == currentBiaodiInfo.marketId && biaoDiData.code.equals(currentBiaodiInfo.code)) {
                    currentBiaoDiGroupIndex = i;
                }
            }

            for(int j=0;j<dateCount;j++){
                PbBiaoDiCodeInfo codeInfo = new PbBiaoDiCodeInfo();
                codeInfo.marketId = (short)item.m_item.marketId;
                codeInfo.code = item.m_item.code;
                codeInfo.pbCode = item.m_optionDateItems.get(j).pbCode;
                codeInfo.date = item.m_optionDateItems.get(j).Date;
                codeInfo.name = item.m_item.optionBDName;
                codeInfo.optionmarketId = item.m_item.optionmarketId;
                // Futures option names get the date value appended directly. Other markets use
                // "name|" plus the last four digits: for example a date value of 123456 shows as
                // name|3456. Strings of four characters or fewer are kept whole.
                if(PbDataTools.isStockQHQiQuan(codeInfo.optionmarketId,0)){
                    codeInfo.showName = codeInfo.name + codeInfo.date;
                }else{
                    String expDate = PbSTD.IntToString(codeInfo.date);
                    if(!TextUtils.isEmpty(expDate)&&expDate.length()>4) {
                        expDate = expDate.substring(expDate.length()-4);
                    }
                    codeInfo.showName =  codeInfo.name +"|"+ expDate;
                }
                biaoDiData.addBiaoDiCodeInfo(codeInfo);

                // Clearing isDefaultBiaoDi after the default date is taken makes every later row
                // only match against the newly filled info.
                if(isDefaultBiaoDi && j==currentBiaoDiCodeInfoIndex && i==currentBiaoDiGroupIndex){
                    currentBiaodiInfo.pbCode = item.m_optionDateItems.get(j).pbCode;
                    currentBiaodiInfo.date = item.m_optionDateItems.get(j).Date;
                    currentBiaodiInfo.showName = codeInfo.showName;
                    isDefaultBiaoDi = false;
                }else{
                    if(item.m_optionDateItems.get(j).Date == currentBiaodiInfo.date && item.m_optionDateItems.get(j).pbCode.equals( currentBiaodiInfo.pbCode)){
                        currentBiaoDiCodeInfoIndex = j;
                    }
                }

            }
            biaoDiDataList.add(biaoDiData);
        }

        // If either index was not found, both fall back to 0, and the first code info of the first
        // group becomes the current underlying, if any group exists.
        if(currentBiaoDiGroupIndex<0 || currentBiaoDiCodeInfoIndex<0){
            currentBiaoDiGroupIndex = 0;
            currentBiaoDiCodeInfoIndex = 0;
            if( biaoDiDataList!=null && biaoDiDataList.size()>0){
                currentBiaodiInfo = biaoDiDataList.get(0).getBiaoDiCodeInfo(0);
            }
        }

    }

    /**
     * 请求当前标的的热门期权合约数据
     */
    public void initHotOptionList() {

        if (currentBiaodiInfo != null) {
            PbHQController.getInstance().HQQueryReChaoData(801200,
                    801200,
                    currentBiaodiInfo.optionmarketId,
                    currentBiaodiInfo.code,
                    20);
        }
    }

    /**
     * 装载列表数据
     */
    public void loadListData(boolean isAscending) {
        if (currentBiaodiInfo == null || currentBiaodiRecord == null) {
            return;
        }
        //第一步：买权数据初始化
        callCodeList.clear();
        int relativeDate = 0;
        //标的为股票
        if (PbDataTools.isStockQiQuan(currentBiaodiInfo.optionmarketId)) {
            relativeDate = currentBiaodiInfo.date;
            currentBiaodiInfo.biaodiType = 0;
        } else if (PbDataTools.isStockGZQiQuan(currentBiaodiInfo.optionmarketId, 0)) {
            relativeDate = currentBiaodiInfo.date;
            currentBiaodiInfo.biaodiType = 2;
        } else if (PbDataTools.isStockQHQiQuan(currentBiaodiInfo.optionmarketId, 0)) {
            //标的为期货
            relativeDate = 0;
            currentBiaodiInfo.biaodiType = 1;
        }

        callCodeList = PbHQDataManager.getInstance().getOptionList(currentBiaodiInfo.pbCode, currentBiaodiInfo.marketId, relativeDate, (byte) 0);

        //第二步：沽权数据初始化
        putCodeList.clear();
        putCodeList = PbHQDataManager.getInstance().getOptionList(currentBiaodiInfo.pbCode, currentBiaodiInfo.marketId, relativeDate, (byte) 1);
        upAscending = isAscending;
        downAscending = isAscending;

        //第三步：初始化期权列表的各项数据
        pzPosition = buildOptionLists();
    }

    //买权、沽权列表当前是否按行权价升序排列
    boolean upAscending = true;
    boolean downAscending = true;

    /**
     * clickType 0 acts on calls, 1 on puts, and 2 on both plus the strike labels; only clickType 2
     * reverses xqjDataList. Reversing instead of re-sorting keeps the rows paired. The
     * at-the-money index is mirrored: with 10 rows, index 3 becomes 10 - 1 - 3 = 6.
     */
    public void changeDataViaAscendOrder(boolean isAscending, int clickType) {
        if(clickType == 0){
            if(upAscending != isAscending){
                upAscending = isAscending;
                if(upRecordList!=null){
                    Collections.reverse(upRecordList);
                    pzPosition = upRecordList.size() - 1 - pzPosition;
                }
            }
        }else if(clickType == 1){
            if(downAscending != isAscending){
                downAscending = isAscending;
                if(downRecordList!=null){
                    Collections.reverse(downRecordList);
                    pzPosition = downRecordList.size() - 1 - pzPosition;
                }
            }
        }else if(clickType == 2) {
            // The two lists are aligned, so when both are reversed the shared index must be
            // mirrored only once; changeFlag prevents a second mirror.
            boolean changeFlag = false;
            if (upAscending != isAscending) {
                upAscending = isAscending;
                if (upRecordList != null) {
                    Collections.reverse(upRecordList);
                    pzPosition = upRecordList.size() - 1 - pzPosition;
                    changeFlag = true;
                }
            }
            if (downAscending != isAscending) {
                downAscending = isAscending;
                if (downRecordList != null) {
                    Collections.reverse(downRecordList);
                    if(!changeFlag) {
                        pzPosition = downRecordList.size() - 1 - pzPosition;
                    }
                    changeFlag = true;
                }
            }
            if (changeFlag) {
                if (xqjDataList != null) {
                    Collections.reverse(xqjDataList);
                }
            }
        }
    }

    /**
     * Re-reads each row's quote from the chosen list (puts for clickType 1, otherwise calls) and
     * picks the row whose strike is nearest the underlying's price field 5. For example, strikes
     * 2.5, 3.0 and 3.5 against a price of 3.2 give distances 0.7, 0.2 and 0.3, so row 1. Ties keep
     * the earlier row. Returns true only when the row changed.
     */
    public boolean refreshListData(int clickType) {
        if (currentBiaodiRecord == null ||currentBiaodiRecord.HQRecord == null) {
            return false;
        }
        float dValue = -1;
        float strikePrice;
        int position = -1;
        PbStockRecord temRecord;

        ArrayList<PbStockRecord> temRecordList;
        ArrayList<PbStockRecord> recordList = upRecordList;
        if (clickType == 1) {
            temRecordList = downRecordList;
        } else {
            temRecordList = upRecordList;
        }
        for (int i = 0; i < temRecordList.size(); i++) {
            PbStockRecord currentRecord = temRecordList.get(i);
            temRecord = new PbStockRecord();
            PbHQDataManager.getInstance().getHQData(temRecord, currentRecord.MarketID, currentRecord.ContractID, currentRecord.GroupFlag);
            // A row without an HQRecord ends the scan with false and leaves pzPosition unchanged.
            if (temRecord.HQRecord == null) {
                return false;
            }

            if (temRecord.OptionRecord != null) {
                strikePrice = Math.abs(temRecord.OptionRecord.StrikePrice - PbViewTools.getPriceByFieldNo(5, currentBiaodiRecord));
                if (dValue < 0 || dValue > strikePrice) {
                    dValue = strikePrice;
                    position = i;
                }
            }
        }

        if (pzPosition != position) {
            pzPosition = position;

            return true;
        }

        return false;
    }

    //构造列表数据
    //返回平值位置
    private int buildOptionLists() {
        upRecordList.clear();
        downRecordList.clear();
        xqjDataList.clear();

        boolean isQHQIQuan = false;
        if (currentBiaodiInfo != null) {
            // biaodiType 2 marks a GZ option. A biaodiType of -1 falls back to checking the market
            // directly. The resulting flag changes how the field 307 strike text is formatted.
            if (currentBiaodiInfo.biaodiType == 2) {
                isQHQIQuan = true;
            } else if (currentBiaodiInfo.biaodiType == -1 && PbDataTools.isStockGZQiQuan(currentBiaodiInfo.optionmarketId, 0)) {
                isQHQIQuan = true;
            }
        }
        float dValue = -1;
        float contractStrikePrice;
        int pzPosition = -1;
        int callCount = callCodeList.size();
        int putCount = putCodeList.size();
        // 先按到商品个数多的排序
        if (callCount >= putCount) {
            for (int i = 0; i < callCodeList.size(); i++) {
                PbCodeInfo contractInfo = callCodeList.get(i);
                PbStockRecord option_Record = new PbStockRecord();
                PbHQDataManager.getInstance().getHQData(option_Record, contractInfo.MarketID, contractInfo.ContractID, 0);
                upRecordList.add(option_Record);
            }
            Collections.sort(upRecordList, new PriceComparator(upAscending));

            float fSPrice = PbViewTools.getPriceByFieldNo(5, currentBiaodiRecord);
            StringBuilder xqjBuilder = new StringBuilder();

            for (int i = 0; i < upRecordList.size(); i++) {
                PbStockRecord option_Record = upRecordList.get(i);

                // 平值
                contractStrikePrice = Math.abs(option_Record.OptionRecord.StrikePrice - fSPrice);
                // The first row seeds the minimum distance, and the strict comparison afterwards
                // keeps the earliest row among equal distances.
                if (dValue < 0) {
                    dValue = contractStrikePrice;
                    pzPosition = i;
                } else if (dValue > contractStrikePrice) {
                    dValue = contractStrikePrice;
                    pzPosition = i;
                }
                // One builder is reused for every row, so it is emptied before each label is built
                // from the strike text and the distinguished contract name.
                xqjBuilder.delete(0, xqjBuilder.length());
                String contractName = PbViewTools.getStringByFieldID(option_Record, 22);
                xqjBuilder.append(PbViewTools.getStringByFieldID(option_Record, 307, currentBiaodiRecord, isQHQIQuan));
                xqjBuilder.append(PbDataTools.distinguishStockName(contractName));
                xqjDataList.add(xqjBuilder.toString());
            }

            ArrayList<PbStockRecord> putRecords = new ArrayList<>();
            for (int i = 0; i < putCodeList.size(); i++) {
                PbCodeInfo contractInfo = putCodeList.get(i);
                PbStockRecord option_Record = new PbStockRecord();
                PbHQDataManager.getInstance().getHQData(option_Record, contractInfo.MarketID, contractInfo.ContractID, 0);
                putRecords.add(option_Record);
            }

            // If the put list is empty the inner loop never runs, so downRecordList stays shorter
            // than upRecordList.
            for (int i = 0; i < upRecordList.size(); i++) {
                for (int j = 0; j < putRecords.size(); j++) {
                    PbStockRecord putRecord = putRecords.get(j);
                    if (putRecord.OptionRecord.StrikePrice == upRecordList.get(i).OptionRecord.StrikePrice &&
                            putRecord.Multiplier == upRecordList.get(i).Multiplier) {
                        downRecordList.add(putRecord);
                        break;
                    } else if (j == putRecords.size() - 1) {
                        PbStockRecord recordEmpty = new PbStockRecord();
                        downRecordList.add(recordEmpty);
                    }
                }
            }
            putRecords.clear();
        } else {
            for (int i = 0; i < putCodeList.size(); i++) {
                PbCodeInfo contractInfo = putCodeList.get(i);
                PbStockRecord option_Record = new PbStockRecord();
                PbHQDataManager.getInstance().getHQData(option_Record, contractInfo.MarketID, contractInfo.ContractID, 0);
                downRecordList.add(option_Record);
            }
            Collections.sort(downRecordList, new PriceComparator(downAscending));
            float fSPrice = PbViewTools.getPriceByFieldNo(5, currentBiaodiRecord);
            for (int i = 0; i < downRecordList.size(); i++) {
                PbStockRecord option_Record = downRecordList.get(i);

                // 平值
                contractStrikePrice = Math.abs(option_Record.OptionRecord.StrikePrice - fSPrice);
                if (dValue < 0) {
                    dValue = contractStrikePrice;
                    pzPosition = i;
                } else if (dValue > contractStrikePrice) {
                    dValue = contractStrikePrice;
                    pzPosition = i;
                }

                String localName = PbViewTools.getStringByFieldID(option_Record, 22);
                localName = PbDataTools.distinguishStockName(localName);
                String strJGString = PbViewTools.getStringByFieldID(option_Record, 307, currentBiaodiRecord, isQHQIQuan);
                String strXqjName = strJGString + localName;
                xqjDataList.add(strXqjName);
            }

            ArrayList<PbStockRecord> callRecords = new ArrayList<>();
            for (int i = 0; i < callCodeList.size(); i++) {
                PbCodeInfo contractInfo = callCodeList.get(i);
                PbStockRecord option_Record = new PbStockRecord();
                PbHQDataManager.getInstance().getHQData(option_Record, contractInfo.MarketID, contractInfo.ContractID, 0);
                callRecords.add(option_Record);
            }
            for (int i = 0; i < downRecordList.size(); i++) {
                for (int j = 0; j < callRecords.size(); j++) {
                    PbStockRecord callRecord = callRecords.get(j);
                    if (callRecord.OptionRecord.StrikePrice == downRecordList.get(i).OptionRecord.StrikePrice &&
                            callRecord.Multiplier == downRecordList.get(i).Multiplier) {
                        upRecordList.add(callRecord);
                        break;
                    } else if (j == callRecords.size() - 1) {
                        PbStockRecord recordEmpty = new PbStockRecord();
                        upRecordList.add(recordEmpty);
                    }
                }
            }
            callRecords.clear();
        }
        return pzPosition;
    }

    /**
     * Compares PbStockRecord values by OptionRecord.StrikePrice using Float.compareTo. The
     * descending order swaps the operands instead of negating the result.
     */
    static class PriceComparator implements Comparator {
        boolean ascending = true;
        public PriceComparator(boolean ascending) {
            this.ascending = ascending;
        }

        @Override
        public int compare(Object o1, Object o2) {
            PbStockRecord value1 = (PbStockRecord) o1;
            PbStockRecord value2 = (PbStockRecord) o2;
            if (ascending) {
                return Float.valueOf(value1.OptionRecord.StrikePrice).compareTo(value2.OptionRecord.StrikePrice);
            } else {
                return Float.valueOf(value2.OptionRecord.StrikePrice).compareTo(value1.OptionRecord.StrikePrice);
            }
        }
    }

    /**
     * 根据字段ID构造期权的字段列表json字符串
     */

    private String buildOptionFieldNoString() {

        ArrayList<String> filedIDList = new ArrayList<String>();

        filedIDList.add(String.valueOf(5));
        filedIDList.add(String.valueOf(17));

        filedIDList.add(String.valueOf(23));
        filedIDList.add(String.valueOf(72));
        filedIDList.add(String.valueOf(73));

        filedIDList.add(String.valueOf(6));
        filedIDList.add(String.valueOf(305));
        filedIDList.add(String.valueOf(306));
        filedIDList.add(String.valueOf(320));
        filedIDList.add(String.valueOf(319));
        filedIDList.add(String.valueOf(300));
        filedIDList.add(String.valueOf(301));
        filedIDList.add(String.valueOf(304));

        filedIDList.add(String.valueOf(314));
        filedIDList.add(String.valueOf(315));
        filedIDList.add(String.valueOf(317));
        filedIDList.add(String.valueOf(316));
        filedIDList.add(String.valueOf(318));

        filedIDList.add(PbSTD.IntToString(3));
        filedIDList.add(PbSTD.IntToString(4));
        filedIDList.add(PbSTD.IntToString(6));
        filedIDList.add(PbSTD.IntToString(305));


        return PbViewTools.getHQSubscribeFieldNoArray(filedIDList);
    }

    /**
     * 根据标题项设定构造期权的字段列表json字符串
     */
    private String buildTitleFieldNoString() {
        if (titleSettings == null) {
            titleSettings = PbStockOptionConfigBean.getInstance().getTitleSettingArray_DZ();
        }

        ArrayList<String> filedIDList = new ArrayList<String>();

        for (PbMyTitleSetting setting : titleSettings) {
            filedIDList.add(setting.id);
        }

        filedIDList.add(PbSTD.IntToString(3));
        filedIDList.add(PbSTD.IntToString(4));
        filedIDList.add(PbSTD.IntToString(6));
        filedIDList.add(PbSTD.IntToString(305));

        return PbViewTools.getHQSubscribeFieldNoArray(filedIDList);
    }
}
