package com.galrero.commutils.fileutils;

import net.minidev.json.JSONValue;

/**
 * Builds a JSON object text in insertion order. put(key, value, true) takes value as JSON text
 * (an object or array built before); with false the value is a string.
 */
public class PbJSONObject {
    private final StringBuilder body = new StringBuilder();

    public void put(String key, String value, boolean isJson) {
        if (body.length() > 0) {
            body.append(',');
        }
        body.append('"').append(JSONValue.escape(key)).append("\":");
        if (isJson) {
            body.append(value == null || value.isEmpty() ? "null" : value);
        } else {
            body.append('"').append(JSONValue.escape(value == null ? "" : value)).append('"');
        }
    }

    public String getString() {
        return "{" + body + "}";
    }

    public String toJSONString() {
        return getString();
    }

    @Override
    public String toString() {
        return getString();
    }
}
