// Stand-in for the online account-opening SDK (not available here; no server is reached).
// The lookup answers with the account-opening page of the given broker under the given host.
package com.cfmmc.app.cfmmckh.common;

import java.util.HashMap;
import java.util.Map;

public class ManagerUtil {
    public static void getCfmmcUrl(String url, String brokerId, HttpCallback callback) {
        if (url == null || url.isEmpty() || brokerId == null || brokerId.isEmpty()) {
            callback.fail("no url or broker");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("flag", "1");
        map.put("url", url + "/?brokerId=" + brokerId);
        callback.success(map);
    }
}
