/*
 * Describes a plate with a number, a name and a parent plate number, where isFirstPlate treats a
 * missing parent as top level.
 */
package com.zenbenia.data.quote.bean;

public class Plate {
    private String plateNo;
    private String plateName;
    private String parentPlateNo;

    public String getPlateNo() {
        return plateNo;
    }

    public void setPlateNo(String plateNo) {
        this.plateNo = plateNo;
    }

    public String getPlateName() {
        return plateName;
    }

    public void setPlateName(String plateName) {
        this.plateName = plateName;
    }

    public String getParentPlateNo() {
        return parentPlateNo;
    }

    public void setParentPlateNo(String parentPlateNo) {
        this.parentPlateNo = parentPlateNo;
    }

    /**
     * Only a null or "" parent counts as top level; any other text, even " ", gives false.
     */
    public boolean isFirstPlate() {
        return parentPlateNo == null || parentPlateNo.isEmpty();
    }
}
