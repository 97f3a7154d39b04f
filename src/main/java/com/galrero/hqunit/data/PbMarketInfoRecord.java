package com.galrero.hqunit.data;

/**
 * A market: id, code, name, time zone (hours from UTC) and its groups.
 */
public class PbMarketInfoRecord {
    public short MarketID;
    public String Code = "";
    public String Name = "";
    public int TimeZone = 8;
    public java.util.ArrayList<PbGroupInfoRecord> Groups = new java.util.ArrayList<>();
}
