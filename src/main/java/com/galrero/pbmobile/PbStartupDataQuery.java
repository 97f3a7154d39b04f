package com.galrero.pbmobile;

import com.galrero.pbkit.hq.PbHQController;

/**
 * The quote query that startup (and a quote login) runs once the quote server is ready: it asks
 * for the quotations, and pages that open meanwhile wait for the reply. Each quote reply a page
 * gets is passed to checkHQDataReturn; the first one after the query tells that page that all
 * the data is back.
 */
public class PbStartupDataQuery {

    public interface AllHQQueryReturnInterface {
        void onAllDataReturned();
    }

    private static PbStartupDataQuery instance;
    private volatile boolean querying = false;
    private int pageId = 800000;

    public static synchronized PbStartupDataQuery getInstance() {
        if (instance == null) {
            instance = new PbStartupDataQuery();
        }
        return instance;
    }

    /**
     * Starts the query for the page; false when the quote engine took no request.
     */
    public boolean startDataQuery(int pageId) {
        this.pageId = pageId;
        int ret = PbHQController.getInstance().HQQueryQuotation(pageId, pageId, "");
        if (ret < 0) {
            querying = false;
            return false;
        }
        querying = true;
        return true;
    }

    /**
     * True while the startup query has not come back. A page that comes back from the background
     * with no query running asks again.
     */
    public boolean checkHQQuerying(boolean fromBackground) {
        if (!querying && fromBackground) {
            return startDataQuery(pageId);
        }
        return querying;
    }

    public void checkHQDataReturn(AllHQQueryReturnInterface listener) {
        if (!querying) {
            return;
        }
        querying = false;
        if (listener != null) {
            listener.onAllDataReturned();
        }
    }
}
