package com.galrero.uimanager.data;

/**
 * A stock quote menu entry: id, name and whether it is shown.
 */
public class PbStockMenuSettingData {
    public String id = "";
    public String name = "";
    public boolean checked;
}
