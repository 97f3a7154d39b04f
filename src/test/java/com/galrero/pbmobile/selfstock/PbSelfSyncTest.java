/*
 * A single Robolectric test drives the 自选 tab and its sync page through a cloud round trip. It
 * clears the cloud token and checks that the drawer hides 预警, then starts the loopback server and
 * signs in. Next it adds one contract and checks that its row lays the name and the values at the
 * same height. Finally it opens the sync page, uploads, deletes the contract locally and downloads
 * it back. await and top are the polling and position helpers it leans on, and finally restores
 * the cloud token, app status, top page and group contents it changed.
 */
package com.galrero.pbmobile.selfstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.loopback.PbLoopbackServer;
import com.galrero.pbkit.cloud.PbCloudCertifyManager;
import com.galrero.pbkit.selfstock.PbNewSelfDataManager;
import com.galrero.pbkit.selfstock.PbSelfGroup;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbBaseMainActivity;
import com.galrero.pbmobile.hq.PbStockAndOptionPagesTest;
import com.galrero.pbmobile.trade.PbBankTransferTest;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.uicontroll.PbUIManager;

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

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** J13 cloud sync: the 自选 tab lists a contract on one row; its drawer shows 预警 once signed in; its sync page uploads the self-selected groups to the cloud and downloads them back over local changes. */
@RunWith(RobolectricTestRunner.class)
public class PbSelfSyncTest {

    /**
     * Polls for up to 1000 rounds, each idling the main looper and sleeping 10 ms, so roughly ten
     * seconds plus looper work; the final assertion turns a timeout into a failure instead of a
     * silent return.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Uses the position in the window rather than getTop because the two views compared have
     * different parents, whose getTop values are each relative to their own parent.
     */
    private static int top(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return at[1];
    }

    @Test
    public void uploadThenDownloadBringsTheGroupsBack() throws Exception {
        PbMobileApplication.initApp(RuntimeEnvironment.getApplication());
        PbGlobalData gd = PbGlobalData.getInstance();
        // Token and user id are kept to be rebuilt in finally; an empty saved token means only a
        // clear is done there.
        String token = gd.getCloudCertifyToken();
        String user = gd.getCloudCertifyUserId();
        int status = PbMobileApplication.APP_STATUS;
        PbNewSelfDataManager self = PbNewSelfDataManager.getInstance();
        PbCodeInfo copper = new PbCodeInfo(2000, "cu2701");
        int top = PbUIManager.getInstance().getTopPageId();
        ActivityController<PbSelfSyncActivity> sync = null;
        ActivityController<PbBaseMainActivity> main = null;
        try {
            main = PbStockAndOptionPagesTest.openQuotePage();
            // a visitor opens the 自选 tab's drawer: no 预警 row
            gd.clearCloudCertifyTokenInfo();
            ViewGroup menu = main.get().findViewById(R.id.pb_main_bottom_menu);
            menu.getChildAt(2).performClick();
            ShadowLooper.idleMainLooper();
            // The fragment's view is found once and reused after the tab switches below, so every
            // later lookup reads this same view tree.
            View selfPage = main.get().getSupportFragmentManager().getFragments().stream()
                    .filter(PbSelfStockFragment.class::isInstance).findFirst().get().getView();
            selfPage.findViewById(R.id.img_public_head_right_myhq_setting).performClick();
            assertEquals(View.GONE, selfPage.findViewById(R.id.pb_menu_yujing).getVisibility());
            // Leaving for tab 1 here means the later click on tab 2 enters the 自选 tab again after
            // the sign-in and the addition.
            menu.getChildAt(1).performClick();
            ShadowLooper.idleMainLooper();
            PbLoopbackServer.startFor(RuntimeEnvironment.getApplication());
            // signed in to the cloud with a user of the servers' replacement
            gd.setLoginInfo("13800000000", 1, "pw1", false, false);
            boolean[] signedIn = new boolean[1];
            // Only loginSuccess sets the flag; the other callbacks do nothing, so a failed sign-in
            // shows up as await's failing assertion.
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
            self.init();
            // List.of gives an immutable list, so it is copied into an ArrayList for addToSelf.
            self.addToSelf(PbSelfGroup.PLATE_ID_DEFAULT_SELF, -1, null, new java.util.ArrayList<>(java.util.List.of(copper)));
            // the 自选 tab: copper's name and code beside its values
            menu.getChildAt(2).performClick();
            ShadowLooper.idleMainLooper();
            ViewGroup rows = selfPage.findViewById(R.id.lv_pb_mystock_listview);
            // The row checked is child 1, so up to 50 rounds of 100 ms of looper time wait for at
            // least two children.
            for (int i = 0; i < 50 && rows.getChildCount() < 2; i++) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // its frames laid out
            }
            View row = rows.getChildAt(1);
            assertEquals(top(row.findViewById(R.id.nameLayout)), top(row.findViewById(R.id.ll_right)));
            // its drawer's 同步自选 row opens the sync page
            selfPage.findViewById(R.id.img_public_head_right_myhq_setting).performClick();
            // signed in now, so the drawer shows its 预警 row
            assertEquals(View.VISIBLE, selfPage.findViewById(R.id.pb_menu_yujing).getVisibility());
            // getNextStartedActivity removes each intent it returns, so this empty loop drains
            // earlier ones and the next intent read is the sync page's.
            while (shadowOf(main.get()).getNextStartedActivity() != null) {
                // pages opened before
            }
            selfPage.findViewById(R.id.pb_menu_self_sync).performClick();
            sync = Robolectric.buildActivity(PbSelfSyncActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().visible();
            PbSelfSyncActivity page = sync.get();
            // the keys show, each with its word
            assertTrue(page.findViewById(R.id.iv_btn_upload_self).getWidth() > 0 && page.findViewById(R.id.tv_btn_download_self).getWidth() > 0);
            assertTrue(PbBankTransferTest.findByText(page.getWindow().getDecorView(), "从本地上传到云端").isShown());

            page.findViewById(R.id.iv_btn_upload_self).performClick();
            // Upload asks for confirmation in a dialog; its btn_pos key confirms, and the success
            // toast marks the end of the upload.
            await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
            await(() -> "成功从本地上传自选合约".equals(ShadowToast.getTextOfLatestToast()));

            // Removing the contract locally first means its return after the download shows the
            // cloud copy was applied.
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
            if (main != null) {
                PbActivityStack.getInstance().removeActivity(main.get());
            }
            PbUIManager.getInstance().registerTop(top);
            // Removed again because the download put it back into the default group.
            self.removeContractInGroup(copper, PbSelfGroup.PLATE_ID_DEFAULT_SELF);
            PbMobileApplication.APP_STATUS = status;
            gd.clearCloudCertifyTokenInfo();
            if (!token.isEmpty()) {
                // The token JSON is rebuilt from the two saved strings, and only when a token
                // existed before the test.
                gd.setCloudCertifyTokenInfo((JSONObject) JSONValue.parse("{\"token\":\"" + token + "\",\"userId\":\"" + user + "\"}"), false);
            }
        }
    }
}
