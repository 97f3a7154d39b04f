/*
 * Decides from the server's version info in EsDataApi and the installed version whether to offer
 * an update, force one, or show release notes. The constructor does every comparison once, stores
 * the results in fields, and writes the lower-version flag, and sometimes an update-notice flag,
 * through EsSPHelper. startFirstUpdate shows release notes once per server version by saving the
 * version it has shown, while startUpdate asks whether to open the update page. compareVersion is
 * the rule they all share: it returns true only when its first argument is numerically higher.
 */
package com.zenbenia.ui.util;

import android.app.Activity;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.api.event.EsEventMessage;
import com.zenbenia.data.common.bean.VersionInfo;
import com.zenbenia.ui.R;
import com.zenbenia.ui.api.EsUIApi;
import com.zenbenia.ui.dialog.EsCusUpdateDialog;
import com.zenbenia.ui.dialog.EsCustomDialog;

import org.greenrobot.eventbus.EventBus;

public class EsAppUpdate {
    /**
     * True when the base version is higher than or string-equal to the local version: with base
     * "2.0.0", locals "1.9.5" and "2.0.0" are forced, and "2.0.1" is not.
     */
    private boolean mNeedForceUpdate;

    private VersionInfo mVersionInfo;
    private String mUpdateContentStr;
    private String mVersionCode;
    private String mLocalVersionCode;
    private boolean mIsVersionLower;
    private Activity mActivity;

    public EsAppUpdate(Activity activity) {
        if (activity != null) {
            mActivity = activity;
        }
        //App的版本信息
        mVersionInfo = EsDataApi.getVersionUpdateInfo();
        mVersionCode = mVersionInfo.getCurVersion();
        mUpdateContentStr = mVersionInfo.getUpdateInfo();
        //获取本地App的版本信息
        mLocalVersionCode = EsUIApi.getVersion(mActivity);
        // True when the server version is newer than the installed one; for example, server
        // "2.1.0" against local "2.0.9" differs first at the second segment, where 1 > 0, so the
        // result is true.
        mIsVersionLower = compareVersion(mVersionCode, mLocalVersionCode);

        EsSPHelper.setIsVersionLower(mActivity, mIsVersionLower);

        //获取版本名，底层版本号，低于该版本需要强制更新
        String baseVersion = mVersionInfo.getBaseVersion();
        //判断本地是否需要强制更新
        mNeedForceUpdate = compareVersion(baseVersion, mLocalVersionCode) || mLocalVersionCode.equals(baseVersion) ;
        //服务器版本高于已记录的版本时，标记需要更新提示
        if (compareVersion(mVersionCode, EsSPHelper.getVersionCode(mActivity))) {
            // Set when the server version is newer than the one startFirstUpdate last saved; for
            // example, saved "1.2.0" and server "1.3.0" sets the flag.
            EsSPHelper.setIsNeedUpdateNotice(mActivity, true);
        }
    }

    /**
     * 返回版本是否需要强制更新
     *
     * @return
     */
    public boolean isNeedForceUpdate() {
        return mNeedForceUpdate;
    }

    /**
     * 比较本地版本与服务器版本，显示服务器端最新更新信息
     */
    public boolean startFirstUpdate(EsCusUpdateDialog.UpdateDialogListener listener) {
        if (mVersionInfo == null) {
            return false;
        }

        // Saving the version after showing the notes makes a second call with the same server
        // version return false; an empty or null saved version counts as older, so the first run
        // shows them.
        if (compareVersion(mVersionCode,EsSPHelper.getVersionCode(mActivity))) {
            showNoticeDialog(listener);
            EsSPHelper.setVersionCode(mActivity, mVersionCode);
            return true;
        }
        return false;
    }

    /**
     * 比较本地版本与服务器版本，比服务器低则提示是否前往更新
     *
     */
    public void startUpdate() {
        if (mVersionInfo == null) {
            return;
        }
        if (mIsVersionLower) {
            //发送打开更新页面的事件
            EventBus.getDefault().post(new EsEventMessage(11, 27));
            showUpdateDialog();
        }
    }

    /**
     * 前往软件更新页面提示框
     */
    private void showUpdateDialog() {
        // The dialog cannot be cancelled with back or outside taps; confirm starts the update page
        // without dismissing here, and only cancel dismisses it.
        final EsCustomDialog dialog = EsCustomDialog.create(mActivity);
        dialog.setTitle(mActivity.getString(R.string.es_base_view_tips))
                .setContent(mActivity.getString(R.string.es_custom_update_dialog_is_need_update_new_version))
                .setConfirm(mActivity.getString(R.string.es_base_view_confirm))
                .setCancel(mActivity.getString(R.string.es_base_view_cancel))
                .setCancelable(false)
                .setClickListener(new EsCustomDialog.EsDialogClickListener() {
                    @Override
                    public void onConfirm() {
                        //到软件更新页面
                        EsUIApi.startAPPUpdateActivity();
                    }

                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * 展示更新的内容
     */
    private void showNoticeDialog( EsCusUpdateDialog.UpdateDialogListener listener) {
        EsCusUpdateDialog dialog = new EsCusUpdateDialog(
                mActivity,
                mVersionCode,
                mUpdateContentStr,
                listener);
        // Outside taps do not close the notes dialog, so the dialog and the caller's listener
        // handle the rest.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 比较应用版本号
     *
     * @param v1 更新接口返回版本信息
     * @param v2 本地版本
     * @return boolean true:需要更新应用
     */
    public static boolean compareVersion(String v1, String v2) {
        // A missing server version never asks for an update, while a missing local version always
        // does.
        if (v1 == null || v1.isEmpty()) {
            return false;
        }
        if (v2 == null || v2.isEmpty()) {
            return true;
        }
        // 将两个版本号标准化成数字数组（例如，"1.6.3" -> [1, 6, 3]）
        String[] s1 = v1.split("\\.");
        String[] s2 = v2.split("\\.");
        // 取较短的数组长度，防止数组越界
        int minLen = Math.min(s1.length, s2.length);
        //如果"1.6.3" > "1.6.2.0"返回true,实际上"1.6.3"有可能是"1.6.3.0.0"都有可能，按照规范版本号应该同步的,所以需要更新更新，返回true
        /**
         * "1.6.3" > "1.6.2.0"  返回true
         * "1.6.3" == "1.6.3"  返回false
         * "0.0.6" < "1.0.0"   返回false
         * "1.6.2" < "1.6.3.0" 返回false
         * */
        for (int i = 0; i < minLen; i++) {
            int n1;
            int n2;
            // A non-numeric segment in the compared range gives false; for example, "1.6.3-beta"
            // against "1.6.2" fails to parse at the third segment.
            try {
                n1 = Integer.parseInt(s1[i]);
                n2 = Integer.parseInt(s2[i]);
            }catch (NumberFormatException e) {
                return false;
            }
            if (n1 > n2) {
                // v1的当前数字较大，v1版本更高
                return true;
            } else if (n1 < n2) {
                // v2的当前数字较大，v2版本更高
                return  false;
            }
        }
        for (int i = minLen; i < s1.length; i++) {
            try {
                if (Integer.parseInt(s1[i]) > 0) {
                    return true;
                }
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return false;
    }
}
