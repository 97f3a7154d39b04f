package com.galrero.pbmobile.hq.qiquan;

/**
 * One underlying of the option T-quote at one expiry date.
 */
public class PbBiaoDiCodeInfo {
    public short marketId;
    public String code;
    public String name;
    public String pbCode;
    public int date;
    public int optionmarketId;
    public String showName;
    public int biaodiType;
}
