/*
 * Lazily creates two shared executors on first use, both running daemon threads named
 * "PbPublicExecutor": a cached pool for one-off tasks and a two-thread scheduler for delayed or
 * repeating timers. Each getter is synchronized on the class, so concurrent first calls still
 * create a single instance.
 */
package com.galrero.uimanager.data.tools;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The app's shared background threads: a pool for one-off work and a scheduler for timers
 * (daemon threads).
 */
public class PbPublicExecutorServices {
    private static ExecutorService pubService;
    private static ScheduledExecutorService scheduler;

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "PbPublicExecutor");
        // Daemon threads do not keep the JVM alive once all other threads end.
        t.setDaemon(true);
        return t;
    }

    public static synchronized ExecutorService getPubService() {
        if (pubService == null) {
            pubService = Executors.newCachedThreadPool(PbPublicExecutorServices::daemon);
        }
        return pubService;
    }

    private static synchronized ScheduledExecutorService scheduler() {
        if (scheduler == null) {
            scheduler = Executors.newScheduledThreadPool(2, PbPublicExecutorServices::daemon);
        }
        return scheduler;
    }

    /** Runs task after delay ms, then every period ms (period 0 or less: once). */
    public static ScheduledFuture<?> scheduleTimerTask(Runnable task, long delay, int period) {
        if (period <= 0) {
            return scheduler().schedule(task, delay, TimeUnit.MILLISECONDS);
        }
        // Runs at a fixed rate: with delay 500 and period 1000, runs start at 500, 1500, 2500 ms
        // and so on.
        return scheduler().scheduleAtFixedRate(task, delay, period, TimeUnit.MILLISECONDS);
    }

    public static void cancelFutureTask(ScheduledFuture<?> future) {
        if (future != null) {
            // Passing false lets a run already in progress finish and only stops later runs; a
            // null future is ignored.
            future.cancel(false);
        }
    }
}
