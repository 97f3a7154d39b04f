package com.galrero.pbmobile.settings;

import android.os.Bundle;

import com.galrero.pbmobile.utils.PbSettingDataManager;

/**
 * Default price kind of a futures quick order from the detail page (对手价, 最新价, 挂单价,
 * 对手价超一), kept by PbSettingDataManager where the quick-trade bar reads it.
 */
public class PbQhKmkmPriceSettingActivity extends PbSimpleSettingActivity {

    @Override
    protected String getSettingTitle() {
        return "期货下单默认价格";
    }

    @Override
    protected Object[][] getSwitches() {
        return new Object[0][];
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addChoices(PbSettingDataManager.sKmkmPriceTypesQH, PbSettingDataManager.getQhKmkmPriceIndex(), PbSettingDataManager::saveQhKmkmPrice);
    }
}
