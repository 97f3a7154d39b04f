package com.galrero.pbmobile.trade.personalinfo.data;

/**
 * The name and id number the user enters to be allowed to edit the details.
 */
public class VerifyBean {
    public String idCardName = "";
    public String idCardNum = "";
}
