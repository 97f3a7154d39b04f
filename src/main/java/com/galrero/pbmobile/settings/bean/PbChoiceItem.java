package com.galrero.pbmobile.settings.bean;

/**
 * One choice in a settings list: its full name, short name and the id that is stored.
 */
public class PbChoiceItem {
    public String itemName;
    public String shortName;
    public String itemId;
    /**
     * A "new" guide mark shown with this choice until the preference (name, key) is set.
     */
    public String guidePrefName;
    public String guidePrefKey;
    public boolean guidePrefDefault;

    public void setGuidePref(String prefName, String prefKey, boolean defaultValue) {
        guidePrefName = prefName;
        guidePrefKey = prefKey;
        guidePrefDefault = defaultValue;
    }
}
