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

    /**
     * A page's listener; a page that registered none gets one now, so its handler can be
     * registered (replies to it then reach the page). A request sent without a receiver (-1)
     * has none, so its reply goes to the top page.
     */
    @Override
    public synchronized PbUIListener getUIListener(int uiID) {
        PbUIListener l = super.getUIListener(uiID);
        if (l == null && uiID >= 0) {
            l = new PbUIListener();
            regUIListener(uiID, null, l);
        }
        return l;
    }

    /** Registers the activity that opens for a page id (PbUICommand). */
    public void registerPage(int pageId, Class<?> pageClass) {
        regUIListener(pageId, pageClass, getUIListener(pageId));
    }
}
