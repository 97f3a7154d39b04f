/*
 * Collects request parameters in the order they are first put and turns them into one form-encoded
 * string, with each key and value UTF-8 percent-encoded and the pairs joined by '&'.
 */
package com.galrero.pbkit.network.httputils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Text parameters of a request, sent url-encoded (query string for GET, form body for POST).
 */
public class PbRequestParams {
    private final LinkedHashMap<String, String> params = new LinkedHashMap<>();

    /**
     * A pair with a null key or value is dropped without notice; putting an existing key again
     * replaces its value but keeps its first position in the order.
     */
    public void put(String key, String value) {
        if (key != null && value != null) {
            params.put(key, value);
        }
    }

    public void remove(String key) {
        params.remove(key);
    }

    public String getParamString() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Example: a=1 then b="x y" gives "a=1&b=x+y", because URLEncoder turns a space
                // into '+'.
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException ignored) {
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return getParamString();
    }
}
