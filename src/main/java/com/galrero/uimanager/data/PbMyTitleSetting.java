package com.galrero.uimanager.data;

/**
 * One column of a quote list header: field id, name, sort type, market, sub id, fixed and shown.
 */
public class PbMyTitleSetting {
    public String id = "";
    public String name = "";
    public String sortType = "";
    public String market = "";
    public String subID = "";
    public boolean isFixed;
    public boolean isChecked;

    /** Same column (id, name, sub id, market). */
    public boolean isEQuqla(PbMyTitleSetting o) {
        return o != null && eq(id, o.id) && eq(name, o.name) && eq(subID, o.subID) && eq(market, o.market);
    }

    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
