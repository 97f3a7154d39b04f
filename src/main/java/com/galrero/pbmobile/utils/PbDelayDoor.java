/*
 * Rate-limits actions: isDoorOpen returns true only when more than intervalMillis have passed
 * since the last opening, and then restarts the wait.
 */
package com.galrero.pbmobile.utils;

/**
 * 交互间隔控制
 */
public class PbDelayDoor {

    public void setStart(long time){
        lastOpenTime=System.currentTimeMillis();
        intervalMillis = time;
    }

    /**
     * 上次开启时间及开启的时间间隔
     */
    long lastOpenTime;
    long intervalMillis;
    long lastGap;
    /**
     * true可以进行
     * false禁止进行
     */
    public boolean isDoorOpen(){
        lastGap=System.currentTimeMillis()-lastOpenTime;

        // Example: with interval 500, a call 600 ms after the last opening returns true and resets
        // the time; a call at 400 ms returns false and leaves it unchanged.
        if(lastGap>intervalMillis) {
            lastOpenTime=System.currentTimeMillis();
            return true;
        }
        return false;
    }

    public long getLastGap() {
        return lastGap;
    }
}
