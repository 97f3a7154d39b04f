/*
 * Offers four switches for hollow candles: Yang and Ying, each under a white-theme key and a
 * black-theme key. The two static readers use the same keys and defaults as the switch table, so
 * code that reads a switch the user never touched gets what the page shows.
 */
package com.galrero.pbmobile.settings;

/**
 * K-line candle style: hollow or solid rising and falling candles, per theme.
 */
public class PbKLineStyleSettingActivity extends PbSimpleSettingActivity {

    public static boolean isYangKlineStyleHollow(boolean isWhite) {
        return prefs().getBoolean(isWhite ? "PREF_KEY_YANG_HOLLOW_WHITE" : "PREF_KEY_YANG_HOLLOW_BLACK", true);
    }

    /**
     * isWhite picks the white-theme key, else the black one. An unset key reads false, the same as
     * the switch default.
     */
    public static boolean isYingKlienStyleHollow(boolean isWhite) {
        return prefs().getBoolean(isWhite ? "PREF_KEY_YING_HOLLOW_WHITE" : "PREF_KEY_YING_HOLLOW_BLACK", false);
    }

    @Override
    protected String getSettingTitle() {
        return "K线样式";
    }

    @Override
    protected Object[][] getSwitches() {
        return new Object[][]{{"PREF_KEY_YANG_HOLLOW_WHITE", "阳线空心(白色主题)", true}, {"PREF_KEY_YING_HOLLOW_WHITE", "阴线空心(白色主题)", false}, {"PREF_KEY_YANG_HOLLOW_BLACK", "阳线空心(黑色主题)", true}, {"PREF_KEY_YING_HOLLOW_BLACK", "阴线空心(黑色主题)", false}};
    }
}
