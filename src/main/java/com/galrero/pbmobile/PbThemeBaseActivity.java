/*
 * Registers a theme-change receiver with the local broadcast manager for the activity's lifetime,
 * from onCreate to onDestroy, passing this activity to it as the listener.
 */
package com.galrero.pbmobile;

import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeChangeReceiver;

/**
 * An activity that follows the app's theme: it listens for the local theme-change broadcast and
 * gets onThemeChanged.
 */
public abstract class PbThemeBaseActivity extends PbBaseActivity implements PbOnThemeChangedListener {

    private PbThemeChangeReceiver themeChangeReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        themeChangeReceiver = new PbThemeChangeReceiver(this);
        // The application context is used for both registration and removal; the local broadcast
        // manager is per application, so both calls reach the same one.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(themeChangeReceiver,
                new IntentFilter("com.galrero.pbmobile.action.CHANGE_THEME"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (themeChangeReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(themeChangeReceiver);
        }
    }

    /**
     * Empty by default; subclasses override it to redraw for the new theme.
     */
    @Override
    public void onThemeChanged() {
    }
}
