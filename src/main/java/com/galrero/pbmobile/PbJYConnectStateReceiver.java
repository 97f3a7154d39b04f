/*
 * Turns one local broadcast into a call on a single registered listener, mapping each trade
 * reconnect status constant to one listener method. Off-network and off-trade both become
 * onJYDisConnected, told apart by its flag.
 */
package com.galrero.pbmobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galrero.pbmobile.trade.reconnect.PbTradeReconnectManager;

/**
 * Receives the local "jyConnectStatusChange" broadcast (extra "jyConnectStatus") and tells the
 * listener the trade connection state: 1706 off network, 1707 off trade, 1708 connecting,
 * 1709 connected, 1710 waiting to reconnect.
 */
public class PbJYConnectStateReceiver extends BroadcastReceiver {

    public interface JYConnectListener {
        void onJYConnected();

        void onJYDisConnected(boolean offNetwork);

        void onJYConnecting();

        void onJyReconnectWait();
    }

    /**
     * Only one listener is kept: setting another replaces it, and null makes the receiver ignore
     * broadcasts.
     */
    private JYConnectListener listener;

    public void setJYConnectListener(JYConnectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener == null) {
            return;
        }
        // A broadcast without the extra reads as -1 and, like any unknown status, falls to the
        // default branch unless a status constant equals it.
        switch (intent.getIntExtra("jyConnectStatus", -1)) {
            case PbTradeReconnectManager.STATUS_OFF_NETWORK:
                listener.onJYDisConnected(true);
                break;
            case PbTradeReconnectManager.STATUS_OFF_TRADE:
                listener.onJYDisConnected(false);
                break;
            case PbTradeReconnectManager.STATUS_CONNECTING:
                listener.onJYConnecting();
                break;
            case PbTradeReconnectManager.STATUS_CONNECTED:
                listener.onJYConnected();
                break;
            case PbTradeReconnectManager.STATUS_WAIT_RECONNECT:
                listener.onJyReconnectWait();
                break;
            default:
                break;
        }
    }
}
