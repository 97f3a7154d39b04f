/*
 * Shows short toasts through one shared Toast built with the application context, so repeated
 * calls reuse a single toast instead of stacking new ones. Text that differs from the last message
 * replaces the toast's text and is shown. The same text is shown again only when the time since
 * the previous call exceeds the threshold.
 */
package com.galrero.pbmobile.customui;

import android.app.Application;
import android.widget.Toast;

import com.galrero.pbmobile.PbMobileApplication;

public class PbToastUtils {

    private static Toast toast;
    private static long lastShowTime = 0;
    private static String lastMessage;
    private static long currentTime = 0;


    /**
     * 使用单例模式避免了吐司的重复弹出，并且解决了吐司长时间的问题
     *
     * @param str
     */
    public static void showToast(String str) {

        Application mContext = PbMobileApplication.getInstance();
        if (toast == null) {
            //如果第一次弹出
            toast = Toast.makeText(mContext, str, Toast.LENGTH_SHORT);
            toast.show();
            //获取当前时间戳，单位是毫秒
            currentTime = System.currentTimeMillis();
        } else {
            //获取当前时间戳，单位是毫秒
            currentTime = System.currentTimeMillis();
            //如果两次的文本是相同的
            if (str.equals(lastMessage)) {
                //两次显示间隔大于Toast.LENGTH_SHORT
                if (currentTime - lastShowTime > Toast.LENGTH_SHORT) {
                    toast.show();
                }

            } else {
                //两次键入的呢个toast是不同的文本的
                lastMessage = str;
                toast.setText(str);

                toast.show();
            }
        }
        // This is updated on every call, including repeats that were not shown. The interval is
        // therefore measured from the last request, not from the last visible toast.
        lastShowTime = currentTime;

    }

    /**
     * 调试版本的弹窗
     * @param str
     */
    public static void showDebugToast(String str){
    }
}
