/*
 * Holds a click listener that recognises three taps within 600 ms on the uptime clock and then
 * shows a confirmation dialog on the current activity from PbActivityStack. The click times and
 * the dialog state live inside the listener instance, so each PbDumpUtils keeps its own count.
 * Both dialog buttons only reset that state.
 */
package com.galrero.pbmobile.utils;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;

import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.customui.PbAlertDialog;

public class PbDumpUtils {

    View.OnClickListener exportClickListener = new View.OnClickListener() {

        // 连续点击的时间记录及对话框显示状态
        long[] clickTimestamps = new long[3];
        // Blocks a second dialog from opening while one is already shown.
        boolean dialogShowing = false;

        @Override
        public void onClick(View v) {
            // Shifts the three-slot window left, dropping the oldest time, before the newest is
            // stored in the last slot.
            System.arraycopy(clickTimestamps, 1, clickTimestamps, 0, clickTimestamps.length - 1);
            clickTimestamps[clickTimestamps.length - 1] = SystemClock.uptimeMillis();

            // Example: taps at 1000, 1200 and 1500 ms leave slot 0 at 1000, a gap of 500 that
            // opens the dialog; taps at 1000, 1200 and 1700 give 700 and do nothing.
            if (SystemClock.uptimeMillis() - clickTimestamps[0] <= 600 && !dialogShowing) {
                Activity activity = PbActivityStack.getInstance().currentActivity();
                // Without a live activity the taps are ignored.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                PbAlertDialog dialog = new PbAlertDialog(activity).builder();

                dialog.setTitle("提示")
                        .setMsg("导出所有指标数据？（路径:SD卡根目录/PbMobile/IndexLog)")
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton("确定",
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialogShowing = false;
                                    }
                                }).setNegativeButton("取消",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogShowing = false;
                            }
                        }).show();
                // Because the dialog cannot be cancelled by back or outside touch, only its two
                // buttons set this back to false.
                dialogShowing = true;
            }
        }
    };
}
