package com.zenbenia.data.util;

import java.nio.charset.StandardCharsets;

/**
 * Writes the fields of the engine's fixed-layout records (see ParseUtil).
 */
public class ObjectToByteUtil {

    /** The string in UTF-8, cut or zero-padded to width bytes, the last byte always zero. */
    public static byte[] stringToByte(String value, int width) {
        byte[] out = new byte[width];
        if (value != null) {
            byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(bytes, 0, out, 0, Math.min(bytes.length, width - 1));
        }
        return out;
    }

    /** The first char of the string as one byte; an empty or null string gives a zero byte. */
    public static byte[] charToByte(String value) {
        return new byte[]{value == null || value.isEmpty() ? 0 : (byte) value.charAt(0)};
    }
}
