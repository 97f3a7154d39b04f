package com.galrero.pbmobile.utils;

import android.app.Activity;

import com.galrero.uimanager.data.PbGlobalData;

/**
 * Opens the DZY partner app (page 800022): the app named by the second third-app entry of the
 * configuration.
 */
public class PbOpenDZHUtil {

    public static void openDZY(Activity activity) {
        PbGlobalData.PbThirdApp app = PbGlobalData.getInstance().getThirdApp2();
        PbOpenAccountUtil.doWithThirdApp(activity, app.packageName, app.noticeInfo, app.downloadUrl);
    }
}
