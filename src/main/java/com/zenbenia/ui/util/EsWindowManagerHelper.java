/*
 * Shows a single view as a non-focusable overlay window at the top of the screen and removes it
 * automatically after five seconds. The singleton helper builds the window layout params once,
 * from the arguments of the first getInstance call. An inner EsWindowManager owns the
 * WindowManager, the view, its attached flag and a Handler that fires the timed removal.
 * showTopWindow reuses that inner object and swaps in each new view, so at most one overlay from
 * this helper is attached at a time.
 */
package com.zenbenia.ui.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.zenbenia.ui.api.EsUIApi;

public class EsWindowManagerHelper {

    private static final int TIME_NOTIFICATION_SHOW_DELAY = 5000;  //界面显示时间5秒
    /**
     * This is the Handler message code for the auto-hide timer, used both to post the timer and to
     * cancel it.
     */
    private static final int WINDOW_NOTIFICATION_MESSAGE = 272;

    private WindowManager.LayoutParams mLayoutParams;

    private EsWindowManager mWindowManager;

    @SuppressLint("StaticFieldLeak")
    private static EsWindowManagerHelper instance;

    private Context mContext;

    /**
     * Only the first call's width, height and animations are used; later calls get the existing
     * instance unchanged.
     */
    public static synchronized EsWindowManagerHelper getInstance(Context context, int width, int height, int windowAnimations){

        if (instance == null){

            instance = new EsWindowManagerHelper(context, width, height, windowAnimations);
        }

        return instance;
    }

    private EsWindowManagerHelper(Context context, int width, int height, int windowAnimations) {

        int ver = Build.VERSION.SDK_INT;
        int windowType;

        // The window type is chosen by API level: application overlay from O, system alert on
        // N_MR1, and toast type below that.
        if(ver >= Build.VERSION_CODES.O) {

            windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }else if(ver >= Build.VERSION_CODES.N_MR1){

            windowType = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }else {

            windowType = WindowManager.LayoutParams.TYPE_TOAST;
        }

        // FLAG_NOT_FOCUSABLE lets key input reach the app underneath, and FLAG_LAYOUT_NO_LIMITS
        // lets the window extend past the screen bounds.
        mLayoutParams = new WindowManager.LayoutParams(
                width,
                height,
                //即使在桌面也能一直显示在最顶层,且不获取焦点
                windowType,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                //透明背景
                PixelFormat.TRANSPARENT);

        //设置动画
        mLayoutParams.windowAnimations = windowAnimations;

        //设置在屏幕上方显示
        mLayoutParams.gravity = Gravity.TOP;

        setContext(context);
    }

    public void showTopWindow(Context context, View view) {

        // From N_MR1, without overlay permission the call returns silently and nothing is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 &&
                !Settings.canDrawOverlays(context)) {

            return;
        }

        // Nothing is shown while EsUIApi.IsBackground is set.
        if (!EsUIApi.IsBackground) {

            if (mWindowManager != null) {

                // The old view is detached before the swap because remove() detaches whatever
                // mShowView currently refers to.
                mWindowManager.remove();
                mWindowManager.setShowView(view);
            } else {

                // The context from this first call supplies the WindowManager and the Handler's
                // thread; later contexts are used only for the permission check.
                mWindowManager = new EsWindowManager(context, view);
            }

            mWindowManager.show();
        }
    }

    public void removeTopWindow(){

        if (mWindowManager != null) {

            mWindowManager.remove();
        }
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    class EsWindowManager {

        private WindowManager mWindowManager;

        private View mShowView;

        private Handler mHandler;

        /**
         * The flag prevents removeView on a view that is not attached, which would throw
         * IllegalArgumentException.
         */
        private boolean mbAttached = false;

        EsWindowManager(Context context, View view){

            // With a null view, no WindowManager or Handler is created, so show() never adds
            // anything for this instance.
            if(null != view) {

                mShowView = view;
                mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                // The Handler binds to the calling thread's Looper, so construction must happen on
                // a thread that has one, such as the main thread.
                mHandler = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message message) {

                        if (message.what == WINDOW_NOTIFICATION_MESSAGE) {

                            remove();
                        }

                        return false;
                    }
                });
            }
        }

        private void setShowView(View view) {

            mShowView = view;
        }

        public void show(){

            // Removing first means a repeated show restarts the five-second timer rather than
            // adding the same view twice.
            remove();

            if(null != mWindowManager && null != mShowView) {

                mbAttached = true;
                mWindowManager.addView(mShowView, mLayoutParams);
                if (null != mHandler) {

                    // The view is removed 5000 ms later unless it is removed or shown again first.
                    mHandler.sendEmptyMessageDelayed(WINDOW_NOTIFICATION_MESSAGE, TIME_NOTIFICATION_SHOW_DELAY);
                }
            }
        }

        private void remove(){

            if(null != mShowView && mbAttached) {

                mWindowManager.removeView(mShowView);
                mbAttached = false;
                if (null != mHandler) {

                    // Any pending auto-hide is cancelled, so an old timer cannot remove a view
                    // shown afterwards.
                    mHandler.removeMessages(WINDOW_NOTIFICATION_MESSAGE);
                }
            }
        }
    }
}
