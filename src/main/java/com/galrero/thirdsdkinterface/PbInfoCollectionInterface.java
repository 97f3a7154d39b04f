/*
 * Declares terminal-information collection for a company id and request type. The asynchronous
 * calls take a Handler and a PbInfoCollectCallback for the field map, and the synchronous call
 * returns the map directly.
 */
package com.galrero.thirdsdkinterface;

import android.os.Handler;

import java.util.HashMap;

/**
 * Terminal-information collection for the trade login (implemented by PbDeviceMonitor).
 */
public interface PbInfoCollectionInterface {
    void asyncGetDeviceInfo(Handler handler, PbInfoCollectCallback callback, String ppfCmpId, String breqType);

    HashMap<String, String> syncGetDeviceInfo(String ppfCmpId, String breqType);

    void asyncGetDeviceInfoForH5(Handler handler, PbInfoCollectCallback callback, String type);

    void stopCtpPrefetch();

    void startCtpPrefetch(String ppfCmpId);
}
