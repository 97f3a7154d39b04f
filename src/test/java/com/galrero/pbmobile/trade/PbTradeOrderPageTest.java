package com.galrero.pbmobile.trade;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.customui.menu.PbMenuItemText;
import com.galrero.pbmobile.home.PbBaseMainActivity;
import com.galrero.pbmobile.trade.login.PbTradeLoginUIController;
import com.galrero.uimanager.data.PbJYDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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

    static void order(View root, String code, String price, String amount, String side) {
        field(root, "合约代码").setText(code);
        PbBankTransferTest.findByText(root, "确定").performClick();
        field(root, "委托价格").setText(price);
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
