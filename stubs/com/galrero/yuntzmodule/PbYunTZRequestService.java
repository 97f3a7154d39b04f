// Stand-in for the native cloud push module (PbModuleYunTZ): keeps the private subscriptions it is
// asked for; no push server is reachable here, so nothing is pushed.
package com.galrero.yuntzmodule;

import com.galrero.commutils.platModule.PbModuleCallbackInterface;

import java.util.HashSet;

public class PbYunTZRequestService {
    private final PbModuleCallbackInterface callback;
    private final HashSet<String> subscriptions = new HashSet<>();
    private int reqNo;

    public PbYunTZRequestService(PbModuleCallbackInterface callback) {
        this.callback = callback;
    }

    /** flag 1 subscribes, 0 unsubscribes the topics in json; returns the request number. */
    public synchronized int PrivateSubscribeOrUnSubscribe(int owner, int receiver, int flag, String json) {
        if (flag == 1) {
            subscriptions.add(json);
        } else {
            subscriptions.remove(json);
        }
        return ++reqNo;
    }

    public synchronized boolean isSubscribed(String json) {
        return subscriptions.contains(json);
    }
}
