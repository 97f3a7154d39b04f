package com.galrero.qualerex.data;

import java.util.Locale;

/**
 * Video witness text helpers.
 */
public class PbTools {
    /** Seconds as mm:ss, or hh:mm:ss from one hour. */
    public static String getTimeStr(int seconds) {
        int h = seconds / 3600;
        int m = seconds / 60 % 60;
        int s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%02d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
    }
}
