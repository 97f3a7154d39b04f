package com.galrero.uimanager.data;

/**
 * Install-attribution links: the URI scheme the app's share links open it with.
 */
public class PbShareInstallDataManager {
    private static PbShareInstallDataManager instance;

    public static synchronized PbShareInstallDataManager getInstance() {
        if (instance == null) {
            instance = new PbShareInstallDataManager();
        }
        return instance;
    }

    public String getShareInstallAppScheme() {
        String scheme = PbGlobalData.getInstance().readFromConfigCenter("shareInstall", "scheme");
        return scheme.isEmpty() ? "pobo" : scheme;
    }
}
