// Stand-in for the vendor SDK class com.alvoto.ctp.info.DeviceInfoManager (not available); written from its callers in this app.
package com.alvoto.ctp.info;

public class DeviceInfoManager {
}
