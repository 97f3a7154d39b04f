/*
 * Keeps one lazily created instance holding an in-memory list of saved trade accounts. Deleting
 * empties that list and clears the trade-account preference set.
 */
package com.galrero.uimanager.data;

public class PbJYAccountDataManager {
    private static PbJYAccountDataManager instance;

    public static synchronized PbJYAccountDataManager getInstance() {
        if (instance == null) {
            instance = new PbJYAccountDataManager();
        }
        return instance;
    }

    private final java.util.ArrayList<String> savedAccounts = new java.util.ArrayList<>();

    /** Forgets the trade accounts saved on this device (after the company changes). */
    public void deleteMyTradeAccountData() {
        savedAccounts.clear();
        // Only the preference set named here is wiped; other preference sets stay.
        com.galrero.commutils.fileutils.PbPreferenceEngine.getInstance().clear("com.galrero.preference.tradeaccount");
    }
}
