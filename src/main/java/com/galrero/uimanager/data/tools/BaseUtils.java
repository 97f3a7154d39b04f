package com.galrero.uimanager.data.tools;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Base64 text (no line breaks) of bytes or of a string's UTF-8 bytes; "" for null.
 */
public class BaseUtils {
    public static String base64encode(byte[] data) {
        return data == null ? "" : Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static String base64encode(String text) {
        return text == null ? "" : base64encode(text.getBytes(StandardCharsets.UTF_8));
    }
}
