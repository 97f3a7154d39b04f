/*
 * Registers one runtime receiver for screen on, screen off and user present, forwarding each event
 * to a replaceable listener until unregistered.
 */
package com.galrero.pbmobile.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Reports screen on, screen off and user present.
 */
public class PbScreenListener {

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();

        void onUserPresent();
    }

    private ScreenStateListener stateListener;
    private BroadcastReceiver receiver;

    public void begin(Context context, ScreenStateListener listener) {
        stateListener = listener;
        // A second begin only swaps the listener. The receiver reads the field on each broadcast,
        // so the new listener gets later events without a second registration.
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    stateListener.onScreenOn();
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    stateListener.onScreenOff();
                } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                    stateListener.onUserPresent();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // Screen on and off broadcasts reach only receivers registered at runtime, as this one is.
        context.registerReceiver(receiver, filter);
    }

    /**
     * Pass the same context used in begin, since the registration belongs to it; afterwards begin
     * can register again.
     */
    public void unregisterListener(Context context) {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
