/*
 * Keeps a process-wide stack of activities and can shut the whole app down. Activities are pushed
 * when added, so the most recent one is the top. Removal pops that top entry, so callers must add
 * and remove in matching last-in, first-out order. AppExit finishes every stacked activity, stops
 * NetEventService and then ends the process.
 */
package com.zenbenia.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zenbenia.data.util.EsLog;
import com.zenbenia.ui.common.server.NetEventService;

import java.util.LinkedList;

public class EsAppManager {

    private volatile static EsAppManager instance;
    /**
     * Static, so the stack is shared by all callers; the single instance from getAppManager only
     * gives access to it.
     */
    private static LinkedList<Activity> activityStack = new LinkedList<Activity>();

    private EsAppManager(){
        if (activityStack == null) {
            activityStack = new LinkedList<Activity>();
        }
    }

    /**
     * Double-checked locking: the volatile field lets other threads see a fully built instance
     * without taking the lock on every call.
     */
    public static EsAppManager getAppManager() {
        if (instance == null) {
            synchronized (EsAppManager.class) {
                if (instance == null) {
                    instance = new EsAppManager();
                }
            }
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.push(activity);
    }

    public Activity getTopActivity() {
        if (activityStack.isEmpty()) {
            return null;
        }
        return  activityStack.peek();
    }

    /**
     * Pops whatever is on top rather than a particular activity, and does nothing on an empty
     * stack.
     */
    public void removeActivity() {
        if (activityStack == null || activityStack.isEmpty()) {
            return;
        }
        activityStack.pop();
    }

    //finish所有的Activity
    private void finishAllActivity() {
        while (!activityStack.isEmpty()) {
            Activity activity = activityStack.pop();
            // Null entries and activities already finishing or destroyed are popped without
            // calling finish on them again.
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                activity.finish();
            }
        }
    }

    //退出应用程序
    public void AppExit(Context context) {
        try {
            finishAllActivity();
            context.stopService(new Intent(context, NetEventService.class));
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }catch (Exception e) {
            EsLog.e(getClass().getSimpleName(), "AppExit: " + e.toString());
        }
    }
}
