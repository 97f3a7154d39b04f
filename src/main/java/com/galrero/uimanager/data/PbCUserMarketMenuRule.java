/*
 * Value object for one menu rule. Equality and hashCode cover only category, group code, market
 * id, code and type. mServerType and isLocalCodeTable are ignored, so two rules that differ only
 * in those fields count as duplicates in sets and in list lookups.
 */
package com.galrero.uimanager.data;

/**
 * A market menu rule: which contracts (market, group, code, category) a menu lists.
 */
public class PbCUserMarketMenuRule {
    public String mCategory;
    public String mGroupCode;
    public String mMarketID;
    public String mCode;
    public String mType;
    public String mServerType;
    public boolean isLocalCodeTable;

    public PbCUserMarketMenuRule(String category, String groupCode, String marketID, String code, String type) {
        this.mCategory = category;
        this.mGroupCode = groupCode;
        this.mMarketID = marketID;
        this.mCode = code;
        this.mType = type;
    }

    /**
     * Null-tolerant comparison: two nulls are equal, and null is never equal to a non-null string.
     */
    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PbCUserMarketMenuRule)) {
            return false;
        }
        PbCUserMarketMenuRule r = (PbCUserMarketMenuRule) o;
        return eq(mCategory, r.mCategory) && eq(mGroupCode, r.mGroupCode) && eq(mMarketID, r.mMarketID)
                && eq(mCode, r.mCode) && eq(mType, r.mType);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(mCategory, mGroupCode, mMarketID, mCode, mType);
    }
}
