package com.galrero.pbmobile.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.customui.keyboard.PbTradeOrderCodePriceKeyBoard;
import com.galrero.pbmobile.customui.menu.PbMenuItemText;
import com.galrero.pbmobile.home.PbBaseMainActivity;
import com.galrero.pbmobile.stockdetail.PbMarketDetailTest;
import com.galrero.pbmobile.trade.login.PbTradeLoginUIController;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.theme.PbThemeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** J18/J19: the trade home's order page sends orders, lists positions and working orders, and modifies a working order. */
@RunWith(RobolectricTestRunner.class)
public class PbTradeOrderPageTest {

    /** Opens the order page from the trade home's menu, with the account logged in. */
    static Activity openOrderPage(ActivityController<PbBaseMainActivity>[] page) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PbBaseMainActivity.class);
        intent.putExtra("pageId", 902000);
        page[0] = Robolectric.buildActivity(PbBaseMainActivity.class, intent).setup();
        PbBaseMainActivity main = page[0].get();
        ShadowLooper.idleMainLooper();
        View item = PbBankTransferTest.findByText(main.getWindow().getDecorView(), "委托下单");
        while (!(item instanceof PbMenuItemText)) {
            item = (View) item.getParent();
        }
        item.performClick();
        Intent[] started = new Intent[1];
        PbBankTransferTest.waitUntil(() -> (started[0] = shadowOf(main).peekNextStartedActivity()) != null);
        Activity order = Robolectric.buildActivity(
                com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity.class, started[0]).setup().get();
        ShadowLooper.idleMainLooper();
        return order;
    }

    public static void close(ActivityController<PbBaseMainActivity> page) {
        if (page != null) {
            page.pause().stop();
            PbTradeLoginUIController.getInstance().removeListener(page.get());
            PbActivityStack.getInstance().removeActivity(page.get());
        }
    }

    /** The views of a kind in the tree, in order. */
    public static <T extends View> java.util.ArrayList<T> views(View v, Class<T> kind, java.util.ArrayList<T> out) {
        if (kind.isInstance(v)) {
            out.add(kind.cast(v));
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                views(((android.view.ViewGroup) v).getChildAt(i), kind, out);
            }
        }
        return out;
    }

    static EditText field(View root, String hint) {
        for (EditText e : views(root, EditText.class, new java.util.ArrayList<>())) {
            if (hint.equals(String.valueOf(e.getHint()))) {
                return e;
            }
        }
        return null;
    }

    static String text(View v) {
        StringBuilder b = new StringBuilder();
        for (TextView t : views(v, TextView.class, new java.util.ArrayList<>())) {
            b.append(t.getText()).append(' ');
        }
        return b.toString();
    }

    /** Taps the price field, then on the price keyboard a price type or each key of a price. */
    static void price(View root, String keys) {
        field(root, "委托价格").performClick();
        View keyboard = views(root, PbTradeOrderCodePriceKeyBoard.class, new java.util.ArrayList<>()).get(0);
        assertTrue(keyboard.isShown());
        for (String key : keys.matches("[0-9.]+") ? keys.split("") : new String[]{keys}) {
            PbBankTransferTest.findByText(keyboard, key).performClick();
        }
    }

    /** Orders through the page: code, price, quantity and the side's key, then 确认 on the order's confirmation. */
    static void order(View root, String code, String price, String amount, String side) {
        tapOrder(root, code, price, amount, side);
        android.app.Dialog shown = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        View confirm = shown == null || !shown.isShowing() ? null : shown.findViewById(com.galrero.pbmobile.R.id.btn_pos);
        if (confirm != null) {
            confirm.performClick();
        }
    }

    static void tapOrder(View root, String code, String price, String amount, String side) {
        field(root, "合约代码").setText(code);
        PbBankTransferTest.findByText(root, "确定").performClick();
        price(root, price);
        field(root, "委托数量").setText(amount);
        PbBankTransferTest.findByText(root, side).performClick();
    }

    static String rows(ListView list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            b.append(text(list.getAdapter().getView(i, null, list))).append('\n');
        }
        return b.toString();
    }

    private int cid;
    private int status;
    private final ActivityController<PbBaseMainActivity>[] page = new ActivityController[1];
    private View root;

    /** Account 880004 logged in, its order page open from the trade home. */
    @org.junit.Before
    public void loginAndOpenOrderPage() throws Exception {
        PbMobileApplication.initApp(RuntimeEnvironment.getApplication());
        cid = PbBankTransferTest.login("880004", "444444");
        status = PbMobileApplication.APP_STATUS;
        PbMobileApplication.APP_STATUS = 1;
        root = openOrderPage(page).getWindow().getDecorView();
    }

    /** The working orders are cancelled and the account logged out. */
    @org.junit.After
    public void closeOrderPage() {
        close(page[0]);
        PbMobileApplication.APP_STATUS = status;
        for (Object o : (net.minidev.json.JSONArray) PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT().get("data")) {
            PbJYDataManager.getInstance().Request_Cancel(cid, 0, 0, ((net.minidev.json.JSONObject) o).getAsString("65"));
        }
        PbJYDataManager.getInstance().logoutAccount(cid);
    }

    /**
     * The account summary over the lists shows its four figures, each name and value readable on the page,
     * its available funds those of the account's money.
     */
    @Test
    public void accountSummaryShowsEachOfItsFigures() throws Exception {
        PbBankTransferTest.waitUntil(() -> PbBankTransferTest.findByText(root, "可用资金") != null
                && PbJYDataManager.getInstance().getCurrentTradeData().GetMoney().get("data") != null);
        assertTrue(PbBankTransferTest.findByText(root, "占用保证金").isShown());
        String available = ((net.minidev.json.JSONObject) ((net.minidev.json.JSONArray) PbJYDataManager.getInstance()
                .getCurrentTradeData().GetMoney().get("data")).get(0)).getAsString("94");
        TextView value = ((View) PbBankTransferTest.findByText(root, "可用资金").getParent()).findViewById(com.galrero.pbmobile.R.id.tv_value);
        assertEquals(Double.parseDouble(available), Double.parseDouble(value.getText().toString().replace(",", "")), 0.001);
        for (String name : new String[]{"当前权益", "浮动盈亏", "占用保证金", "可用资金"}) {
            View cell = (View) PbBankTransferTest.findByText(root, name).getParent();
            for (int id : new int[]{com.galrero.pbmobile.R.id.tv_name, com.galrero.pbmobile.R.id.tv_value}) {
                TextView shown = cell.findViewById(id);
                int behind = com.galrero.pbmobile.stockdetail.PbMarketDetailTest.behind(shown);
                assertTrue(shown.getText() + " " + Integer.toHexString(shown.getCurrentTextColor()),
                        com.galrero.pbmobile.stockdetail.PbMarketDetailTest.contrast(shown.getCurrentTextColor(), behind) >= 4.5);
            }
        }
    }

    @Test
    public void ordersFillOrRestAndTheListsShowThem() throws Exception {
        // above the last price (3525) the buy fills, below it the order rests
        order(root, "rb2701", "3530", "1", "买入开仓");
        PbBankTransferTest.waitUntil(() -> PbBankTransferTest.findByText(root, "委托已发送") != null);
        order(root, "rb2701", "3410", "1", "买入开仓");
        java.util.ArrayList<ListView> lists = views(root, ListView.class, new java.util.ArrayList<>());
        PbBankTransferTest.waitUntil(() -> rows(lists.get(1)).contains("3410"));
        order(root, "cu2701C72000", "1260", "2", "买入开仓"); // an option of the same trade market
        PbBankTransferTest.waitUntil(() -> rows(lists.get(1)).contains("1260  2/2手  已成"));
        assertTrue(rows(lists.get(0)), rows(lists.get(0)).contains("螺纹2701"));
        assertTrue(rows(lists.get(1)), rows(lists.get(1)).contains("螺纹2701  买开  3410  0/1手  已报"));
        assertTrue(rows(lists.get(1)), rows(lists.get(1)).contains("螺纹2701  买开  3530  1/1手  已成"));
        // on the default 320x470 screen the page scrolls and each list keeps its height
        assertTrue(lists.get(0).getHeight() > 100 && lists.get(1).getHeight() > 100);
    }

    /**
     * Trades of others reach the page: a working sell fills when the price comes to it, and at the next trade the
     * short's row (its price, and its float P/L from its lots and average) and the summary's 浮动盈亏 (the rows' sum) follow.
     */
    @Test
    public void tradesOfOthersFillTheWorkingOrderAndRevalueThePosition() throws Exception {
        java.util.ArrayList<ListView> lists = views(root, ListView.class, new java.util.ArrayList<>());
        TextView floating = ((View) PbBankTransferTest.findByText(root, "浮动盈亏").getParent()).findViewById(com.galrero.pbmobile.R.id.tv_value);
        long last = (long) com.galrero.pbmobile.customui.quick.PbQuickTradePopWindowTest.lastMeal();
        try {
            order(root, "m2701", String.valueOf(last + 10), "1", "卖出开仓"); // over the last price it works
            PbBankTransferTest.waitUntil(() -> rows(lists.get(1)).contains("卖开  " + (last + 10) + "  0/1手  已报"));
            com.galrero.hqunit.PbHQService.pushTick((short) 2001, "m2701", last + 10, 0); // of no volume, so the day's figures stay
            PbBankTransferTest.waitUntil(() -> rows(lists.get(1)).contains("卖开  " + (last + 10) + "  1/1手  已成"));
            com.galrero.hqunit.PbHQService.pushTick((short) 2001, "m2701", last - 10, 0);
            PbBankTransferTest.waitUntil(() -> {
                java.util.regex.Matcher shortRow = java.util.regex.Pattern.compile("豆粕2701 空 持仓 (\\d+) .*均价 (\\S+)  现价 (\\S+)  浮盈 (\\S+)").matcher(rows(lists.get(0)));
                double sum = 0;
                for (java.util.regex.Matcher m = java.util.regex.Pattern.compile("浮盈 (\\S+)").matcher(rows(lists.get(0))); m.find(); ) {
                    sum += Double.parseDouble(m.group(1));
                }
                return shortRow.find() && Double.parseDouble(shortRow.group(3)) == last - 10 // 10 tons a lot
                        && Math.abs((Double.parseDouble(shortRow.group(2)) - (last - 10)) * 10 * Integer.parseInt(shortRow.group(1)) - Double.parseDouble(shortRow.group(4))) < 0.01
                        && Math.abs(sum - Double.parseDouble(floating.getText().toString().replaceAll("[+,]", ""))) < 0.01;
            });
        } finally {
            // the lot closed at its price, and the price as it was
            com.galrero.hqunit.PbHQService.pushTick((short) 2001, "m2701", last + 10, 0);
            PbBankTransferTest.findByText(root, "平仓").performClick();
            order(root, "m2701", String.valueOf(last + 10), "1", "买入平仓");
            PbBankTransferTest.waitUntil(() -> rows(lists.get(1)).contains("买平  " + (last + 10) + "  1/1手  已成"));
            com.galrero.hqunit.PbHQService.pushTick((short) 2001, "m2701", last, 0);
        }
    }

    /** With the order confirmation setting on (its default), the order is shown first, readable, and sent once confirmed. */
    @Test
    public void orderIsShownForConfirmationBeforeItIsSent() throws Exception {
        ListView orders = views(root, ListView.class, new java.util.ArrayList<>()).get(1);
        tapOrder(root, "rb2701", "3402", "1", "买入开仓");
        android.app.Dialog confirmation = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(confirmation.isShowing());
        assertEquals("螺纹2701  买入开仓\n价格 3402  数量 1手",
                ((TextView) confirmation.findViewById(com.galrero.pbmobile.R.id.txt_msg)).getText().toString());
        for (int id : new int[]{com.galrero.pbmobile.R.id.txt_title, com.galrero.pbmobile.R.id.txt_msg, com.galrero.pbmobile.R.id.btn_neg, com.galrero.pbmobile.R.id.btn_pos}) {
            PbMarketDetailTest.assertReadsOnItsFill(confirmation.findViewById(id));
        }
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertTrue(rows(orders), !rows(orders).contains("3402"));
        confirmation.findViewById(com.galrero.pbmobile.R.id.btn_pos).performClick();
        PbBankTransferTest.waitUntil(() -> rows(orders).contains("螺纹2701  买开  3402  0/1手  已报"));
    }

    @Test
    public void priceTypesComeFromTheKeyboard() throws Exception {
        // a Dalian contract: its last price as a limit, then its market price
        com.galrero.hqunit.data.PbStockRecord quote = new com.galrero.hqunit.data.PbStockRecord();
        com.galrero.pbkit.hq.PbHQDataManager.getInstance().getHQData(quote, (short) 2001, "m2701", 0);
        String last = com.galrero.uimanager.data.tools.PbViewTools.getStringByFieldID(quote, 5);
        order(root, "m2701", "最新价", "1", "买入开仓");
        assertEquals("最新价", field(root, "委托价格").getText().toString());
        ListView orders = views(root, ListView.class, new java.util.ArrayList<>()).get(1);
        PbBankTransferTest.waitUntil(() -> rows(orders).contains("豆粕2701  买开  " + last + "  1/1手  已成"));
        order(root, "m2701", "市价", "2", "卖出开仓");
        assertEquals("市价", field(root, "委托价格").getText().toString());
        PbBankTransferTest.waitUntil(() -> rows(orders).contains("豆粕2701  卖开  " + last + "  2/2手  已成"));
    }

    /** The lots that can be opened on each side (6044) show under the quantity and follow the price. */
    @Test
    public void lotsThatCanBeOpenedFollowThePrice() throws Exception {
        PbBankTransferTest.waitUntil(() -> PbJYDataManager.getInstance().getCurrentTradeData().GetMoney().get("data") != null);
        double available = Double.parseDouble(((net.minidev.json.JSONObject) ((net.minidev.json.JSONArray) PbJYDataManager
                .getInstance().getCurrentTradeData().GetMoney().get("data")).get(0)).getAsString("94"));
        com.galrero.hqunit.data.PbStockRecord quote = new com.galrero.hqunit.data.PbStockRecord();
        com.galrero.pbkit.hq.PbHQDataManager.getInstance().getHQData(quote, (short) 2000, "rb2701", 0);
        double last = Double.parseDouble(com.galrero.uimanager.data.tools.PbViewTools.getStringByFieldID(quote, 5));
        field(root, "合约代码").setText("rb2701");
        PbBankTransferTest.findByText(root, "确定").performClick();
        // a lot of rb2701 (10 tons) takes a tenth of its value as margin
        price(root, "4000");
        long at4000 = (long) (available / 4000);
        PbBankTransferTest.waitUntil(() -> PbBankTransferTest.findByText(root, "可开 买" + at4000 + "手 卖" + at4000 + "手") != null);
        price(root, "最新价");
        long atLast = (long) (available / last);
        PbBankTransferTest.waitUntil(() -> PbBankTransferTest.findByText(root, "可开 买" + atLast + "手 卖" + atLast + "手") != null);
        // a lot bought there takes its margin from the money: one lot fewer can be opened
        order(root, "rb2701", "最新价", "1", "买入开仓");
        PbBankTransferTest.waitUntil(() -> PbBankTransferTest.findByText(root, "可开 买" + (atLast - 1) + "手 卖" + (atLast - 1) + "手") != null);
    }

    /** The price keyboard's keys (but 完成, the platform's key) read on their fills, white, then on a page opened in the black theme. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // in a sandbox of its own: the theme goes to every page that other tests leave open
    public void priceKeysReadOnTheirFillsInBothThemes() throws Exception {
        ActivityController<PbBaseMainActivity>[] black = new ActivityController[1];
        try {
            for (String theme : new String[]{PbThemeManager.THEME_WHITE, PbThemeManager.THEME_BLACK}) {
                PbThemeManager.getInstance().changeTheme(theme);
                View shown = theme.equals(PbThemeManager.THEME_WHITE) ? root : openOrderPage(black).getWindow().getDecorView();
                field(shown, "委托价格").performClick();
                View keyboard = views(shown, PbTradeOrderCodePriceKeyBoard.class, new java.util.ArrayList<>()).get(0);
                for (Button key : views(keyboard, Button.class, new java.util.ArrayList<>())) {
                    if (key.getId() != com.galrero.pbmobile.R.id.btn_price_wc) {
                        int fill = ((ColorDrawable) key.getBackground().getCurrent()).getColor();
                        assertTrue(theme + " " + key.getText(), PbMarketDetailTest.contrast(key.getCurrentTextColor(), fill) >= 4.5);
                    }
                }
            }
        } finally {
            close(black[0]);
            PbThemeManager.getInstance().changeTheme(PbThemeManager.THEME_WHITE);
            ShadowLooper.idleMainLooper();
        }
    }

    /** With a contract chosen and the stop distances typed, every field holds a value (no hint shows) and has its name just over it. */
    @Test
    public void eachFieldIsShownUnderItsName() throws Exception {
        field(root, "合约代码").setText("rb2701");
        PbBankTransferTest.findByText(root, "确定").performClick(); // fills the price type and the quantity
        field(root, "止损价差").setText("20");
        field(root, "止盈价差").setText("30");
        ShadowLooper.idleMainLooper();
        for (EditText field : views(root, EditText.class, new java.util.ArrayList<>())) {
            View name = PbBankTransferTest.findByText(root, String.valueOf(field.getHint()));
            assertTrue(field.getHint() + " named", field.length() > 0 && name != null && name.isShown());
            int[] at = new int[2];
            int[] over = new int[2];
            field.getLocationInWindow(at);
            name.getLocationInWindow(over);
            int gap = at[1] - over[1] - name.getHeight();
            assertTrue(field.getHint() + " " + gap, gap >= 0 && gap < field.getHeight());
        }
    }

    @Test
    public void priceKeysStepByTheContractsTick() throws Exception {
        field(root, "合约代码").setText("cu2701"); // a tick of 10
        PbBankTransferTest.findByText(root, "确定").performClick();
        price(root, "72100");
        PbBankTransferTest.findByText(root, "+").performClick();
        assertEquals("72110", field(root, "委托价格").getText().toString());
        PbBankTransferTest.findByText(root, "-").performClick();
        PbBankTransferTest.findByText(root, "-").performClick();
        assertEquals("72090", field(root, "委托价格").getText().toString());
    }

    @Test
    public void refusedCodeLeavesNoContractToOrder() throws Exception {
        field(root, "合约代码").setText("cu2701C72000");
        PbBankTransferTest.findByText(root, "确定").performClick();
        order(root, "xx9999", "1200", "1", "卖出开仓");
        assertTrue(PbBankTransferTest.findByText(root, "请先选择合约") != null);
        assertTrue(PbBankTransferTest.findByText(root, "沪铜2701购72000  cu2701C72000") == null);
    }

    @Test
    public void fokOrderFillsWholeOrNotAtAll() throws Exception {
        ListView orders = views(root, ListView.class, new java.util.ArrayList<>()).get(1);
        PbBankTransferTest.findByText(root, "FOK").performClick();
        order(root, "rb2701", "3530", "3", "买入开仓");
        PbBankTransferTest.waitUntil(() -> rows(orders).contains("3530  3/3手  已成"));
        PbBankTransferTest.findByText(root, "FOK").performClick();
        order(root, "rb2701", "3500", "3", "买入开仓");
        PbBankTransferTest.waitUntil(() -> rows(orders).contains("3500  0/3手  已撤"));
    }

    /** A market price (市价 of a Dalian contract) takes neither FOK nor FAK: both are cleared and off; a limit price type gives them back. */
    @Test
    public void marketPriceTakesNoFokOrFak() throws Exception {
        android.widget.CheckBox fok = (android.widget.CheckBox) PbBankTransferTest.findByText(root, "FOK");
        android.widget.CheckBox fak = (android.widget.CheckBox) PbBankTransferTest.findByText(root, "FAK");
        fok.performClick();
        field(root, "合约代码").setText("m2701");
        PbBankTransferTest.findByText(root, "确定").performClick();
        price(root, "市价");
        assertTrue(!fok.isChecked() && !fok.isEnabled() && !fak.isEnabled());
        price(root, "对手价");
        assertTrue(fok.isEnabled() && fak.isEnabled());
    }

    @Test
    public void futuresSellOpenThenBuyClose() throws Exception {
        java.util.ArrayList<ListView> lists = views(root, ListView.class, new java.util.ArrayList<>());
        order(root, "cu2701", "70000", "1", "卖出开仓"); // at or below the last price it fills there
        PbBankTransferTest.waitUntil(() -> rows(lists.get(0)).contains("沪铜2701 空"));
        PbBankTransferTest.findByText(root, "平仓").performClick();
        order(root, "cu2701", "75000", "1", "买入平仓");
        PbBankTransferTest.waitUntil(() -> rows(lists.get(1)).contains("沪铜2701  买平  75000  1/1手  已成"));
        PbBankTransferTest.waitUntil(() -> !rows(lists.get(0)).contains("沪铜2701 空"));
    }

    /**
     * 止损开仓: the distances typed go, once the order is answered, to the cloud-trade service as its stop orders, listed;
     * the trade home's 条件单 page, which lists condition orders, leaves them out.
     */
    @Test
    public void stopDistancesArePostedAsTheAnsweredOrdersStopOrders() throws Exception {
        com.galrero.loopback.PbLoopbackServer.startFor(RuntimeEnvironment.getApplication());
        com.galrero.uimanager.data.PbGlobalData gd = com.galrero.uimanager.data.PbGlobalData.getInstance();
        com.galrero.uimanager.data.cloudtrade.PbBindAccountManager bind = com.galrero.uimanager.data.cloudtrade.PbBindAccountManager.getInstance();
        String kept = null;
        ActivityController<PbTradeMoreActivity> conditions = null;
        try {
            // signed in to the cloud, the trade account bound to the service
            gd.setLoginInfo("13800000000", 1, "pw1", false, false);
            com.galrero.pbkit.cloud.PbCloudCertifyManager.getInstance().startLoginCloudCertify(null);
            PbBankTransferTest.waitUntil(() -> !gd.isGuestLogin());
            bind.startBindingAccount();
            field(root, "止损价差").setText("20");
            field(root, "止盈价差").setText("30");
            // at the counter price (the page's default price type) a buy's stops are measured from the ask
            com.galrero.hqunit.data.PbStockRecord quote = new com.galrero.hqunit.data.PbStockRecord();
            com.galrero.pbkit.hq.PbHQDataManager.getInstance().getHQData(quote, (short) 2000, "rb2701", 0);
            int ask = Integer.parseInt(com.galrero.uimanager.data.tools.PbViewTools.getStringByFieldID(quote, 73));
            order(root, "rb2701", "对手价", "2", "买入开仓");
            ListView stops = views(root, ListView.class, new java.util.ArrayList<>()).get(2);
            PbBankTransferTest.waitUntil(() -> rows(stops).contains("螺纹2701 买开  止损"));
            assertEquals("螺纹2701 买开  止损 " + (ask - 20) + " 亏 400.00 (0.57%)  止盈 " + (ask + 30) + " 盈 600.00 (0.85%) \n", rows(stops));
            // the service keeps them for the bound account, attached to the order's number
            java.net.HttpURLConnection list = (java.net.HttpURLConnection) new java.net.URL(gd.getCloudTradeUrl() + "list?kind=zszy").openConnection();
            list.setRequestProperty("uid", gd.getCloudCertifyUserId());
            list.setRequestProperty("sid", gd.getCloudCertifyToken());
            kept = new String(list.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            assertTrue(kept, kept.contains("\"bindId\":\"" + bind.getBindIdByCID(cid) + "\"") && kept.matches(".*\"AttachPresetOrderID\":\"\\d+\".*"));
            shadowOf(page[0].get()).clearNextStartedActivities();
            View entry = PbBankTransferTest.findByText(page[0].get().getWindow().getDecorView(), "条件单");
            while (!(entry instanceof PbMenuItemText)) {
                entry = (View) entry.getParent();
            }
            entry.performClick();
            Intent[] started = new Intent[1];
            PbBankTransferTest.waitUntil(() -> (started[0] = shadowOf(page[0].get()).peekNextStartedActivity()) != null);
            conditions = Robolectric.buildActivity(PbTradeMoreActivity.class, started[0]).setup();
            org.robolectric.shadows.ShadowWebView web = shadowOf((android.webkit.WebView) conditions.get().findViewById(com.galrero.pbmobile.R.id.pbwv));
            // the page's script asks for the orders of all contracts
            ((com.galrero.h5browser.engine.impl.PbEngine) web.getJavascriptInterface("pbE")).queryConditionOrders("");
            PbBankTransferTest.waitUntil(() -> String.valueOf(web.getLastLoadedUrl()).contains("conditionOrders"));
            String id = kept.replaceAll(".*\"id\":\"(\\d+)\".*", "$1");
            assertTrue(web.getLastLoadedUrl(), !web.getLastLoadedUrl().contains("\"id\":\"" + id + "\""));
        } finally {
            if (conditions != null) {
                conditions.pause().stop().destroy();
            }
            if (kept != null) {
                bind.postDeleteTJD(kept.replaceAll(".*\"id\":\"(\\d+)\".*", "$1"), null);
            }
            bind.clearBindUserInfo();
            gd.clearCloudCertifyTokenInfo();
        }
    }

    /** The modify window's + and - keys step a working order's price by the contract's tick (cu2701's 10), as the page's own keys do. */
    @Test
    public void modifyWindowStepsThePriceByTheContractsTick() throws Exception {
        order(root, "cu2701", "71000", "1", "买入开仓");
        ListView orders = views(root, ListView.class, new java.util.ArrayList<>()).get(1);
        PbBankTransferTest.waitUntil(() -> rows(orders).contains("71000  0/1手  已报"));
        int row = orders.getAdapter().getCount() - 1;
        orders.performItemClick(orders.getAdapter().getView(row, null, orders), row, row);
        View window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        EditText price = window.findViewById(com.galrero.pbmobile.R.id.pb_gaidan_price);
        long now = android.os.SystemClock.uptimeMillis();
        price.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, 1, 1, 0)); // its price keyboard
        PbBankTransferTest.findByText(window, "+").performClick();
        assertEquals("71010", price.getText().toString());
        PbBankTransferTest.findByText(window, "-").performClick();
        PbBankTransferTest.findByText(window, "-").performClick();
        assertEquals("70990", price.getText().toString());
    }

    @Test
    public void workingOrderTakesTheNewPriceFromTheModifyWindow() throws Exception {
        order(root, "rb2701", "3405", "1", "买入开仓");
        ListView orders = views(root, ListView.class, new java.util.ArrayList<>()).get(1);
        PbBankTransferTest.waitUntil(() -> rows(orders).contains("3405  0/1手  已报"));
        int row = orders.getAdapter().getCount() - 1;
        orders.performItemClick(orders.getAdapter().getView(row, null, orders), row, row);

        View window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) window.findViewById(com.galrero.pbmobile.R.id.pb_gaidan_price)).setText("3530");
        window.findViewById(com.galrero.pbmobile.R.id.pb_gaidan_confirm_bt).performClick();
        ShadowLooper.idleMainLooper();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.galrero.pbmobile.R.id.btn_pos).performClick();
        // at 3530, above the last price, the order fills
        PbBankTransferTest.waitUntil(() -> rows(orders).split("\n")[row].contains("3530  1/1手  已成"));
    }
}
