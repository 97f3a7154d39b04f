package com.galrero.thirdsdkinterface;

import java.util.HashMap;

/**
 * Receives collected terminal information (field id or name -> value).
 */
public interface PbInfoCollectCallback {
    void onGetInfo(HashMap<String, String> info);
}
