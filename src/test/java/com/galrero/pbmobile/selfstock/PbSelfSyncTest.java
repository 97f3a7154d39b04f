package com.galrero.pbmobile.selfstock;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.loopback.PbLoopbackServer;
import com.galrero.pbkit.cloud.PbCloudCertifyManager;
import com.galrero.pbkit.selfstock.PbNewSelfDataManager;
import com.galrero.pbkit.selfstock.PbSelfGroup;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbGlobalData;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** J13 cloud sync: the sync page uploads the self-selected groups to the cloud and downloads them back over local changes. */
@RunWith(RobolectricTestRunner.class)
public class PbSelfSyncTest {

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void uploadThenDownloadBringsTheGroupsBack() throws Exception {
        PbMobileApplication.initApp(RuntimeEnvironment.getApplication());
        PbGlobalData gd = PbGlobalData.getInstance();
        String token = gd.getCloudCertifyToken();
        String user = gd.getCloudCertifyUserId();
        int status = PbMobileApplication.APP_STATUS;
        PbNewSelfDataManager self = PbNewSelfDataManager.getInstance();
        PbCodeInfo copper = new PbCodeInfo(2000, "cu2701");
        ActivityController<PbSelfSyncActivity> sync = null;
        try {
            // signed in to the cloud with a user of the servers' replacement
            PbLoopbackServer.startFor(RuntimeEnvironment.getApplication());
            gd.setLoginInfo("13800000000", 1, "pw1", false, false);
            boolean[] signedIn = new boolean[1];
            PbCloudCertifyManager.getInstance().startLoginCloudCertify(new PbCloudCertifyManager.ICloudCertifyLogin() {
                public void loginSuccess() {
                    signedIn[0] = true;
                }

                public void loginFail(String userId) {
                }

                public void serverDataErr() {
                }

                public void requestFail(String error) {
                }
            });
            await(() -> signedIn[0]);
            PbMobileApplication.APP_STATUS = 1; // started
            self.init();
            self.addToSelf(PbSelfGroup.PLATE_ID_DEFAULT_SELF, -1, null, new java.util.ArrayList<>(java.util.List.of(copper)));
            sync = Robolectric.buildActivity(PbSelfSyncActivity.class).setup();
            PbSelfSyncActivity page = sync.get();

            page.findViewById(R.id.iv_btn_upload_self).performClick();
            await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
            await(() -> "成功从本地上传自选合约".equals(ShadowToast.getTextOfLatestToast()));

            self.removeContractInGroup(copper, PbSelfGroup.PLATE_ID_DEFAULT_SELF);
            assertFalse(self.isExistInSelfGroup(copper, PbSelfGroup.PLATE_ID_DEFAULT_SELF));
            page.findViewById(R.id.tv_btn_download_self).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
            await(() -> "成功从云端同步自选合约".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(self.isExistInSelfGroup(copper, PbSelfGroup.PLATE_ID_DEFAULT_SELF));
            assertTrue(page.downloaded);
        } finally {
            if (sync != null) {
                sync.pause().stop().destroy(); // off the app's activity stack
            }
            self.removeContractInGroup(copper, PbSelfGroup.PLATE_ID_DEFAULT_SELF);
            PbMobileApplication.APP_STATUS = status;
            gd.clearCloudCertifyTokenInfo();
            if (!token.isEmpty()) {
                gd.setCloudCertifyTokenInfo((JSONObject) JSONValue.parse("{\"token\":\"" + token + "\",\"userId\":\"" + user + "\"}"), false);
            }
        }
    }
}
