/*
 * Checks and requests Android runtime permissions for phone state, location, overlay drawing and
 * storage, and shows explanatory dialogs when they are refused. Requests go through ActivityCompat
 * with the request codes held in the constants. The hosting activity must forward its permission
 * results to onRequestPermissionsResult, which picks a follow-up by request code: a dialog, a
 * repeated request, the app-settings page, or closing the app through EsAppManager. The
 * constructor's context is cast to Activity for each request and each settings launch, so it must
 * be an Activity.
 */
package com.zenbenia.ui.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import com.zenbenia.data.util.EsRomUtil;
import com.zenbenia.ui.R;
import com.zenbenia.ui.dialog.EsCustomDialog;

public class EsAppPermission {

    /**
     * Request codes are passed to requestPermissions and startActivityForResult and then matched
     * in onRequestPermissionsResult, so each value must stay distinct from the others.
     */
    private static final int PERMISSION_STORAGE_KEY = 1;
    private static final int PERMISSION_SYSTEM_ALERT_KEY = 2;

    private static final int PERMISSION_WRITE_EXTERNAL_STORAGE = 3;
    public static final int PERMISSION_READ_PHONE_STATE = 4;
    public static final int PERMISSION_ACCESS_FINE_LOCATION = 5;
    public static final int PERMISSION_READ_PHONE_STATE_AND_LOCATION = 6;

    private Context mContext;

    /**
     * Holds the most recently created dialog; each dialog method replaces it, and the confirm
     * handlers that dismiss it act on whichever dialog was created last.
     */
    private EsCustomDialog mDialog;

    public EsAppPermission(Context context) {
        mContext = context;
    }

    /**
     * 获取电话权限
     *
     * @return
     */
    public boolean getPhoneStatePermission() {
        return getPermission(PERMISSION_READ_PHONE_STATE);
    }

    /**
     * 请求电话权限
     */
    public void requestPhoneStatePermission(){
        // Asks only when the permission is missing; the user's answer comes back through
        // onRequestPermissionsResult under PERMISSION_READ_PHONE_STATE.
        if(!getPhoneStatePermission()) {
            String[] permissions = {Manifest.permission.READ_PHONE_STATE};
            ActivityCompat.requestPermissions((Activity) mContext, permissions, PERMISSION_READ_PHONE_STATE);
        }
    }

    /**
     * 获取悬浮窗权限
     *
     * @return
     */
    public boolean getAlertPermission() {
        return getPermission(PERMISSION_SYSTEM_ALERT_KEY);
    }

    /**
     * 检查位置权限
     */
    public void checkLoactionPermission() {
        // Requests fine and coarse location only when fine location is missing; a refusal returns
        // under PERMISSION_ACCESS_FINE_LOCATION and may trigger another request.
        if (!getLocationPermission()) {
            checkAccessFineLocationBySystem();
        }
    }

