/*
 * Adapts a broadcast receiver to the theme listener, so a screen registers this receiver and gets
 * onThemeChanged for each theme switch.
 */
package com.galrero.uimanager.data.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Passes the theme-change broadcast (PbThemeManager.ACTION_CHANGE_THEME) on to a listener.
 */
public class PbThemeChangeReceiver extends BroadcastReceiver {
    private final PbOnThemeChangedListener listener;

    public PbThemeChangeReceiver(PbOnThemeChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions, a null intent or a null listener are ignored. Only the exact
        // ACTION_CHANGE_THEME string triggers the listener.
        if (listener != null && intent != null && PbThemeManager.ACTION_CHANGE_THEME.equals(intent.getAction())) {
            listener.onThemeChanged();
        }
    }
}
