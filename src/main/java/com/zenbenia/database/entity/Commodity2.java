/*
 * Holds one row of the TCommodity table as plain fields, each with a getter and setter and no
 * logic of its own. One constructor leaves every field at its Java default, and the other sets all
 * thirty-six in declaration order.
 */
package com.zenbenia.database.entity;

/**
 * A row of the TCommodity code table (greenDAO entity, key CommodityId).
 */
public class Commodity2 {
    /**
     * The key, per the class comment; nothing in this class stops it from being null or empty.
     */
    private String CommodityId;
    private String ExchangeNo;
    private String CurrencyNo;
    /**
     * CHSName, CHTName and ENUName are three parallel name strings, and nothing here chooses
     * between them.
     */
    private String CHSName;
    private String CHTName;
    private String ENUName;
    /**
     * A primitive double, like PriceTick and ExecuteDot, so it can never be null; an unset value
     * reads as 0.0.
     */
    private double CommodityDot;
    /**
     * OptionType, SpreadDirect, ExecuteWay and CoverMode are plain strings rather than enums, so
     * this class accepts any value for them.
     */
    private String OptionType;
    private String SpreadDirect;
    private String ExecuteWay;
    private String CoverMode;
    private double PriceTick;
    /**
     * A primitive int, 0 until set.
     */
    private int PriceDeno;
    private String QuoteUnitName;
    private String TradingUnitName;
    private String DepositGroupNo;
    /**
     * A float, unlike the double fields around it, so it keeps only about seven significant
     * digits.
     */
    private float PriceMultiple;
    private double ExecuteDot;
    /**
     * MaxSingleOrderQty and MaxPositionQty are primitive ints and default to 0.
     */
    private int MaxSingleOrderQty;
    private int MaxPositionQty;
    /**
     * RCommodityId, PriceProp and QtyProp each take suffixes 1 to 4, while Operator takes only 1
     * to 3; this class does not link the numbered fields to each other.
     */
    private String RCommodityId1;
    private String RCommodityId2;
    private String RCommodityId3;
    private String RCommodityId4;
    private String Operator1;
    private String Operator2;
    private String Operator3;
    private double PriceProp1;
    private double PriceProp2;
    private double PriceProp3;
    private double PriceProp4;
    private int QtyProp1;
    private int QtyProp2;
    private int QtyProp3;
    private int QtyProp4;
    /**
     * A boxed Long, so unlike the primitive fields it can hold null to mean no update id.
     */
    private Long UpdateId;

    /**
     * Each getter and setter below returns or stores its field exactly as given, with no checks
     * and no copies.
     */
    public String getCommodityId() {
        return CommodityId;
    }

    public void setCommodityId(String CommodityId) {
        this.CommodityId = CommodityId;
    }

    public String getExchangeNo() {
        return ExchangeNo;
    }

    public void setExchangeNo(String ExchangeNo) {
        this.ExchangeNo = ExchangeNo;
    }

    public String getCurrencyNo() {
        return CurrencyNo;
    }

