package com.galrero.pbmobile.settings;

/**
 * Futures breeds hidden from the quote lists (blocked breeds, kept comma separated).
 */
public class PbQHBlockBreedsActivity extends PbSimpleSettingActivity {

    static final String KEY_BLOCK_BREEDS = "PREF_KEY_QH_BLOCK_BREEDS";

    public static int getBlockBreedNum() {
        String breeds = prefs().getString(KEY_BLOCK_BREEDS, "");
        return breeds.isEmpty() ? 0 : breeds.split(",").length;
    }

    @Override
    protected String getSettingTitle() {
        return "屏蔽品种";
    }

    @Override
    protected Object[][] getSwitches() {
        return new Object[][]{};
    }
}
