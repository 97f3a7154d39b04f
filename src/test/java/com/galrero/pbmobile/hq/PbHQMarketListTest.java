package com.galrero.pbmobile.hq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrero.hqunit.PbHQService;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.PbKitMain;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbBaseMainActivity;
import com.galrero.pbmobile.hq.myhq.data.PbMineHQDataManager;
import com.galrero.pbmobile.stockdetail.PbMarketDetailActivity;
import com.galrero.pbmobile.trade.PbBankTransferTest;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J5: the quote page (801000) opens on the futures tab; a market tab lists its contracts with the engine's prices. */
@RunWith(RobolectricTestRunner.class)
public class PbHQMarketListTest {

    private final int status = PbMobileApplication.APP_STATUS;
    private final int top = PbUIManager.getInstance().getTopPageId();
    private ActivityController<PbBaseMainActivity> page;

    @After
    public void restore() {
        if (page != null) {
            // off the app's activity stack (closing the main page would exit the app)
            PbActivityStack.getInstance().removeActivity(page.get());
        }
        PbMobileApplication.APP_STATUS = status;
        PbUIManager.getInstance().registerTop(top);
    }

    /** Opens the quote page (801000) on its first market tab, as the app's page command does. */
    private static ActivityController<PbBaseMainActivity> openFirstMarket() {
        PbMobileApplication.initApp(RuntimeEnvironment.getApplication());
        PbKitMain.getInstance().startHQ();
        // the startup's data step, which loads the markets' configurations
        PbMineHQDataManager.getInstance().setContextAndData(RuntimeEnvironment.getApplication());
        PbMobileApplication.APP_STATUS = 1; // started
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = new Intent();
        intent.putExtra("pageId", 801000);
        PbUIManager.getInstance().execUICommand(new PbUICommand(801000, host, intent, false));
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(host).getNextStartedActivity();
        ActivityController<PbBaseMainActivity> page = Robolectric.buildActivity(PbBaseMainActivity.class, started).setup().visible();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) page.get().findViewById(R.id.pb_tabs_layout)).getChildAt(0);
        assertEquals("上期所", ((TextView) tabs.getChildAt(0).findViewById(R.id.tv_tab_name)).getText().toString());
        ShadowLooper.idleMainLooper();
        return page;
    }

    private static String name(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.item1)).getText().toString();
    }

    @Test
    public void futuresMarketTabListsItsContractsWithTheirPrices() {
        page = openFirstMarket();
        // the header's scrolling titles follow the fixed name column
        assertEquals("最新", ((TextView) page.get().findViewById(R.id.item2)).getText().toString());
        // the first tab lists all its menus' contracts, each named once beside its values
        ListView list = page.get().findViewById(R.id.listView_right);
        assertEquals(1 + 2, list.getAdapter().getCount()); // the pull-to-refresh header and the two contracts
        assertEquals("沪铜2701", name(list, 1));
        assertEquals("螺纹2701", name(list, 2));
        ViewGroup copper = list.getChildAt(1).findViewById(R.id.hv_item);
        // the latest price as the engine holds it now (an earlier test may have ticked the contract)
        PbStockRecord record = new PbStockRecord();
        assertTrue(PbHQDataManager.getInstance().getHQData(record, (short) 2000, "cu2701", 0));
        assertEquals(PbViewTools.getStringByFieldID(record, 5), ((TextView) copper.getChildAt(0)).getText().toString());
    }

    /** A column header asks the quote engine to rank the market's contracts (function 30) and lists them in its order. */
    @Test
    public void headerClicksRankTheContractsByTheirLastPrice() throws InterruptedException {
        page = openFirstMarket();
        ListView list = page.get().findViewById(R.id.listView_right);
        TextView last = page.get().findViewById(R.id.item2);
        assertEquals("最新", last.getText().toString());
        last.performClick(); // rising: rebar (about 3,500) before copper (about 72,000)
        PbBankTransferTest.waitUntil(() -> "螺纹2701".equals(name(list, 1)));
        assertEquals("沪铜2701", name(list, 2));
        last.performClick(); // falling
        PbBankTransferTest.waitUntil(() -> "沪铜2701".equals(name(list, 1)));
        assertEquals("螺纹2701", name(list, 2));
    }

    /**
     * Issue 49: a contract long-pressed in the list offers 快买, whose quick order names the contract; 下单 sends it
     * through the trade account logged in and the order closes, giving the list its page's replies back.
     */
    @Test
    public void longPressedContractsQuickBuySendsItsOrderAndGivesTheListItsRepliesBack() throws Exception {
        page = openFirstMarket();
        PbJYDataManager jy = PbJYDataManager.getInstance();
        int cid = PbBankTransferTest.login("880002", "222222");
        try {
            ListView list = page.get().findViewById(R.id.listView_right);
            assertEquals("螺纹2701", name(list, 2));
            int pageId = PbUIManager.getInstance().getTopPageId();
            Handler listReplies = PbUIManager.getInstance().getUIListener(pageId).getHandler();
            // the row long-pressed (its clickable parts take a held press, so the list's item long-click is reached through its listener)
            list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(2), 2, 2);
            PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            PbBankTransferTest.findByText(menu.getContentView(), "快买").performClick();
            AlertDialog order = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("快买 螺纹2701", shadowOf(order).getTitle().toString());
            jy.getCurrentTradeData().SetDRWT(null);
            order.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            PbBankTransferTest.waitUntil(() -> !order.isShowing());
            assertEquals("委托已发送", ShadowToast.getTextOfLatestToast());
            assertSame(listReplies, PbUIManager.getInstance().getUIListener(pageId).getHandler());
            // bought at the best ask, where it fills
            PbTradeData data = jy.getCurrentTradeData();
            PbBankTransferTest.waitUntil(() -> jy.Request_DRWT(cid, 1, 2) >= 0 && data.GetDRWT() != null);
            JSONObject last = (JSONObject) ((JSONArray) data.GetDRWT().get("data")).get(((JSONArray) data.GetDRWT().get("data")).size() - 1);
            assertEquals("rb2701 0 3526.00", last.getAsString("63") + " " + last.getAsString("112") + " " + last.getAsString("129"));
        } finally {
            // the lot closed at the last price, so the account is as it was
            jy.Request_Order(cid, 0, 0, (short) 2000, "rb2701", 1, 3524, 1);
            jy.logoutAccount(cid);
        }
    }

    /** A contract tapped in the list opens its detail page, whose price follows the quote engine's trades. */
    @Test
    public void detailOpenedFromTheListFollowsTrades() throws InterruptedException {
        page = openFirstMarket();
        ListView list = page.get().findViewById(R.id.listView_right);
        assertEquals("沪铜2701", name(list, 1));
        list.getChildAt(1).findViewById(R.id.nameLayout).performClick();
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(page.get()).getNextStartedActivity();
        // the list page stays resumed behind it, as in the start command's host
        ActivityController<PbMarketDetailActivity> detail = Robolectric.buildActivity(PbMarketDetailActivity.class, started).setup().visible();
        TextView price = detail.get().findViewById(R.id.tv_detail_now_price);
        try {
            // a trade within the day's range, then one at the price before it; of no volume, so the day's figures stay
            for (String trade : new String[]{"72110", price.getText().toString()}) {
                PbHQService.pushTick((short) 2000, "cu2701", Double.parseDouble(trade), 0);
                PbBankTransferTest.waitUntil(() -> trade.equals(price.getText().toString()));
            }
        } finally {
            detail.pause().stop().destroy();
        }
    }
}
