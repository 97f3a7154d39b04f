package com.galrero.thirdsdkinterface;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

/**
 * Remote video witness (implemented by PbQualerexManager): login, queue for an agent, the call.
 */
public interface PbQualerexManagerInterface {
    void setUIHandler(Handler handler, Activity activity);

    void sendMessageToUI(Message msg);

    boolean unLogined();

    int getLoginReturn();

    int qualerexLogin(String data);

    void qualerexLogout();

    void stopQueuing(String queid);

    void setOrientation(int orientation);

    void unInitQualeRex();
}
