// Stand-in for the CTP terminal-info SDK's collector (com.alvoto.ctp.info.DeviceInfoManager):
// the record is the device's plain system data ("key=value" lines: OS, model, MAC, time), not the
// SDK's encrypted form.
package com.alvoto.ctp.info;

import android.content.Context;
import android.os.Build;

import java.nio.charset.StandardCharsets;

public class DeviceInfoManager {
    public static byte[] getCollectInfo(Context context) {
        String mac = MacUtil.getMacAddress(context);
        String record = "os=Android " + Build.VERSION.RELEASE + "\nmodel=" + Build.MODEL
                + "\nmac=" + (mac == null ? "" : mac) + "\ntime=" + System.currentTimeMillis();
        return record.getBytes(StandardCharsets.UTF_8);
    }
}
