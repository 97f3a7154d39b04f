/*
 * Wraps one contract and the snapshot fetched for it when the contract is set, and turns the
 * snapshot's fields into numbers and display strings for quote screens. Each reader checks isValid
 * first: with no snapshot, prices read 0, some quantities read zero and others null, and strings
 * fall back to EMPTY. Derived figures such as change, amplitude and the ratios are computed from
 * the snapshot against a base price that the screen may override. The snapshot is read once per
 * setContractData call, so values stay as they were until the contract is set again.
 */
package com.zenbenia.data.quote.bean;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.common.bean.Commodity;
import com.zenbenia.data.common.bean.Contract;
import com.star.mobile.SQuoteSnapShot;
import com.star.mobile.StarApiAndroid;

import java.math.BigInteger;
import java.util.Locale;

/**
 * The quote of one contract as the screens show it: the engine's snapshot, read when the
 * contract is set, with its prices formatted for the contract's commodity.
 */
public class QuoteBetData implements Cloneable {
    /**
     * Placeholder text the string getters return when there is no snapshot or the value is NaN,
     * infinite or otherwise not shown.
     */
    private static final String EMPTY = "\u2014\u2014";

    private Contract contract;
    /**
     * Fetched only in setContractData; null when the contract is null or S_GetSnapShot returns
     * null, which is the case isValid tests.
     */
    private SQuoteSnapShot snapShot;
    /** A base price set by the screen (e.g. a history day's previous settlement), NaN when unset. */
    private double preSettlePrice = Double.NaN;

    /**
     * Leaves contract and snapshot null, so isValid is false and readers return their empty values
     * until setContractData is called.
     */
    public QuoteBetData() {
    }

    public QuoteBetData(Contract contract) {
        setContractData(contract);
    }

