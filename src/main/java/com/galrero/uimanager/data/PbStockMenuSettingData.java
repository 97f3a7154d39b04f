package com.galrero.uimanager.data;

/**
 * A stock quote menu entry: id, name and whether it is shown.
 */
public class PbStockMenuSettingData {
    public int id;
    public String name = "";
    public boolean checked;
}
