/*
 * Holds one contract's identity. Each wider constructor runs a narrower one first and then adds
 * its own fields. Every int argument is narrowed to short by cast, so a value outside
 * -32768..32767 wraps: 40000 becomes 40000 - 65536 = -25536.
 */
package com.galrero.hqunit.data;

/**
 * A contract's identity: market, code, name, exchange code and its group in the market.
 */
public class PbCodeInfo {
    public short MarketID;
    public String ContractID = "";
    public String ContractName = "";
    public String ExchContractID = "";
    public short GroupFlag;
    public short GroupOffset;

    public PbCodeInfo() {
    }

    public PbCodeInfo(int marketId, String contractId) {
        this.MarketID = (short) marketId;
        this.ContractID = contractId;
    }

    public PbCodeInfo(int marketId, String contractId, int groupFlag, String name) {
        this(marketId, contractId);
        this.GroupFlag = (short) groupFlag;
        this.ContractName = name;
    }

    /**
     * Here the third int is groupOffset, while in the four-argument form the third int is
     * groupFlag; adding a trailing int changes what the third one means.
     */
    public PbCodeInfo(int marketId, String contractId, int groupOffset, String name, int groupFlag) {
        this(marketId, contractId, groupFlag, name);
        this.GroupOffset = (short) groupOffset;
    }

    public PbCodeInfo(int marketId, String contractId, String exchContractId, int groupOffset, String name, int groupFlag) {
        this(marketId, contractId, groupFlag, name);
        this.ExchContractID = exchContractId;
        this.GroupOffset = (short) groupOffset;
    }

    /**
     * A null source leaves this object unchanged. Strings are shared references, not new copies.
     */
    public void copyData(PbCodeInfo other) {
        if (other == null) {
            return;
        }
        MarketID = other.MarketID;
        ContractID = other.ContractID;
        ContractName = other.ContractName;
        ExchContractID = other.ExchContractID;
        GroupFlag = other.GroupFlag;
        GroupOffset = other.GroupOffset;
    }
}
