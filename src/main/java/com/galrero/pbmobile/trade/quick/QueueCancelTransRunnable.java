package com.galrero.pbmobile.trade.quick;

import com.galrero.pbmobile.stockdetail.PbEntrustNum;

/**
 * The delayed auto-cancel of one order: when its delay is up it hands the order to the
 * manager's request queue, which cancels it and then waits the trade interval.
 */
class QueueCancelTransRunnable implements Runnable {
    private final PbEntrustNum entrust;
    private final int intervalTime;

    QueueCancelTransRunnable(PbEntrustNum entrust, int intervalTime) {
        this.entrust = entrust;
        this.intervalTime = intervalTime;
    }

    @Override
    public void run() {
        PbAutoCancelTransactionManager.getInstance().submitCancel(entrust, intervalTime);
    }
}
