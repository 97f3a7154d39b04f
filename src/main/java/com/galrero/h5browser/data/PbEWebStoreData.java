/*
 * A single shared key-to-text store: getInstance creates it lazily under a class lock, and the
 * concurrent map lets pages on different threads put, read and clear entries; a null key or value
 * is ignored.
 */
package com.galrero.h5browser.data;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Values H5 pages keep in the app between pages (key -> text).
 */
public class PbEWebStoreData {
    private static PbEWebStoreData instance;
    private final ConcurrentHashMap<String, String> data = new ConcurrentHashMap<>();

    public static synchronized PbEWebStoreData getInstance() {
        if (instance == null) {
            instance = new PbEWebStoreData();
        }
        return instance;
    }

    public void put(String key, String value) {
        if (key != null && value != null) {
            data.put(key, value);
        }
    }

    public String get(String key) {
        String v = key == null ? null : data.get(key);
        // A null key or an absent key both read as an empty string, never null.
        return v == null ? "" : v;
    }

    public void clearWithKey(String key) {
        if (key != null) {
            data.remove(key);
        }
    }
}
