/*
 * Describes one order after it is placed. It carries the settings also found in InsertOrder,
 * together with its order number, request id, state, filled quantity and price, timestamps and
 * error details. Every member is a plain accessor that stores and returns values as given, with no
 * checks and no conversion between fields.
 */
package com.zenbenia.data.trade.bean;

import java.math.BigInteger;

public class OrderData {
    private String companyNo;
    private String userNo;
    private String addressNo;
    /**
     * Order number and request id are separate fields: orderNo is a String that stays null until
     * set, and orderReqId is a long that reads 0 until set.
     */
    private String orderNo;
    private long orderReqId;
    /**
     * Null until set; it is stored as a bare String, and this object keeps no link to any other
     * OrderData object.
     */
    private String parentNo;
    /**
     * Only the contract number is held; unlike InsertOrder, there is no contract object and no
     * lookup.
     */
    private String contractNo;
    private char orderType;
    private char orderWay;
    private char validType;
    private char direct;
    private char offset;
    private char hedge;
    /**
     * A double here, while InsertOrder keeps the order price as a String, so copying between the
     * two needs a conversion outside this class.
     */
    private double orderPrice;
    private char orderPriceType;
    private double orderPriceOver;
    /**
     * Both quantities start at BigInteger.ZERO rather than null; the setters accept anything, and
     * nothing checks matchQty against orderQty.
     */
    private BigInteger orderQty = BigInteger.ZERO;
    private BigInteger matchQty = BigInteger.ZERO;
    /**
     * A double primitive that reads 0.0 until set, so an order with no match and one matched at a
     * price of zero look the same here.
     */
    private double matchPrice;
    /**
     * A single char that reads as the char value 0 until set; this class gives no meaning to its
     * values and never changes the state itself.
     */
    private char orderState;
    private char strategyType;
    private double triggerPrice;
    private char triggerMode;
    private char triggerCondition;
    /**
     * Trigger and stop prices read 0.0 until set, in the same way as in InsertOrder.
     */
    private double stopPrice;
    private char stopPriceType;
    /**
     * The only String field with an initializer: it starts as an empty string instead of null,
     * while the other String fields are null until set.
     */
    private String timeCondition = "";
    /**
     * Both timestamps are Strings stored as given; nothing here parses them or checks that the
     * update time comes after the insert time.
     */
    private String insertDateTime;
    private String updateDateTime;
    /**
     * errorCode is an int that reads 0 until set, and errorText is a String that is null until
     * set; the two are set independently.
     */
    private int errorCode;
    private String errorText;
    /**
     * Both flags read false until set; riskOrder has no counterpart in InsertOrder, while addOne
     * matches the field of the same name there.
     */
    private boolean addOne;
    private boolean riskOrder;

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

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public long getOrderReqId() {
        return orderReqId;
    }

    public void setOrderReqId(long orderReqId) {
        this.orderReqId = orderReqId;
    }

    public String getParentNo() {
        return parentNo;
    }

    public void setParentNo(String parentNo) {
        this.parentNo = parentNo;
    }

    public String getContractNo() {
        return contractNo;
    }

    public void setContractNo(String contractNo) {
        this.contractNo = contractNo;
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

    public double getOrderPrice() {
        return orderPrice;
    }

    public void setOrderPrice(double orderPrice) {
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

    public BigInteger getMatchQty() {
        return matchQty;
    }

    public void setMatchQty(BigInteger matchQty) {
        this.matchQty = matchQty;
    }

    public double getMatchPrice() {
        return matchPrice;
    }

    public void setMatchPrice(double matchPrice) {
        this.matchPrice = matchPrice;
    }

    public char getOrderState() {
        return orderState;
    }

    public void setOrderState(char orderState) {
        this.orderState = orderState;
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

    public String getTimeCondition() {
        return timeCondition;
    }

    public void setTimeCondition(String timeCondition) {
        this.timeCondition = timeCondition;
    }

    public String getInsertDateTime() {
        return insertDateTime;
    }

    public void setInsertDateTime(String insertDateTime) {
        this.insertDateTime = insertDateTime;
    }

    public String getUpdateDateTime() {
        return updateDateTime;
    }

    public void setUpdateDateTime(String updateDateTime) {
        this.updateDateTime = updateDateTime;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorText() {
        return errorText;
    }

    public void setErrorText(String errorText) {
        this.errorText = errorText;
    }

    public boolean isAddOne() {
        return addOne;
    }

    public void setAddOne(boolean addOne) {
        this.addOne = addOne;
    }

    public boolean isRiskOrder() {
        return riskOrder;
    }

    public void setRiskOrder(boolean riskOrder) {
        this.riskOrder = riskOrder;
    }
}
