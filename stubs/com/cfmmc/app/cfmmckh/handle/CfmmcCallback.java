// Stand-in for the online account-opening SDK (not available here): the result of the account-opening pages.
package com.cfmmc.app.cfmmckh.handle;

public interface CfmmcCallback {
    void cfmmcBack(int code, String jsonArray);
}
