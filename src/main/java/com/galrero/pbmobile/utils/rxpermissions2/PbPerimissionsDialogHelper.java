package com.galrero.pbmobile.utils.rxpermissions2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.galrero.pbmobile.PbMobileApplication;

/**
 * Sends the user to the app's settings page when a permission was refused.
 */
public class PbPerimissionsDialogHelper {

    public static void launchAppDetailsSettings() {
        Context context = PbMobileApplication.getInstance();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * @param isWholeMsg true when msg is the whole message; else msg names the permission
     */
    public static void showOpenAppSettingDialog(Activity activity, boolean isWholeMsg, String msg) {
        String message = isWholeMsg ? msg : "请在设置中开启" + msg + "权限";
        new AlertDialog.Builder(activity)
                .setTitle("权限申请")
                .setMessage(message)
                .setPositiveButton("去设置", (dialog, which) -> launchAppDetailsSettings())
                .setNegativeButton("取消", null)
                .show();
    }
}
