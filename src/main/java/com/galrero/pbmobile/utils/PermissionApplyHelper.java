/*
 * Requests a set of runtime permissions through RxPermissions and, for each result, either runs
 * the caller's AfterPermission callback on a grant or shows a dialog offering the app's settings
 * page with the given tip on a denial.
 */
package com.galrero.pbmobile.utils;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.galrero.pbmobile.utils.rxpermissions2.PbPerimissionsDialogHelper;
import com.galrero.pbmobile.utils.rxpermissions2.Permission;
import com.galrero.pbmobile.utils.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

public class PermissionApplyHelper {
    /**
     * activity must be a FragmentActivity, or the cast throws ClassCastException. afterPermission
     * may be null, in which case a grant does nothing.
     */
    public static void applyPermission(final Activity activity, String[] permissions, final String tip, final AfterPermission afterPermission) {
        new RxPermissions((FragmentActivity) activity).requestEachCombined(permissions).subscribe(new Consumer<Permission>() {
            public void accept(Permission permission) throws Exception {
                handlePermission(permission);
            }

            public void handlePermission(Permission perimission) throws Exception {
                // Each emitted Permission is handled on its own. A denial shows the dialog only
                // when the permissions array is non-null and non-empty.
                if (perimission.granted) {
                    if (afterPermission != null) {
                        afterPermission.onGranted();
                    }
                } else if (permissions != null && permissions.length > 0) {
                    // Denied: offer to open the app's settings page
                    PbPerimissionsDialogHelper.showOpenAppSettingDialog(activity, true, tip);
                }
            }
        });
    }

    /**
     * Callback run for each granted result.
     */
    public interface AfterPermission {
        void onGranted();
    }
}
