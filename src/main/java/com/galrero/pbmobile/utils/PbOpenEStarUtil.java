package com.galrero.pbmobile.utils;

import android.app.Activity;

import com.galrero.uimanager.data.PbGlobalData;

/**
 * Opens the star trading app (page 800021): the partner app named by the first third-app entry
 * of the configuration.
 */
public class PbOpenEStarUtil {

    public static void openEStarSDK(Activity activity) {
        PbGlobalData.PbThirdApp app = PbGlobalData.getInstance().getThirdApp1();
        PbOpenAccountUtil.doWithThirdApp(activity, app.packageName, app.noticeInfo, app.downloadUrl);
    }
}
