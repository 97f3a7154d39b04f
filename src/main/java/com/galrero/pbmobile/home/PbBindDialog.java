package com.galrero.pbmobile.home;

import android.app.Activity;
import android.app.AlertDialog;

import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;

/**
 * Asks the user to bind the logged-in trade accounts to the cloud trade service (needed by
 * conditional orders); confirming starts the binding.
 */
public class PbBindDialog {

    public void show(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("使用云条件单需要绑定交易账户，是否绑定？")
                .setPositiveButton("绑定", (d, w) -> PbBindAccountManager.getInstance().onUserConfirmRegister(null))
                .setNegativeButton("取消", null)
                .show();
    }
}
