package com.galrero.pbmobile.trade.reconnect;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;

import java.util.HashMap;

/**
 * The connection state of the trade accounts (by cid). Each change is broadcast locally as
 * "jyConnectStatusChange" with the state in "jyConnectStatus".
 */
public class PbTradeReconnectManager {

    public static final int STATUS_OFF_NETWORK = 1706;
    public static final int STATUS_OFF_TRADE = 1707;
    public static final int STATUS_CONNECTING = 1708;
    public static final int STATUS_CONNECTED = 1709;
    public static final int STATUS_WAIT_RECONNECT = 1710;

    private static PbTradeReconnectManager instance;
    private final HashMap<Integer, Integer> statusMap = new HashMap<>();

    public static synchronized PbTradeReconnectManager getInstance() {
        if (instance == null) {
            instance = new PbTradeReconnectManager();
        }
        return instance;
    }

    private static boolean isLoggedIn(int cid) {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData(cid);
        return tradeData != null && tradeData.mTradeLoginFlag;
    }

    /**
     * The account's state: the last one set, else connected while it is logged in and off trade
     * otherwise.
     */
    public int getCurrentStatus(int cid) {
        Integer status = statusMap.get(cid);
        if (status != null) {
            return status;
        }
        return isLoggedIn(cid) ? STATUS_CONNECTED : STATUS_OFF_TRADE;
    }

    public void setStatus(int cid, int status) {
        Integer old = statusMap.put(cid, status);
        if (old == null || old != status) {
            Intent intent = new Intent("jyConnectStatusChange");
            intent.putExtra("jyConnectStatus", status);
            intent.putExtra("cid", cid);
            LocalBroadcastManager.getInstance(PbGlobalData.getInstance().getContext()).sendBroadcast(intent);
        }
    }

    /**
     * Before a trade request: true when the account can take it. A logged-in account that was
     * marked disconnected is marked connected again (the connection is kept by the trade module).
     */
    public boolean wtPrehandleTradeConnected(int cid) {
        if (!isLoggedIn(cid)) {
            return false;
        }
        int status = getCurrentStatus(cid);
        if (status == STATUS_OFF_NETWORK) {
            return false;
        }
        if (status != STATUS_CONNECTED) {
            setStatus(cid, STATUS_CONNECTED);
        }
        return true;
    }

    /**
     * The app came back to the foreground or the network returned: logged-in accounts count as
     * connected again.
     */
    public void jyCheck() {
        for (Integer cid : statusMap.keySet().toArray(new Integer[0])) {
            if (isLoggedIn(cid)) {
                setStatus(cid, STATUS_CONNECTED);
            }
        }
    }

    public void onNetworkLost() {
        for (Integer cid : statusMap.keySet().toArray(new Integer[0])) {
            setStatus(cid, STATUS_OFF_NETWORK);
        }
        int current = PbJYDataManager.getInstance().getCurrentCid();
        if (isLoggedIn(current)) {
            setStatus(current, STATUS_OFF_NETWORK);
        }
    }
}
