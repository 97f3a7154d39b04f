/*
 * Keeps the last quick-trade quantity in the app's private "MySettingConfig" preferences and reads
 * it back as the next default.
 */
package com.galrero.pbmobile.trade;

import android.content.Context;
import android.content.SharedPreferences;

import com.galrero.pbmobile.PbMobileApplication;

/**
 * The order quantity last sent, offered as the default of the next quick order.
 */
public class PbTradeOrderDefaultCountUtil {

    static final String KEY_DEFAULT_AMOUNT = "DEFAULT_QUICK_TRADE_AMOUNT";

    private static SharedPreferences prefs() {
        return PbMobileApplication.getInstance().getSharedPreferences("MySettingConfig", Context.MODE_PRIVATE);
    }

    public static void saveDefaultQuickTradeAmount(int amount) {
        // Zero and negative amounts are ignored, so the stored value is always positive.
        if (amount > 0) {
            // apply() writes to disk in the background; a read right after already sees the new
            // value.
            prefs().edit().putInt(KEY_DEFAULT_AMOUNT, amount).apply();
        }
    }

    public static int getDefaultQuickTradeAmount() {
        // With nothing stored yet, the default quantity is 1.
        return prefs().getInt(KEY_DEFAULT_AMOUNT, 1);
    }
}
