package com.galrero.pbkit;

/**
 * Defaults of the app's settings.
 */
public class PbAppConstants {
    /** Price alert ring repeat interval (seconds). */
    public static final int DEFAULT_ALERT_INTERVAL = 5;
    /** Band high/low rate of the detail chart (percent). */
    public static final int DEFAULT_BAND_RATE = 10;
}
