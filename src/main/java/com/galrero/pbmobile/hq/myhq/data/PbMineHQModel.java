package com.galrero.pbmobile.hq.myhq.data;

/**
 * One market entry of "my quotes": the market id, its type of quote page, and the names shown.
 */
public class PbMineHQModel {
    public int id;
    public int hqType;
    public String marketName;
    public String shortName;
}
