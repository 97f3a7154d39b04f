/*
 * Builds one encrypted device-information record for Android. getSystemInfo joins fixed-order,
 * '@'-separated fields: an OS type code, a timestamp, IP, coarse location, OS version, device name
 * and type, two IMEIs, MEID, WLAN MAC, phone number, serial, IMSI and ICCID, clipping most of them
 * to a maximum length. The helpers check permissions through hasPermission, which adds each denied
 * name to the static missingPermissions list, and report failures through recordError, which
 * appends a short code to the static errorDetail builder. The record is RSA-encoded, ErrorUtils
 * picks an error enum, and version, cipher text, error id and error detail are joined and
 * SM4-encoded. Both static collections are reset at the start of getSystemInfo, so calls must not
 * overlap.
 */
package com.lanlazo.ftpts.info.collect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.lanlazo.ftpts.info.common.EnumLanlazoErrors;
import com.lanlazo.ftpts.info.common.ErrorUtils;
import com.lanlazo.ftpts.info.ndk.EncryptUtils;

import java.math.BigDecimal;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 获取设备信息
 */
public class LanlazoInfoManger {
    private static String logTag = "LanlazoInfoManger";
    // 版本号
    private static String version = "1.0.0";
    /**
     * Default for every field that cannot be read, so a failed field still keeps its '@' slot.
     */
    private static String emptyString = "";

    /**
     * Error codes for the current call, built by recordError as "5-<SDK_INT>-<sub>-<sub>…".
     */
    private static StringBuilder errorDetail = new StringBuilder();
    /**
     * Names of denied permissions for the current call; the same name can appear more than once
     * because several helpers check READ_PHONE_STATE.
     */
    private static List<String> missingPermissions = new ArrayList<>(16);

