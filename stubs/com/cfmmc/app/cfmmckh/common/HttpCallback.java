// Stand-in for the online account-opening SDK (not available here): the answer to a URL lookup.
package com.cfmmc.app.cfmmckh.common;

import java.util.Map;

public interface HttpCallback {
    void success(Map<String, Object> map);

    void fail(String msg);
}
