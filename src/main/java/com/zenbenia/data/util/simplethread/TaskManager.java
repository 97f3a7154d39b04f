/*
 * Runs background work on one worker thread owned by a lazily created singleton, and can report
 * completion on the main thread. execute(task) only hands the task to the executor. execute(task,
 * handler) wraps the task so that once task.run() returns, handler.onFinished() is posted to the
 * main looper, in the order in which tasks finish.
 */
package com.zenbenia.data.util.simplethread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs SimpleRunnables one at a time on a background thread, by priority and then age, and
 * tells a handler on the main thread when one has finished.
 */
public class TaskManager {
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile TaskManager instance;

    /**
     * Core and maximum size 1 keep tasks strictly sequential; the PriorityBlockingQueue is
     * unbounded, so queuing never rejects, and queued Runnables must be Comparable for the queue
     * to order them.
     */
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0L,
            TimeUnit.MILLISECONDS, new PriorityBlockingQueue<Runnable>());
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static TaskManager getInstance() {
        if (instance == null) {
            synchronized (TaskManager.class) {
                if (instance == null) {
                    instance = new TaskManager();
                }
            }
        }
        return instance;
    }

    public void execute(SimpleRunnable task) {
        executor.execute(task);
    }

    public void execute(final SimpleRunnable task, final TaskAsyncHandler handler) {
        executor.execute(new SimpleRunnable(task) {
            @Override
            public void run() {
                // If run() throws, the exception leaves the wrapper here and onFinished is never
                // posted.
                task.run();
                if (handler != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handler.onFinished();
                        }
                    });
                }
            }
        });
    }

    public interface TaskAsyncHandler {
        void onFinished();
    }
}