    /**
     * 获取设备信息
     * @param context Context 上下文
     * @return String
     */
    public static String getSystemInfo(Context context) {
        // 用于返回缺失的权限名称
        missingPermissions.clear();
        // Emptied so recordError's first-entry branch writes the "5-<SDK_INT>" prefix again for
        // this call.
        errorDetail.delete(0,errorDetail.length());

        // 列表返回参数
        StringBuilder stringBuilder = new StringBuilder();

        // 操作系统类型
        String osType = "5";
        // The second '@' leaves an empty field right after the OS type, so every record starts
        // with "5@@".
        stringBuilder.append(osType).append("@").append("@");
        // 24-hour timestamp formatted in the default time zone of SimpleDateFormat.
        stringBuilder.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE).format(new Date())).append("@");

        // 获取IP
        String ip = emptyString;
        // Without ACCESS_NETWORK_STATE the IP stays empty and code 2:0 is recorded.
        if (!hasPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
            recordError("IP:No Permission","2:0");
        } else {
            Object connectivityService = context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null service is reported with the same code 2:0 as a denied permission.
            if (connectivityService == null) {
                recordError("IP:No Permission","2:0");
            } else {
                ConnectivityManager connectivityManager = (ConnectivityManager) connectivityService;
                // API 23 and later read transports from NetworkCapabilities; older releases use
                // NetworkInfo types.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                    // No active network leaves the IP empty without recording a code.
                    if (networkCapabilities == null) {
                        // 无活动网络时不记录错误
                    } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        // Wi-Fi gives an int address from WifiManager, while cellular scans the
                        // network interfaces.
                        ip = getWifiIpAddress(context);
                    } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        ip = getNetworkInterfaceIp();
                    } else {
                        // Any transport other than Wi-Fi or cellular records 2:3 and leaves the IP
                        // empty.
                        recordError("IP:Transport Type Wrong","2:3");
                    }
                } else {
                    // The service is fetched again here instead of reusing connectivityManager;
                    // both refer to the same service.
                    NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                    if (networkInfo != null && networkInfo.isConnected()) {
                        if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                            ip = getNetworkInterfaceIp();
                        } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            ip = getWifiIpAddress(context);
                        } else {
                            recordError("IP:Network Type Wrong," + networkInfo.getTypeName(),"2:4");
                        }
                    } else {
                        // On older releases a missing or disconnected network records 2:5, while
                        // the newer branch records nothing for this case.
                        recordError("IP:No connection","2:5");
                    }
                }
            }
        }
        stringBuilder.append(ip).append("@");

        // 获取当前位置
        String location = emptyString;
        // 获取LocationManager对象
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Asks for a coarse, low-power provider with cost allowed; getBestProvider with true
        // considers only enabled providers and returns null when none fits.
        Criteria criteria = new Criteria();
        // 设置定位精准度
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        // 是否要求海拔
        criteria.setAltitudeRequired(false);
        // 是否要求方向
        criteria.setBearingRequired(false);
        // 是否产生费用
        criteria.setCostAllowed(true);
        // 是否需要电力
        criteria.setPowerRequirement(Criteria.POWER_LOW);

        // 获取定位Provider，最好的 Provider
        String bestProvider = locationManager.getBestProvider(criteria, true);
        // Either the fine or the coarse location permission is enough; the provider has already
        // been looked up before this check.
        if (!hasPermission(context,"android.permission.ACCESS_FINE_LOCATION")
                && !hasPermission(context,"android.permission.ACCESS_COARSE_LOCATION")) {
            recordError("Location:No permission","3:0");
        } else {
            Location loc = null;
            if (bestProvider != null) {
                // getLastKnownLocation returns only a cached fix and may return null.
                loc = locationManager.getLastKnownLocation(bestProvider);
            } else {
                recordError("Location:LocationProvider is Null","3:1");
            }
            if (loc != null) {
                // Each coordinate gets a hemisphere letter and three decimals of its absolute
                // value; zero counts as 'S' or 'W'. For example, latitude 31.2304 and longitude
                // -121.4737 give "N31.230,W121.474", which is 16 characters.
                double latitude = loc.getLatitude();
                double longitude = loc.getLongitude();
                // 格式化经纬度，保留三位小数
                location = "" + ((new BigDecimal(latitude).compareTo(BigDecimal.valueOf(0)) > 0)?'N':'S') + new DecimalFormat("######0.000").format(Math.abs(latitude)) + "," + ((new BigDecimal(longitude).compareTo(BigDecimal.valueOf(0)) > 0)?'E':'W') + new DecimalFormat("######0.000").format(Math.abs(longitude));
            } else {
                recordError("Location:getLastKnownLocation is Null","3:2");
            }
            // Caps the location field at 17 characters.
            if (location.length() > 17) {
                location = location.substring(0,17);
            }
        }
        stringBuilder.append(location).append("@");

        // Android版本号
        String osVersion = String.valueOf(android.os.Build.VERSION.RELEASE);
        if (!TextUtils.isEmpty(osVersion)) {
            // 截取字符串，防止过长
            if (osVersion.length() > 5) {
                osVersion = osVersion.substring(0, 5);
            }
        } else {
            recordError("OSVersion:Version is Null","4:0");
            osVersion = emptyString;
        }
        stringBuilder.append(osVersion).append("@");

        // 设备名称
        String deviceName = android.os.Build.DEVICE;
        if (deviceName == null) {
            recordError("DeviceName:Result is Null","5:0");
            deviceName = emptyString;
        } else {
            // Clipping happens before '@' is replaced, and each '@' adds two characters, so the
            // result can exceed 9 characters; for example, "ab@" becomes "ab&at".
            if (deviceName.length() > 9) {
                deviceName = deviceName.substring(0, 9);
            }
        }
        // 防止设备名称中的@影响分割
        deviceName = deviceName.replaceAll("@","&at");
        stringBuilder.append(deviceName).append("@");

        // 设备类型
        String deviceType = android.os.Build.TYPE;
        if (deviceType == null) {
            recordError("DeviceType:Result is Null","6:0");
            deviceType = emptyString;
        } else {
            // Clipped to 12 characters, then '@' is escaped the same way as the device name.
            if (deviceType.length() > 12) {
                deviceType = deviceType.substring(0, 12);
            }
            deviceType = deviceType.replaceAll("@","&at");
        }
        stringBuilder.append(deviceType).append("@");

        // 移动通信国际识别码1
        stringBuilder.append(getImei(context, 0)).append("@");
        // 移动通信国际识别码2
        stringBuilder.append(getImei(context, 1)).append("@");
        // 电子串号
        stringBuilder.append(getMeid(context)).append("@");
        // mac
        stringBuilder.append(getWlanMacAddress()).append("@");
        // 手机号码
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // Phone-number codes use group 11.
        String phoneNumber;
        if (!hasPermission(context,"android.permission.READ_PHONE_STATE")) {
            recordError("PhoneNumber:No Permission READ_PHONE_STATE","11:0");
            phoneNumber = emptyString;
        } else if (telephonyManager != null) {
            phoneNumber = telephonyManager.getLine1Number();
            if (phoneNumber == null) {
                recordError("PhoneNumber:Result is Null","11:2");
                phoneNumber = emptyString;
            }
            // A number longer than 11 characters is reduced to 11. When it is 14 characters and
            // starts with "+86", the prefix is dropped and the eleven digits after it are kept;
            // any other longer value keeps its first 11 characters.
            int phoneLength = phoneNumber.length();
            if (phoneLength > 11) {
                // 去掉+86前缀
                if ((14 == phoneLength) && ("+86".equals(phoneNumber.substring(0, 3)))) {
                    phoneNumber = phoneNumber.substring(3, 14);
                } else {
                    phoneNumber = phoneNumber.substring(0, 11);
                }
            }
        } else {
            recordError("PhoneNumber:TelephonyManager is Null","11:1");
            phoneNumber = emptyString;
        }
        // The ICCID below is the last field and gets no trailing '@'.
        stringBuilder.append(phoneNumber).append("@");

        // 序列号
        stringBuilder.append(getSerialNumber(context)).append("@");
        // imsi
        stringBuilder.append(getImsi(context)).append("@");
        // ICCID
        stringBuilder.append(getIccid(context));

        // The whole joined plain record is encrypted as a single string.
        String encode = EncryptUtils.encodeRSA(stringBuilder.toString());

        // The error id is chosen from the plain record, its encoded form and the denied
        // permissions collected during this call.
        EnumLanlazoErrors enumError = ErrorUtils.getErrorEnum(stringBuilder.toString(), encode, missingPermissions);

        // 当错误详情为空时，写入success
        String errorDetailString = TextUtils.isEmpty(errorDetail) ? "5-success" : errorDetail.toString();
        // clear saved missing permissions
        missingPermissions.clear();
        // Plain layout before SM4 encoding is "1.0.0@<rsa>@<errorId>@<detail>", where the detail
        // is "5-success" when no code was recorded. errorDetail keeps its contents until the next
        // call clears it.
        return EncryptUtils.encodeSM4(version + "@" + encode + "@" + enumError.getErrorId() + "@" + errorDetailString);
    }

    /**
     * 获取无线局域网 Ip
     * @param context Context 上下文
     * @return String
     */
    private static String getWifiIpAddress(Context context) {
        // The WifiManager is taken from the application context rather than the given context.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            // The connection info's int address is converted by formatIpv4.
            return formatIpv4(wifiManager.getConnectionInfo().getIpAddress());
        } else {
            // A null WifiManager records 2:1 and returns an empty IP.
            recordError("IP: WifiManager is Null","2:1");
        }
        return emptyString;
    }

    /**
     * 获取网络接口 IP
     * @return String
     */
    private static String getNetworkInterfaceIp() {
        // Stays empty if no interface yields a qualifying address.
        String ip = emptyString;
        try {
            // break leaves the address loop of one interface, and the scan stops at the first
            // interface that gives a match.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements() && ip.isEmpty(); ) {
                NetworkInterface networkInterface = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddress = networkInterface.getInetAddresses(); enumIpAddress.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddress.nextElement();
                    // Loopback addresses are skipped on every interface.
                    if (!inetAddress.isLoopbackAddress()) {
                        //根据规则判断获取ip v6的 ip地址
                        if (inetAddress instanceof Inet6Address) {
                            String ipv6 = inetAddress.getHostAddress();
                            // matches() requires the whole text to be exactly eight
                            // colon-separated groups of up to four hex digits.
                            // "2001:db8:0:0:0:0:0:1" matches, while the compressed "2001:db8::1"
                            // does not.
                            if (Pattern.compile("[0-9a-fA-F]{0,4}:([0-9a-fA-F]{0,4}:){6}[0-9a-fA-F]{0,4}")
                                    .matcher(ipv6)
                                    .matches()) {
                                ip = inetAddress.getHostAddress();
                                break;
                            }
                        }
                        // A non-loopback IPv4 address is taken without further checks. Within one
                        // interface, the first qualifying address wins, whether it is IPv4 or
                        // IPv6.
                        if (inetAddress instanceof Inet4Address) {
                            ip = inetAddress.getHostAddress();
                            break;
                        }
                    }
                }
            }
        } catch (SocketException e) {
            // Records 2:2 with the exception message appended to "IP:Cellular" in the log text.
            recordError("IP:Cellular" + e.getMessage(),"2:2");
        }
        return ip;
    }

    /**
     * 格式化 ip
     * @param ipAddress Int
     * @return String
     */
    private static String formatIpv4(int ipAddress) {
        return (ipAddress & 0xff) + "." + ((ipAddress >> 8) & 0xff) + "." + ((ipAddress >> 16) & 0xff) + "." + (ipAddress >> 24 & 0xff);
    }

    /**
     * 获取 imei
     * @param context Context
     * @param simIndex int 0:IMEI-1,1:IMEI-2
     * @return String
     */
    private static String getImei(Context context, int simIndex) {
        // Codes use group 7 for slot 0 and group 8 for slot 1, so 7+simIndex selects the group.
        String imei = emptyString;
        if (!hasPermission(context,"android.permission.READ_PHONE_STATE")) {
            recordError("IMEI:No Permission READ_PHONE_STATE", ""+(7+simIndex) + ":0");
            return emptyString;
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            recordError("IMEI:TelephonyManager is Null", ""+(7+simIndex) + ":1");
            return imei;
        }
        try {
            // 安卓Q以上
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                imei = telephonyManager.getImei(simIndex);
            }
            // 安卓8~安卓Q
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                imei = telephonyManager.getImei(simIndex);
            }
            // 安卓6~安卓8
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                imei = telephonyManager.getDeviceId(simIndex);
            }
            // 安卓6以下
            else if (simIndex == 1) {
                // Slot 1 below API 23 records 8:2; imei stays empty rather than null, so no ":4"
                // code follows.
                recordError("IMEI:Failed. Not support IMEI-2",""+(7+simIndex) + ":2");
            } else {
                imei = telephonyManager.getDeviceId();
            }
        } catch (Exception e) {
            recordError("IMEI:Exception " + e.getMessage(),""+(7+simIndex) + ":3");
        }
        if (imei == null) {
            recordError("IMEI:Result is Null",""+(7+simIndex) + ":4");
            imei = emptyString;
        }
        // Clipped to 15 characters.
        return imei.length() > 15 ? imei.substring(0, 15) : imei;
    }

    /**
     * 获取 Meid
     * @param context Context
     * @return String
     */
    private static String getMeid(Context context) {
        // MEID codes use group 9; the TelephonyManager is fetched before the permission check but
        // used only after it.
        String meid = emptyString;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (!hasPermission(context,"android.permission.READ_PHONE_STATE")) {
            recordError("MEID:No Permission READ_PHONE_STATE", "9:0");
            return emptyString;
        }
        if (telephonyManager == null) {
            recordError("MEID:TelephonyManager is Null","9:1");
            return emptyString;
        }
        try {
            // 安卓Q以上
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                meid = telephonyManager.getMeid();
            }
            // 安卓8~安卓Q
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                meid = telephonyManager.getMeid(0);
            }
            // 安卓8以下
            else {
                meid = telephonyManager.getDeviceId();
            }
        } catch (Exception e) {
            recordError("MEID:Exception " + e.getMessage(),"9:2");
        }
        if (meid == null) {
            recordError("MEID:Result is Null","9:3");
            meid = emptyString;
        }
        // Clipped to 14 characters.
        return meid.length() > 14 ? meid.substring(0, 14) : meid;
    }

    /**
     * 获取本机 Mac 地址
     * @return String
     */
    private static String getWlanMacAddress() {
        try {
            List<NetworkInterface> nis = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface ni : nis) {
                // Only the interface named wlan0 is read; others are ignored.
                if (ni.getName().equalsIgnoreCase("wlan0")) {
                    byte[] macBytes = ni.getHardwareAddress();
                    if (macBytes == null) {
                        recordError("Mac:getHardwareAddress is Null","10:0");
                        return emptyString;
                    }
                    StringBuilder stringBuilder = new StringBuilder();
                    // Each byte becomes two uppercase hex digits with no separators; a negative
                    // byte such as 0xFF prints as "FF". Six bytes give 12 characters.
                    for (byte mac : macBytes) {
                        stringBuilder.append(String.format("%02X", mac));
                    }
                    return stringBuilder.toString();
                }
            }
        } catch (Exception e) {
            recordError("Mac:Exception " + e.toString(),"10:1");
        }
        // Reached when wlan0 is absent (no code is recorded then) or after an exception. This
        // fallback is colon-separated, unlike the 12-digit form built above.
        return "02:00:00:00:00:00";
    }

    /**
     * 获取序列号
     * @param context Context
     * @return String
     */
    private static String getSerialNumber(Context context) {
        // Serial codes use group 12; READ_PHONE_STATE is required.
        String serialNumber = emptyString;
        if (!hasPermission(context,"android.permission.READ_PHONE_STATE")) {
            recordError("Serial:No Permission READ_PHONE_STATE","12:0");
            return serialNumber;
        }
        try {
            // 安卓Q以上
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // API 26 and later use Build.getSerial() in both branches; older releases read
                // Build.SERIAL.
                serialNumber = Build.getSerial();
            }
            // 安卓8~安卓Q
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                serialNumber = Build.getSerial();
            } else {
                serialNumber = Build.SERIAL;
            }
        } catch (Exception e) {
            recordError("Serial:Exception " + e.getMessage(),"12:1");
        }
        if (serialNumber == null) {
            recordError("Serial:Result is Null","12:2");
            serialNumber = emptyString;
        }
        // Clipped to 12 characters.
        return serialNumber.length() > 12 ? serialNumber.substring(0, 12) : serialNumber;
    }

    /**
     * 获取 imsi
     * @param context Context
     * @return String
     */
    @SuppressLint("HardwareIds")
    private static String getImsi(Context context) {
        String imsi = emptyString;
        // A denial returns empty without recording a code, but hasPermission has already added the
        // name to missingPermissions.
        if (!hasPermission(context,"android.permission.READ_PHONE_STATE")) {
            // imsi不纳入
            return emptyString;
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            recordError("IMSI:TelephonyManager is Null","13:0");
            return imsi;
        }
        try {
            imsi = telephonyManager.getSubscriberId();
        } catch (Exception e) {
            recordError("IMSI:Exception " + e.getMessage(), "13:1");
        }
        if (imsi == null) {
            recordError("IMSI:Result is Null","13:2");
            imsi = emptyString;
        }
        // Clipped to 15 characters.
        return imsi.length() > 15 ? imsi.substring(0, 15) : imsi;
    }

    /**
     * 获取 ICCID
     * @param context Context
     * @return String
     */
    @SuppressLint("HardwareIds")
    private static String getIccid(Context context) {
        // ICCID codes use group 14.
        String simSerialNumber = emptyString;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (!hasPermission(context,"android.permission.READ_PHONE_STATE")) {
            recordError("ICCID:No Permission READ_PHONE_STATE","14:0");
            return emptyString;
        }
        if (telephonyManager == null) {
            recordError("ICCID:TelephonyManager is Null","14:1");
            return simSerialNumber;
        }
        try {
            simSerialNumber = telephonyManager.getSimSerialNumber();
        } catch (Exception e) {
            recordError("ICCID:Exception " + e.getMessage(),"14:2");
        }
        if (simSerialNumber == null) {
            recordError("ICCID:Result is Null","14:3");
            simSerialNumber = emptyString;
        }
        // Clipped to 20 characters.
        return simSerialNumber.length() > 20 ? simSerialNumber.substring(0, 20) : simSerialNumber;
    }

    /**
     * 检查权限
     * @param context Context
     * @param name String
     * @return boolean
     */
    private static boolean hasPermission(Context context, String name) {
        // 安卓6以下安装时即已授予权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Below API 23 this always returns true. Each denial appends the name again, so
            // repeated checks add duplicates.
            if (context.checkSelfPermission(name) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(name);
                return false;
            }
        }
        return true;
    }

    /**
     * 记录报错信息
     * @param error String
     * @param sub String
     */
    private static void recordError(String error, String sub) {
        if (errorDetail.length() == 0) {
            // The first code gets the "5-<SDK_INT>-" prefix and later codes are joined with '-'.
            // For example, codes 3:2 then 10:0 on API 22 give "5-22-3:2-10:0".
            errorDetail.append("5").append("-").append(Build.VERSION.SDK_INT).append("-").append(sub);
        } else {
            errorDetail.append("-").append(sub);
        }
        // The readable message only goes to the log; only the short code is kept in errorDetail.
        Log.e(logTag, error);
    }
}
