/*
 * Base of engine events. The action is fixed when a subclass instance is made, while data, server
 * error, contract, K-line type and account are filled in later. Each setter returns the same
 * event, so one chained expression can fill it. String fields start empty rather than null, and
 * the error code starts at zero.
 */
package com.zenbenia.data.api.event;

/**
 * An event of the engine: an action, its data, a server error and the contract or account it is about.
 */
public abstract class EsDataEvent {
    /**
     * Final and set only by the constructors, so an event never changes which action it reports.
     */
    private final int action;
    private Object data;
    private int srvErrorCode;
    private String srvErrorText = "";
    private String contractNo = "";
    /**
     * Holds the char zero until setKLineType is called; nothing here checks the value given.
     */
    private char kLineType;
    private String companyNo = "";
    private String userNo = "";
    private String addressNo = "";

    protected EsDataEvent(int action) {
        this.action = action;
    }

    protected EsDataEvent(int action, Object data) {
        this.action = action;
        this.data = data;
    }

    public int getAction() {
        return action;
    }

    public Object getData() {
        return data;
    }

    /**
     * Returns EsDataEvent, not the subclass, so a chain that goes on past a setter sees only these
     * methods.
     */
    public EsDataEvent setData(Object data) {
        this.data = data;
        return this;
    }

    public int getSrvErrorCode() {
        return srvErrorCode;
    }

    public String getSrvErrorText() {
        return srvErrorText;
    }

    /**
     * Code and text are written together, so a later call replaces both even if only one differs.
     */
    public EsDataEvent setSrvError(int code, String text) {
        this.srvErrorCode = code;
        this.srvErrorText = text;
        return this;
    }

    public String getContractNo() {
        return contractNo;
    }

    public EsDataEvent setContractNo(String contractNo) {
        this.contractNo = contractNo;
        return this;
    }

    public char getKLineType() {
        return kLineType;
    }

    public EsDataEvent setKLineType(char kLineType) {
        this.kLineType = kLineType;
        return this;
    }

    public String getCompanyNo() {
        return companyNo;
    }

    public String getUserNo() {
        return userNo;
    }

    public String getAddressNo() {
        return addressNo;
    }

    /**
     * Company, user and address are replaced as a group; passing null for one makes that getter
     * return null instead of the empty default.
     */
    public EsDataEvent setAccount(String companyNo, String userNo, String addressNo) {
        this.companyNo = companyNo;
        this.userNo = userNo;
        this.addressNo = addressNo;
        return this;
    }

    @Override
    public String toString() {
        // Only the class, action and contract appear; for example, action 5 with no contract set
        // gives "Name{action=5, contractNo=}".
        return getClass().getSimpleName() + "{action=" + action + ", contractNo=" + contractNo + "}";
    }
}
