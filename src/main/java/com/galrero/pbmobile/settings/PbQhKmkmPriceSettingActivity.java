package com.galrero.pbmobile.settings;

/**
 * Default price of a futures buy/sell order from the detail page.
 */
public class PbQhKmkmPriceSettingActivity extends PbSimpleSettingActivity {

    @Override
    protected String getSettingTitle() {
        return "期货下单默认价格";
    }

    @Override
    protected Object[][] getSwitches() {
        return new Object[][]{{"PREF_KEY_KMKM_PRICE_DUISHOU", "默认对手价", true}};
    }
}
