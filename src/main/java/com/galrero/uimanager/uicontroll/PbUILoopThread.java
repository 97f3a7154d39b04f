/*
 * start hooks the queue so each enqueue posts drain to the main looper, and posts one drain at
 * once for commands queued before start. drain pulls commands until the queue is empty or stop
 * clears running. open looks up each command's page id in the addMap table to get an activity
 * class and starts it from the command's activity. stop unhooks the queue, so later commands wait
 * in it until the next start.
 */
package com.galrero.uimanager.uicontroll;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.galrero.commutils.fileutils.PbLog;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Opens pages for PbUICommands: the page id picks the activity class registered with addMap; the
 * command is carried out on the main looper. Commands for an unregistered page id are dropped.
 */
public class PbUILoopThread {
    private final PbUILoopQueue queue;
    private final ConcurrentHashMap<Integer, Class<?>> pages = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean running;

    public PbUILoopThread(PbUILoopQueue queue) {
        this.queue = queue;
    }

    public void start() {
        running = true;
        queue.setOnEnqueue(new Runnable() {
            @Override
            public void run() {
                mainHandler.post(PbUILoopThread.this::drain);
            }
        });
        mainHandler.post(this::drain);
    }

    public void stop() {
        running = false;
        queue.setOnEnqueue(null);
    }

    public void addMap(int pageId, Class<?> pageClass) {
        if (pageClass != null) {
            pages.put(pageId, pageClass);
        }
    }

    public void removeMap(int pageId) {
        pages.remove(pageId);
    }

    private void drain() {
        PbUICommand command;
        // Checking running on each pass lets stop end a drain between commands; any commands left
        // stay queued.
        while (running && (command = queue.getCommand()) != null) {
            open(command);
        }
    }

    private void open(PbUICommand command) {
        Class<?> page = pages.get(command.mModuleID);
        if (page == null || command.mActivity == null) {
            PbLog.e("PbUILoopThread", "no page for id " + command.mModuleID);
            return;
        }
        Context ctx = command.mActivity;
        // Copies the caller's intent so setClass does not change it; extras carry over.
        Intent intent = command.mIntent == null ? new Intent() : new Intent(command.mIntent);
        intent.setClass(ctx, page);
        ctx.startActivity(intent);
        if (command.mCloseBefore) {
            Activity act = command.mActivity;
            act.finish();
        }
    }
}
