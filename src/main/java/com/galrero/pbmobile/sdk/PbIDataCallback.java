package com.galrero.pbmobile.sdk;

/**
 * A host's callback for data that PbMobileDataManager gathers asynchronously (JSON text).
 */
public interface PbIDataCallback {
    void onGetData(String data);
}
