package com.galrero.pbmobile.customui.hqmenu;

import android.app.Activity;
import android.view.View;

/**
 * A detail page that fills the settings drawer and is told when it opens and closes.
 */
public interface PbOnDrawerListener {

    View getDrawerMenuView(Activity activity);

    void onDrawerOpened();

    void onDrawerClosed();
}
