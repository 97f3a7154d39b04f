package com.galrero.pbmobile.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;

import net.minidev.json.JSONObject;

/**
 * The pop-up of a trade report (order, fill or cancel report pushed by the trade module): its
 * text in a dialog with the ring and vibration of the report type (PbRingAlertManager), which its
 * 确定 ends. titleId is the report type: 1205 order, 1206 fill, 1207 cancel.
 */
public class PbMessageAlert {

    private final Activity activity;
    private AlertDialog dialog;

    public PbMessageAlert(Activity activity) {
        this.activity = activity;
    }

    public void processWTHBPopWindow(JSONObject report, int titleId) {
        if (report == null || activity.isFinishing()) {
            return;
        }
        String title = titleId == 1206 ? "成交回报" : titleId == 1207 ? "撤单回报" : titleId == 1208 ? "价格预警" : "委托回报";
        String msg = report.getAsString("msg");
        if (TextUtils.isEmpty(msg)) {
            StringBuilder sb = new StringBuilder();
            append(sb, "合约", report.getAsString("64"));
            append(sb, "代码", report.getAsString("63"));
            append(sb, "价格", report.getAsString("114"));
            append(sb, "数量", report.getAsString("112"));
            append(sb, "状态", report.getAsString("157"));
            msg = sb.length() > 0 ? sb.toString() : report.toJSONString();
        }
        disWindow();
        dialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(msg)
                .setPositiveButton("确定", (d, which) -> PbRingAlertManager.getInstance().cancelLastAlert()).show();
        PbRingAlertManager.getInstance().addPopWindowAlerts(activity, titleId);
    }

    private static void append(StringBuilder sb, String name, String value) {
        if (!TextUtils.isEmpty(value)) {
            sb.append(name).append("：").append(value).append('\n');
        }
    }

    public void disWindow() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
