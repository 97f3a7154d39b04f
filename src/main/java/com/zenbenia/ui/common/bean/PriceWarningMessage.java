package com.zenbenia.ui.common.bean;

/**
 * One reached price warning as the notice lists it: the contract's name, what was watched (type) and the
 * value it reached.
 */
public class PriceWarningMessage {

    private final String mContractName;
    private String mType;
    private String mValue;

    public PriceWarningMessage(String contractName) {
        mContractName = contractName;
    }

    public String getContractName() {
        return mContractName;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        mValue = value;
    }
}
