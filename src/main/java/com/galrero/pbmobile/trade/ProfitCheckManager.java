package com.galrero.pbmobile.trade;

import java.util.HashMap;

/**
 * The contracts whose profit and loss has been checked in this trade session; cleared on logout.
 */
public class ProfitCheckManager {

    private static ProfitCheckManager instance;
    private final HashMap<String, Boolean> contractMap = new HashMap<>();

    public static synchronized ProfitCheckManager getInstance() {
        if (instance == null) {
            instance = new ProfitCheckManager();
        }
        return instance;
    }

    public void clearContractMap() {
        contractMap.clear();
    }
}