    /**
     * A copy with the same contract and snapshot, whose base price can be set apart.
     */
    @Override
    public Object clone() {
        try {
            // Fields are copied one by one, so contract and snapshot are shared with the source
            // while preSettlePrice, a primitive, is copied; setPreSettlePrice on the copy leaves
            // the source's base unchanged.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Clears any base set before, so a base chosen for one contract never carries over to the
     * next, then fetches a fresh snapshot; passing null clears both contract and snapshot.
     */
    public void setContractData(Contract contract) {
        this.contract = contract;
        this.preSettlePrice = Double.NaN;
        this.snapShot = contract == null ? null : StarApiAndroid.S_GetSnapShot(contract.getContractNo());
    }

    public Contract getContract() {
        return contract;
    }

    public boolean isValid() {
        return snapShot != null;
    }

    private Commodity commodity() {
        return contract == null ? null : contract.getCommodity();
    }

    /**
     * No snapshot or NaN gives EMPTY before formatting, so the 0 a getter returns without a
     * snapshot is never shown as a price; otherwise the contract's commodity decides the format.
     */
    public String price2String(double price) {
        if (!isValid() || Double.isNaN(price)) {
            return EMPTY;
        }
        return EsDataApi.formatPrice(commodity(), price);
    }

    /**
     * Maps a null quantity from the snapshot to zero, so the arithmetic and toString calls below
     * never meet null.
     */
    private BigInteger qty(BigInteger qty) {
        return qty == null ? BigInteger.ZERO : qty;
    }

    /**
     * Two decimals and a percent sign in US locale, e.g. 3.14159 gives "3.14%"; NaN and infinity,
     * which a zero divisor produces, give EMPTY.
     */
    private static String percent(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return EMPTY;
        }
        return String.format(Locale.US, "%.2f%%", value);
    }

    public double getLastPrice() {
        return isValid() ? snapShot.getLastPrice() : 0;
    }

    public String getLastPriceString() {
        return price2String(getLastPrice());
    }

    /**
     * Null, not zero, when there is no snapshot, as with getBuyQty and getSellQty, so callers must
     * check before using the result.
     */
    public BigInteger getLastQty() {
        return isValid() ? qty(snapShot.getLastQty()) : null;
    }

    /**
     * A base set with setPreSettlePrice wins over the snapshot's; NaN marks it unset, so
     * setPreSettlePrice(Double.NaN) goes back to the snapshot value, and with no snapshot the
     * result is 0.
     */
    public double getPreSettlePrice() {
        if (!Double.isNaN(preSettlePrice)) {
            return preSettlePrice;
        }
        return isValid() ? snapShot.getPreSettlePrice() : 0;
    }

    public void setPreSettlePrice(double preSettlePrice) {
        this.preSettlePrice = preSettlePrice;
    }

    public String getPreSettlePriceString() {
        return price2String(getPreSettlePrice());
    }

    public double getPreClosingPrice() {
        return isValid() ? snapShot.getPreClosingPrice() : 0;
    }

    public double getOpenPrice() {
        return isValid() ? snapShot.getOpenPrice() : 0;
    }

    public String getOpenPriceString() {
        return price2String(getOpenPrice());
    }

    public double getHighPrice() {
        return isValid() ? snapShot.getHighPrice() : 0;
    }

    public String getHighPriceString() {
        return price2String(getHighPrice());
    }

    public double getLowPrice() {
        return isValid() ? snapShot.getLowPrice() : 0;
    }

    public String getLowPriceString() {
        return price2String(getLowPrice());
    }

    public double getAveragePrice() {
        return isValid() ? snapShot.getAveragePrice() : 0;
    }

    public String getAveragePriceString() {
        return price2String(getAveragePrice());
    }

    public double getLimitUpPrice() {
        return isValid() ? snapShot.getLimitUpPrice() : 0;
    }

    public String getLimitUpPriceString() {
        return price2String(getLimitUpPrice());
    }

    public double getLimitDownPrice() {
        return isValid() ? snapShot.getLimitDownPrice() : 0;
    }

    public String getLimitDownPriceString() {
        return price2String(getLimitDownPrice());
    }

    public double getBuyPrice() {
        return isValid() ? snapShot.getBuyPrice() : 0;
    }

    public String getBuyPriceString() {
        return price2String(getBuyPrice());
    }

    public BigInteger getBuyQty() {
        return isValid() ? qty(snapShot.getBuyQty()) : null;
    }

    public double getSellPrice() {
        return isValid() ? snapShot.getSellPrice() : 0;
    }

    public String getSellPriceString() {
        return price2String(getSellPrice());
    }

    public BigInteger getSellQty() {
        return isValid() ? qty(snapShot.getSellQty()) : null;
    }

    /**
     * Returns the snapshot's total buy quantity as decimal text, e.g. 1500 gives "1500", not a
     * price.
     */
    public String getTotalBuyPriceString() {
        return isValid() ? qty(snapShot.getTotalBuyQty()).toString() : EMPTY;
    }

    public String getTotalSellPriceString() {
        return isValid() ? qty(snapShot.getTotalSellQty()).toString() : EMPTY;
    }

    /**
     * Constant false here, so quantities from this class are never flagged as implied.
     */
    public boolean isBuyQtyImplied() {
        return false;
    }

    public boolean isSellQtyImplied() {
        return false;
    }

    /**
     * Zero rather than null with no snapshot, unlike getLastQty, so the position arithmetic below
     * runs without null checks.
     */
    public BigInteger getTotalQty() {
        return isValid() ? qty(snapShot.getTotalQty()) : BigInteger.ZERO;
    }

    public BigInteger getPosition() {
        return isValid() ? qty(snapShot.getPosition()) : BigInteger.ZERO;
    }

    public BigInteger getPrePositionQty() {
        return isValid() ? qty(snapShot.getPrePositionQty()) : BigInteger.ZERO;
    }

    /**
     * Position minus the previous position, e.g. 2000 and 1800 give 200; with no snapshot both
     * read zero and the result is 0.
     */
    public BigInteger getAddPositionQty() {
        return getPosition().subtract(getPrePositionQty());
    }

    public String getAddPositionQtyPercentageString() {
        // Divides by the previous position even when it is 0: 200 over 0 gives infinity and 0 over
        // 0 gives NaN, both shown as EMPTY by percent, while 200 over 1800 gives "11.11%".
        double pre = getPrePositionQty().doubleValue();
        return isValid() ? percent(getAddPositionQty().doubleValue() * 100 / pre) : EMPTY;
    }

    public double getTurnover() {
        return isValid() ? snapShot.getTurnover() : 0;
    }

    /**
     * Today's position change (the sort key 4/6 shows it next to the ratio of 5/7).
     */
    public BigInteger getMusukuraQty() {
        return getAddPositionQty();
    }

    public String getMusukuraRatioString() {
        return getAddPositionQtyPercentageString();
    }

    /**
     * The trading day of the snapshot, as its 17-digit stamp yyyyMMddHHmmssSSS.
     */
    public BigInteger getTradeDay() {
        // Zero when there is no snapshot or it carries no stamp, so callers always get a number
        // they can compare.
        return isValid() && snapShot.getDateTimeStamp() != null ? snapShot.getDateTimeStamp() : BigInteger.ZERO;
    }

    public double getTickPrice() {
        // 0 when the contract or its commodity is missing, which makes isPriceValid skip the tick
        // check.
        return commodity() == null ? 0 : commodity().getTickPrice();
    }

    /**
     * Change against the previous settlement.
     */
    public double calculateDiffPrice() {
        return calculateDiffPrice(getLastPrice());
    }

    public double calculateDiffPrice(double price) {
        // A zero price or a zero base counts as missing and gives 0, so a result of 0 means either
        // no change or no data; last 105 against base 100 gives 5.
        if (!isValid() || price == 0 || getPreSettlePrice() == 0) {
            return 0;
        }
        return price - getPreSettlePrice();
    }

    public String getPriceChangeString() {
        // Needs a last price, since without one calculateDiffPrice gives 0 and a zero change would
        // be shown.
        return isValid() && getLastPrice() != 0 ? price2String(calculateDiffPrice()) : EMPTY;
    }

    public String getPriceChangePercentageString() {
        if (!isValid() || getLastPrice() == 0 || getPreSettlePrice() == 0) {
            return EMPTY;
        }
        // Dividing by the base's magnitude keeps the sign of the change even with a negative base;
        // last 105 on base 100 gives "5.00%".
        return percent(calculateDiffPrice() * 100 / Math.abs(getPreSettlePrice()));
    }

    public String getAmplitudeString() {
        if (!isValid() || getPreSettlePrice() == 0 || getHighPrice() == 0) {
            return EMPTY;
        }
        // High minus low over the base, e.g. high 110 and low 95 on base 100 give "15.00%".
        return percent((getHighPrice() - getLowPrice()) * 100 / getPreSettlePrice());
    }

    /**
     * Bid/ask ratio: (bid volume - ask volume) / (bid volume + ask volume).
     */
    public String getDelagateRatioString() {
        if (!isValid()) {
            return EMPTY;
        }
        double buy = qty(snapShot.getTotalBuyQty()).doubleValue();
        double sell = qty(snapShot.getTotalSellQty()).doubleValue();
        // Bids 300 and asks 100 give 200 * 100 / 400, shown as "50.00%"; with both zero the result
        // is NaN and shows EMPTY.
        return percent((buy - sell) * 100 / (buy + sell));
    }

    /**
     * Volume over open interest.
     */
    public String getSpeculateString() {
        if (!isValid() || getPosition().signum() == 0) {
            return EMPTY;
        }
        // Volume 5000 over position 2000 gives "2.50"; the zero-position test above keeps the
        // ratio from being infinite.
        return String.format(Locale.US, "%.2f", getTotalQty().doubleValue() / getPosition().doubleValue());
    }

    /**
     * Position change over volume.
     */
    public String getTrendString() {
        if (!isValid() || getTotalQty().signum() == 0) {
            return EMPTY;
        }
        // A change of 200 over volume 5000 gives "0.04", and the sign follows the position change.
        return String.format(Locale.US, "%.2f", getAddPositionQty().doubleValue() / getTotalQty().doubleValue());
    }

    /**
     * Four decimals, e.g. 0.5 gives "0.5000", but only for an option contract with a snapshot; any
     * other contract shows EMPTY whatever value is passed.
     */
    private String greek(double value) {
        return isValid() && contract != null && contract.isOptionContract()
                ? String.format(Locale.US, "%.4f", value) : EMPTY;
    }

    public String getVolatilityString() {
        // The snapshot value is scaled by 100 before percent, e.g. 0.25 gives "25.00%".
        return isValid() && contract != null && contract.isOptionContract()
                ? percent(snapShot.getImpliedVolatility() * 100) : EMPTY;
    }

    public String getDeltaString() {
        // The 0 passed with no snapshot is never shown, because greek returns EMPTY in that case.
        return greek(isValid() ? snapShot.getDelta() : 0);
    }

    public String getGammaString() {
        return greek(isValid() ? snapShot.getGamma() : 0);
    }

    public String getVegaString() {
        return greek(isValid() ? snapShot.getVega() : 0);
    }

    public String getThetaString() {
        return greek(isValid() ? snapShot.getTheta() : 0);
    }

    public String getRhoString() {
        return greek(isValid() ? snapShot.getRho() : 0);
    }

    /**
     * Above 0 when the last price is up on the previous settlement, below 0 when down.
     */
    public double priceUpOrDown() {
        return calculateDiffPrice();
    }

    public double limitHighUpOrDown() {
        // Distance of the limit-up price from the base, e.g. limit 110 on base 100 gives 10; 0
        // when either price is missing.
        return calculateDiffPrice(getLimitUpPrice());
    }

    public double limitLowUpOrDown() {
        return calculateDiffPrice(getLimitDownPrice());
    }

    /**
     * A price is valid when it is inside the day's limits (when the snapshot gives them) and on
     * the commodity's tick.
     */
    public boolean isPriceValid(double price) {
        // With no snapshot the limit checks are skipped and only the tick check applies.
        if (isValid()) {
            // A zero limit counts as not given and is skipped; the 1e-9 margin lets a price equal
            // to the limit pass despite floating rounding.
            if (getLimitUpPrice() != 0 && price > getLimitUpPrice() + 1e-9) {
                return false;
            }
            if (getLimitDownPrice() != 0 && price < getLimitDownPrice() - 1e-9) {
                return false;
            }
        }
        double tick = getTickPrice();
        if (tick <= 0) {
            return true;
        }
        // Counts how many ticks the price holds and allows 1e-6 of a tick for rounding; with tick
        // 0.5, 100.5 is 201 steps and passes, while 100.25 is 200.5 steps and fails.
        double steps = price / tick;
        return Math.abs(steps - Math.round(steps)) < 1e-6;
    }
}