    /**
     * 请求权限会话逻辑处理
     * @param activity
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        //存储权限
        if (requestCode == PERMISSION_STORAGE_KEY) {
            //用户拒绝了，提示用户怎么赋予读写权限
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // Only grantResults[0] is examined; an empty result array, as when the request is
                // interrupted, falls through every branch with no follow-up.
                checkWriteStorageByActivity();
            }
        }else if(requestCode == PERMISSION_SYSTEM_ALERT_KEY) {
            if(grantResults.length > 0&& grantResults[0] != PackageManager.PERMISSION_GRANTED){
                checkSystemAlterByActivity();
            }
        }else if (requestCode == PERMISSION_READ_PHONE_STATE) {
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // After a refusal, a false rationale result means the system will no longer show
                // the prompt, so the settings page is the only remaining route; a true result
                // closes the app instead.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity,Manifest.permission.READ_PHONE_STATE)){
                    goToSystemSettingPage();
                } else {
                    closeApp();
                }
            }
        } else if (requestCode == PERMISSION_ACCESS_FINE_LOCATION) {
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // When a rationale can still be shown, the same request is made again, so the
                // prompt repeats until the user grants it or stops the system from asking.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)){
                    goToSystemSettingPage();
                } else {
                    checkAccessFineLocationBySystem();
                }
            }
        }
    }

    /**
     * 引导用户到系统设置页面开启相应的权限
     */
    public void goToSystemSettingPage(){
        // Confirm opens this app's details page in system settings, and its result comes back to
        // the activity under PERMISSION_SYSTEM_ALERT_KEY; cancel closes the whole app.
        mDialog = EsCustomDialog.create(mContext);
        mDialog
                .setConfirm(mContext.getString(R.string.es_permission_dialog_setting))
                .setTitle(mContext.getString(R.string.es_permission_dialog_setting_title))
                .setCancel(mContext.getString(R.string.es_permission_dialog_close_app))

                .setContent(mContext.getString(R.string.es_permission_dialog_login_tip))
                .setClickListener(new EsCustomDialog.EsDialogClickListener() {
                    @Override
                    public void onConfirm() {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + mContext.getPackageName()));
                        ((Activity) mContext).startActivityForResult(intent, PERMISSION_SYSTEM_ALERT_KEY);
                    }

                    @Override
                    public void onCancel() {
                        closeApp();
                    }
                }).show();
    }

    /**
     * 引导用户到系统设置页面开启相应的权限
     */
    public void goToSystemSettingPage(String content, final int key){
        // Unlike the no-argument version, cancel leaves the app running, and the caller picks the
        // text and the request code.
        mDialog = EsCustomDialog.create(mContext);
        mDialog
                .setConfirm(mContext.getString(R.string.es_permission_dialog_setting))
                .setTitle(mContext.getString(R.string.es_permission_dialog_setting_title))
                .setCancel(mContext.getString(R.string.es_view_trade_threekey_message_cancel))

                .setContent(mContext.getString(R.string.es_permission_dialog_login_tip))
                .setContent(content)
                .setClickListener(new EsCustomDialog.EsDialogClickListener() {
                    @Override
                    public void onConfirm() {
                        // The key comes back as the requestCode in the activity's
                        // onActivityResult, so the caller can tell which permission the visit to
                        // settings was for.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + mContext.getPackageName()));
                        ((Activity) mContext).startActivityForResult(intent, key);
                    }

                    @Override
                    public void onCancel() {

                    }
                }).show();
    }

    /**
     * 向经度与维度请求权限
     */
    private void checkAccessFineLocationBySystem() {
        // Both location permissions go out under one code; onRequestPermissionsResult reads only
        // the first result, which belongs to fine location.
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        ActivityCompat.requestPermissions((Activity) mContext, permissions, PERMISSION_ACCESS_FINE_LOCATION);
    }


    /**
     * 检查存储卡读写权限
     */
    private void checkWriteStorageByActivity() {
        mDialog = EsCustomDialog.create(mContext);
        mDialog
                .setConfirm(mContext.getString(R.string.es_permission_dialog_setting))
                .setTitle(mContext.getString(R.string.es_permission_dialog_setting_title))
                .setCancel(mContext.getString(R.string.es_permission_dialog_close_app))

                .setContent(mContext.getString(R.string.es_permission_storage_tip))
                .setClickListener(new EsCustomDialog.EsDialogClickListener() {
                    @Override
                    public void onConfirm() {
                        // Re-checks the permission when the button is pressed; if it has been
                        // granted in the meantime, this handler does nothing.
                        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                                PackageManager.PERMISSION_GRANTED) {
                            if (mDialog.isShowing()) {
                                mDialog.dismiss();
                            }
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.parse("package:" + mContext.getPackageName()));
                            ((Activity) mContext).startActivityForResult(intent, PERMISSION_SYSTEM_ALERT_KEY);
                        }
                    }

                    @Override
                    public void onCancel() {
                        closeApp();
                    }
                }).show();
    }

    /**
     * 系统权限检测
     */
    public void checkSystemAlterByActivity() {
        // MIUI devices get their own instruction text, chosen by EsRomUtil.isMiui.
        String contentStr = EsRomUtil.isMiui() ?
                mContext.getString(R.string.es_permission_system_alert_tip_miui):
                mContext.getString(R.string.es_permission_system_alert_tip);
        mDialog = EsCustomDialog.create(mContext);
        mDialog
                .setContent(contentStr)
                .setTitle(mContext.getString(R.string.es_permission_dialog_setting_title))
                .setConfirm(mContext.getString(R.string.es_permission_dialog_setting))
                .setCancel(mContext.getString(R.string.es_cancel))
                .setSubTitle(mContext.getString(R.string.es_permission_dialog_how_setting))
                .setClickSubTitleListener(new EsCustomDialog.EsDialogClickSubTitleListener() {
                    @Override
                    public void onClick() {
                        // The subtitle link opens a help page, whose address EsWebUrlData
                        // supplies, with an ACTION_VIEW intent.
                        Uri uri = Uri.parse(EsWebUrlData.getAuthorityUrl(mContext));
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        mContext.startActivity(intent);
                    }
                })
                .setClickListener(new EsCustomDialog.EsDialogClickListener() {
                    @Override
                    public void onConfirm() {
                        // When the check reports the permission as missing, the dialog is
                        // dismissed and the system overlay-permission screen for this package is
                        // opened.
                        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.SYSTEM_ALERT_WINDOW) !=
                                PackageManager.PERMISSION_GRANTED) {
                            if (mDialog.isShowing()) {
                                mDialog.dismiss();
                            }
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:" + mContext.getPackageName()));
                            ((Activity) mContext).startActivityForResult(intent, PERMISSION_SYSTEM_ALERT_KEY);
                            return;
                        }
                    }

                    @Override
                    public void onCancel() {
                        // Cancelling stores false through EsSPHelper's overlay-request setting.
                        EsSPHelper.setAlertDialogPermissionRequest(mContext, false);
                    }
                }).show();
    }

    /**
     * 权限判断
     *
     * @param requestCode
     * @return
     */
    private boolean getPermission(int requestCode) {
        // Overlay drawing is read from Settings.canDrawOverlays on API 25 and above; on older
        // systems it is reported as granted.
        if (requestCode == PERMISSION_SYSTEM_ALERT_KEY ) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                return Settings.canDrawOverlays(mContext);
            }
            return true;
        }else if (requestCode == PERMISSION_READ_PHONE_STATE) {
            // Only codes 2 and 4 are actually checked; any other code, such as
            // PERMISSION_STORAGE_KEY, falls through and returns true.
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 经纬度权限检查
     * @return
     */
    public boolean getLocationPermission() {
        // Only fine location counts, so a user who granted just coarse location is reported as
        // lacking the permission.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    /**
     * 是否该提示用户打开经纬度权限
     *
     * @return
     */
    public boolean isLocationShouldPermission(Activity activity) {
       // Returns false both before the first request and after the user has stopped the prompt, so
       // callers need other state to tell those cases apart.
       return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * 是否该提示用户打开电话权限
     *
     * @return
     */
    public boolean isPhoneStateShouldPermission(Activity activity) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * 同步申请电话权限和经纬度权限
     */
    public void requestPhoneStateAndLocationPermission() {
        // Builds the request from whatever is missing: phone state granted asks for location,
        // location granted asks for phone state, and neither asks for all three permissions. Each
        // case uses the same request code, which onRequestPermissionsResult does not handle.
        if (getPhoneStatePermission()) {
            String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            ActivityCompat.requestPermissions((Activity) mContext, permissions, PERMISSION_READ_PHONE_STATE_AND_LOCATION);

        }else if (getLocationPermission()){
            String[] permissions = {Manifest.permission.READ_PHONE_STATE};
            ActivityCompat.requestPermissions((Activity) mContext, permissions, PERMISSION_READ_PHONE_STATE_AND_LOCATION);
        } else {
            String[] permissions = {Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION};
            ActivityCompat.requestPermissions((Activity) mContext, permissions, PERMISSION_READ_PHONE_STATE_AND_LOCATION);
        }
    }

    /**
     * 关闭程序
     */
    private void closeApp() {
        // Finishes all stacked activities, stops the network service and ends the process, so code
        // after this call is not expected to run.
        EsAppManager.getAppManager().AppExit(mContext);
    }
}
