/*
 * Builds the entrust list for the current trade account. updateEntrustData reads the "data" array
 * from the account's DRWT object and writes display fields into each record in place, under the
 * Consts keys. These fields include a name that may be split over two lines with a matching row
 * height, price and quantities, direction text and colour, state, time, note, cancel flags and TAS
 * support. It returns that same edited array, or null when there is no account, no DRWT object or
 * an empty array.
 */
package com.galrero.pbmobile.trade.tradedetailpages.datamanager;

import android.text.TextUtils;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbHQDefine;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class EntrustDataManager {

    private EntrustDataManager() {
    }

    public static EntrustDataManager getInstance() {
        return EntrustDataManager.SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        /**
         * Created when the holder class is first loaded on the first getInstance call; class
         * initialisation runs once even under concurrent calls.
         */
        public static EntrustDataManager INSTANCE = new EntrustDataManager();
    }

    /**
     * Records are changed in place, so each call rewrites the same keys on the array GetDRWT
     * returns. Null entries are skipped and stay in the array.
     */
    public JSONArray updateEntrustData() {
        PbTradeData tradeData = getCurrentTradeData();
        if (tradeData == null) return null;

        JSONObject jsonObj = tradeData.GetDRWT();
        if (jsonObj == null) return null;

        JSONArray retArray = (JSONArray) jsonObj.get("data");

        if (PbTradeDetailUtils.isListEmpty(retArray))
            return null;

        // The raw cast means an element that is not a JSONObject throws ClassCastException.
        for (JSONObject value : (Iterable<JSONObject>) (Iterable) retArray) {
            if (value == null) continue;
            StringBuffer marketName = new StringBuffer();
            StringBuffer stockName = new StringBuffer();
            // Fills marketName and stockName as output buffers. The returned market value is used
            // below for the attribute and decimal lookups.
            int marketValue = PbTradeDetailUtils.getMarketInfoFromTradeInfo(value, marketName, stockName);

            // Names fall back in order: the trimmed stockName, then field "64", then field "63".
            String selectedName = stockName.toString().trim();
            if (TextUtils.isEmpty(selectedName)) {
                selectedName = value.getAsString("64");
            }

            if (TextUtils.isEmpty(selectedName)) {
                selectedName = value.getAsString("63");
            }

            // STOCK_TL markets split the name with tlStockSeparateString and need exactly two
            // parts. Other markets use separateStringByGouGuorCP and read parts 0 and 1 whenever
            // it returns true.
            boolean isTLMarket = false;
            int stockAttr = PbDataTools.getStockAttr(PbSTD.IntToString(marketValue), marketName.toString());
            // 判断是否为STOCK_TL属性
            if (PbHQDefine.STOCK_ATTR.STOCK_TL == stockAttr) isTLMarket = true;

            StringBuilder strStockName = new StringBuilder();

            ArrayList<String> nameArray = new ArrayList<String>();
            // A one-line name keeps the 40dp height. A split name, for example parts A and B
            // joined as "A\nB", switches to 50dp.
            int stockNameLayout = R.dimen.pb_hq_qq_height40dp;//40
            if (isTLMarket) {
                if (PbDataTools.tlStockSeparateString(selectedName, nameArray) && nameArray.size() == 2) {
                    selectedName = strStockName.append(nameArray.get(0)).append('\n').append(nameArray.get(1)).toString();
                    stockNameLayout = R.dimen.pb_hq_qq_height50dp;
                }
            } else if (PbDataTools.separateStringByGouGuorCP(selectedName, nameArray)) {
                selectedName = strStockName.append(nameArray.get(0)).append('\n').append(nameArray.get(1)).toString();
                stockNameLayout = R.dimen.pb_hq_qq_height50dp;
            }

            //价格
            String strPrice = PbTradeDetailUtils.getPrice(value, PbTradeDetailUtils.getMarketReservedDecimal(marketValue, marketName.toString()));

            // 成交数
            String strDealQuantity = PbTradeDetailUtils.formatWithDigits(value.getAsString("113"),0);
            //委托数
            String strEntrustQuantity = PbTradeDetailUtils.formatWithDigits(value.getAsString("130"),0);

            //委托状态
            String strEntrustState = value.getAsString("156");
            //委托时间
            String strEntrustTime = value.getAsString("159");
            //附加说明
            String strExtra = value.getAsString("163");

            //委托类型（指令名称）
           StringBuilder strEntrustType = new StringBuilder();
            // Writes the instruction name into strEntrustType and returns the colour stored under
            // TRADEDIRECTIONCOLOR. The builder object itself, not its string, is what gets stored
            // under TRADEDIRECTION.
            int tradeDirectionColor = PbTradeDetailUtils.getTradeDirection(value,strEntrustType);

            String isTAS = "";
            String stockCode = value.getAsString("63");
            String marketCode = value.getAsString("54");
            // The current account is fetched again for each record. When it is absent, isTAS keeps
            // its initial value.
            PbTradeData tradeDataTmp = PbJYDataManager.getInstance().getCurrentTradeData();
            //是否支持TAS
            if (tradeDataTmp != null) {
                int supportTAS = tradeDataTmp.isSupportTAS(marketCode, stockCode);
                // The integer support result is stored as its string form.
                isTAS = PbSTD.IntToString(supportTAS);
            }
            //可撤单
            boolean cancellable = PbDataTools.isTradeSucceed(strEntrustState);
            //匹配ISCDSTATUENABLE
            String isCancelStatusEnable = PbDataTools.isCDStatusEnabled(strEntrustState) ? "true" : "false";

            // CANCELLABLE holds the boolean from isTradeSucceed, while ISCDSTATUSENABLE holds the
            // string "true" or "false", so readers must handle both types.
            value.put(EntrustDataManager.Consts.ENTRUSTNAME,selectedName);
            value.put(EntrustDataManager.Consts.LIST_HEIGHT,stockNameLayout);
            value.put(EntrustDataManager.Consts.TRADEDIRECTION,strEntrustType);
            value.put(EntrustDataManager.Consts.TRADEDIRECTIONCOLOR,tradeDirectionColor);
            value.put(EntrustDataManager.Consts.PRICE,strPrice);
            value.put(EntrustDataManager.Consts.DEALQUANTITY,strDealQuantity);
            value.put(EntrustDataManager.Consts.ENTRUSTQUANTITY,strEntrustQuantity);
            value.put(EntrustDataManager.Consts.ENTRUSTTIME,strEntrustTime);
            value.put(EntrustDataManager.Consts.EXTRA,strExtra);
            value.put(EntrustDataManager.Consts.ENTRUSTSTATE,strEntrustState);
            value.put(EntrustDataManager.Consts.CANCELLABLE,cancellable);
            value.put(EntrustDataManager.Consts.ISCDSTATUSENABLE,isCancelStatusEnable);
            value.put(EntrustDataManager.Consts.ISTAS,isTAS);
        }

        return retArray;
    }

    private PbTradeData getCurrentTradeData() {
        return PbJYDataManager.getInstance().getCurrentTradeData();
    }

    /**
     * Key names under which derived fields sit beside each record's own numeric field ids, such as
     * "63" and "64".
     */
    public interface Consts {
        String OPTION = "option";
        String FUTURE = "future";
        String OPTION_SUGUAR = "option_sugar";
        String ENTRUSTQUANTITY = "entrustQuantity";//委托数
        String DEALQUANTITY ="dealQuantity"; //成交数
        String ENTRUSTNAME = "entrustName";//委托名称
        String TRADEDIRECTION = "tradeDirection";
        String PRICE = "price";//价格
        String LIST_HEIGHT = "listHeight";//委托高度
        String ENTRUSTTYPE = "entrustType";//指令名称
        String ENTRUSTTIME = "entrustTime";//委托时间
        String TRADEDIRECTIONCOLOR = "tradeDirectionColor";
        String ENTRUSTSTATE = "entrustState";//委托状态
        String EXTRA = "extra";//附加说明
        String ISTAS = "isTAS";//是否支持TAS
        String ISCDSTATUSENABLE = "isCancelStatusEnable";
        String CANCELLABLE = "cancellable";
    }
}
