/*
 * Posts a result bundle to a handler as a message with the given what code.
 */
package com.galrero.uimanager.data.ocrsdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Sends a result bundle to a screen's handler.
 */
public class Utils {
    public static void sendMsg(Handler handler, int what, Bundle data) {
        // A screen with no handler gets nothing, and the call does not throw.
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage(what);
        msg.setData(data);
        handler.sendMessage(msg);
    }
}
