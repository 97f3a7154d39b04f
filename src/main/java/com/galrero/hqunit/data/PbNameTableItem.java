/*
 * One name-table entry. A new entry starts with PriceRate, VolUnit and Multiplier at 1 and
 * PriceDecimal at 0, and copyData overwrites all eleven fields from another entry, which must not
 * be null.
 */
package com.galrero.hqunit.data;

/**
 * One contract of a market's name table.
 */
public class PbNameTableItem {
    public short MarketID;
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

    public void copyData(PbNameTableItem o) {
        MarketID = o.MarketID;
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
    }
}
