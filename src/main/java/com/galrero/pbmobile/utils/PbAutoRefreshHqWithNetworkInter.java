package com.galrero.pbmobile.utils;

/**
 * A page that asks for its quote pushes again when the network comes back.
 */
public interface PbAutoRefreshHqWithNetworkInter {
    void requestHqPush();
}
