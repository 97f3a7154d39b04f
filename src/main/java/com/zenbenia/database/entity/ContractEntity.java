/*
 * Holds one row of the TContract table as seven fields with plain getters and setters. It has a
 * no-argument constructor and one that sets every field in column order.
 */
package com.zenbenia.database.entity;

/**
 * A row of the TContract code table (greenDAO entity, key ContractNo).
 */
public class ContractEntity {
    /**
     * TContractDao's CREATE TABLE declares this column NOT NULL, and hasKey treats null as having
     * no key, so it must be set before an insert.
     */
    private String ContractNo;
    private String ContractName;
    private String CHSName;
    private String CHTName;
    private String ENUName;
    private String ContractExp;
    /**
     * Can be null; TContractDao skips binding it when it is null and reads a SQL NULL back as
     * null.
     */
    private Long UpdateId;

    public String getContractNo() {
        return ContractNo;
    }

    public void setContractNo(String ContractNo) {
        this.ContractNo = ContractNo;
    }

    public String getContractName() {
        return ContractName;
    }

    public void setContractName(String ContractName) {
        this.ContractName = ContractName;
    }

    public String getCHSName() {
        return CHSName;
    }

    public void setCHSName(String CHSName) {
        this.CHSName = CHSName;
    }

    public String getCHTName() {
        return CHTName;
    }

    public void setCHTName(String CHTName) {
        this.CHTName = CHTName;
    }

    public String getENUName() {
        return ENUName;
    }

    public void setENUName(String ENUName) {
        this.ENUName = ENUName;
    }

    public String getContractExp() {
        return ContractExp;
    }

    public void setContractExp(String ContractExp) {
        this.ContractExp = ContractExp;
    }

    public Long getUpdateId() {
        return UpdateId;
    }

    public void setUpdateId(Long UpdateId) {
        this.UpdateId = UpdateId;
    }

    public ContractEntity() {
    }

    /**
     * TContractDao.readEntity passes cursor columns 0 to 6 in exactly this parameter order.
     */
    public ContractEntity(String ContractNo, String ContractName, String CHSName, String CHTName, String ENUName, String ContractExp, Long UpdateId) {
        this.ContractNo = ContractNo;
        this.ContractName = ContractName;
        this.CHSName = CHSName;
        this.CHTName = CHTName;
        this.ENUName = ENUName;
        this.ContractExp = ContractExp;
        this.UpdateId = UpdateId;
    }
}
