/*
 * Static helpers that query ActivityManager for this app's process and task state, describe the
 * device from Build fields, size a window relative to the display, switch FLAG_SECURE on a window
 * as pages resume and stop, and build a Uri for a file. The foreground check reads the top running
 * task below Lollipop and the process importance list from Lollipop on. Screen protection for an
 * activity works with PbLifecycleFragment: a headless fragment tagged "empty" relays resume and
 * stop so the flag is set while the page is visible and cleared when it stops, and turning
 * protection off removes every fragment with that tag.
 */
package com.galrero.pbmobile.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbBaseFragment;

import java.io.File;
import java.util.HashSet;
import java.util.List;

public class PbActivityUtils {

    /**
     * Private constructor; the class is used only through its static methods.
     */
    private PbActivityUtils() {
    }

    /**
     * 判断当前是否处于前台运行
     */
    private static boolean isTopTaskInForeground(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = am
                .getRunningTasks(1);// 该函数需要权限android.permission.GET_TASKS
        // Only the single most recent task is requested, so the result says whether this app's
        // package owns the frontmost task.
        String mComponentName = taskList.get(0).topActivity.getPackageName();
        boolean isForeground = context.getPackageName().equals(mComponentName);
        PbLog.d("isRunningForeground=" + isForeground);
        return isForeground;
    }

