/*
 * Tracks the app's activities in a static Stack of PbActivity wrappers, each pairing an activity
 * with whether it has resumed. addActivity, activityOnResume and removeActivity keep the stack in
 * step with activity lifecycles. currentActivity first reads the framework's unpaused activity by
 * reflection and falls back to the newest resumed entry in the stack. AppExit either asks for
 * confirmation on the current activity or goes straight to exitProcess. exitProcess runs the exit
 * callback, releases connections and notifications, finishes every tracked activity and kills the
 * process.
 */
package com.galrero.pbmobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbkit.hq.PbHQController;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.home.PbBaseMainActivity;
import com.galrero.pbmobile.sdk.PbOnAppExitCallback;
import com.galrero.pbmobile.utils.PbWeakArrayList;
import com.galrero.thirdsdkinterface.PbQualerexManagerInterface;
import com.galrero.thirdsdkproxy.PbThirdSDKProxyFactory;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.Stack;

/**
 * 类描述：
 * 应该为单例模式，整个应用程序共享该类
 */
public class PbActivityStack extends PbWeakArrayList<PbActivityStack.PbActivity> {
    /**
     * 日志打印
     */
    private static final String TAG = "ActivityStack";

    /**
     * singleton instance
     */
    private static PbActivityStack instance;

    /**
     * activity stack
     */
    private static Stack<PbActivity> activityStack;

    /**
     * app退出回调
     */
    private PbOnAppExitCallback appExitCallback;

    private PbActivityStack() {
    }

    /**
     * 获取实例
     *
     * @return
     */
    public static PbActivityStack getInstance() {
        // Not synchronized, so it relies on being first called from a single thread such as the
        // main thread.
        if (instance == null) {
            instance = new PbActivityStack();
        }
        return instance;
    }

    /**
     * 将activity加入堆栈
     *
     * @param activity
     */
    public void addActivity(Activity activity) {
        if (activityStack == null) {
            activityStack = new Stack<>();
        }
        // Each call wraps the activity in a new entry, so adding the same activity twice yields
        // two entries, and removeActivity drops only the oldest one.
        PbActivity pbActivity = new PbActivity();
        pbActivity.activity = activity;
        activityStack.add(pbActivity);
    }

    /**
     * 当activity执行onResume生命周期回调时，执行该方法：
     * ->将activity对象设置成活动
     *
     * @param activity
     */
    public void activityOnResume(Activity activity) {
        if (activityStack == null) {
            activityStack = new Stack<>();
        }
        for (int i = 0; i < activityStack.size(); i++) {
            PbActivity pbActivity = activityStack.get(i);
            // Matches by reference and flags only the first matching entry. Nothing in this class
            // clears the flag once it is set.
            if (pbActivity != null && pbActivity.activity == activity) {
                pbActivity.resumed = true;
                return;
            }
        }
    }

    /**
     * 将activity从堆栈中移除
     *
     * @param activity
     */
    public void removeActivity(Activity activity) {
        if (activityStack == null) {
            activityStack = new Stack<>();
        }
        for (int i = 0; i < activityStack.size(); i++) {
            PbActivity pbActivity = activityStack.get(i);
            if (pbActivity != null && pbActivity.activity == activity) {
                activityStack.remove(pbActivity);
                return;
            }
        }
    }

    /**
     * 获取堆栈中的主Activity
     */
    public PbBaseActivity getMainActivity() {
        if (activityStack == null) {
            return null;
        }
        for (int i = 0; i < activityStack.size(); i++) {
            PbActivity pbActivity = activityStack.get(i);
            // Returns the oldest entry that is a PbBaseMainActivity, cast to PbBaseActivity.
            if (pbActivity != null && pbActivity.activity instanceof PbBaseMainActivity) {
                return (PbBaseActivity) pbActivity.activity;
            }
        }
        return null;
    }

