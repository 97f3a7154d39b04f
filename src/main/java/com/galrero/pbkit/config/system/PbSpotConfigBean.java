/*
 * Singleton market configuration for market type "10", built on PbBaseMarketConfigBean with the
 * cash title files. It adds a separate PbMarketTitleConfig for panKou titles, a list of swap-open
 * contracts resolved against the quote name tables, and readers for several trade-config switches.
 * initSettings initialises both title configurations. initSpotTradeHY resolves contracts only for
 * markets whose name tables PbHQDataManager already holds.
 */
package com.galrero.pbkit.config.system;

import android.text.TextUtils;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbMyTitleSetting;

import java.util.ArrayList;

import net.minidev.json.JSONArray;

public class PbSpotConfigBean extends PbBaseMarketConfigBean {


    private static PbSpotConfigBean instance = null;

    //互换开权限的合约
    private ArrayList<PbCodeInfo> spotHYCodes;
    //行情盘口
    private PbMarketTitleConfig panKouConfig;

    private PbSpotConfigBean(){
        super.build(new PbBaseMarketConfigBean.Builder()
                .marketType("10")
                .hqMarketFilename("PbCashMarket.xml")
                .titleSettingFilename("PbCashTitleSetting.xml")
                .userTitleSettingFilename("PbCashTitleSetting.dat")
                .titleConfigPrefKey("xhconfigpref")
        );

        spotHYCodes = new ArrayList<>();
        // The panKou titles use their own XML, data file and preference key, so their version
        // check and user selection are tracked separately from the main title settings.
        panKouConfig = new PbMarketTitleConfig(PbGlobalData.getInstance().getContext(), "PbCashPankouSetting.xml", "PbCashPankouSetting.dat", "xhpankouconfigpref");
    }

    public static PbSpotConfigBean getInstance() {
        if (instance == null) {
            instance = new PbSpotConfigBean();
        }
        return instance;
    }

    @Override
    public void initSettings() {
        // The base settings are initialised first, then the panKou titles.
        super.initSettings();
        this.initPanKouTitleSetting();
    }

    private void initPanKouTitleSetting(){
        if(this.panKouConfig != null){
            this.panKouConfig.initTitleSetting();
        }
    }

    /**
     * Returns null only when panKouConfig is null. Before initSettings has run, the inner list
     * itself is still null.
     */
    public ArrayList<PbMyTitleSetting> getPanKouTitleSettingArray() {
        ArrayList<PbMyTitleSetting> result = null;
        if (this.panKouConfig != null) {
            result = this.panKouConfig.getTitleSettingArray();
        }
        return result;
    }


