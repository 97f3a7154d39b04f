package com.galrero.uimanager.uicontroll;

/**
 * The app's single PbUIController: page listeners, page-open commands and the data loop.
 */
public class PbUIManager extends PbUIController {
    private static PbUIManager instance;

    public static synchronized PbUIManager getInstance() {
        if (instance == null) {
            instance = new PbUIManager();
        }
        return instance;
    }

    public PbUIListener getStartUpListner() {
        return getStartUpListener();
    }
}
