/*
 * Singleton stock option market configuration built like the other market beans, with market type
 * "6". It also tells whether the quote service supports this market.
 */
package com.galrero.pbkit.config.system;


/**
 * Stock option market configuration (market type "6": PbStockOptionMarket.xml, list titles PbGPQiQuanTitleSetting.xml).
 */
public class PbStockOptionConfigBean extends PbBaseMarketConfigBean {
    private static PbStockOptionConfigBean instance;

    private PbStockOptionConfigBean() {
        super();
        PbBaseMarketConfigBean.Builder builder = new PbBaseMarketConfigBean.Builder()
                .marketType("6")
                .hqMarketFilename("PbStockOptionMarket.xml")
                .titleSettingFilename("PbGPQiQuanTitleSetting.xml")
                .userTitleSettingFilename("PbGPQiQuanTitleSetting.dat")
                .titleConfigPrefKey("gpqqconfigpref");
        // Applies the files and the preference key above, and makes the option menus and title
        // settings readable through the base class.
        build(builder);
    }

    public static synchronized PbStockOptionConfigBean getInstance() {
        if (null == instance) {
            instance = new PbStockOptionConfigBean();
        }
        return instance;
    }

    /** Stock option quotes are supported (PbCommConfig.json hqSupport lists type 6). */
    public boolean isHQSupportGPQQ() {
        // Checks the same type string "6" that was given to the builder, so the support check and
        // the menus refer to one market type.
        return com.galrero.uimanager.data.PbGlobalData.getInstance().isHQSupport("6");
    }
}
