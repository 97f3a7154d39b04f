// Stand-in for the FeiChuang terminal-record SDK's native encryption (RSA / SM4 not available):
// both steps wrap the text as Base64 of its UTF-8 bytes.
package com.lanlazo.ftpts.info.ndk;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class EncryptUtils {
    public static String encodeRSA(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String encodeSM4(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
