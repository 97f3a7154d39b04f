package com.galrero.uimanager.data.cloudtrade;

/**
 * A conditional order's current stop-loss price as the cloud service reports it.
 */
public class PbSimpleTempInfo {
    public String id = "";
    public float CurrStopLossPrice;
}
