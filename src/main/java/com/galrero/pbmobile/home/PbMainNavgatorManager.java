package com.galrero.pbmobile.home;

import com.galrero.pbmobile.sdk.OnNavItemClickListener;
import com.galrero.uimanager.data.PbGlobalData;

/**
 * The app's navigator levels (read from the app configuration) and the host's listener for taps
 * on the navigator items.
 */
public class PbMainNavgatorManager {

    private static PbMainNavgatorManager instance;
    private OnNavItemClickListener onNavItemClickListener;

    public static synchronized PbMainNavgatorManager getInstance() {
        if (instance == null) {
            instance = new PbMainNavgatorManager();
        }
        return instance;
    }

    public PbMainNavigatorModel getNavigatorModelByLevel(int level) {
        return new PbMainNavigatorModel(PbGlobalData.getInstance().getAppNavigatorByLevel(level));
    }

    public void setOnNavItemClickListener(OnNavItemClickListener listener) {
        onNavItemClickListener = listener;
    }

    public OnNavItemClickListener getOnNavItemClickListener() {
        return onNavItemClickListener;
    }
}
