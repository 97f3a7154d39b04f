package com.galrero.pbmobile.settings.bean;

/**
 * One choice in a settings list: its full name, short name and the id that is stored.
 */
public class PbChoiceItem {
    public String itemName;
    public String shortName;
    public String itemId;
}