    @SuppressLint("PrivateApi")
    public static Activity getGlobleActivity() throws ClassNotFoundException, IllegalArgumentException, SecurityException, IllegalAccessException, InvocationTargetException, NoSuchMethodException, NoSuchFieldException {
        // Reads ActivityThread's private mActivities map of activity records; each record is
        // expected to have paused and activity fields.
        Class activityThread = Class.forName("android.app.ActivityThread");
        Object obj = activityThread.getMethod("currentActivityThread").invoke((Object) null);

        Field mActivities = activityThread.getDeclaredField("mActivities");
        mActivities.setAccessible(true);

        Map<Object, Object> activities = (Map<Object, Object>) mActivities.get(obj);

        int size = activities.size();
        for (Object activityRecord : activities.values()) {
            Class record = activityRecord.getClass();

            Field paused = record.getDeclaredField("paused");
            paused.setAccessible(true);

            // When only one record exists it is returned whether paused or not. Otherwise the
            // first unpaused record in map iteration order wins, and null comes back if all are
            // paused.
            if (size == 1) {
                Field activityField = record.getDeclaredField("activity");
                activityField.setAccessible(true);
                return (Activity) activityField.get(activityRecord);
            } else {
                if (paused.getBoolean(activityRecord) == false) {
                    Field activityField = record.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    return (Activity) activityField.get(activityRecord);
                }
            }
        }
        return null;
    }

    /**
     * 获取当前正在显示的activity
     *
     * @return
     */
    public Activity currentActivity() {
        Activity globle = null;
        try {
            // Any reflection failure is ignored, and the lookup falls back to the stack.
            globle = getGlobleActivity();
        } catch (Exception e) {
        }
        if (globle != null) {
            return globle;
        }
        if (activityStack == null || activityStack.size() == 0) {
            return null;
        }
        PbActivity pbActivity = activityStack.lastElement();
        // Drops finishing activities from the top until the top one is live or the stack is empty;
        // a top entry with a null activity also stops the loop.
        while (pbActivity.activity != null && pbActivity.activity.isFinishing()) {
            activityStack.remove(pbActivity);
            if (activityStack.size() > 0) {
                pbActivity = activityStack.lastElement();
            } else {
                break;
            }
        }
        int size = activityStack.size();
        if (size > 0) {
            // Scans from newest to oldest and returns the first entry flagged resumed. Because the
            // flag is never cleared, this is the newest tracked activity that has ever resumed.
            for (int i = size - 1; i >= 0; i--) {
                PbActivity activityResumed = activityStack.get(i);
                if (activityResumed != null && activityResumed.resumed) {
                    return activityResumed.activity;
                }
            }
        }
        return null;
    }

    /**
     * 终止当前activity
     */
    public void finishActivity() {
        if (activityStack == null) {
            return;
        }
        // An empty stack returns early, because lastElement throws on an empty stack.
        if (activityStack.isEmpty()) {
            return;
        }
        PbActivity pbActivity = activityStack.lastElement();
        // A null activity in the top entry makes finishAndRemove do nothing, so that entry stays
        // on the stack.
        finishAndRemove(pbActivity.activity);
    }

