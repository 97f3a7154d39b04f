package com.galrero.uimanager.data;

/**
 * A quick-trade request waiting for its reply: login type, split-order number, fast-cancel flag.
 */
public class PbRequestItem {
    public String mLoginType = "";
    public boolean isChaidan;
    public int chaidanNo;
    public boolean isKJFS;
}
