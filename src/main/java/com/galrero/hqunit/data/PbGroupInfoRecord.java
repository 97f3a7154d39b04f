package com.galrero.hqunit.data;

/**
 * A market group's trading sessions (hhmm Start/End pairs), trading field flags and group flag.
 */
public class PbGroupInfoRecord {
    public String Code = "";
    public short Flag;
    public int TradeFields;
    public short[] Start = new short[4];
    public short[] End = new short[4];
}
