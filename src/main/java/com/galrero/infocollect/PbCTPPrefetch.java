/*
 * Keeps a recently collected device-info byte array ready so that callers need not wait for a
 * fresh collection. start runs a repeating task on the shared executor, but only for CTP-type ids.
 * Each run of the task collects bytes from DeviceInfoManager and stores them, with a timestamp, in
 * volatile fields. getPrefetchInfo polls those fields for up to about three seconds and returns
 * the bytes only while they are younger than VALID_TIME. stop cancels the task and clears the
 * cache, and a failed collection inside the task does the same.
 */
package com.galrero.infocollect;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.tools.BaseUtils;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbPublicExecutorServices;
import com.alvoto.ctp.info.DeviceInfoManager;

import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class PbCTPPrefetch {
    /**
     * Period of the repeating collection task, handed to the scheduler through getPrefetchPeriod.
     */
    int PREFETCH_INTERVAL = 1000;
    /**
     * Maximum age in milliseconds that cached bytes may have and still be returned by
     * getFixCTPInfoBytes; with a 1000 period a running task refreshes well inside this window.
     */
    int VALID_TIME = 5000;

    static PbCTPPrefetch instance;

    Future<CTPBytes> future;
    ScheduledFuture fixFuture;
    /**
     * Written by the scheduled task's thread and read by callers on other threads, which is why
     * both fields are volatile.
     */
    volatile long updateTime;
    volatile byte[] ctpInfoBytes;
    Handler handler;

    private PbCTPPrefetch(){

    }

    /**
     * Synchronized lazy creation, so concurrent first calls still share one instance and one
     * scheduled task.
     */
    public static synchronized PbCTPPrefetch getInstance() {
        if (instance == null){
            instance = new PbCTPPrefetch();
        }
        return instance;
    }

    /**
     * Empty ids and ids that are not CTP type are ignored, so no task is scheduled for them.
     */
    public void start(String ppf_cmp_id) {
        if(TextUtils.isEmpty(ppf_cmp_id)){
            return;
        }
        if(PbDataTools.isCTPType(ppf_cmp_id)){
            startFixPrefetch();
        }
    }

    public void stop(){
        stopFixPrefetch();
    }

    public byte[] getPrefetchInfo(){
        return getFixCTPInfoBytes();
    }

    private void runTestTask(){
        Handler handler = new Handler();
        Runnable runnable = ()->{
            Context context = PbGlobalData.getInstance().getContext();
            getFixCTPInfoBytes();

        };
        // nextInt(5) yields 0 to 4, so the delay is 0, 1000, 2000, 3000 or 4000 ms.
        int delay = new Random().nextInt(5) *1000;
        PbLog.e("PbDeviceMonitor", " start info task. delay:" + delay);
        handler.postDelayed(runnable,delay);
    }

    /**
     * cache info
     */
    private void startPrefetch() {
        future = PbPublicExecutorServices.getPubService().submit(getCollectionCallable());
        PbLog.e("PbDeviceMonitor", " start prefetch task. period:" + getPrefetchPeriod());
    }

    private void stopPrefetch() {
        if(future != null){
            future.cancel(true);
            future = null;
            PbLog.e("PbDeviceMonitor", " stop prefetch task");
        }
    }

    private Callable<CTPBytes> getCollectionCallable(){
        return ()->{
            byte[] ctpInfo = DeviceInfoManager.getCollectInfo(PbGlobalData.getInstance().getContext());
            long updateTime = System.currentTimeMillis();
            PbLog.d("PbDeviceMonitor"," getCollectionRunnable.  prefetch CTP info :" + BaseUtils.base64encode(ctpInfo) + "/n update time:" + updateTime);
            return new CTPBytes(ctpInfo,updateTime);
        };
    }

    class CTPBytes{
        byte[] infoBytes;
        long updateTime;

        public CTPBytes(byte[] bytes,long time){
            infoBytes = bytes;
            updateTime = time;
        }
    }

    /**
     * Waits at most three seconds for the one-shot future; a timeout, cancellation or failure is
     * logged and null is returned.
     */
    private byte[] getCTPInfoBytes(Context context) {
        long getTime = System.currentTimeMillis();
        if(future != null) {
            try {
                CTPBytes ctpBytes = future.get(3, TimeUnit.SECONDS);
                PbLog.d("PbDeviceMonitor", " get prefetch CTP info : update before(ms):" + (System.currentTimeMillis() - ctpBytes.updateTime));

                PbLog.d("PbDeviceMonitor", " get prefetch CTP info : cost(ms):" + (System.currentTimeMillis() - getTime));
                return ctpBytes.infoBytes;
            } catch (Exception e) {
                e.printStackTrace();
                PbLog.d("PbDeviceMonitor", " getCTPInfoBytes error!!!");
            }
        }
        PbLog.d("PbDeviceMonitor", " get prefetch failed and then get instant CTP info.");
        return null;
    }

    private void startFixPrefetch() {
        // Repeated start calls leave the running task alone instead of scheduling a second one.
        if(fixFuture != null){
            //already started
            return;
        }
        // Clears bytes left from an earlier run so that readers wait for this run's first
        // collection instead of reusing old data.
        ctpInfoBytes = null;
        // Initial delay 0, so the first collection starts at once; later runs follow at
        // getPrefetchPeriod intervals.
        fixFuture = PbPublicExecutorServices.scheduleTimerTask(getCollectionFixRunnable(), 0, getPrefetchPeriod());
        PbLog.e("PbDeviceMonitor", " start fix prefetch task. period:" + getPrefetchPeriod());
    }

    private void stopFixPrefetch() {
        if(fixFuture != null){
            PbPublicExecutorServices.cancelFutureTask(fixFuture);
            // With the cache cleared and fixFuture null, getFixCTPInfoBytes skips polling and
            // returns null, and start can schedule a new task.
            ctpInfoBytes = null;
            fixFuture = null;
            PbLog.e("PbDeviceMonitor", " stop fix prefetch task");
        }
    }

    private Runnable getCollectionFixRunnable(){
        return ()->{
            Context context = PbGlobalData.getInstance().getContext();
            try {
                byte[] collected = DeviceInfoManager.getCollectInfo(context);
                // updateTime is written before ctpInfoBytes, so a reader that sees the new bytes
                // also sees a timestamp at least as recent as them.
                updateTime = System.currentTimeMillis();
                ctpInfoBytes = collected;
                PbLog.d("PbDeviceMonitor"," getCollectionFixRunnable. update CTPInfoBytes. time:" + updateTime);
            }catch (Throwable e){
                ctpInfoBytes = null;
                stopFixPrefetch();
            }

        };
    }


    private int getPrefetchPeriod() {
        return PREFETCH_INTERVAL;
    }

    /**
     * Polls up to 30 times with 100 ms sleeps, so a caller can block for about 3 seconds while the
     * first collection is pending. Example: bytes stored 1200 ms ago give validTime 1200 < 5000
     * and are returned; bytes 6000 ms old end the loop at once and null is returned without
     * waiting for a refresh.
     */
    private byte[] getFixCTPInfoBytes() {
        long getTime = System.currentTimeMillis();
        if(fixFuture != null) {
            for (int i = 0;i < 30;++i){
                if(ctpInfoBytes != null){
                    long validTime = System.currentTimeMillis() - updateTime;
                    PbLog.e("PbDeviceMonitor", " get fix prefetch CTP info : update before(ms):" + validTime);
                    if(validTime < VALID_TIME){
                        PbLog.d("PbDeviceMonitor", " get fix prefetch CTP info : cost(ms):" + (System.currentTimeMillis() - getTime));
                        return ctpInfoBytes;
                    }else {
                        break;
                    }
                }

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        PbLog.d("PbDeviceMonitor", " get prefetch failed and then get instant CTP info.");
        return null;
    }
}
