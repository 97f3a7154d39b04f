/*
 * Keeps a list of Handler.Callbacks and, from any thread, hands every one of them a message on the
 * main thread.
 */
package com.galrero.qualerex.data;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the video SDK's callbacks, as Messages, to the registered Handler.Callbacks on the main
 * thread.
 */
class PbCallbackDispatcher {
    /**
     * Copy-on-write lets callbacks unregister during a delivery loop; the loop goes on over the
     * list as it was when it started.
     */
    private final CopyOnWriteArrayList<Handler.Callback> callbacks = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    void register(Handler.Callback cb) {
        if (cb != null && !callbacks.contains(cb)) {
            callbacks.add(cb);
        }
    }

    void unregister(Handler.Callback cb) {
        callbacks.remove(cb);
    }

    void send(int what, int arg1, int arg2, Object obj, android.os.Bundle data) {
        main.post(() -> {
            for (Handler.Callback cb : callbacks) {
                // Each callback gets its own Message and its own Bundle copy, so one that changes
                // them leaves the others unaffected.
                Message msg = Message.obtain();
                msg.what = what;
                msg.arg1 = arg1;
                msg.arg2 = arg2;
                msg.obj = obj;
                if (data != null) {
                    msg.setData(new android.os.Bundle(data));
                }
                cb.handleMessage(msg);
            }
        });
    }
}
