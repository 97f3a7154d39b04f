package com.galrero.pbkit.config.system;

import com.galrero.uimanager.data.PbCUserMarket;
import com.galrero.uimanager.data.PbCUserMarketMenuRule;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A market menu configuration: markets, their server types, menus and rules.
 */
public interface IPbMarketHqConfig {
    ArrayList<String> getMarketList();

    HashMap<String, String> getMarketListWithServerType();

    ArrayList<PbCUserMarket> getSettingList();

    ArrayList<PbCUserMarketMenuRule> getRuleList();

    int getRuleType(int marketID, String code);
}
