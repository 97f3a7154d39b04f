/*
 * Wraps LocalBroadcastManager so settings code can listen for one action through the
 * SettingReceiver callback. register builds an adapter BroadcastReceiver that forwards each
 * delivery, registers it on the application context's manager and returns it. The caller must keep
 * that returned receiver and later pass it to unRegisterBroadcast, because it is the only handle
 * to the registration.
 */
package com.galrero.pbmobile.settings.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Local broadcasts of settings changes: register a SettingReceiver for one action and get back
 * the receiver to unregister later.
 */
public class PbBroadcast {

    public interface SettingReceiver {
        void onReceive(Context context, Intent intent);
    }

    private static final PbBroadcast INSTANCE = new PbBroadcast();

    public static PbBroadcast getInstance() {
        return INSTANCE;
    }

    public BroadcastReceiver register(Context context, String action, final SettingReceiver receiver) {
        BroadcastReceiver br = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                receiver.onReceive(context, intent);
            }
        };
        // Both register and unregister go through the application context, so they reach the same
        // manager whichever Context the caller passes.
        LocalBroadcastManager.getInstance(context.getApplicationContext()).registerReceiver(br, new IntentFilter(action));
        return br;
    }

    public void unRegisterBroadcast(Context context, BroadcastReceiver receiver) {
        // A null receiver, for example when register was never called, is ignored.
        if (receiver == null) {
            return;
        }
        LocalBroadcastManager.getInstance(context.getApplicationContext()).unregisterReceiver(receiver);
    }
}
