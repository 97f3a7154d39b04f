/*
 * A mutable holder for a quote-side commodity description, filled through setters and turned into
 * the data layer's Commodity bean by toCommodity. Scalar fields are copied across as they are. The
 * linked target commodities, target contract, currency and exchange are each converted through
 * their own to* method, and a null link stays null. Because conversion recurses into linked
 * commodities and contracts, every call rebuilds the whole linked structure as new objects.
 */
package com.star.mobile;

import com.zenbenia.data.common.bean.Commodity;

import java.math.BigInteger;

//行情用品种
public class SCommodity {
    private String  commodityNo;            //品种代码
    private String  commodityName;          //品种名
    private SCurrency currency;             //币种
    private SExchange exchange;             //交易所
    private double  priceNume;              //价格分子
    private int	    priceDeno;              //价格分母
    private double  priceTick;              //最小变动价位
    private short   pricePrec;              //价格精度
    private float   priceMultiple;          //价格倍数
    private double  exerciseDot;            //执行精度
    private double  tradeDot;               //委托精度
    private char    coverMode;              //对冲模式
    private char    spreadDirect;           //价差方向
    private char    optionExercise;         //期权对应状态
    private char    optionProperty;         //期权属性
    /**
     * Held as BigInteger, so the quantities are not limited to the long range; null until set, and
     * passed on as null.
     */
    private BigInteger maxSingleOrderQty;   //最大单笔委托手数
    private BigInteger maxPositionQty;      //最大持仓手数
    private SContract targetContract1;      //标的合约
    /**
     * Links to other SCommodity instances form a chain that toCommodity walks recursively,
     * converting each linked commodity in turn.
     */
    private SCommodity targetCommodity1;    //标的品种
    private SCommodity targetCommodity2;    //跨品种1标的

    public String getCommodityName() {
        return commodityName;
    }

    public String getCommodityNo() {
        return commodityNo;
    }

    public char getCoverMode() {
        return coverMode;
    }

    public SCurrency getCurrency() {
        return currency;
    }

    public SExchange getExchange() {
        return exchange;
    }

    public double getExerciseDot() {
        return exerciseDot;
    }

    public BigInteger getMaxPositionQty() {
        return maxPositionQty;
    }

    public BigInteger getMaxSingleOrderQty() {
        return maxSingleOrderQty;
    }

    public char getOptionExercise() {
        return optionExercise;
    }

    public char getOptionProperty() {
        return optionProperty;
    }

    public int getPriceDeno() {
        return priceDeno;
    }

    public float getPriceMultiple() {
        return priceMultiple;
    }

    public double getPriceNume() {
        return priceNume;
    }

    public short getPricePrec() {
        return pricePrec;
    }

    public double getPriceTick() {
        return priceTick;
    }

    public char getSpreadDirect() {
        return spreadDirect;
    }

    public SCommodity getTargetCommodity1() {
        return targetCommodity1;
    }

    public SCommodity getTargetCommodity2() {
        return targetCommodity2;
    }

    public SContract getTargetContract1() {
        return targetContract1;
    }

    public double getTradeDot() {
        return tradeDot;
    }

    public void setCommodityName(String commodityName) {
        this.commodityName = commodityName;
    }

    public void setCommodityNo(String commodityNo) {
        this.commodityNo = commodityNo;
    }

    public void setCoverMode(char coverMode) {
        this.coverMode = coverMode;
    }

    public void setCurrency(SCurrency currency) {
        this.currency = currency;
    }

    public void setExchange(SExchange exchange) {
        this.exchange = exchange;
    }

    public void setExerciseDot(double exerciseDot) {
        this.exerciseDot = exerciseDot;
    }

    public void setMaxPositionQty(BigInteger maxPositionQty) {
        this.maxPositionQty = maxPositionQty;
    }

    public void setMaxSingleOrderQty(BigInteger maxSingleOrderQty) {
        this.maxSingleOrderQty = maxSingleOrderQty;
    }

    public void setOptionExercise(char optionExercise) {
        this.optionExercise = optionExercise;
    }

    public void setOptionProperty(char optionProperty) {
        this.optionProperty = optionProperty;
    }

    public void setPriceDeno(int priceDeno) {
        this.priceDeno = priceDeno;
    }

    public void setPriceMultiple(float priceMultiple) {
        this.priceMultiple = priceMultiple;
    }

    public void setPriceNume(double priceNume) {
        this.priceNume = priceNume;
    }

    public void setPricePrec(short pricePrec) {
        this.pricePrec = pricePrec;
    }

    public void setPriceTick(double priceTick) {
        this.priceTick = priceTick;
    }

    public void setSpreadDirect(char spreadDirect) {
        this.spreadDirect = spreadDirect;
    }

    public void setTargetCommodity1(SCommodity targetCommodity1) {
        this.targetCommodity1 = targetCommodity1;
    }

    public void setTargetCommodity2(SCommodity targetCommodity2) {
        this.targetCommodity2 = targetCommodity2;
    }

    public void setTargetContract1(SContract targetContract1) {
        this.targetContract1 = targetContract1;
    }

    public void setTradeDot(double tradeDot) {
        this.tradeDot = tradeDot;
    }

    public Commodity toCommodity() {
        // A new Commodity is built on every call and nothing is cached, so two calls return two
        // distinct objects.
        Commodity commodity = new Commodity();
        commodity.setCommodityNo(commodityNo);
        commodity.setCommodityName(commodityName);
        // Char codes such as cover mode, spread direction and option fields are copied raw, with
        // no mapping between the two representations.
        commodity.setCoverMode(coverMode);
        commodity.setPriceNume(priceNume);
        commodity.setPriceDeno(priceDeno);
        commodity.setPriceTick(priceTick);
        commodity.setPriceMultiple(priceMultiple);
        commodity.setExerciseDot(exerciseDot);
        commodity.setPricePrec(pricePrec);
        commodity.setTradeDot(tradeDot);
        commodity.setSpreadDirect(spreadDirect);
        commodity.setOptionExercise(optionExercise);
        commodity.setOptionProperty(optionProperty);
        // BigInteger is immutable, so handing over the same instances lets neither object change
        // the other's quantities.
        commodity.setMaxSingleOrderQty(maxSingleOrderQty);
        commodity.setMaxPositionQty(maxPositionQty);

        // Each linked commodity is converted through its own toCommodity, which in turn converts
        // its own links, currency and exchange.
        commodity.setTargetCommodity1(targetCommodity1 == null ? null : targetCommodity1.toCommodity());
        commodity.setTargetCommodity2(targetCommodity2 == null ? null : targetCommodity2.toCommodity());
        // SContract.toContract also converts that contract's commodity and fetches its name
        // through StarApiAndroid.S_GetContractName, so this step does more than copy fields.
        commodity.setTargetContract1(targetContract1 == null ? null : targetContract1.toContract());
        commodity.setCurrency(currency == null ? null : currency.toCurrency());
        commodity.setExchange(exchange == null ? null : exchange.toExchange());

        return commodity;
    }
}
