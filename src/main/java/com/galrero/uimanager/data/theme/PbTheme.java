package com.galrero.uimanager.data.theme;

/**
 * A theme the user can choose: id and shown name.
 */
public class PbTheme {
    public String themeId;
    public String themeName;

    public PbTheme(String themeId, String themeName) {
        this.themeId = themeId;
        this.themeName = themeName;
    }
}
