/*
 * Singleton stock index market configuration. It uses the same market type "0" as the stock
 * configuration but its own menu file, title files and preference key, so the two keep separate
 * settings.
 */
package com.galrero.pbkit.config.system;


/**
 * Stock index market configuration (market type "0": PbStockIndexMarket.xml, list titles PbStockIndexTitleSetting.xml).
 */
public class PbStockIndexConfigBean extends PbBaseMarketConfigBean {
    private static PbStockIndexConfigBean instance;

    private PbStockIndexConfigBean() {
        super();
        PbBaseMarketConfigBean.Builder builder = new PbBaseMarketConfigBean.Builder()
                .marketType("0")
                .hqMarketFilename("PbStockIndexMarket.xml")
                .titleSettingFilename("PbStockIndexTitleSetting.xml")
                .userTitleSettingFilename("PbStockIndexTitleSetting.dat")
                .titleConfigPrefKey("zsconfigpref");
        // Applies the builder's values; getInstance only returns the instance after this has run.
        build(builder);
    }

    public static synchronized PbStockIndexConfigBean getInstance() {
        if (null == instance) {
            instance = new PbStockIndexConfigBean();
        }
        return instance;
    }
}
