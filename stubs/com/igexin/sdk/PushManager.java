// Stand-in for the push SDK (not available here; no push service is reached): tags are accepted and go nowhere.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private IUserLoggerInterface logger;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
    }

    public void setDebugLogger(Context context, IUserLoggerInterface logger) {
        this.logger = logger;
    }

    /** Returns 0, the SDK's code for a tag request that was accepted. */
    public int setTag(Context context, Tag[] tags, String sn) {
        if (logger != null) {
            logger.log("setTag " + tags.length + " sn=" + sn);
        }
        return 0;
    }
}