    /**
     * 应用前后台状态的判断
     */
    public static boolean isForeground(Context context) {
        // Below Lollipop the running-task list decides; from Lollipop on, the process list and its
        // importance are read instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return isTopTaskInForeground(context);
        } else {
            //以下代码根据进程的状态来判断
            if (context != null) {
                ActivityManager phoneManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> appProcesses = phoneManager.getRunningAppProcesses();

                // A null process list counts as not in the foreground.
                if (appProcesses == null) {
                    return false;
                }

                for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                    // Only the process whose name equals the package name matches, so an app
                    // process with a suffixed name such as "pkg:remote" is never considered.
                    if (appProcess.processName.equals(context.getPackageName())) {
                        PbLog.d("process_im", " process importance" + appProcess.importance);

                        // Only IMPORTANCE_FOREGROUND gives true; a visible or service importance
                        // falls through to the false at the end, which a null context also
                        // reaches.
                        if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {//前台
                            return true;
                        }
                    }
                }
            }
            return false;
        }
    }


    /**
     * True as soon as any running process carries the package name, whatever its importance; a
     * null list gives false.
     */
    public static boolean isAppProcessRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfoList = manager.getRunningAppProcesses();
        if (procInfoList == null) {
            return false;
        }
        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo info : procInfoList) {
            if (info.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断界面是否处于顶端
     */
    public static boolean isTopActivity(Activity activity) {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
        if (runningTasks.size() > 0) {
            // Compares packages, not activity classes, so any activity of this app at the top of
            // the front task yields true; an empty task list yields false.
            return activity.getPackageName().equals(runningTasks.get(0).topActivity.getPackageName());
        } else {
            return false;
        }
    }

    /**
     * 获取手机的相关信息
     */

    public static String getPhoneInfo() {
        // Builds one comma-separated line such as "Product: x, CPU_ABI: y, ..." from Build
        // constants in a fixed order.
        StringBuffer sb = new StringBuffer();
        sb.append("Product: " + android.os.Build.PRODUCT);
        sb.append(", CPU_ABI: " + android.os.Build.CPU_ABI);
        sb.append(", TAGS: " + android.os.Build.TAGS);
        sb.append(", VERSION_CODES.BASE: " + android.os.Build.VERSION_CODES.BASE);
        sb.append(", MODEL: " + android.os.Build.MODEL);
        sb.append(", SDK: " + android.os.Build.VERSION.SDK);
        sb.append(", VERSION.RELEASE: " + android.os.Build.VERSION.RELEASE);
        sb.append(", DEVICE: " + android.os.Build.DEVICE);
        sb.append(", DISPLAY: " + android.os.Build.DISPLAY);
        sb.append(", BRAND: " + android.os.Build.BRAND);
        sb.append(", BOARD: " + android.os.Build.BOARD);
        sb.append(", FINGERPRINT: " + android.os.Build.FINGERPRINT);
        sb.append(", ID: " + android.os.Build.ID);
        sb.append(", MANUFACTURER: " + android.os.Build.MANUFACTURER);
        sb.append(", USER: " + android.os.Build.USER);
        return sb.toString();
    }

    /**
     * Collects every activity class declared for the package and returns true when any of up to
     * 1000 running tasks has one of them as its base activity.
     */
    public static boolean isAppLaunched(Context context) {
        final HashSet<String> activityClassName = getActivityClassNames(context);
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1000);
        for (ActivityManager.RunningTaskInfo task : taskList) {
            if (activityClassName.contains(task.baseActivity.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private static HashSet<String> getActivityClassNames(Context context) {
        HashSet<String> activityClassName = new HashSet<String>();
        String packageName = context.getPackageName();
        PackageInfo packageInfo = null;
        try {
            // GET_ACTIVITIES is needed for packageInfo.activities to be filled; if the lookup
            // fails or declares no activities, an empty set is returned and isAppLaunched gives
            // false.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null || packageInfo.activities == null) {
            return activityClassName;
        }
        for (ActivityInfo activityInfo : packageInfo.activities) {
            activityClassName.add(activityInfo.name);
        }
        return activityClassName;
    }

    /**
     * 按屏幕宽高比例设置窗口大小，比例为负时保持原值
     */
    public static void setupWindowSize(Context context, Window window, float widthRatio, float heightRatio) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = windowManager.getDefaultDisplay();

        // With a null window nothing changes.
        if (null != window) {

            WindowManager.LayoutParams layoutParams = window.getAttributes();
            Point point = new Point();

            defaultDisplay.getSize(point);

            // Example: a display 1080 pixels wide with widthRatio 0.8 gives (int)864.0 = 864; a
            // ratio of 0 gives 0, and a negative ratio keeps the current value, which may be a
            // LayoutParams constant such as MATCH_PARENT.
            layoutParams.width = widthRatio < 0 ? layoutParams.width : (int) (point.x * widthRatio);
            layoutParams.height = heightRatio < 0 ? layoutParams.height : (int) (point.y * heightRatio);

            // The edited attributes take effect only once written back with setAttributes.
            window.setAttributes(layoutParams);
        }
    }

    /**
     * 防止截屏设置
     */
    public static void screenSecureForActivity(@NonNull PbBaseActivity activity, boolean isSerue) {
        // Turning protection off removes the lifecycle fragments added earlier and clears the flag.
        if (isSerue == false) {
            android.app.FragmentManager fm = activity.getFragmentManager();
            android.app.Fragment oldFragment;
            // Repeated calls with true can leave several "empty" fragments, so removal loops;
            // executePendingTransactions applies each removal at once so findFragmentByTag stops
            // returning a fragment that was already removed.
            while ((oldFragment = fm.findFragmentByTag("empty")) != null) {
                fm.beginTransaction().remove(oldFragment).commit();
                fm.executePendingTransactions();
            }
            // Cleared here directly because no fragment remains to clear it on stop.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            return;
        }

        // Every call with true adds another fragment; all of them are removed by a later call with
        // false.
        PbLifecycleFragment lifecycleFragment = new PbLifecycleFragment();
        // commit only schedules the add, so when called on the main thread the listener set below
        // is in place before the fragment's onResume runs.
        activity.getFragmentManager().beginTransaction().add(lifecycleFragment, "empty").commit();

        lifecycleFragment.setActivityLifeChangedListener(new PbInterfaceActivityLifeChanged() {
            @Override
            public void onActivityResume(Activity activity) {
                // Set on each resume and cleared on each stop, so the window is protected only
                // while the activity is between those two events.
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }

            @Override
            public void onActivityStop(Activity activity) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        });
    }

    /**
     * 防止截屏设置
     */
    public static void screenSecureForFragment(@NonNull PbBaseFragment fragment) {

        // The flag follows the fragment's reported resumed state, but it is set on the host
        // activity's window, so the whole activity is protected while this fragment is resumed.
        fragment.setLifeChangedListenner(new PbInterfaceFragmentLifeChanged() {
            @Override
            public void onFragmentResumeChanged(boolean beResumed) {
                if (beResumed) {
                    fragment.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                } else {
                    fragment.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                }

            }
        });

    }

    // 获取URI
    public static Uri getUriFromFile(Context mContext, File file) {
        Uri uri = null;
        // A null context or file gives a null Uri.
        if (mContext == null || file == null) {
            return uri;
        }
        // From Nougat a content Uri is built with the authority "<package>.fileprovider"; an empty
        // package name leaves the authority empty with no suffix.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String autority = mContext.getPackageName();
            if (!TextUtils.isEmpty(autority)) {
                autority = autority + ".fileprovider";
            }
            try {
                uri = FileProvider.getUriForFile(mContext, autority, file);
            } catch (Exception e) {
                uri = Uri.fromFile(file);
            }
        } else {
            uri = Uri.fromFile(file);
        }

        return uri;
    }

}
