package com.galrero.uimanager.data;

/**
 * A money banner item: title and its field id and backup field id.
 */
public class PbTradeZJRecord {
    public String mTitle = "";
    public int[] mStepVaules = new int[2];
}
