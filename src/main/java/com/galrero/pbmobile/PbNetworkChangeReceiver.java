package com.galrero.pbmobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galrero.pbkit.hq.PbHQConnectManager;
import com.galrero.pbmobile.trade.reconnect.PbTradeReconnectManager;
import com.galrero.pbmobile.utils.PbNetworkUtils;

/**
 * On a connectivity change: when the network is back, the quote and trade connections are
 * checked and reconnected; when it is gone, the trade state becomes "off network".
 */
public class PbNetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (PbNetworkUtils.isNetworkConnected(context)) {
            PbHQConnectManager.getInstance().hqReconnectCheck();
            PbTradeReconnectManager.getInstance().jyCheck();
        } else {
            PbTradeReconnectManager.getInstance().onNetworkLost();
        }
    }
}
