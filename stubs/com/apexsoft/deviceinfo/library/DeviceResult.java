// Stand-in for the vendor SDK class com.apexsoft.deviceinfo.library.DeviceResult (not available); written from its callers in this app.
package com.apexsoft.deviceinfo.library;

public class DeviceResult {
}
