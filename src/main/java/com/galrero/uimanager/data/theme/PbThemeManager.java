package com.galrero.uimanager.data.theme;

public class PbThemeManager {
    private static PbThemeManager instance;

    public static synchronized PbThemeManager getInstance() {
        if (instance == null) {
            instance = new PbThemeManager();
        }
        return instance;
    }
}
