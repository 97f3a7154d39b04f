/*
 * Cancels entrusted orders automatically after a delay configured for each login type.
 * initZDCDTimeConfig loads the delays in seconds from preferences into a static map.
 * emmitToCancelQueue checks the login state and schedules a delayed runnable. submitCancel puts a
 * cancel and then a pause onto one worker thread. cancelOrderWithRetry polls the day's order list
 * until the order number appears, then sends a single cancel request for it. A deprecated polling
 * loop, startZDCDWhile, does the same job by counting half-second ticks.
 */
package com.galrero.pbmobile.trade.quick;

import androidx.annotation.MainThread;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.stockdetail.PbEntrustNum;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.tools.PbDataTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbAutoCancelTransactionManager {
    /**
     * Runs only the deprecated startZDCDWhile loop.
     */
    private final ExecutorService cancelExecutor = Executors.newSingleThreadExecutor();
    /**
     * Holds the delayed cancel runnables from emmitToCancelQueue; up to three can run at once.
     */
    private final ScheduledExecutorService scheduledExecutor = Executors.newScheduledThreadPool(3);
    /**
     * Single-threaded, so a cancel and its following pause always run in the order they were
     * queued.
     */
    private final ExecutorService requestExecutor = Executors.newSingleThreadExecutor();
    /**
     * Static and keyed by login type string. It is filled by initZDCDTimeConfig, and a missing key
     * means no entry for that type.
     */
    private static HashMap<String, Integer> cancelDelayMap;
    private static volatile PbAutoCancelTransactionManager instance;

    /**
     * Non-null once the deprecated loop has started, which stops it from being started twice.
     */
    private Runnable cancelTask;

    /**
     * Sent with every request; both stay 0 until setOwnerAndReceiver is called.
     */
    private int ownerId;
    private int receiverId;

    private PbAutoCancelTransactionManager() {
        initZDCDTimeConfig();
    }

    @MainThread
    public void emmitToCancelQueue(PbEntrustNum entrust) {
        if (entrust == null) return;
        // Asks for a fresh order list before scheduling, so the list is more likely to be current
        // when the cancel runs.
        PbJYDataManager.getInstance().Request_DRWT(-1, ownerId, receiverId);
        ArrayList<Integer> cidArrayFromLoginType = PbJYDataManager.getInstance().getCidArrayFromLoginType(entrust.loginType);
        if (cidArrayFromLoginType == null || cidArrayFromLoginType.size() < 1) return;
        int cid = cidArrayFromLoginType.get(0);
        PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData(cid);
        if (currentTradeData == null || !currentTradeData.mTradeLoginFlag) {
            return;
        }
        Integer mappedDelay = cancelDelayMap.get(entrust.loginType);
        // A type with no map entry gets a delay of 0, which schedules nothing unless the KJFS path
        // overrides it.
        int cancelDelay = mappedDelay == null ? 0 : mappedDelay;
        if (entrust.isKJFS) {
            // KJFS entrusts use their own preference keys instead of the map, for example type 8
            // with nothing saved gives 10 seconds.
            cancelDelay = getCancelDelay(entrust.loginType);
        }
        if (cancelDelay <= 0) return;
        // The trade data's interval is passed to the runnable to space out successive cancel
        // requests.
        int intervalTime = currentTradeData.m_wtIntervalTime;
        scheduledExecutor.schedule(new QueueCancelTransRunnable(entrust, intervalTime), cancelDelay, TimeUnit.SECONDS);
        PbLog.d("PbQuickTrade", "schedule a cancel wt runnable. cancel delay:" + cancelDelay);
    }

    /**
     * Any other login type, or a key that was never saved, gives the default of 10 seconds.
     */
    private int getCancelDelay(String loginType) {
        int cancelDelay = 10;
        if ("8".equalsIgnoreCase(loginType))
            cancelDelay = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "KJFS_ZDCD_TIME_QH", 10);
        else if ("6".equalsIgnoreCase(loginType))
            cancelDelay = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "KJFS_ZDCD_TIME_QQ", 10);
        else if ("10".equalsIgnoreCase(loginType))
            cancelDelay = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "KJFS_ZDCD_TIME_XH", 10);
        else if ("7".equalsIgnoreCase(loginType))
            cancelDelay = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "KJFS_ZDCD_TIME_GJS", 10);
        return cancelDelay;
    }

    /**
     * The pause task holds the single worker, so the next queued cancel starts at least
     * intervalTime milliseconds after this one returns.
     */
    void submitCancel(PbEntrustNum entrust, int intervalTime) {
        requestExecutor.execute(new cancelRequest(entrust));
        requestExecutor.execute(new cancelRequestInterval(intervalTime));
    }

    public PbAutoCancelTransactionManager setOwnerAndReceiver(int ownerId, int receiverId) {
        this.ownerId = ownerId;
        this.receiverId = receiverId;
        return this;
    }

    /**
     * Double-checked locking; instance is volatile, so a thread cannot see a half-built object.
     */
    public static PbAutoCancelTransactionManager getInstance() {
        if (instance == null) {
            synchronized (PbAutoCancelTransactionManager.class) {
                if (instance == null) {
                    instance = new PbAutoCancelTransactionManager();
                }
            }
        }
        return instance;
    }

    /**
     * Uses put, so calling again reloads the values. The map is never cleared, so a type that
     * stops being supported keeps its old entry.
     */
    public void initZDCDTimeConfig() {
        if (cancelDelayMap == null) {
            cancelDelayMap = new HashMap<>();
        }
        if (PbGlobalData.getInstance().isTradeSupport("8")) {
            // Unlike the other types, this one defaults to 0, so with no saved value type 8 gets
            // no automatic cancel outside the KJFS path.
            int zdcdTimeQh = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "KMKM_ZDCD_TIME_QH", 0);
            cancelDelayMap.put("8", zdcdTimeQh);
        }
        if (PbGlobalData.getInstance().isTradeSupport("7")) {
            int zdcdTimeGjs = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "KMKM_ZDCD_TIME_GJS", 10);
            cancelDelayMap.put("7", zdcdTimeGjs);
        }
        if (PbGlobalData.getInstance().isTradeSupport("6")) {
            int zdcdTimeQq = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "KMKM_ZDCD_TIME_QQ", 10);
            cancelDelayMap.put("6", zdcdTimeQq);
        }
        if (PbGlobalData.getInstance().isTradeSupport("10")) {
            int zdcdTimeXh = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "KMKM_ZDCD_TIME_XH", 10);
            cancelDelayMap.put("10", zdcdTimeXh);
        }
        if (PbGlobalData.getInstance().isTradeSupport("9")) {
            int zdcdTimeWp = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "KMKM_ZDCD_TIME_WP", 10);
            cancelDelayMap.put("9", zdcdTimeWp);
        }
    }

    @Deprecated
    public void startZDCDWhile() {
        PbJYDataManager.getInstance().requestDRWT(ownerId, receiverId);
        if (cancelTask != null) return;

        cancelTask = new Runnable() {
            int cancelDelay = 10;

            @Override
            public void run() {

                // The loop never ends; it wakes every 500 ms for the life of the executor thread.
                while (true) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    List<PbEntrustNum> mZDCDArrays = PbQuickTradeManager.getInstance().mZDCDArrays;
                    //判断自动撤单频率
                    ListIterator<PbEntrustNum> iterator = mZDCDArrays.listIterator();
                    while (iterator.hasNext()) {
                        PbEntrustNum entrust = iterator.next();
                        ArrayList<Integer> cidArrayFromLoginType = PbJYDataManager.getInstance().getCidArrayFromLoginType(entrust.loginType);
                        if (cidArrayFromLoginType == null || cidArrayFromLoginType.size() < 1)
                            continue;
                        int cid = cidArrayFromLoginType.get(0);
                        PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData(cid);
                        if (currentTradeData == null || !currentTradeData.mTradeLoginFlag) {
                            continue;
                        }
                        Integer mappedDelay = cancelDelayMap.get(entrust.loginType);
                        // Entries whose type has no map entry are skipped and their tick count
                        // does not grow.
                        if (mappedDelay == null) continue;
                        cancelDelay = mappedDelay;
                        // Delays are in seconds and ticks are half a second, so a 5-second delay
                        // fires on the 10th tick.
                        int cancelDelayCount = cancelDelay * 2;
                        // With a delay of 0 or less the count keeps growing, but the entry is
                        // never removed.
                        if ((++entrust.time) >= cancelDelayCount && cancelDelay > 0) {
                            if (entrust.isZDCD) {
                                cancelOrder(entrust.loginType, entrust.wtbh);
                                try {
                                    //撤单接口频率控制
                                    Thread.sleep(currentTradeData.m_wtIntervalTime);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Once its time is reached the entry is removed whether or not it was
                            // cancelled, because isZDCD only gates the cancel call.
                            mZDCDArrays.remove(entrust);
                            // The removal goes through the list rather than the iterator, so a new
                            // iterator is built at the removed slot. Iteration then continues with
                            // the element that moved into that slot.
                            iterator = mZDCDArrays.listIterator(iterator.previousIndex());
                        }
                    }
                }
            }
        };
        cancelExecutor.execute(cancelTask);
    }


    private void cancelOrder(String loginType, String wtbh) {
        cancelOrderWithRetry(loginType, wtbh, 0);
    }

    /**
     * The count is raised before the check, so attempts 1 through 19 run. After each failed
     * attempt there is a 250 ms wait, giving about 4.75 s in all before the next call returns at
     * 20.
     */
    private void cancelOrderWithRetry(String loginType, String wtbh, int retryCount) {
        PbLog.d("PbQuickTrade", " request wt cd:" + wtbh);
        retryCount += 1;
        if (retryCount == 20) return;
        ArrayList<Integer> cidArrayFromLoginType = PbJYDataManager.getInstance().getCidArrayFromLoginType(loginType);
        if (cidArrayFromLoginType == null || cidArrayFromLoginType.size() < 1) {
            return;
        }
        int cid = cidArrayFromLoginType.get(0);
        PbTradeData data = PbJYDataManager.getInstance().getCurrentTradeData(cid);
        if (data == null) return;

        JSONObject result = data.GetDRWT();
        // A null order result stops the attempt at once, with no retry.
        if (result == null) {
            return;
        }
        JSONArray dataArray = (JSONArray) result.get("data");
        // An empty list triggers a refresh request, a short wait, and another attempt.
        if (dataArray == null || dataArray.size() < 1){
            PbJYDataManager.getInstance().Request_DRWT(-1, ownerId, receiverId);
            try {
                Thread.sleep(250);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            cancelOrderWithRetry(loginType, wtbh, retryCount);
            return;
        }
        for (int i = 0; i < dataArray.size(); i++) {
            JSONObject obj = (JSONObject) dataArray.get(i);
            String wtbhItem = obj.getAsString("65");
            PbTradeLocalRecord record = new PbTradeLocalRecord();
            record.mStockCode = obj.getAsString("63");
            // Order numbers are matched with a case-insensitive comparison.
            if (wtbhItem.equalsIgnoreCase(wtbh)) {
                String wtztCode = obj.getAsString("156");
                // If the order's status does not allow cancelling, the method gives up without
                // retrying.
                if (!PbDataTools.isCDStatusEnabled(wtztCode)) {
                    PbLog.d("PbQuickTrade", "cancel status is not enable. give up cd");
                    return;
                }

                // This is only a null check; the cancel request below uses the cid found from the
                // login type.
                PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
                if (currentTradeData == null) return;
                record.mMarketCode = obj.getAsString("54");
                String gdzh = PbTradeData.getGDZH(record.mMarketCode, obj.getAsString("119"), obj.getAsString("52"));
                String xwh = PbTradeData.getXWH(record.mMarketCode, obj.getAsString("161"));
                record.mWTBH = obj.getAsString("65");
                record.mWTSHJ = obj.getAsString("160");
                record.mGDZH = gdzh;
                record.mXWH = xwh;
                record.mXDXW = obj.getAsString("162");
                record.mWTZT = wtztCode;
                record.mWTZTMC = obj.getAsString("157");
                record.mBiaodiCode = obj.getAsString("121");
                record.mBiaodiMC = obj.getAsString("122");
                record.mWTPrice = obj.getAsString("129");
                record.mWTSL = obj.getAsString("130");
                String rzrq = obj.getAsString("44");

                // Exactly one cancel request is sent for the first matching row.
                PbJYDataManager.getInstance().
                        Request_WTCD(cid, ownerId, receiverId, record.mWTBH, record.mWTSHJ, record.mGDZH, record.mMarketCode, record.mStockCode, record.mXWH, record.mXDXW, rzrq);
                return;
            }
        }
        // If no row matches, the list is refreshed and the method tries again within the same
        // attempt limit.
        PbJYDataManager.getInstance().Request_DRWT(-1, ownerId, receiverId);
        try {
            Thread.sleep(250);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        cancelOrderWithRetry(loginType, wtbh, retryCount);
    }

    /**
     * Does nothing but sleep; it occupies requestExecutor to space out cancel requests.
     */
    private static class cancelRequestInterval implements Runnable {
        long intervalTime;

        cancelRequestInterval(long intervalTime) {
            this.intervalTime = intervalTime;
        }

        @Override
        public void run() {
            try {
                //撤单接口频率控制
                Thread.sleep(intervalTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Calls back through the singleton because the class is static and has no outer reference.
     */
    private static class cancelRequest implements Runnable {
        PbEntrustNum entrust;

        cancelRequest(PbEntrustNum entrust) {
            this.entrust = entrust;
        }

        @Override
        public void run() {
            PbAutoCancelTransactionManager.getInstance().cancelOrder(entrust.loginType, entrust.wtbh);
        }
    }
}
