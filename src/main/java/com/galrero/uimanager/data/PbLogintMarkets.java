package com.galrero.uimanager.data;

/**
 * A market kind a login offers: quote type supported and its outer-market quote support.
 */
public class PbLogintMarkets {
    private final String supportHQType;
    private final String hqWaiPanSupport;

    public PbLogintMarkets(String supportHQType, String hqWaiPanSupport) {
        this.supportHQType = supportHQType;
        this.hqWaiPanSupport = hqWaiPanSupport;
    }

    public String getSupportHQType() {
        return supportHQType;
    }

    public String getHqWaiPanSupport() {
        return hqWaiPanSupport;
    }
}
