package com.galrero.uimanager.uicontroll;

import android.app.Activity;
import android.content.Intent;

/**
 * A request to open the page registered under a page id, from an activity, with an intent whose
 * extras go to the page; closeBefore finishes the calling activity once the page is started.
 */
public class PbUICommand {
    public int mModuleID;
    public Activity mActivity;
    public Intent mIntent;
    public boolean mCloseBefore;

    public PbUICommand(int pageId, Activity activity, Intent intent, boolean closeBefore) {
        this.mModuleID = pageId;
        this.mActivity = activity;
        this.mIntent = intent;
        this.mCloseBefore = closeBefore;
    }
}
