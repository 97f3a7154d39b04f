/*
 * Opens the account-opening and partner-app screens. The H5 pages go through openH5, which passes
 * the relative page address through PbConfManager and asks PbUIManager for page 900005, with the
 * result as the "url" extra. Partner apps go through doWithThirdApp. A null activity makes each
 * entry point do nothing.
 */
package com.galrero.pbmobile.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.galrero.h5browser.engine.impl.confmanager.PbConfManager;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.lang.ref.WeakReference;

/**
 * Account opening: the futures and securities account-opening pages are H5 modules (page
 * 900005); a partner app opens when installed, else its download page does.
 */
public class PbOpenAccountUtil {

    /**
     * Relative page addresses, which differ only in the part after '#'.
     */
    private static final String FUTURE_OPEN_ACCOUNT_URL = "web1/modules/kaihu/index.html#/home";
    private static final String ZQ_OPEN_ACCOUNT_URL = "web1/modules/kaihu/index.html#/zq";

    /**
     * A null or cleared reference does nothing.
     */
    public static void procFutureOpenAccount(WeakReference<? extends Activity> activityRef) {
        Activity activity = activityRef == null ? null : activityRef.get();
        openH5(activity, FUTURE_OPEN_ACCOUNT_URL);
    }

    /**
     * Opens the futures account page with the branch (yyb), channel (qdh) and phone number.
     */
    public static void procFutureOpenAccountWithParams(Activity activity, String yyb, String qdh, String phoneNum) {
        // Uri.Builder places the query before the '#' part and encodes the values, so a yyb of
        // "A1" alone gives "web1/modules/kaihu/index.html?yyb=A1#/home". Empty or null values are
        // left out.
        Uri.Builder builder = Uri.parse(FUTURE_OPEN_ACCOUNT_URL).buildUpon();
        if (!TextUtils.isEmpty(yyb)) builder.appendQueryParameter("yyb", yyb);
        if (!TextUtils.isEmpty(qdh)) builder.appendQueryParameter("qdh", qdh);
        if (!TextUtils.isEmpty(phoneNum)) builder.appendQueryParameter("phoneNum", phoneNum);
        openH5(activity, builder.build().toString());
    }

    public static void procZqOpenAccount(Activity activity) {
        openH5(activity, ZQ_OPEN_ACCOUNT_URL);
    }

    /**
     * Starts the partner app when it is installed; otherwise shows its notice and offers its
     * download page.
     */
    public static void doWithThirdApp(final Activity activity, String packageName, String noticeInfo, final String downloadUrl) {
        if (activity == null) {
            return;
        }
        PackageManager pm = activity.getPackageManager();
        // An empty package name skips the lookup and goes straight to the dialog.
        Intent launch = TextUtils.isEmpty(packageName) ? null : pm.getLaunchIntentForPackage(packageName);
        if (launch != null) {
            activity.startActivity(launch);
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage(TextUtils.isEmpty(noticeInfo) ? "尚未安装该应用，是否前往下载？" : noticeInfo)
                .setPositiveButton("下载", (d, w) -> {
                    // With no download address, the button only closes the dialog.
                    if (!TextUtils.isEmpty(downloadUrl)) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private static void openH5(Activity activity, String url) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("url", PbConfManager.getInstance().getValidUrl(url));
        PbUIManager.getInstance().execUICommand(new PbUICommand(900005, activity, intent, false));
    }
}
