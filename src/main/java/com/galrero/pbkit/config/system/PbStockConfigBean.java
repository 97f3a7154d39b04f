/*
 * Singleton stock market configuration built from its files by the base class. It adds two views
 * of the parsed configuration: the index contracts named by type "1" menu rules, and every menu of
 * every market as a checked list entry.
 */
package com.galrero.pbkit.config.system;

import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.uimanager.data.PbCUserMarket;
import com.galrero.uimanager.data.PbCUserMarketMenu;
import com.galrero.uimanager.data.PbCUserMarketMenuRule;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.uimanager.data.PbStockMenuSettingData;

import java.util.ArrayList;

/**
 * Stock market configuration (market type "0": PbStockMarket.xml, list titles PbStockTitleSetting.xml).
 */
public class PbStockConfigBean extends PbBaseMarketConfigBean {
    private static PbStockConfigBean instance;

    private PbStockConfigBean() {
        super();
        PbBaseMarketConfigBean.Builder builder = new PbBaseMarketConfigBean.Builder()
                .marketType("0")
                .hqMarketFilename("PbStockMarket.xml")
                .titleSettingFilename("PbStockTitleSetting.xml")
                .userTitleSettingFilename("PbStockTitleSetting.dat")
                .titleConfigPrefKey("gpconfigpref");
        // build must run in the constructor, since getRuleList and getSettingList below read what
        // it loaded.
        build(builder);
    }

    public static synchronized PbStockConfigBean getInstance() {
        if (null == instance) {
            instance = new PbStockConfigBean();
        }
        return instance;
    }

    /** The index contracts of the stock markets' index menus (rules of type "1"). */
    public ArrayList<PbCodeInfo> getHSZhiShuArray() {
        ArrayList<PbCodeInfo> out = new ArrayList<>();
        ArrayList<PbCUserMarketMenuRule> rules = getRuleList();
        if (rules != null) {
            for (PbCUserMarketMenuRule r : rules) {
                // Only rules of type "1" that have a non-empty code are kept; a null rule list
                // gives an empty result.
                if ("1".equals(r.mType) && r.mCode != null && !r.mCode.isEmpty()) {
                    // For example, a rule with mMarketID "1000" and mCode "000001" becomes
                    // PbCodeInfo(1000, "000001").
                    out.add(new PbCodeInfo(com.galrero.commutils.strbuf.PbSTD.StringToInt(r.mMarketID), r.mCode));
                }
            }
        }
        return out;
    }

    /** The stock markets' menus as list entries (all shown). */
    public ArrayList<PbStockMenuSettingData> getStockMenus() {
        ArrayList<PbStockMenuSettingData> out = new ArrayList<>();
        ArrayList<PbCUserMarket> markets = getSettingList();
        if (markets != null) {
            for (PbCUserMarket m : markets) {
                // Menus are flattened in market order, then in menu order within each market.
                for (PbCUserMarketMenu menu : m.getMarketMenuList()) {
                    PbStockMenuSettingData d = new PbStockMenuSettingData();
                    // The menu's breed code string becomes the entry's numeric id.
                    d.id = PbSTD.StringToInt(menu.mBreedCode);
                    d.name = menu.mTitle;
                    d.checked = true;
                    out.add(d);
                }
            }
        }
        return out;
    }
}