    /**
     * finishAndRemove
     *
     * @param activity
     */
    private void finishAndRemove(Activity activity) {
        if (activity != null) {
            // Removed from the stack before finish() is called, and finish() is skipped if the
            // activity is already finishing.
            removeActivity(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 结束指定的Activity
     *
     * @param cls
     */
    public void finishActivity(Class<?> cls) {
        if (null == activityStack) {
            return;
        }
        // Walks backward because finishAndRemove deletes entries, and descending indices stay
        // valid after a removal.
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            PbActivity pbActivity = activityStack.get(i);
            if (pbActivity != null && pbActivity.activity != null && pbActivity.activity.getClass().equals(cls)) {
                finishAndRemove(pbActivity.activity);
            }
        }
    }

    /**
     * 结束所有的Activity
     */
    public void finishAllActivity() {
        if (null == activityStack) {
            return;
        }
        // Each activity is finished without being removed inside the loop, so the indices stay
        // stable, and the stack is cleared in one step afterwards.
        for (int i = 0; i < activityStack.size(); i++) {
            PbActivity pbActivity = activityStack.get(i);
            if (pbActivity != null && pbActivity.activity != null) {
                pbActivity.activity.finish();
            }
        }
        activityStack.clear();
    }

    /**
     * 返回Activity实例个数
     *
     * @return
     */
    public int getActivityCount() {
        return null == activityStack ? 0 : activityStack.size();
    }

    /**
     * 应用程序退出
     *
     * @param fromBackKey 如果是来源于返回键，则会弹出确认框来确定是否关闭
     */
    public void AppExit(boolean fromBackKey) {
        if (fromBackKey) {
            showExitConfirmDialog();
        } else {
            exitProcess();
        }
    }

    /**
     * 显示退出确认框
     */
    private void showExitConfirmDialog() {
        // With no activity available to host the dialog, the app exits without asking.
        Activity activity = currentActivity();
        if (activity == null) {
            exitProcess();
            return;
        }

        // The dialog cannot be dismissed by back or outside touch; confirming exits, and
        // cancelling does nothing more.
        new PbAlertDialog(activity)
                .builder()
                .setTitle(activity.getResources().getString(R.string.IDS_TuiChuChengXu))
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton(activity.getResources().getString(R.string.IDS_QueDing),
                        view -> onPositiveExitClick(view))
                .setNegativeButton(activity.getResources().getString(R.string.IDS_QuXiao),
                        view -> onNegativeExitClick(view))
                .show();
    }

    /**
     * 点击确认退出按钮
     *
     * @param view
     */
    private void onPositiveExitClick(View view) {
        exitProcess();
    }

    /**
     * 点击取消退出按钮
     *
     * @param view
     */
    private static void onNegativeExitClick(View view) {
    }

    /**
     * 设置APP退出时的回调
     *
     * @param appExitCallback APP退出回调
     */
    public void setOnAppExitCallback(PbOnAppExitCallback appExitCallback) {
        this.appExitCallback = appExitCallback;
    }

    /**
     * 退出进程
     */
    @SuppressLint("NewApi")
    private void exitProcess() {
        // Order matters: the callback runs while the app is still intact, then connections and
        // notifications are released, the UI loop is stopped and activities are finished before
        // killProcess. An exception in any step skips the later ones, including the kill.
        try {
            try {

                if (appExitCallback != null) {
                    appExitCallback.onAppExit();
                }
                //关闭行情连接
                closeHQConnection();
                // 释放云房间
                PbQualerexManagerInterface qualerexManagerInterface = PbThirdSDKProxyFactory.getInstance().getProxyInstance(PbQualerexManagerInterface.class);
                if (qualerexManagerInterface != null) {
                    qualerexManagerInterface.unInitQualeRex();
                }
                //退出时清空所有的消息通知
                cancelNotifications();

                PbLog.d(TAG, "killProcess is calling" );
                //获取Context
                Context context = PbMobileApplication.getInstance().getApplicationContext();
                PbUIManager.getInstance().stopLoop();
                finishAllActivity();

                ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                PbLog.d(TAG, "killing bg process" );
                PbLog.d(TAG, "os killing process" );
                android.os.Process.killProcess(android.os.Process.myPid());
                PbLog.d(TAG, "exit(0)" );
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {

        }
    }

    /**
     * 关闭行情连接
     */
    public void closeHQConnection() {
        // 关闭行情连接
        PbHQController.getInstance().HQDisconnect(-1);
        PbLog.d("killProcess", " disconnect all connection");
    }

    /**
     * 关闭所有通知
     */
    private void cancelNotifications() {
        //获取Context
        Context context = PbMobileApplication.getInstance().getApplicationContext();
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification this app has posted.
        notificationManager.cancelAll();
    }


    /**
     * Inner wrapper holding one tracked activity and its resumed state; its private constructor
     * means only this class creates entries.
     */
    class PbActivity {
        /**
         * activity对象
         */
        public Activity activity;
        /**
         * 是否为活动状态——（执行过onResume方法，没有执行过onPause方法才算活动状态）
         */
        public boolean resumed = false;

        private PbActivity() {
        }
    }
}
