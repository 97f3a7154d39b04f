/*
 * Runs the startup task chain end to end against the loopback server, with the test playing the
 * startup screen's part. It registers a handler that forwards upgrade-module replies to
 * PbUpgradeManager. It also registers a PbStartupUIListener that starts the tasks when the
 * controller is handed over and records each progress value. The main looper is idled until
 * onStartupFinish fires or fifteen seconds pass. Then the test checks progress steps 10, 20 and
 * 30, that the server's config centre replaced the bundled one, and that the newer resource
 * version was recorded. The handler is unregistered in finally.
 */
package com.galrero.pbkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.loopback.PbLoopbackServer;
import com.galrero.pbkit.startup.PbStartupController;
import com.galrero.pbkit.startup.PbStartupUIListener;
import com.galrero.pbkit.upgrade.PbUpgradeManager;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.uicontroll.PbUIManager;

import net.minidev.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/** The startup tasks: config center from the servers' replacement, resource batch, upgrade check and resource update. */
@RunWith(RobolectricTestRunner.class)
public class PbStartupTaskTest {

    @Test
    public void startupTasksFetchTheConfigCenterAndApplyNewerResources() throws Exception {
        PbKitMain.getInstance().init(RuntimeEnvironment.getApplication());
        PbGlobalData gd = PbGlobalData.getInstance();
        try {
            PbLoopbackServer.startFor(RuntimeEnvironment.getApplication());

            // the startup screen's part: upgrade module replies go to the upgrade manager
            PbUIManager.getInstance().getStartUpListner().regHandler(new Handler(Looper.getMainLooper(), msg -> {
                // Only what 1000 with moduleId 90006 is forwarded; every message is reported
                // handled by returning true.
                if (msg.what == 1000 && msg.getData().getInt("moduleId") == 90006) {
                    PbUpgradeManager.getInstance().processModuleData(msg.getData(), null);
                }
                return true;
            }));
            ArrayList<Integer> progress = new ArrayList<>();
            boolean[] finished = new boolean[1];
            PbKitMain.getInstance().registerStartup(new PbStartupUIListener() {
                PbStartupController controller;

                public void init(PbStartupController c) {
                    controller = c;
                    // The tasks start only once the controller is handed over here.
                    controller.configStartupTaskAndStart(true);
                }

                public void onStartupProcess(PbStartupController.STARTUP_ACTION a, PbStartupController.STARTUP_STATE s, int p) {
                    // Progress values are only collected; their order is not checked.
                    progress.add(p);
                }

                // Dialogs are left unanswered.
                public void showDialog(PbStartupController.Dialog d, String m, PbUpgradeManager.PbUpdateInfo i, boolean f, int k) {
                }

                public void onTaskFinish(String taskId) {
                }

                public void onStartupFinish() {
                    finished[0] = true;
                }
            });
            // Fifteen seconds, longer than the other tests' waits, because the whole chain has to
            // finish.
            long end = System.currentTimeMillis() + 15000;
            while (!finished[0] && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(5);
            }
            assertTrue(finished[0]);
            assertTrue(progress.contains(10) && progress.contains(20) && progress.contains(30));
            // the server's newer configuration (2 > bundled 1) is the one in use
            assertEquals("2", ((JSONObject) gd.getConfigCenterJson().get("body")).getAsString("opVersion"));
            // the upgrade module's resource version above the recorded one was downloaded and applied
            assertEquals("1.0.0.0.1", PbPreferenceEngine.getInstance().getString(gd.getAppPreferenceName(), "appresver", ""));
        } finally {
            PbUIManager.getInstance().getStartUpListner().unRegHandler();
        }
    }
}
