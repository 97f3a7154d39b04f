/*
 * Reads and writes user display and trading preferences in the "MySettingConfig" store of
 * PbPreferenceEngine, each setting under its own key with a default when unset. The order-price
 * settings use a list index on the caller's side but store a mode code. Mode 8 is stored as mode 0
 * plus a separate boolean flag, and the getters combine the two back into the index, so each save
 * and get pair must agree on that encoding.
 */
package com.galrero.pbmobile.utils;

import com.galrero.commutils.fileutils.PbPreferenceEngine;

public class PbSettingDataManager {
    /**
     * Labels matched by position to sKmkmPriceModeQH, so index 3 is the label for mode code 8.
     * Both arrays must keep the same length and order.
     */
    public static final String[] sKmkmPriceTypesQH = new String[]{"对手价", "最新价", "挂单价", "对手价超一"};
    public static final int[] sKmkmPriceModeQH = new int[]{0, 1, 2, 8};

    /**
     * Values stored by saveKlineFormType; getKlineFormType returns KCANDLE when nothing has been
     * saved.
     */
    public interface KlineFormId {
        String KBAR = "BAR";
        String KCANDLE = "CANDLE";
        String KCLOSE = "CLOSE";
        String KTOWER = "TOWER";
    }

    public static final String[] sKmkmPriceTypesGPQQ = new String[]{"对手价", "最新价", "挂单价", "对手价超一"};
    public static final int[] sKmkmPriceModeGPQQ = new int[]{0, 1, 2, 8};
    /**
     * Two labels whose position is saved unchanged by saveRightCjDetailIndex.
     */
    public static final String[] sRightCjDetail = new String[]{"由上至下", "由下至上"};

    /**
     * arrayRawId must be 0 to 3, or the array lookup throws ArrayIndexOutOfBoundsException.
     * Example: index 3 gives mode 8, which is saved as mode 0 with the flag true; index 2 gives
     * mode 2 with the flag false.
     */
    public static void saveQhKmkmPrice(int arrayRawId) {
        int priceMode = sKmkmPriceModeQH[arrayRawId];
        boolean isChaoyi = false;
        switch (priceMode) {
            case 8:
                isChaoyi = true;
                priceMode = 0;
                break;
        }
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DefaultKMKMMode_QH", priceMode);
        PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "DefaultKMKMMode_CHAOYI_QH", isChaoyi);
    }

    /**
     * Reverses saveQhKmkmPrice. Mode 0 with the flag gives 3, and modes 0, 1 and 2 without it give
     * their own index. Any other stored value falls back to 0.
     */
    public static int getQhKmkmPriceIndex() {
        int priceModeIndex = 0;
        int priceMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultKMKMMode_QH", 0);
        boolean isChaoyi = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultKMKMMode_CHAOYI_QH", false);
        switch (priceMode) {
            case 1:
                priceModeIndex = 1;
                break;
            case 2:
                priceModeIndex = 2;
                break;
            case 0:
                if (isChaoyi) {
                    priceModeIndex = 3;
                    break;
                } else {
                    priceModeIndex = 0;
                    break;
                }
        }
        return priceModeIndex;
    }

    /**
     * Same encoding as saveQhKmkmPrice, with the index looked up among the codes {0, 1, 2, 8} and
     * saved under the _QQ keys.
     */
    public static void saveGPQQKmkmPrice(int arrayRawId) {
        int priceMode = sKmkmPriceModeQH[arrayRawId];
        boolean isChaoyi = false;
        switch (priceMode) {
            case 8:
                isChaoyi = true;
                priceMode = 0;
                break;
        }
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DefaultKMKMMode_QQ", priceMode);
        PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "DefaultKMKMMode_CHAOYI_QQ", isChaoyi);
    }

    /**
     * Counterpart of getQhKmkmPriceIndex for the _QQ keys, with the same fallback to 0.
     */
    public static int getGPQQKmkmPriceIndex() {
        int priceModeIndex = 0;
        int priceMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultKMKMMode_QQ", 0);
        boolean isChaoyi = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultKMKMMode_CHAOYI_QQ", false);
        switch (priceMode) {
            case 1:
                priceModeIndex = 1;
                break;
            case 2:
                priceModeIndex = 2;
                break;
            case 0:
                if (isChaoyi) {
                    priceModeIndex = 3;
                    break;
                } else {
                    priceModeIndex = 0;
                    break;
                }
        }
        return priceModeIndex;
    }

    public static void saveRightCjDetailIndex(int index) {
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "PREF_KEY_RIGHT_CJ_DETIAL_INDEX", index);
    }

    public static int getRightCjDetailIndex() {
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "PREF_KEY_RIGHT_CJ_DETIAL_INDEX", 0);
    }

    public static void saveKlineFormType(String id) {
        PbPreferenceEngine.getInstance().saveString("MySettingConfig", "PREF_KEY_KLINE_TYPE", id);
    }

    public static String getKlineFormType() {
        return PbPreferenceEngine.getInstance().getString("MySettingConfig", "PREF_KEY_KLINE_TYPE", KlineFormId.KCANDLE);
    }

    /**
     * Returns false until setQhTradeTabAuto stores a value.
     */
    public static boolean isQhTradeTabAuto() {
        return PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_Trade_TAB_AUTO_QH", false);
    }

    public static void setQhTradeTabAuto(boolean isAuto) {
        PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "Is_Trade_TAB_AUTO_QH", isAuto);
    }
}
