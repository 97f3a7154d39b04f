package com.galrero.uimanager.data;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * A market of the market menu configuration: name, ids, icons, server type, menus and the trade
 * market ids its rules cover.
 */
public class PbCUserMarket {
    public String mName;
    public String mIds;
    public String mId1;
    public String mId2;
    public String mId3;
    public String mCd;
    public String mServerType;
    public String NormalIcon = "";
    public String PressIcon = "";
    public HashSet<String> mMarketIdList;
    private final ArrayList<PbCUserMarketMenu> menus;

    public PbCUserMarket(String name, String id, String id1, String id2, String id3, String cd, ArrayList<PbCUserMarketMenu> menus) {
        this.mName = name;
        this.mIds = id;
        this.mId1 = id1;
        this.mId2 = id2;
        this.mId3 = id3;
        this.mCd = cd;
        this.menus = menus == null ? new ArrayList<>() : menus;
    }

    public ArrayList<PbCUserMarketMenu> getMarketMenuList() {
        return menus;
    }

    public HashSet<String> getMarketIdList() {
        return mMarketIdList;
    }
}
