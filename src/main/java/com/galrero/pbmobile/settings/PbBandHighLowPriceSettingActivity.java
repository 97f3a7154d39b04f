package com.galrero.pbmobile.settings;

/**
 * Whether the chart marks the band's highest and lowest price.
 */
public class PbBandHighLowPriceSettingActivity extends PbSimpleSettingActivity {

    @Override
    protected String getSettingTitle() {
        return "高低价标注";
    }

    @Override
    protected Object[][] getSwitches() {
        return new Object[][]{{"BandHighLowPriceSetting", "显示区间最高最低价", true}};
    }
}
