/*
 * Tests the modify-order window against a real working order. workingOrder logs account 880002 in,
 * places an order and queries the day's orders, then returns the last row. The account's cid is
 * kept in a field so each finally block can cancel the order by its field "65" and log out. One
 * test types a new price, confirms the dialog and checks that the listener gets the price and the
 * same order. The other shows the window in the white and black themes and checks text contrast,
 * then restores the white theme.
 */
package com.galrero.pbmobile.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galrero.pbkit.PbKitMain;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.stockdetail.PbMarketDetailTest;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.theme.PbThemeManager;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** J19: the modify-order window shows the working order and hands the new price on after the confirmation. */
@RunWith(RobolectricTestRunner.class)
public class PbGaidanWindowTest {

    private final PbJYDataManager jy = PbJYDataManager.getInstance();
    private int cid;

    /** Logs 880002 in and places a buy of 1 rb2701 below the last price (3525), which stays working. */
    private JSONObject workingOrder() throws Exception {
        PbKitMain.getInstance().init(RuntimeEnvironment.getApplication());
        PbKitMain.getInstance().startHQ();
        cid = PbBankTransferTest.login("880002", "222222");
        // The trade data object is taken before the requests, so the wait below watches the object
        // that receives the day's orders.
        PbTradeData data = jy.getCurrentTradeData();
        jy.Request_Order(cid, 1, 2, (short) 2000, "rb2701", 0, 3001, 1);
        jy.Request_DRWT(cid, 1, 2);
        PbBankTransferTest.waitUntil(() -> data.GetDRWT() != null);
        JSONArray rows = (JSONArray) data.GetDRWT().get("data");
        // The last row is taken as the order just placed, so this relies on the answer listing the
        // newest order last.
        return (JSONObject) rows.get(rows.size() - 1);
    }

    @Test
    public void newPriceOfAWorkingOrderIsConfirmedAndHandedOn() throws Exception {
        // Stays null until the order is placed, so the finally block cancels only an order that
        // exists but always logs out.
        JSONObject order = null;
        try {
            order = workingOrder();
            Activity activity = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
            PbGaidanWindow window = new PbGaidanWindow(activity);
            // The array captures the listener's arguments so the test can check them after the
            // confirmation click.
            Object[] confirmed = new Object[2];
            window.setConfirmListener(new PbGaidanWindow.GaidunConfirmInterface() {
                @Override
                public void onConfirm(JSONObject wtInfo, String price, int priceMode) {
                    confirmed[0] = wtInfo;
                    confirmed[1] = price;
                }

                @Override
                public void onCancel() {
                }
            });
            window.setWTInfo(order);
            window.showWindow(activity, activity.getWindow().getDecorView());
            View view = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            assertEquals("1 手", ((TextView) view.findViewById(R.id.pb_gaidan_wtsl)).getText().toString());
            // The quantity and original price shown come from the order passed to setWTInfo.
            assertEquals("原委托价格: 3001", ((TextView) view.findViewById(R.id.pb_gaidan_price_tip)).getText().toString());

            ((EditText) view.findViewById(R.id.pb_gaidan_price)).setText("3010");
            view.findViewById(R.id.pb_gaidan_confirm_bt).performClick();
            ShadowLooper.idleMainLooper();
            // Confirming first shows a dialog that states the new price; the listener is called
            // only after the dialog's positive button.
            assertTrue(PbBankTransferTest.message(), PbBankTransferTest.message().startsWith("将委托单的挂单价改为3010"));
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
            assertEquals("3010", confirmed[1]);
            // Field "65" identifies the order, so equal values show the listener got the same
            // working order.
            assertEquals(order.getAsString("65"), ((JSONObject) confirmed[0]).getAsString("65"));
        } finally {
            if (order != null) {
                // The order is cancelled so it does not stay working for later tests.
                jy.Request_Cancel(cid, 1, 2, order.getAsString("65"));
            }
            jy.logoutAccount(cid);
        }
    }

    /** In the white and the black theme the window's names (a buy's direction too), its typed price, the original price and the price's placeholder read on their fills. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // in a sandbox of its own: the theme goes to every page that other tests leave open
    public void windowReadsInBothThemes() throws Exception {
        JSONObject order = null;
        try {
            order = workingOrder();
            for (String theme : new String[]{PbThemeManager.THEME_WHITE, PbThemeManager.THEME_BLACK}) {
            PbThemeManager.getInstance().changeTheme(theme);
            Activity activity = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
            PbGaidanWindow window = new PbGaidanWindow(activity);
            window.setWTInfo(order);
            window.showWindow(activity, activity.getWindow().getDecorView());
            View view = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            // Colour of the price box's fill, which the typed price, the tip and the placeholder
            // are measured against.
            int box = ((GradientDrawable) view.findViewById(R.id.pb_gaidan_price_rl).getBackground()).getColor().getDefaultColor();
            // The first row of ids is measured against the colour found behind each view; the
            // second row against the price box.
            int[][] texts = {{R.id.pb_gaidan_contract_name, R.id.pb_gaidan_direction, R.id.pb_gaidan_wtsl, R.id.pb_gaidan_cancel_bt},
                    {R.id.pb_gaidan_price, R.id.pb_gaidan_price_tip}}; // on the window's fill, in the price box
            for (int i = 0; i < texts.length; i++) {
                for (int id : texts[i]) {
                    TextView text = view.findViewById(id);
                    int behind = i == 0 ? PbMarketDetailTest.behind(text) : box;
                    // An opaque background is required so the contrast is measured against the
                    // colour that actually shows.
                    assertEquals(0xFF, Color.alpha(behind));
                    assertTrue(theme + " " + text.getText(), PbMarketDetailTest.contrast(text.getCurrentTextColor(), behind) >= 4.5);
                }
            }
            TextView price = view.findViewById(R.id.pb_gaidan_price);
            // Clearing the text makes the hint show, so its colour is then checked against the
            // price box.
            price.setText(""); // cleared for a new price: its placeholder shows
            assertTrue(theme + " " + price.getHint(), PbMarketDetailTest.contrast(price.getCurrentHintTextColor(), box) >= 4.5);
            }
        } finally {
            if (order != null) {
                jy.Request_Cancel(cid, 1, 2, order.getAsString("65"));
            }
            jy.logoutAccount(cid);
            // The white theme is restored and the looper idled, so the theme change's posted work
            // finishes within this test.
            PbThemeManager.getInstance().changeTheme(PbThemeManager.THEME_WHITE);
            ShadowLooper.idleMainLooper();
        }
    }
}
