// Stand-in for the video SDK's worker-thread handler.
package com.qualerex.tool;

import android.os.Handler;
import android.os.HandlerThread;

public class ThreadHandler extends Handler {
    private final HandlerThread thread;

    private ThreadHandler(HandlerThread thread) {
        super(thread.getLooper());
        this.thread = thread;
    }

    public static ThreadHandler createHandler(String name) {
        HandlerThread t = new HandlerThread(name);
        t.start();
        return new ThreadHandler(t);
    }

    public void destroy() {
        removeCallbacksAndMessages(null);
        thread.quitSafely();
    }
}
