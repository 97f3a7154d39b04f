/*
 * Holds permission name strings as constants in a nested class, so other code can refer to each
 * one by field.
 */
package com.dradevik.hwqh;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.dradevik.hwqh.permission.JPUSH_MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.dradevik.hwqh.permission.MIPUSH_RECEIVE";
        public static final String hwqh="getui.permission.GetuiService.com.hwqh.hwqh";
    }
}
