/*
 * Singleton configuration for the delayed outer futures lists. It shares market type "9" and the
 * default title file with the real-time configuration but has its own menu file.
 */
package com.galrero.pbkit.config.system;


/**
 * Delayed outer futures market configuration (market type "9": PbWaiPanDelayMarket.xml, list titles PbWaiPanTitleSetting.xml).
 */
public class PbOutsideDelayConfigBean extends PbBaseMarketConfigBean {
    private static PbOutsideDelayConfigBean instance;

    private PbOutsideDelayConfigBean() {
        super();
        PbBaseMarketConfigBean.Builder builder = new PbBaseMarketConfigBean.Builder()
                .marketType("9")
                .hqMarketFilename("PbWaiPanDelayMarket.xml")
                .titleSettingFilename("PbWaiPanTitleSetting.xml")
                .userTitleSettingFilename("PbWaiPanDelayTitleSetting.dat")
                .titleConfigPrefKey("wpdelayconfigpref");
        build(builder);
    }

    public static synchronized PbOutsideDelayConfigBean getInstance() {
        if (null == instance) {
            instance = new PbOutsideDelayConfigBean();
        }
        return instance;
    }
}
