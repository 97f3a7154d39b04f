/*
 * Gathers the fields for placing one order: account keys, contract, order kind, side, price
 * settings, quantities, trigger and stop settings, and two flags. Most members are plain
 * accessors. The exception is the contract getter, which fills the contract lazily from the
 * contract number through EsDataApi and keeps it in the instance. Because of that, a caller that
 * sets only contractNo can still get the contract object later.
 */
package com.zenbenia.data.trade.bean;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.common.bean.Contract;
import java.math.BigInteger;

public class InsertOrder {
    private String companyNo;
    private String userNo;
    private String addressNo;
    /**
     * Changing this after getContract has filled the contract does not clear or refresh the cached
     * contract, so the two can disagree until setContract is called.
     */
    private String contractNo;
    /**
     * Null until set or looked up; a non-null value set here takes priority over any lookup by
     * contract number.
     */
    private Contract contract;
    private char orderType;
    private char orderWay;
    private char validType;
    private char direct;
    private char offset;
    private char hedge;
    /**
     * Kept as a String here, while OrderData and OpenOrder hold the order price as a double, so
     * any conversion happens outside this class.
     */
    private String orderPrice;
    private char orderPriceType;
    private double orderPriceOver;
    /**
     * Both quantities start at BigInteger.ZERO rather than null; the setters accept any value and
     * nothing checks orderQty against maxOrderQty.
     */
    private BigInteger orderQty = BigInteger.ZERO;
    private BigInteger maxOrderQty = BigInteger.ZERO;
    private char strategyType;
    private double triggerPrice;
    private char triggerMode;
    private char triggerCondition;
    /**
     * Trigger and stop prices are double primitives that read 0.0 until set, so an unset price
     * cannot be told apart from a price of zero.
     */
    private double stopPrice;
    private char stopPriceType;
    private String parentNo;
    /**
     * Both flags are false until set and are only stored; this class does not act on them.
     */
    private boolean addOne;
    private boolean autoCloseFlag;

    public String getCompanyNo() {
        return companyNo;
    }

    public void setCompanyNo(String companyNo) {
        this.companyNo = companyNo;
    }

    public String getUserNo() {
        return userNo;
    }

    public void setUserNo(String userNo) {
        this.userNo = userNo;
    }

    public String getAddressNo() {
        return addressNo;
    }

    public void setAddressNo(String addressNo) {
        this.addressNo = addressNo;
    }

    public String getContractNo() {
        return contractNo;
    }

    public void setContractNo(String contractNo) {
        this.contractNo = contractNo;
    }

    /** The contract set on the order, else the one its contract number names. */
    public Contract getContract() {
        // The lookup runs only while no contract is held, so after one lookup that returns a
        // contract, later calls return the cached object. If the lookup returns null, the field
        // stays null and each later call tries the lookup again.
        if (contract == null && contractNo != null) {
            contract = EsDataApi.getQuoteContract(contractNo);
        }
        return contract;
    }

    public void setContract(Contract contract) {
        this.contract = contract;
    }

    public char getOrderType() {
        return orderType;
    }

    public void setOrderType(char orderType) {
        this.orderType = orderType;
    }

    public char getOrderWay() {
        return orderWay;
    }

    public void setOrderWay(char orderWay) {
        this.orderWay = orderWay;
    }

    public char getValidType() {
        return validType;
    }

    public void setValidType(char validType) {
        this.validType = validType;
    }

    public char getDirect() {
        return direct;
    }

    public void setDirect(char direct) {
        this.direct = direct;
    }

    public char getOffset() {
        return offset;
    }

    public void setOffset(char offset) {
        this.offset = offset;
    }

    public char getHedge() {
        return hedge;
    }

    public void setHedge(char hedge) {
        this.hedge = hedge;
    }

    public String getOrderPrice() {
        return orderPrice;
    }

    public void setOrderPrice(String orderPrice) {
        this.orderPrice = orderPrice;
    }

    public char getOrderPriceType() {
        return orderPriceType;
    }

    public void setOrderPriceType(char orderPriceType) {
        this.orderPriceType = orderPriceType;
    }

    public double getOrderPriceOver() {
        return orderPriceOver;
    }

    public void setOrderPriceOver(double orderPriceOver) {
        this.orderPriceOver = orderPriceOver;
    }

    public BigInteger getOrderQty() {
        return orderQty;
    }

    public void setOrderQty(BigInteger orderQty) {
        this.orderQty = orderQty;
    }

    public BigInteger getMaxOrderQty() {
        return maxOrderQty;
    }

    public void setMaxOrderQty(BigInteger maxOrderQty) {
        this.maxOrderQty = maxOrderQty;
    }

    public char getStrategyType() {
        return strategyType;
    }

    public void setStrategyType(char strategyType) {
        this.strategyType = strategyType;
    }

    public double getTriggerPrice() {
        return triggerPrice;
    }

    public void setTriggerPrice(double triggerPrice) {
        this.triggerPrice = triggerPrice;
    }

    public char getTriggerMode() {
        return triggerMode;
    }

    public void setTriggerMode(char triggerMode) {
        this.triggerMode = triggerMode;
    }

    public char getTriggerCondition() {
        return triggerCondition;
    }

    public void setTriggerCondition(char triggerCondition) {
        this.triggerCondition = triggerCondition;
    }

    public double getStopPrice() {
        return stopPrice;
    }

    public void setStopPrice(double stopPrice) {
        this.stopPrice = stopPrice;
    }

    public char getStopPriceType() {
        return stopPriceType;
    }

    public void setStopPriceType(char stopPriceType) {
        this.stopPriceType = stopPriceType;
    }

    public String getParentNo() {
        return parentNo;
    }

    public void setParentNo(String parentNo) {
        this.parentNo = parentNo;
    }

    public boolean isAddOne() {
        return addOne;
    }

    public void setAddOne(boolean addOne) {
        this.addOne = addOne;
    }

    public boolean isAutoCloseFlag() {
        return autoCloseFlag;
    }

    public void setAutoCloseFlag(boolean autoCloseFlag) {
        this.autoCloseFlag = autoCloseFlag;
    }
}
