/*
 * Returns a device MAC address string from one of two sources: the Wi-Fi connection info, or a
 * scan of network interfaces for one named wlan0 or eth0. Each lookup first checks its permission
 * through hasPermission and returns an empty string when the permission is missing or nothing is
 * found. getMacAddress rejects null, empty and the literal 02:00:00:00:00:00 from either source,
 * and falls back from the first source to the second.
 */
package com.alvoto.ctp.info;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

class MacUtil {


    /***
     * 获取MAC地址，先尝试WiFi获取MAC，如果获取不到，就尝试网络接口获取；
     * 都获取不到时，WiFi结果不为null则返回WiFi结果，否则返回网络接口结果。
     * 需要权限：INTERNET、ACCESS_WIFI_STATE
     */
    public static String getMacAddress(final Context context) {
        String result = getMacAddressByWifi(context);
        if (result != null && !result.isEmpty() && !"02:00:00:00:00:00".equals(result)) {
            return result;
        }

        String interfaceResult = getMacAddressByInterface(context);
        if (interfaceResult != null && !interfaceResult.isEmpty() && !"02:00:00:00:00:00".equals(interfaceResult)) {
            return interfaceResult;
        }

        // Reached when neither value is usable. getMacAddressByInterface never returns null, so
        // this method never returns null. A missing Wi-Fi permission, for example, gives "" from
        // the Wi-Fi lookup, and that empty string is returned.
        return result != null ? result : interfaceResult;
    }


    private static boolean hasPermission(Context ctx, String permission) {
        // Runtime permission checks only exist from API 23 (M) onward, so on older releases the
        // permission counts as granted without asking the context.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ctx.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static String getMacAddressByWifi(Context ctx) {
        if (hasPermission(ctx, "android.permission.ACCESS_WIFI_STATE")) {
            WifiManager wifiMgr = (WifiManager) ctx.getApplicationContext().getSystemService(
                    Context.WIFI_SERVICE);
            if (null != wifiMgr) {
                WifiInfo info = wifiMgr.getConnectionInfo();
                if (null != info) {
                    return info.getMacAddress();
                }
            }
        } else {
            LogHelper.logger.log("MacUtil", "getMacAddressByInterface->NO ACCESS_WIFI_STATE permission.");
        }

        // Gives an empty string rather than null when the permission, the manager or the
        // connection info is missing, so callers can test with isEmpty.
        return "";
    }

    private static String getMacAddressByInterface(Context ctx) {
        if (hasPermission(ctx, "android.permission.INTERNET")) {
            try {
                List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
                Iterator iterator = all.iterator();

                while (iterator.hasNext()) {
                    NetworkInterface nif = (NetworkInterface) iterator.next();
                    // Only the first interface in enumeration order whose name matches either
                    // wlan0 or eth0, ignoring case, is read. A null or empty hardware address
                    // there returns "" at once, and the other name is never checked.
                    if ("wlan0".equalsIgnoreCase(nif.getName()) || "eth0".equalsIgnoreCase(nif.getName())) {
                        byte[] macBytes = nif.getHardwareAddress();
                        if (null == macBytes || macBytes.length == 0) {
                            return "";
                        }

                        StringBuilder macText = new StringBuilder();
                        byte[] bytes = macBytes;
                        int length = macBytes.length;

                        for (int index = 0; index < length; ++index) {
                            byte b = bytes[index];
                            // Each byte becomes two uppercase hex digits plus a colon. The
                            // formatter adds 256 to a negative Byte, so -1 prints as FF. Six bytes
                            // give "0A:1B:2C:3D:4E:5F:" before the trailing colon is dropped.
                            macText.append(String.format("%02X:", Byte.valueOf(b)));
                        }
                        if (macText.length() > 0) {
                            macText.deleteCharAt(macText.length() - 1);
                        }

                        return macText.toString();
                    }
                }
            } catch (Exception e) {
                // Any exception while enumerating interfaces or reading an address is logged here,
                // and control falls through to the empty-string return.
                e.printStackTrace();
                LogHelper.logger.log("MacUtil", "Error lecture property MAC Address.");
            }
        }

        return "";
    }

}
