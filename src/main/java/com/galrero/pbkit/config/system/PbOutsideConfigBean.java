/*
 * Singleton configuration for outer futures. The constructor fills a builder with the market type,
 * the menu file, the default and user title files and the preference key, and build applies them.
 */
package com.galrero.pbkit.config.system;


/**
 * Outer (foreign) futures market configuration (market type "9": PbWaiPanMarket.xml, list titles PbWaiPanTitleSetting.xml).
 */
public class PbOutsideConfigBean extends PbBaseMarketConfigBean {
    private static PbOutsideConfigBean instance;

    /**
     * Private, so the instance that getInstance creates lazily is the only one.
     */
    private PbOutsideConfigBean() {
        super();
        PbBaseMarketConfigBean.Builder builder = new PbBaseMarketConfigBean.Builder()
                .marketType("9")
                .hqMarketFilename("PbWaiPanMarket.xml")
                .titleSettingFilename("PbWaiPanTitleSetting.xml")
                .userTitleSettingFilename("PbWaiPanTitleSetting.dat")
                .titleConfigPrefKey("wpconfigpref");
        build(builder);
    }

    public static synchronized PbOutsideConfigBean getInstance() {
        if (null == instance) {
            instance = new PbOutsideConfigBean();
        }
        return instance;
    }
}
