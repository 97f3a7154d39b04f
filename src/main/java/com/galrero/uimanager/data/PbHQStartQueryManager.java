/*
 * Re-sends a quote base-data query for module 90000 through the quote controller when it times
 * out, with the same owner, receiver and function number. A function number is retried at most
 * once, because the shared set that records it is never cleared here.
 */
package com.galrero.uimanager.data;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.uimanager.uicontroll.PbDataCommand;

import java.util.HashSet;

/**
 * The quote queries sent while the app starts: a timed-out one is sent again once.
 */
public class PbHQStartQueryManager {
    private static PbHQStartQueryManager instance;
    private final HashSet<Integer> retried = new HashSet<>();

    public static synchronized PbHQStartQueryManager getInstance() {
        if (instance == null) {
            instance = new PbHQStartQueryManager();
        }
        return instance;
    }

    public synchronized void processHQStartupQueryTimeout(PbDataCommand command) {
        // HashSet.add returns false for a function number already present, so a second timeout for
        // that function is dropped; null commands and other modules are ignored as well.
        if (command == null || command.mModuleID != 90000 || !retried.add(command.mFunctionNo)) {
            return;
        }
        PbLog.d("PbHQStartQueryManager", "query timed out, function " + command.mFunctionNo);
        com.galrero.pbkit.hq.PbHQController.getInstance().HQQueryBaseData(command.mhOwner, command.mhRecv, command.mFunctionNo, "");
    }
}
