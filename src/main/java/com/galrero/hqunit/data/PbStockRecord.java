/*
 * Joins a contract's name-table fields, sessions and nested quote, option and index records.
 * getCodeInfo builds a new PbCodeInfo from the identity fields, and copyData copies another
 * record, with nested records duplicated except the index one.
 */
package com.galrero.hqunit.data;

/**
 * A contract with its name-table data, trading sessions and latest quote (HQRecord), option terms
 * (OptionRecord, for options) and index figures.
 */
public class PbStockRecord {
    public short MarketID;
    public String MarketCode = "";
    public String ContractID = "";
    public String ContractName = "";
    public String ExchContractID = "";
    public String GroupCode = "";
    public short GroupFlag;
    public short GroupOffset;
    public short PriceDecimal;
    public int PriceRate = 1;
    public int VolUnit = 1;
    public int Multiplier = 1;
    public int TradeFields;
    public short[] Start = new short[4];
    public short[] End = new short[4];
    public PbHQRecord HQRecord;
    public PbOptionRecord OptionRecord;
    public PbIndexRecord IndexRecord;

    public PbCodeInfo getCodeInfo() {
        // Passes GroupOffset, then ContractName, then GroupFlag to match that constructor's order;
        // swapping the two ints would store the flag as the offset.
        return new PbCodeInfo(MarketID, ContractID, ExchContractID, GroupOffset, ContractName, GroupFlag);
    }

    public void copyData(PbStockRecord o) {
        if (o == null) {
            return;
        }
        MarketID = o.MarketID;
        MarketCode = o.MarketCode;
        ContractID = o.ContractID;
        ContractName = o.ContractName;
        ExchContractID = o.ExchContractID;
        GroupCode = o.GroupCode;
        GroupFlag = o.GroupFlag;
        GroupOffset = o.GroupOffset;
        PriceDecimal = o.PriceDecimal;
        PriceRate = o.PriceRate;
        VolUnit = o.VolUnit;
        Multiplier = o.Multiplier;
        TradeFields = o.TradeFields;
        // The source's session arrays must not be null, or clone throws.
        Start = o.Start.clone();
        End = o.End.clone();
        // A null nested record in the source clears this one's rather than keeping the old value,
        // so no stale quote survives the copy.
        if (o.HQRecord == null) {
            HQRecord = null;
        } else {
            HQRecord = new PbHQRecord();
            HQRecord.copyData(o.HQRecord);
        }
        if (o.OptionRecord == null) {
            OptionRecord = null;
        } else {
            OptionRecord = new PbOptionRecord();
            OptionRecord.copyData(o.OptionRecord);
        }
        // IndexRecord is shared by reference, so a change to its fields shows through both
        // records.
        IndexRecord = o.IndexRecord;
    }
}
