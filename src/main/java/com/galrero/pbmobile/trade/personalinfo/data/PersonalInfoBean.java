package com.galrero.pbmobile.trade.personalinfo.data;

/**
 * The account holder's details as the trade module keeps them (function 6032 reads them, 20009
 * writes them).
 */
public class PersonalInfoBean {
    public String customerId = "";
    public String cellNumber = "";
    public String tel = "";
    public String address = "";
    public String email = "";
    public String postCode = "";
    public String idCardType = "";
    public String idCardNumber = "";
    public String idCardName = "";
}
