/*
 * Wraps an Android CountDownTimer and passes each tick to the subclass's onTick and the timer's
 * end to onFinish. It also keeps a running flag: startTime sets it, and cancel or the timer's own
 * finish clears it.
 */
package com.zenbenia.ui.quote.kline.utils;

import android.os.CountDownTimer;

/**
 * A count-down that knows whether it runs (started and neither cancelled nor finished); subclasses
 * take its ticks.
 */
public abstract class TimeCount {

    private final CountDownTimer mTimer;
    private boolean mIsStarted;

    public TimeCount(long millisInFuture, long countDownInterval) {
        mTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                TimeCount.this.onTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // The flag is cleared before the subclass hook runs, so an onFinish that checks
                // isStarted sees false.
                mIsStarted = false;
                TimeCount.this.onFinish();
            }
        };
    }

    public abstract void onTick(long millisUntilFinished);

    public void onFinish() {
    }

    public void startTime() {
        mIsStarted = true;
        mTimer.start();
    }

    public boolean isStarted() {
        return mIsStarted;
    }

    public void cancel() {
        mIsStarted = false;
        mTimer.cancel();
    }
}