    public void setCurrencyNo(String CurrencyNo) {
        this.CurrencyNo = CurrencyNo;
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

    public double getCommodityDot() {
        return CommodityDot;
    }

    public void setCommodityDot(double CommodityDot) {
        this.CommodityDot = CommodityDot;
    }

    public String getOptionType() {
        return OptionType;
    }

    public void setOptionType(String OptionType) {
        this.OptionType = OptionType;
    }

    public String getSpreadDirect() {
        return SpreadDirect;
    }

    public void setSpreadDirect(String SpreadDirect) {
        this.SpreadDirect = SpreadDirect;
    }

    public String getExecuteWay() {
        return ExecuteWay;
    }

    public void setExecuteWay(String ExecuteWay) {
        this.ExecuteWay = ExecuteWay;
    }

    public String getCoverMode() {
        return CoverMode;
    }

    public void setCoverMode(String CoverMode) {
        this.CoverMode = CoverMode;
    }

    public double getPriceTick() {
        return PriceTick;
    }

    public void setPriceTick(double PriceTick) {
        this.PriceTick = PriceTick;
    }

    public int getPriceDeno() {
        return PriceDeno;
    }

    public void setPriceDeno(int PriceDeno) {
        this.PriceDeno = PriceDeno;
    }

    public String getQuoteUnitName() {
        return QuoteUnitName;
    }

    public void setQuoteUnitName(String QuoteUnitName) {
        this.QuoteUnitName = QuoteUnitName;
    }

    public String getTradingUnitName() {
        return TradingUnitName;
    }

    public void setTradingUnitName(String TradingUnitName) {
        this.TradingUnitName = TradingUnitName;
    }

    public String getDepositGroupNo() {
        return DepositGroupNo;
    }

    public void setDepositGroupNo(String DepositGroupNo) {
        this.DepositGroupNo = DepositGroupNo;
    }

    public float getPriceMultiple() {
        return PriceMultiple;
    }

    public void setPriceMultiple(float PriceMultiple) {
        this.PriceMultiple = PriceMultiple;
    }

    public double getExecuteDot() {
        return ExecuteDot;
    }

    public void setExecuteDot(double ExecuteDot) {
        this.ExecuteDot = ExecuteDot;
    }

    public int getMaxSingleOrderQty() {
        return MaxSingleOrderQty;
    }

    public void setMaxSingleOrderQty(int MaxSingleOrderQty) {
        this.MaxSingleOrderQty = MaxSingleOrderQty;
    }

    public int getMaxPositionQty() {
        return MaxPositionQty;
    }

    public void setMaxPositionQty(int MaxPositionQty) {
        this.MaxPositionQty = MaxPositionQty;
    }

    public String getRCommodityId1() {
        return RCommodityId1;
    }

    public void setRCommodityId1(String RCommodityId1) {
        this.RCommodityId1 = RCommodityId1;
    }

    public String getRCommodityId2() {
        return RCommodityId2;
    }

    public void setRCommodityId2(String RCommodityId2) {
        this.RCommodityId2 = RCommodityId2;
    }

    public String getRCommodityId3() {
        return RCommodityId3;
    }

    public void setRCommodityId3(String RCommodityId3) {
        this.RCommodityId3 = RCommodityId3;
    }

    public String getRCommodityId4() {
        return RCommodityId4;
    }

    public void setRCommodityId4(String RCommodityId4) {
        this.RCommodityId4 = RCommodityId4;
    }

    public String getOperator1() {
        return Operator1;
    }

    public void setOperator1(String Operator1) {
        this.Operator1 = Operator1;
    }

    public String getOperator2() {
        return Operator2;
    }

    public void setOperator2(String Operator2) {
        this.Operator2 = Operator2;
    }

    public String getOperator3() {
        return Operator3;
    }

    public void setOperator3(String Operator3) {
        this.Operator3 = Operator3;
    }

    public double getPriceProp1() {
        return PriceProp1;
    }

    public void setPriceProp1(double PriceProp1) {
        this.PriceProp1 = PriceProp1;
    }

    public double getPriceProp2() {
        return PriceProp2;
    }

    public void setPriceProp2(double PriceProp2) {
        this.PriceProp2 = PriceProp2;
    }

    public double getPriceProp3() {
        return PriceProp3;
    }

    public void setPriceProp3(double PriceProp3) {
        this.PriceProp3 = PriceProp3;
    }

    public double getPriceProp4() {
        return PriceProp4;
    }

    public void setPriceProp4(double PriceProp4) {
        this.PriceProp4 = PriceProp4;
    }

    public int getQtyProp1() {
        return QtyProp1;
    }

    public void setQtyProp1(int QtyProp1) {
        this.QtyProp1 = QtyProp1;
    }

    public int getQtyProp2() {
        return QtyProp2;
    }

    public void setQtyProp2(int QtyProp2) {
        this.QtyProp2 = QtyProp2;
    }

    public int getQtyProp3() {
        return QtyProp3;
    }

    public void setQtyProp3(int QtyProp3) {
        this.QtyProp3 = QtyProp3;
    }

    public int getQtyProp4() {
        return QtyProp4;
    }

    public void setQtyProp4(int QtyProp4) {
        this.QtyProp4 = QtyProp4;
    }

    /**
     * May return null; assigning the result to a long unboxes it and throws NullPointerException
     * in that case.
     */
    public Long getUpdateId() {
        return UpdateId;
    }

    public void setUpdateId(Long UpdateId) {
        this.UpdateId = UpdateId;
    }

    /**
     * Leaves every String and UpdateId null and every number 0, so the setters can fill the fields
     * one by one afterwards.
     */
    public Commodity2() {
    }

    /**
     * Takes its arguments in the order the fields are declared. Many neighbouring arguments share
     * a type, for example the four PriceProp doubles, so two swapped arguments still compile and
     * end up in the wrong fields.
     */
    public Commodity2(String CommodityId, String ExchangeNo, String CurrencyNo, String CHSName, String CHTName, String ENUName, double CommodityDot, String OptionType, String SpreadDirect, String ExecuteWay, String CoverMode, double PriceTick, int PriceDeno, String QuoteUnitName, String TradingUnitName, String DepositGroupNo, float PriceMultiple, double ExecuteDot, int MaxSingleOrderQty, int MaxPositionQty, String RCommodityId1, String RCommodityId2, String RCommodityId3, String RCommodityId4, String Operator1, String Operator2, String Operator3, double PriceProp1, double PriceProp2, double PriceProp3, double PriceProp4, int QtyProp1, int QtyProp2, int QtyProp3, int QtyProp4, Long UpdateId) {
        this.CommodityId = CommodityId;
        this.ExchangeNo = ExchangeNo;
        this.CurrencyNo = CurrencyNo;
        this.CHSName = CHSName;
        this.CHTName = CHTName;
        this.ENUName = ENUName;
        this.CommodityDot = CommodityDot;
        this.OptionType = OptionType;
        this.SpreadDirect = SpreadDirect;
        this.ExecuteWay = ExecuteWay;
        this.CoverMode = CoverMode;
        this.PriceTick = PriceTick;
        this.PriceDeno = PriceDeno;
        this.QuoteUnitName = QuoteUnitName;
        this.TradingUnitName = TradingUnitName;
        this.DepositGroupNo = DepositGroupNo;
        this.PriceMultiple = PriceMultiple;
        this.ExecuteDot = ExecuteDot;
        this.MaxSingleOrderQty = MaxSingleOrderQty;
        this.MaxPositionQty = MaxPositionQty;
        this.RCommodityId1 = RCommodityId1;
        this.RCommodityId2 = RCommodityId2;
        this.RCommodityId3 = RCommodityId3;
        this.RCommodityId4 = RCommodityId4;
        this.Operator1 = Operator1;
        this.Operator2 = Operator2;
        this.Operator3 = Operator3;
        this.PriceProp1 = PriceProp1;
        this.PriceProp2 = PriceProp2;
        this.PriceProp3 = PriceProp3;
        this.PriceProp4 = PriceProp4;
        this.QtyProp1 = QtyProp1;
        this.QtyProp2 = QtyProp2;
        this.QtyProp3 = QtyProp3;
        this.QtyProp4 = QtyProp4;
        this.UpdateId = UpdateId;
    }
}
