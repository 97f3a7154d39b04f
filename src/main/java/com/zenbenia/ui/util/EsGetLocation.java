/*
 * Returns the most recent last-known fix across the enabled location providers. It returns null
 * when neither location permission is granted, the service is absent, no provider has a fix, or a
 * SecurityException is thrown at runtime. No new fix is requested, so the result can be old.
 */
package com.zenbenia.ui.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known position, for the trade login record; null without the location permission or a
 * fix.
 */
public final class EsGetLocation {

    private EsGetLocation() {
    }

    public static Location getLongitudeAndLatitude(Context context) {
        // Either fine or coarse permission is enough; the method returns null only when both are
        // denied.
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        try {
            // getProviders(true) lists enabled providers only.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                // Keeps the newest fix by timestamp; when two fixes have equal times the first
                // provider wins.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }
}
