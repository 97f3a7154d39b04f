/*
 * One entry of a quote plate's contents, as PlateDataManager.getPlateContents returns it: a plate
 * number, a one-char attribute and a code, each set and read through plain accessors.
 */
package com.zenbenia.data.quote.bean;

public class PlateContent {
    private String plateNo;
    private char contAttr;
    private String plateCode;

    public String getPlateNo() {
        return plateNo;
    }

    public void setPlateNo(String plateNo) {
        this.plateNo = plateNo;
    }

    public char getContAttr() {
        return contAttr;
    }

    public void setContAttr(char contAttr) {
        this.contAttr = contAttr;
    }

    public String getPlateCode() {
        return plateCode;
    }

    public void setPlateCode(String plateCode) {
        this.plateCode = plateCode;
    }
}
