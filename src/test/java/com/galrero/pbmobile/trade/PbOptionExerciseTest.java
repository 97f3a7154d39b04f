/*
 * Robolectric tests that drive the option exercise page with a logged-in trade account. Each test
 * logs in, sets the global APP_STATUS to 1 and opens the page through the UI manager's page
 * command. It then collects the form's text views in tree order, so the code field, the quantity
 * field and the result line are picked by position. One test checks text and hint contrast in the
 * black theme. The other buys two puts, exercises too many and then one, and reads the position
 * again. Each test restores the theme, APP_STATUS and the login in finally, because these live in
 * shared singletons that later tests read.
 */
package com.galrero.pbmobile.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galrero.pbkit.PbKitMain;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.stockdetail.PbMarketDetailTest;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/** J20: the futures option exercise page holds the exercised quantity of the option position; more than it holds is refused. */
@RunWith(RobolectricTestRunner.class)
public class PbOptionExerciseTest {

    /**
     * Depth-first, pre-order walk that appends a view before its children, so the list follows
     * layout order. EditText is a TextView, so the first check covers both. Callers rely on
     * entries 0 and 1 being the code and quantity fields and the last entry being the result line.
     */
    private static void collect(View v, ArrayList<View> out) {
        if (v instanceof EditText || v instanceof TextView) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /**
     * Iterates the "data" array of the hold-stock object and returns field "136" of the first row
     * whose field "63" equals the code, or null when no row matches; the test compares it with the
     * quantity bought.
     */
    private static String available(PbTradeData data, String code) {
        for (Object o : (JSONArray) data.GetHoldStock().get("data")) {
            if (code.equals(((JSONObject) o).getAsString("63"))) {
                return ((JSONObject) o).getAsString("136");
            }
        }
        return null;
    }

    /** The futures option exercise page (802310), opened as the trade home's 期权行权 opens it; returns its form. */
    private static View openExercisePage() {
        // A plain Activity is the command's source: executing the page command records a started
        // intent on it, which is then used to build the real page activity.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = new Intent();
        intent.putExtra("pageId", 802310);
        PbUIManager.getInstance().execUICommand(new PbUICommand(802310, host, intent, false));
        // Runs queued main-looper work so the start request is recorded before the host's shadow
        // is asked for it.
        ShadowLooper.idleMainLooper();
        PbTradeOtherActivity page = Robolectric.buildActivity(PbTradeOtherActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().visible().get();
        ShadowLooper.idleMainLooper();
        // Fails early if the command opened some other page: the header must show the exercise
        // title resource.
        assertEquals(page.getString(R.string.IDS_QQ_XingQuan),
                ((TextView) page.findViewById(R.id.tv_public_head_middle_name)).getText().toString());
        // Returns the trade activity's frame layout rather than the window, so collect sees only
        // the form's own views.
        return page.findViewById(R.id.pb_framelayout_trade_other_activity);
    }

    /** In the black theme the fields' names, the code typed and the page's answer read on the page's dark fill. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // in a sandbox of its own: the theme goes to every page that other tests leave open
    public void exerciseFormReadsInTheBlackTheme() throws Exception {
        PbMobileApplication.initApp(RuntimeEnvironment.getApplication());
        int cid = PbBankTransferTest.login("880003", "333333");
        int status = PbMobileApplication.APP_STATUS;
        PbMobileApplication.APP_STATUS = 1; // the galrero part has started
        PbThemeManager.getInstance().changeTheme(PbThemeManager.THEME_BLACK);
        try {
            View form = openExercisePage();
            ArrayList<View> views = new ArrayList<>();
            collect(form, views);
            EditText code = (EditText) views.get(0);
            TextView result = (TextView) views.get(views.size() - 1);
            // Only the code is typed and the quantity is left empty, so tapping 行权 must answer
            // with the empty-quantity message; that text then fills the result line for the
            // contrast check.
            code.setText("cu2701P72000");
            PbBankTransferTest.findByText(form, "行权").performClick();
            assertEquals("行权数量不能为空", result.getText().toString());
            for (TextView shown : new TextView[]{code, result}) {
                PbMarketDetailTest.assertReadsOnItsFill(shown);
            }
            // the fields' only names, their placeholders (期权代码, 行权数量)
            for (View field : views.subList(0, 2)) {
                assertTrue(((EditText) field).getHint() + " readable", PbMarketDetailTest.contrast(
                        ((EditText) field).getCurrentHintTextColor(), PbMarketDetailTest.behind(field)) >= 4.5);
            }
        } finally {
            // Runs even when an assertion fails, so the white theme is back before the looper
            // settles and the account is logged out.
            PbThemeManager.getInstance().changeTheme(PbThemeManager.THEME_WHITE);
            ShadowLooper.idleMainLooper();
            PbMobileApplication.APP_STATUS = status;
            PbJYDataManager.getInstance().logoutAccount(cid);
        }
    }

    @Test
    public void exerciseHoldsTheOptionPosition() throws Exception {
        PbMobileApplication.initApp(RuntimeEnvironment.getApplication());
        // Unlike the theme test, this one starts the quote service as well.
        PbKitMain.getInstance().startHQ();
        PbJYDataManager jy = PbJYDataManager.getInstance();
        int cid = PbBankTransferTest.login("880003", "333333");
        PbTradeData data = jy.getCurrentTradeData();
        int status = PbMobileApplication.APP_STATUS;
        PbMobileApplication.APP_STATUS = 1; // the galrero part has started
        try {
            // 2 puts bought in this session (their last price is 1110)
            jy.Request_Order(cid, 1, 2, (short) 2100, "cu2701P72000", 0, 1120, 2);
            // Clearing the held data first lets the wait below tell the fresh position reply from
            // the old one, because GetHoldStock stays null until that reply is stored.
            data.SetHoldStock(null);
            jy.Request_Position(cid, 1, 2);
            PbBankTransferTest.waitUntil(() -> data.GetHoldStock() != null);
            assertEquals("2.00", available(data, "cu2701P72000"));

            View form = openExercisePage();
            ArrayList<View> views = new ArrayList<>();
            collect(form, views);
            EditText code = (EditText) views.get(0);
            EditText quantity = (EditText) views.get(1);
            TextView result = (TextView) views.get(views.size() - 1);

            code.setText("cu2701P72000");
            // 3 asked against 2 held must be refused; the answer comes later, so the test waits
            // for its text.
            quantity.setText("3");
            PbBankTransferTest.findByText(form, "行权").performClick();
            PbBankTransferTest.waitUntil(() -> result.getText().toString().equals("可用持仓不足"));

            // 1 of the 2 passes and reads 已提交; the position refreshed the same way must then show
            // 2 − 1 = 1.00 available.
            quantity.setText("1");
            PbBankTransferTest.findByText(form, "行权").performClick();
            PbBankTransferTest.waitUntil(() -> result.getText().toString().equals("已提交"));
            data.SetHoldStock(null);
            jy.Request_Position(cid, 1, 2);
            PbBankTransferTest.waitUntil(() -> data.GetHoldStock() != null);
            assertEquals("1.00", available(data, "cu2701P72000"));
        } finally {
            PbMobileApplication.APP_STATUS = status;
            jy.logoutAccount(cid);
        }
    }
}
