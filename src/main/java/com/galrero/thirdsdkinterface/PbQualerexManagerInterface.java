package com.galrero.thirdsdkinterface;

import android.app.Activity;
import android.os.Handler;

/**
 * The remote video witness module (implemented by PbQualerexManager), reached through
 * PbThirdSDKProxyFactory.
 */
public interface PbQualerexManagerInterface {
    void setUIHandler(Handler handler, Activity activity);

    void unInitQualeRex();

    int getLoginReturn();

    void qualerexLogout();

    void stopQueuing(String queid);

    void setOrientation(int orientation);
}
