package com.galrero.uimanager.data.theme;

/**
 * Told when the app's theme changes.
 */
public interface PbOnThemeChangedListener {
    void onThemeChanged();
}
