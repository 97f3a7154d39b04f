/*
 * Scans the device's network interfaces for the first non-loopback IPv4 address and for the first
 * hardware address, and gives an empty string when none is found or the scan throws.
 */
package com.zenbenia.data.util;

import android.content.Context;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * This device's network addresses, from its network interfaces.
 */
public class EsNetHelper {

    public static String getIpAddress(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // A 4-byte address is IPv4, so IPv6 addresses are passed over; interfaces are
                    // taken in the order the system lists them.
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            EsLog.w("EsNetHelper", "getIpAddress", e);
        }
        return "";
    }

    public static String getMac(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                // Interfaces without a hardware address are skipped, so the first interface that
                // has one decides the result.
                if (mac == null || mac.length == 0) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // %02X prints a byte as two uppercase hex digits and treats negatives as
                    // unsigned, so the bytes {0x02, (byte) 0xAB} give 02:AB.
                    sb.append(String.format("%02X", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            EsLog.w("EsNetHelper", "getMac", e);
        }
        return "";
    }
}
