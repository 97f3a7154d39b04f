/*
 * One shared instance reads and writes values in private SharedPreferences files. Each call takes
 * the file name, the key and, for reads, a default returned when the key is absent. The file is
 * looked up again on every call through the context that PbGlobalData holds.
 */
package com.galrero.commutils.fileutils;

import android.content.Context;
import android.content.SharedPreferences;

import com.galrero.uimanager.data.PbGlobalData;

/**
 * Named SharedPreferences files of the app, read and written by (file name, key).
 */
public class PbPreferenceEngine {
    private static PbPreferenceEngine instance;

    /**
     * Synchronized, so two threads at first use still get one instance.
     */
    public static synchronized PbPreferenceEngine getInstance() {
        if (instance == null) {
            instance = new PbPreferenceEngine();
        }
        return instance;
    }

    private SharedPreferences prefs(String name) {
        return PbGlobalData.getInstance().getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String name, String key, boolean def) {
        return prefs(name).getBoolean(key, def);
    }

    /**
     * A key saved with another type makes these getters throw ClassCastException.
     */
    public int getInt(String name, String key, int def) {
        return prefs(name).getInt(key, def);
    }

    public long getLong(String name, String key, long def) {
        return prefs(name).getLong(key, def);
    }

    public String getString(String name, String key, String def) {
        return prefs(name).getString(key, def);
    }

    public void saveBoolean(String name, String key, boolean value) {
        // apply updates the in-memory values at once and writes to disk in the background.
        prefs(name).edit().putBoolean(key, value).apply();
    }

    public void saveInt(String name, String key, int value) {
        prefs(name).edit().putInt(key, value).apply();
    }

    public void saveLong(String name, String key, long value) {
        prefs(name).edit().putLong(key, value).apply();
    }

    public void saveString(String name, String key, String value) {
        prefs(name).edit().putString(key, value).apply();
    }

    /**
     * Removes every key of that one file.
     */
    public void clear(String name) {
        prefs(name).edit().clear().apply();
    }
}
