/*
 * Singleton view of PbHQConfig.json that turns its sections into market lists, option trade status
 * text, five-level quote settings, a price request interval, and the waipan button titles and
 * URLs. Reads go through the base class helpers. The option status map and the five-level market
 * set are read once and then cached in fields. Show and hide choices for the five-level panel live
 * in the shared preference engine, with defaults taken from this JSON.
 */
package com.galrero.pbkit.config.system;

import android.content.Context;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.uimanager.data.PbGlobalData;

import java.util.ArrayList;
import java.util.HashSet;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbHQConfigJson extends PbConfigBaseJson {
    private static PbHQConfigJson instance;
    private JSONObject optionTradeStatusJson;
    private HashSet<String> fiveGearMarkets;

    private PbHQConfigJson(Context context, String fileName) {
        super(context, fileName);
    }

    public static PbHQConfigJson getInstance() {
        if (null == instance) {
            instance = new PbHQConfigJson(PbGlobalData.getInstance().getContext(), "PbHQConfig.json");
        }
        return instance;
    }

    /**
     * Rereads the JSON through the base class. The cached status map and five-level market set are
     * left as they were.
     */
    public void reloadConfig() {
        super.reloadConfig("PbHQConfig.json");
    }

    public String getStockSortMenu() {
        return readSectionString("sortmenu");
    }

    public ArrayList<String> getOptionMarkets() {
        return readMarketList("optionMarket");
    }

    public ArrayList<String> getStockMarkets() {
        return readMarketList("stockMarket");
    }

    //期货期权市场列表
    public ArrayList<String> getFuturesOptionMarkets() {
        return readMarketList("futureOptionMarket");
    }

    public ArrayList<String> getIndexOptionMarkets() {
        return readMarketList("indexOptionMarket");
    }

    /**
     * Returns a new list holding the section's strings in order, with empty entries dropped. The
     * list is empty when the section is missing, and elements that are not strings cause a
     * ClassCastException.
     */
    private ArrayList<String> readMarketList(String sName) {
        //0.数据源
        JSONArray sourceJSOA = readSectionJSONArray(sName);
        //1.目标
        ArrayList<String> tagetM = new ArrayList<String>();
        //2.遍历解析填充
        if (null != sourceJSOA) {
            int sourceSize = sourceJSOA.size();
            for (int index = 0; index < sourceSize; index++) {
                String sMIDItem = (String) sourceJSOA.get(index);
                if (TextUtils.isEmpty(sMIDItem)) {
                    continue;
                }

                tagetM.add(sMIDItem);
            }
        }
        //3.返回
        return tagetM;
    }


    public String getTradeStatus(String status) {
        // Loaded on the first call and reused afterwards. A status key absent from the section
        // yields an empty string rather than null.
        if (null == optionTradeStatusJson) {
            optionTradeStatusJson = readSectionJSONObject("optionTradeStatus");
        }
        String statusText = optionTradeStatusJson.getAsString(status);
        if (statusText == null) {
            statusText = "";
        }
        return statusText;
    }


    /**
     * Market ids are compared as decimal text, so marketId 12 matches the entry "12". Null entries
     * in supportMarket are ignored, and a missing array leaves the set empty, so every id gives
     * false.
     */
    public boolean isInFiveGearMarketList(short marketId) {
        if (null == fiveGearMarkets) {
            fiveGearMarkets = new HashSet<String>();
            JSONArray stArr = this.readFieldJSONArray("fiveGear", "supportMarket");
            if (null != stArr) {
                for (int index = 0; index < stArr.size(); index++) {
                    String market = (String) stArr.get(index);
                    if (null != market) {
                        fiveGearMarkets.add(market);
                    }
                }
            }
        }

        return fiveGearMarkets.contains(String.valueOf(marketId));
    }

    @Deprecated
    public boolean isShowWuDangFromPrefSetting() {
        return isShowWuDangFromPrefSetting(true);
    }

    /*
     * @param isTrendView 是否走势（分时，多日），默认走势
     * */
    public boolean isShowWuDangFromPrefSetting(boolean isTrendView) {
        // Trend views and K-line views keep separate preference keys. When nothing has been saved,
        // the default comes from isFiveGearDefaultShow.
        if (isTrendView) {
            return PbPreferenceEngine.getInstance().getBoolean("com.galrero.preference.uimanager",
                    "PbKey_OpenWudang_trendview", isFiveGearDefaultShow());
        } else {
            return PbPreferenceEngine.getInstance().getBoolean("com.galrero.preference.uimanager",
                    "PbKey_OpenWudang_klineview", isFiveGearDefaultShow());
        }
    }

    @Deprecated
    public void setWudangOpenToPrefSetting(boolean isShow) {
        setWudangOpenToPrefSetting(isShow, true);
    }

    /*
     * @param isTrendView 是否走势（分时，多日），默认走势
     * */
    public void setWudangOpenToPrefSetting(boolean isShow, boolean isTrendView) {
        if (isTrendView) {
            PbPreferenceEngine.getInstance().saveBoolean("com.galrero.preference.uimanager",
                    "PbKey_OpenWudang_trendview", isShow);
        } else {
            PbPreferenceEngine.getInstance().saveBoolean("com.galrero.preference.uimanager",
                    "PbKey_OpenWudang_klineview", isShow);
        }
    }

    /**
     * 保存显示买卖五档是否显示价格设置
     *
     * @param isShow true为显示 false为隐藏
     */
    public void setShowWudangPricePrefSetting(boolean isShow) {
        PbPreferenceEngine.getInstance().saveBoolean("com.galrero.preference.uimanager",
                "PbKey_ShowFivePrice_IfHave", isShow);
    }

    /**
     * 获取是否显示买卖五档价格设置
     *
     * @return [true:是] [false:否]
     */
    public boolean getShowWudangPricePrefSetting() {
        // Defaults to showing prices when the preference was never saved.
        return PbPreferenceEngine.getInstance().getBoolean("com.galrero.preference.uimanager",
                "PbKey_ShowFivePrice_IfHave", true);
    }

    /**
     * Only the value "1" for defaultNotShow hides the panel by default; any other value shows it.
     */
    private boolean isFiveGearDefaultShow() {
        String defaultShowStr = readFieldString("fiveGear", "defaultNotShow");
        return !(defaultShowStr.equals("1"));
    }


    public int getFlowPriceRequestIntervals() {
        String intervals = readSectionString("FlowPriceRequestInterval", "5");
        return PbSTD.StringToInt(intervals);
    }

    public String getWaiPanBuyHQUrl() {
        return readSectionString("waipanBuyHQURL", "");
    }

    public String getWaiPanBuyHQBtnTitle() {
        return readSectionString("waipanBuyHQBtnTitle", "");
    }

    public String getWaiPanRegisterBtnTitle() {
        return readSectionString("waipanRegistHQBtnTitle", "");
    }

    public String getWaiPanRegisterHqUrl() {
        return readSectionString("waipanRegistHQURL", "");
    }


}
