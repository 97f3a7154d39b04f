/*
 * Holds one market menu's title, index group code, variety code and rule list. Both the
 * constructor and the setter turn a null rule list into an empty one, so readers after either call
 * iterate an empty list rather than hit null.
 */
package com.galrero.uimanager.data;

import java.util.ArrayList;

/**
 * A menu of a market (title, index group code, variety code) with its rules.
 */
public class PbCUserMarketMenu {
    public String mTitle;
    public String mZsGroupCode;
    public String mBreedCode;
    public ArrayList<PbCUserMarketMenuRule> mRules;

    public PbCUserMarketMenu(String title, String zsGroupCode, String breedCode, ArrayList<PbCUserMarketMenuRule> rules) {
        this.mTitle = title;
        this.mZsGroupCode = zsGroupCode;
        this.mBreedCode = breedCode;
        this.mRules = rules == null ? new ArrayList<>() : rules;
    }

    public void setUserMarketMenuRules(ArrayList<PbCUserMarketMenuRule> rules) {
        this.mRules = rules == null ? new ArrayList<>() : rules;
    }
}
