package com.galrero.pbmobile.trade.yun;

import android.os.Handler;

import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;

/**
 * Counts of the cloud trade orders of the current account (conditional orders "TJD" and
 * stop-loss/take-profit orders "ZSZY") as the cloud trade server last reported them; replies go
 * to the page's handler.
 */
public class PbYunJYManager {

    private static PbYunJYManager instance;
    private Handler uiHandler;
    private int tjdNum = 0;
    private int zszyNum = 0;

    public static synchronized PbYunJYManager getInstance(Handler handler) {
        if (instance == null) {
            instance = new PbYunJYManager();
        }
        if (handler != null) {
            instance.uiHandler = handler;
        }
        return instance;
    }

    public void setUIHandler(Handler handler) {
        uiHandler = handler;
    }

    public void setYunTradeNum(int tjdNum, int zszyNum) {
        this.tjdNum = tjdNum;
        this.zszyNum = zszyNum;
    }

    public int getYunTradeTjdNum() {
        return tjdNum;
    }

    public int getYunTradeZszyNum() {
        return zszyNum;
    }
}
