package com.galrero.pbmobile.customui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Main-thread handler of the pages. The UI bus posts its replies here (1000 all return, 1001 rep
 * return, 1002 push, 1003 time-out, 1004 module status); subclasses call preHandleMessage first
 * and drop the message when it returns false.
 */
public class PbHandler extends Handler {

    public PbHandler() {
        super(Looper.getMainLooper());
    }

    public PbHandler(Looper looper) {
        super(looper);
    }

    /**
     * @return false when the message carries nothing for the page (no bundle on a bus message)
     */
    public boolean preHandleMessage(Message msg) {
        if (msg == null) {
            return false;
        }
        if (msg.what >= 1000 && msg.what <= 1004) {
            return msg.peekData() != null;
        }
        return true;
    }
}
