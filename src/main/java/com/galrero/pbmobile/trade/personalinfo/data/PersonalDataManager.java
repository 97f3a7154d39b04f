package com.galrero.pbmobile.trade.personalinfo.data;

import net.minidev.json.JSONObject;

/**
 * The personal info page's data: the details from the trade module and the page's edit state.
 */
public class PersonalDataManager {

    /**
     * canModified: the details were loaded and may be changed; isModifyBtnClickable: the modify
     * button works; isEditable: the fields take input; isInEditingMode: the page shows save.
     */
    public static class Editeable {
        public boolean canModified = false;
        public boolean isModifyBtnClickable = false;
        public boolean isEditable = false;
        public boolean isInEditingMode = false;
    }

    public final Editeable editeable = new Editeable();
    public PersonalInfoBean personalData = new PersonalInfoBean();

    /**
     * Takes the details of a 6032 record (fields 52 customer, 281 mobile, 414 phone, 929 address,
     * 920 email, 930 post code, 407 id type, 310 id number, 308 name).
     */
    public void setPersonalData(JSONObject json) {
        PersonalInfoBean bean = new PersonalInfoBean();
        bean.customerId = value(json, "52");
        bean.cellNumber = value(json, "281");
        bean.tel = value(json, "414");
        bean.address = value(json, "929");
        bean.email = value(json, "920");
        bean.postCode = value(json, "930");
        bean.idCardType = value(json, "407");
        bean.idCardNumber = value(json, "310");
        bean.idCardName = value(json, "308");
        personalData = bean;
        editeable.canModified = true;
    }

    private static String value(JSONObject json, String key) {
        String v = json == null ? null : json.getAsString(key);
        return v == null ? "" : v;
    }
}
