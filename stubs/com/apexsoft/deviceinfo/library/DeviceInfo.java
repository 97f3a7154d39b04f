// Stand-in for the vendor SDK class com.apexsoft.deviceinfo.library.DeviceInfo (not available); written from its callers in this app.
package com.apexsoft.deviceinfo.library;

public class DeviceInfo {
}
