/*
 * An account funds record with identity and currency strings, an exchange rate and a fixed
 * 128-slot array of SMoneyField items. setDataEx copies into that fixed array instead of replacing
 * it, and toMoneyData converts each non-null slot into a MoneyField.
 */
package com.star.mobile;

import com.zenbenia.data.trade.bean.MoneyData;
import com.zenbenia.data.trade.bean.MoneyField;

//资金账户数据
public class SMoneyData {
    private String companyNo;       //公司编号
    private String userNo;          //用户编号
    private String addressNo;       //资金账号
    private String currencyGroupNo; //币种组编号
    private String currencyNo;      //币种编号
    private double exchangeRate;	//汇率


    /**
     * Allocated once and never replaced. Slots not written by setDataEx stay null, and slots
     * filled by an earlier, longer input remain after a shorter one.
     */
    private SMoneyField[] dataEx = new SMoneyField[128]; //资金相关数据，最多128项

    public String getAddressNo() {
        return addressNo;
    }

    public String getCompanyNo() {
        return companyNo;
    }

    public String getCurrencyGroupNo() {
        return currencyGroupNo;
    }

    public String getCurrencyNo() {
        return currencyNo;
    }

    /**
     * Hands out the internal array itself, so writes made through it change this object.
     */
    public SMoneyField[] getDataEx() {
        return dataEx;
    }

    public double getExchangeRate() {
        return exchangeRate;
    }

    public String getUserNo() {
        return userNo;
    }

    public void setAddressNo(String addressNo) {
        this.addressNo = addressNo;
    }

    public void setCompanyNo(String companyNo) {
        this.companyNo = companyNo;
    }

    public void setCurrencyGroupNo(String currencyGroupNo) {
        this.currencyGroupNo = currencyGroupNo;
    }

    public void setCurrencyNo(String currencyNo) {
        this.currencyNo = currencyNo;
    }

    public void setDataEx(SMoneyField[] dataEx) {
        // Copies at most 128 entries. A 200-element input is clamped to 128 and the rest ignored,
        // while a 3-element input fills only slots 0 to 2.
        short min = (short) dataEx.length;
        if(min > 128) {
            min = 128;
        }
        for(short i = 0;i < min; ++i) {
            this.dataEx[i] = dataEx[i];
        }
    }

    public void setExchangeRate(double exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public void setUserNo(String userNo) {
        this.userNo = userNo;
    }

    public MoneyData toMoneyData() {
        MoneyData moneyData = new MoneyData();
        moneyData.setCompanyNo(companyNo);
        moneyData.setUserNo(userNo);
        moneyData.setAddressNo(addressNo);
        moneyData.setCurrencyGroupNo(currencyGroupNo);
        moneyData.setCurrencyNo(currencyNo);
        moneyData.setExchangeRate(exchangeRate);

        // The result always has 128 slots, one for each stored slot. Null slots stay null in place
        // instead of being compacted.
        MoneyField[] MoneyDataEx = new MoneyField[this.dataEx.length];
        for(int i = 0 ; i < this.dataEx.length ; i++) {
            if(this.dataEx[i] != null) {
                MoneyDataEx[i] = this.dataEx[i].toMoneyField();
            }
        }
        moneyData.setDataEx(MoneyDataEx);
        return moneyData;
    }

}
