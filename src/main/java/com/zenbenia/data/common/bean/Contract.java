/*
 * Holds one contract of the code table and works out its kind and exchange from the contract
 * number. The type is the second '|'-separated field of the number, and the exchange comes from
 * the commodity's Exchange when one is linked, else from the first field. Equality and hashing use
 * the contract number alone, so a Contract can key maps and sets by number.
 */
package com.zenbenia.data.common.bean;

/**
 * A contract of the code table. Its number is "exchange|type|commodity|month", e.g. "SHFE|F|CU|2501".
 */
public class Contract {
    private String contractNo;
    private String contractName;
    private Commodity commodity;

    public String getContractNo() {
        return contractNo;
    }

    public void setContractNo(String contractNo) {
        this.contractNo = contractNo;
    }

    public String getContractName() {
        return contractName;
    }

    public void setContractName(String contractName) {
        this.contractName = contractName;
    }

    public Commodity getCommodity() {
        return commodity;
    }

    public void setCommodity(Commodity commodity) {
        this.commodity = commodity;
    }

    private char type() {
        // "SHFE|F|CU|2501" gives 'F'; a null number, a number with no '|' or an empty second field
        // gives '\0', which matches none of the type checks below.
        String[] parts = contractNo == null ? new String[0] : contractNo.split("\\|");
        return parts.length > 1 && parts[1].length() > 0 ? parts[1].charAt(0) : '\0';
    }

    private String exchangeNo() {
        if (commodity != null && commodity.getExchange() != null) {
            return commodity.getExchange().getExchangeNo();
        }
        // Without a linked exchange the first field is used, e.g. "SHFE" from "SHFE|F|CU|2501"; a
        // null number gives "", which counts as foreign in isForeignContract.
        return contractNo == null ? "" : contractNo.split("\\|")[0];
    }

    /**
     * Spread ('S', 's') and commodity-spread ('M') contracts have target legs.
     */
    public boolean isArbitrageContract() {
        char type = type();
        return type == 'S' || type == 's' || type == 'M';
    }

    public boolean isOptionContract() {
        return type() == 'O';
    }

    public boolean isStock() {
        return type() == 'T';
    }

    public boolean isETFContract() {
        String exchange = exchangeNo();
        // True only for option contracts whose exchange is one of the two listed.
        return isOptionContract() && ("SSE".equals(exchange) || "SZSE".equals(exchange));
    }

    public boolean isHongKongContract() {
        return "HKEX".equals(exchangeNo());
    }

    public boolean isForeignContract() {
        // Only the nine listed exchange codes count as domestic; every other exchange code, an
        // empty one included, counts as foreign.
        switch (exchangeNo()) {
            case "SHFE":
            case "INE":
            case "DCE":
            case "ZCE":
            case "CFFEX":
            case "GFEX":
            case "SGE":
            case "SSE":
            case "SZSE":
                return false;
            default:
                return true;
        }
    }

    /**
     * TAS (trade at settlement) contracts carry "TAS" in their number.
     */
    public boolean isTAS() {
        // The match is anywhere in the number, not in a set field.
        return contractNo != null && contractNo.contains("TAS");
    }

    /**
     * Spreads may be quoted below zero.
     */
    public boolean isPriceBelowZero() {
        return isArbitrageContract();
    }

    /**
     * Name and commodity are ignored, so two Contract objects with the same number, or both with a
     * null number, are equal; hashCode uses the same field so the two agree.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Contract && java.util.Objects.equals(contractNo, ((Contract) o).contractNo);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(contractNo);
    }

    @Override
    public String toString() {
        return contractNo;
    }
}