    /**
     * 加载现货的互换开权限的商品
     * 每项格式："市场|市场,合约|合约"，合约为*表示该市场所有合约，合约尾部带*表示前缀匹配
     */
    public void initSpotTradeHY() {
        // Each entry is split into a market part and a contract part, and each is read field by
        // field with the 1-based PbSTD.GetValue index. For example, "1|2,AB*|CD" visits markets 1
        // and 2 and adds every contract starting with "AB" plus any whose ID equals "CD" ignoring
        // case.
        JSONArray swapOpenContracts = PbTradeConfigJson.getInstance().getSwapOpenContractsArray();
        // Rebuilt on every call (it runs on each quote reconnect), so entries do not pile up.
        this.spotHYCodes.clear();
        if(swapOpenContracts != null && !swapOpenContracts.isEmpty()){
            for(int i = 0; i< swapOpenContracts.size(); i++) {
                String substring = (String) (swapOpenContracts.get(i));
                if(!TextUtils.isEmpty(substring)){
                    // Only entries with exactly one comma are used. String.split drops trailing
                    // empty parts, so "1," yields one part and is skipped.
                    String[] markets = substring.split(",");
                    if(markets.length == 2){
                        String marketStr = markets[0];
                        String contractIDsStr = markets[1];

                        if(marketStr == null || marketStr.isEmpty()
                                ||contractIDsStr == null || contractIDsStr.isEmpty()){
                            continue;
                        }

                        //处理不同market的逻辑
                        for (int j = 0; j < 50; j++) { //最多处理50个市场
                            String strMarket = PbSTD.GetValue(marketStr, j + 1, '|');
                            // Field reading stops at the first empty field, so any markets after
                            // an empty field in the list are not reached.
                            if (strMarket.isEmpty()) {
                                break;
                            } else {
                                // The parsed market number is narrowed to short to look up the
                                // name table.
                                short marketId = (short)PbSTD.StringToInt(strMarket);
                                ArrayList<PbNameTableItem> nameTableArray = PbHQDataManager.getInstance().getNameTableArray(marketId);
                                // A market without a name table is skipped; the markets after
                                // it in the same entry are still processed.
                                if (nameTableArray == null) {//无效市场不处理
                                    continue;
                                }

                                long total = nameTableArray.size();
                                // Only the exact text "*" means all contracts of the market;
                                // anything else is treated as a contract list.
                                if (!contractIDsStr.equals("*")) {//限制合约名称
                                    //合约过滤
                                    for (int m = 0; m < 50; m++) {//最多处理50个合约
                                        String strContract = PbSTD.GetValue(contractIDsStr, m + 1, '|');
                                        if (strContract.isEmpty()) {
                                            break;
                                        }
                                        //补充匹配的合约到spotHYCodes
                                        boolean isMachFun = false;
                                        // With the trailing star removed, "AB*" becomes the prefix
                                        // "AB". The prefix test is case-sensitive, while the exact
                                        // test below ignores case.
                                        if (strContract.endsWith("*")) {//尾部带*,需要模糊匹配
                                            isMachFun = true;
                                            strContract = strContract.substring(0, strContract.length() - 1);
                                        }

                                        for (int k = 0; k < total; k++) {
                                            PbNameTableItem nameTableItem = nameTableArray.get(k);
                                            //尾部带*,需要模糊匹配
                                            if (isMachFun) {
                                                if (nameTableItem.ContractID.startsWith(strContract)) {

                                                    PbCodeInfo codeInfo = new PbCodeInfo();
                                                    codeInfo.MarketID = nameTableItem.MarketID;
                                                    codeInfo.ContractID = nameTableItem.ContractID;
                                                    codeInfo.ContractName = nameTableItem.ContractName;
                                                    // Duplicates are not removed, so a contract matched by
                                                    // two patterns is added twice.
                                                    this.spotHYCodes.add(codeInfo);
                                                }
                                            } else {//顶格精确匹配
                                                if (nameTableItem.ContractID.equalsIgnoreCase(strContract)) {

                                                    PbCodeInfo codeInfo = new PbCodeInfo();
                                                    codeInfo.MarketID = nameTableItem.MarketID;
                                                    codeInfo.ContractID = nameTableItem.ContractID;
                                                    codeInfo.ContractName = nameTableItem.ContractName;
                                                    this.spotHYCodes.add(codeInfo);
                                                }
                                            }
                                        }

                                    }
                                } else {//不限制合约，添加该市场所有合约
                                    // Every name-table entry of the market is copied in table
                                    // order.
                                    for (int k = 0; k < total; k++) {
                                        PbNameTableItem nameTableItem = nameTableArray.get(k);

                                        PbCodeInfo codeInfo = new PbCodeInfo();
                                        codeInfo.MarketID = nameTableItem.MarketID;
                                        codeInfo.ContractID = nameTableItem.ContractID;
                                        codeInfo.ContractName = nameTableItem.ContractName;
                                        this.spotHYCodes.add(codeInfo);
                                    }
                                }

                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the live list, which initSpotTradeHY clears and refills.
     */
    public ArrayList<PbCodeInfo> getSpotHY(){
        return this.spotHYCodes;
    }

    //判断当前XH市场是否支持直接清仓
    public boolean isXHMarketSuppportJZ(int marketId){
        // Only when processCloseDay is 1 can this return true. An empty closeDayMarket then allows
        // every market; otherwise the ID must equal one of its '|' fields. For example, with
        // "3|5", market 5 gives true and market 4 gives false.
        int isProcessCloseDay = PbTradeConfigJson.getInstance().getConfig().readSectionInt("processCloseDay", 0);
        if (isProcessCloseDay == 1) {
            String strXHMarketSuppCloseDay = PbTradeConfigJson.getInstance().getConfig().readSectionString("closeDayMarket", "");
            if (!strXHMarketSuppCloseDay.isEmpty()) {
                String[] aryMarket = strXHMarketSuppCloseDay.split("\\|");
                for (int i = 0; i < aryMarket.length; i++) {

                    int supportMarketId = PbSTD.StringToInt(aryMarket[i]);
                    if (marketId == supportMarketId) {
                        return true;
                    }
                }
            } else{
                return true;
            }
        }

        return false;
    }

    //交易面板:标题栏
    public String getXHOrderKPSegmentTitiles(){
        return PbTradeConfigJson.getInstance().getConfig().readSectionString("orderKPSegmentTitles");
    }

    //委托单详情：菜单项
    public String getXHOrderMenuSegmentTitiles(){
        return PbTradeConfigJson.getInstance().getConfig().readSectionString("orderMenuSegmentItems");
    }

    public ArrayList<Integer> getXHGPRuluesMarkets() {
        ArrayList<Integer> markets = new ArrayList<>();

        // Each non-empty string element is converted with StringToInt. A missing or empty array
        // gives an empty list, and a non-string element throws ClassCastException.
        JSONArray xhGPRulesMarketArray = PbTradeConfigJson.getInstance().getConfig().readSectionJSONArray("groupAttributeStock");
        if(xhGPRulesMarketArray != null && !xhGPRulesMarketArray.isEmpty()){
            for(int i = 0; i< xhGPRulesMarketArray.size(); i++) {
                String substring = (String) (xhGPRulesMarketArray.get(i));
                if(!TextUtils.isEmpty(substring)){
                    markets.add(PbSTD.StringToInt(substring));
                }
            }
        }

        return markets;
    }
}
