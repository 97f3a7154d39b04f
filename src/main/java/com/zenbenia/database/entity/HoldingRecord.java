/*
 * Holds one position record: contract code, an integer direction, account, total and frozen
 * quantities, and a nullable Long id. Identity rests on contract code and direction alone, since
 * equals, hashCode and toString ignore id, account and quantities. So in a hash set two records
 * for the same contract and direction collapse into one even when their accounts differ.
 */
package com.zenbenia.database.entity;

import androidx.annotation.NonNull;

import java.util.Objects;

public class HoldingRecord {
    private Long id;

    private String contractCode;

    private int direction;

    private String accountId;

    private int quantity;

    private int frozenQuantity;

    public HoldingRecord() {
    }

    /**
     * Argument order differs from field order: accountId comes last, after the two quantities.
     */
    public HoldingRecord(Long id, String contractCode, int direction, int quantity,
            int frozenQuantity, String accountId) {
        this.id = id;
        this.contractCode = contractCode;
        this.direction = direction;
        this.quantity = quantity;
        this.frozenQuantity = frozenQuantity;
        this.accountId = accountId;
    }



    public String getContractCode() {
        return this.contractCode;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setContractCode(String code) {
        this.contractCode = code;
    }

    public int getDirection() {
        return this.direction;
    }

    public void setFrozenQuantity(int frozenQuantity) {
        this.frozenQuantity = frozenQuantity;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }
    public int getFrozenQuantity() {
        return this.frozenQuantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
    public Long getId() {
        return this.id;
    }
    public int getQuantity() {
        return this.quantity;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        HoldingRecord that = (HoldingRecord) obj;

        // The receiver's contractCode must be non-null, since equals is called on it; the
        // argument's may be null and then compares unequal.
        return direction == that.direction && contractCode.equals(that.contractCode);
    }

    public String getAccountId() {
        return this.accountId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(contractCode, direction);
    }

    @NonNull
    @Override
    public String toString() {
        // Joins contract code and direction, so code "AB" with direction 1 prints "AB:1".
        return contractCode + ":" + direction;
    }

}
