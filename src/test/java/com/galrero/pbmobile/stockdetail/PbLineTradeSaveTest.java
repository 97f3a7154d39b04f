package com.galrero.pbmobile.stockdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.loopback.PbLoopbackServer;
import com.galrero.pbkit.PbKitMain;
import com.galrero.pbkit.cloud.PbCloudCertifyManager;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.stockdetail.util.PbLineTradeUtil;
import com.galrero.pbmobile.trade.PbBankTransferTest;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;
import com.galrero.uimanager.data.cloudtrade.PbLineTradeModel;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

/** J12: a line order drawn from the detail page's 划线下单 and saved with the title bar's key is kept by the cloud condition-order service. */
@RunWith(RobolectricTestRunner.class)
public class PbLineTradeSaveTest {

    @Test
    public void savedLineOrderReachesTheConditionService() throws Exception {
        PbMobileApplication.initApp(RuntimeEnvironment.getApplication());
        PbLoopbackServer.startFor(RuntimeEnvironment.getApplication());
        PbKitMain.getInstance().startHQ();
        PbGlobalData gd = PbGlobalData.getInstance();
        int status = PbMobileApplication.APP_STATUS;
        PbMobileApplication.APP_STATUS = 1;
        int cid = -1;
        ActivityController<PbMarketDetailActivity> detail = null;
        AtomicReference<PbLineTradeModel> kept = new AtomicReference<>();
        try {
            gd.setLoginInfo("13800000000", 1, "pw1", false, false);
            PbCloudCertifyManager.getInstance().startLoginCloudCertify(null);
            PbBankTransferTest.waitUntil(() -> !gd.isGuestLogin());
            cid = PbBankTransferTest.login("880001", "111111");
            Activity list = Robolectric.buildActivity(Activity.class).setup().get();
            Intent intent = new Intent();
            intent.putExtra("market", (short) 2000);
            intent.putExtra("code", "cu2701");
            PbUIManager.getInstance().execUICommand(new PbUICommand(801001, list, intent, false));
            ShadowLooper.idleMainLooper();
            detail = Robolectric.buildActivity(PbMarketDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().visible();
            View root = detail.get().getWindow().getDecorView();
            ((View) PbBankTransferTest.findByText(root, "划线下单").getParent()).performClick();
            View save = root.findViewById(R.id.img_public_head_line_trade);
            // the title bar's key stands right of the title, though the menu key beside it hides
            PbBankTransferTest.waitUntil(() -> save.getWidth() > 0);
            int[] key = new int[2];
            int[] title = new int[2];
            save.getLocationInWindow(key);
            View titles = root.findViewById(R.id.ll_title_subtitle_qihuo);
            titles.getLocationInWindow(title);
            assertTrue(key[0] >= title[0] + titles.getWidth());
            save.performClick();

            PbStockRecord copper = new PbStockRecord();
            assertTrue(PbHQDataManager.getInstance().getHQData(copper, (short) 2000, "cu2701", 0));
            for (int i = 0; i < 20 && kept.get() == null; i++) {
                boolean[] listed = new boolean[1];
                PbLineTradeUtil.getUntriggerLineTrades(copper.getCodeInfo(), (ok, model) -> {
                    kept.set(model);
                    listed[0] = true;
                });
                PbBankTransferTest.waitUntil(() -> listed[0]);
            }
            // kept at the latest price, where the line starts
            assertEquals(PbViewTools.getStringByFieldID(copper, 5), kept.get().value);
        } finally {
            if (kept.get() != null) {
                PbLineTradeUtil.deleteLineTrade(kept.get().id, null);
            }
            if (detail != null) {
                detail.pause().stop().destroy();
            }
            PbJYDataManager.getInstance().logoutAccount(cid);
            PbBindAccountManager.getInstance().clearBindUserInfo();
            gd.clearCloudCertifyTokenInfo();
            PbMobileApplication.APP_STATUS = status;
        }
    }
}
