package com.galrero.pbmobile.stockdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.loopback.PbLoopbackServer;
import com.galrero.pbkit.PbKitMain;
import com.galrero.pbkit.cloud.PbCloudCertifyManager;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.quick.PbLineTradeEditWindow;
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

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * J12: a line order drawn from the detail page's 划线下单 and saved with the title bar's key is kept by the cloud
 * condition-order service; moved and saved again it changes there, the page opened again lists it and puts it on the
 * chart, and the title bar's delete key cancels it.
 */
@RunWith(RobolectricTestRunner.class)
public class PbLineTradeSaveTest {

    /** The detail page of copper, opened as the quote list opens it. */
    public static ActivityController<PbMarketDetailActivity> openCopper() {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = new Intent();
        intent.putExtra("market", (short) 2000);
        intent.putExtra("code", "cu2701");
        PbUIManager.getInstance().execUICommand(new PbUICommand(801001, list, intent, false));
        ShadowLooper.idleMainLooper();
        return Robolectric.buildActivity(PbMarketDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().visible();
    }

    /** The copper line orders that the service holds. */
    private static List<Object> listed() {
        AtomicReference<List<Object>> out = new AtomicReference<>();
        PbBindAccountManager.getInstance().queryUnTriggeredLine(out::set, "cu2701");
        try {
            PbBankTransferTest.waitUntil(() -> out.get() != null);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        return out.get();
    }

    private static String firstValue() {
        List<Object> orders = listed();
        return orders.isEmpty() ? null : ((PbLineTradeModel) orders.get(0)).value;
    }

    @Test
    public void savedLineOrderIsMovedListedAgainAndDeleted() throws Exception {
        PbMobileApplication.initApp(RuntimeEnvironment.getApplication());
        PbLoopbackServer.startFor(RuntimeEnvironment.getApplication());
        PbKitMain.getInstance().startHQ();
        PbGlobalData gd = PbGlobalData.getInstance();
        int status = PbMobileApplication.APP_STATUS;
        PbMobileApplication.APP_STATUS = 1;
        int cid = -1;
        ActivityController<PbMarketDetailActivity> detail = null;
        try {
            gd.setLoginInfo("13800000000", 1, "pw1", false, false);
            PbCloudCertifyManager.getInstance().startLoginCloudCertify(null);
            PbBankTransferTest.waitUntil(() -> !gd.isGuestLogin());
            cid = PbBankTransferTest.login("880001", "111111");
            detail = openCopper();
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
            // kept at the latest price, where the line starts
            String latest = PbViewTools.getStringByFieldID(copper, 5);
            PbBankTransferTest.waitUntil(() -> latest.equals(firstValue()));

            // 划线下单 again: the volume key moves the saved line up, and saving changes the kept order
            PbLineTradeEditWindow window = root.findViewById(R.id.ind_detail_qhxh_bottom_linetrade_relayout);
            PbBankTransferTest.waitUntil(() -> !window.getLineTradeData().id.isEmpty());
            ((View) PbBankTransferTest.findByText(root, "划线下单").getParent()).performClick();
            detail.get().onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
            String moved = window.getLineTradeData().value;
            assertTrue(Float.parseFloat(moved) > Float.parseFloat(latest));
            save.performClick();
            PbBankTransferTest.waitUntil(() -> moved.equals(firstValue()));
            assertEquals(1, listed().size());
            detail.pause().stop().destroy();
            detail = null;

            // opened again: the order is listed and is the line on the chart
            detail = openCopper();
            View again = detail.get().getWindow().getDecorView();
            ((View) PbBankTransferTest.findByText(again, "划线下单").getParent()).performClick();
            PbLineTradeEditWindow reopened = again.findViewById(R.id.ind_detail_qhxh_bottom_linetrade_relayout);
            PbBankTransferTest.waitUntil(() -> reopened.getUnTriggeredList().size() == 1);
            assertTrue(String.valueOf(((TextView) reopened.getChildAt(0)).getText()).contains("未触发 1"));
            assertEquals(moved, reopened.getLineTradeData().value);

            // the delete key, told apart from the save key, shows once the keys have slid in and cancels the order
            ImageView delete = again.findViewById(R.id.img_public_head_line_trade_delete);
            ImageView saveAgain = again.findViewById(R.id.img_public_head_line_trade);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(View.VISIBLE, delete.getVisibility());
            assertFalse(((BitmapDrawable) delete.getDrawable()).getBitmap().sameAs(((BitmapDrawable) saveAgain.getDrawable()).getBitmap()));
            delete.performClick();
            PbBankTransferTest.waitUntil(() -> listed().isEmpty());
            assertTrue(reopened.getUnTriggeredList().isEmpty());
            assertNull(reopened.getLineTradeData());
        } finally {
            if (detail != null) {
                detail.pause().stop().destroy();
            }
            for (Object o : listed()) {
                PbLineTradeUtil.deleteLineTrade(((PbLineTradeModel) o).id, null);
            }
            PbJYDataManager.getInstance().logoutAccount(cid);
            PbBindAccountManager.getInstance().clearBindUserInfo();
            gd.clearCloudCertifyTokenInfo();
            PbMobileApplication.APP_STATUS = status;
        }
    }
}
