/*
 * Tests the bank–futures transfer page and supplies helpers that other tests reuse. Each test
 * initialises the app, logs a trade account in, sets APP_STATUS to 1 and opens the transfer page
 * through UI command 802020. It then types on the page's security keyboard popup by clicking key
 * labels and reads each outcome from the latest dialog's message. waitUntil polls while draining
 * the main looper, so work posted there runs during the wait. Each finally block restores
 * APP_STATUS, moves any transferred amount back and logs out, so account balances stay the same
 * for later tests.
 */
package com.galrero.pbmobile.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.stockdetail.PbMarketDetailTest;
import com.galrero.pbmobile.trade.transfer.PbTradeTransferActivity;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** J21: a bank to futures transfer with the bank password, then the day's transfer list shows it. */
@RunWith(RobolectricTestRunner.class)
public class PbBankTransferTest {

    /**
     * Checks the condition every 5 ms for up to 10 seconds and idles the main looper on each
     * round, so callbacks posted there run between checks. The last assertion fails the test if
     * the condition is still false at the deadline, so callers need no check of their own.
     */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(5);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Logs the account in through the trade module; returns its cid. */
    public static int login(String account, String password) throws InterruptedException {
        PbJYDataManager jy = PbJYDataManager.getInstance();
        // The previous trade data object is remembered so the wait ends only on the object this
        // login produces, not on one left by an earlier session.
        Object earlier = jy.getCurrentTradeData();
        jy.Request_Login(-1, -1, account, password);
        waitUntil(() -> jy.getCurrentTradeData() != null && jy.getCurrentTradeData() != earlier);
        // The cid read after the new data arrives is the one the caller later logs out.
        return jy.getCurrentCid();
    }

    /**
     * An ACTION_UP touch on the field opens its security keyboard as the latest popup window. Each
     * character is entered by clicking the key whose text equals it, so every character in the
     * text needs a key with exactly that label. Dismissing the popup afterwards means the next
     * field's keyboard becomes the latest popup.
     */
    static void typeOnSecurityKeyboard(EditText field, String text) {
        long t = SystemClock.uptimeMillis();
        field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        PopupWindow keyboard = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        for (char c : text.toCharArray()) {
            findByText(keyboard.getContentView(), String.valueOf(c)).performClick();
        }
        keyboard.dismiss();
    }

    /**
     * Depth-first, pre-order search that returns the first TextView (a Button counts too) whose
     * text equals the label exactly, or null when no view matches.
     */
    public static View findByText(View v, String label) {
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View b = findByText(((ViewGroup) v).getChildAt(i), label);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    @Test
    public void bankToFuturesTransferIsListedInTheDaysRecords() throws Exception {
        PbMobileApplication.initApp(RuntimeEnvironment.getApplication());
        int cid = login("880001", "111111");
        int status = PbMobileApplication.APP_STATUS;
        PbMobileApplication.APP_STATUS = 1; // the galrero part has started
        try {
            // openTransferPage returns only after the bank name is shown, so the bank fields are
            // filled before they are checked here.
            PbTradeTransferActivity page = openTransferPage();
            assertEquals("(尾号2222)", ((TextView) page.findViewById(R.id.tv_select_bank_value1)).getText().toString());
            // For a transfer in, the bank password row must be visible.
            assertEquals(View.VISIBLE, page.findViewById(R.id.rlayout_yinhang_mima).getVisibility());

            typeOnSecurityKeyboard(page.findViewById(R.id.pb_et_zhuan_ru_jin_e), "1000.50");
            assertEquals("1000.50", ((EditText) page.findViewById(R.id.pb_et_zhuan_ru_jin_e)).getText().toString());
            typeOnSecurityKeyboard(page.findViewById(R.id.pb_et_yhmm), "123456");
            page.findViewById(R.id.btn_confirm_transfer).performClick();
            // The success dialog's message carries a serial number (流水号).
            waitUntil(() -> message().contains("流水号"));

            // The result dialog is dismissed before the 当日流水 tab is opened.
            ShadowDialog.getLatestDialog().dismiss();
            findByText(page.findViewById(R.id.pb_trade_transfer_indicator), "当日流水").performClick();
            ShadowLooper.idleMainLooper();
            ListView list = page.findViewById(R.id.lv_zzls);
            waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
            // The adapter's last row is taken as the newest transfer; the amount is matched as
            // 1000.5 because the row shows it without the trailing zero.
            View row = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
            assertTrue(rowText(row), rowText(row).contains("1000.5"));
        } finally {
            PbMobileApplication.APP_STATUS = status;
            // Moves the same 1000.50 the other way so the account's funds are back where they
            // started for later tests.
            PbJYDataManager.getInstance().Request_YZZZ_QZY(-1, -1, cid, "", "", "", "", "", "0", "1000.50", "");
            PbJYDataManager.getInstance().logoutAccount(cid);
        }
    }

    /** 查询余额, readable on its fill, with no bank password typed asks for it in its window; the right one answers the bank's balance. */
    @Test
    public void bankBalanceIsQueriedWithTheBankPasswordOfItsWindow() throws Exception {
        PbMobileApplication.initApp(RuntimeEnvironment.getApplication());
        int cid = login("880001", "111111");
        int status = PbMobileApplication.APP_STATUS;
        PbMobileApplication.APP_STATUS = 1; // the galrero part has started
        try {
            PbTradeTransferActivity page = openTransferPage();
            TextView query = page.findViewById(R.id.tv_chaxun_yu_e);
            // The query label must reach a contrast ratio of at least 4.5 against the colour
            // behind it.
            assertTrue(PbMarketDetailTest.contrast(query.getCurrentTextColor(), PbMarketDetailTest.behind(query)) >= 4.5);
            query.performClick();
            View window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            ((EditText) PbTradeOrderPageTest.views(window, EditText.class, new java.util.ArrayList<>()).get(0)).setText("123456");
            findByText(window, "确定").performClick();
            TextView balance = page.findViewById(R.id.tv_kzzj_value);
            // The wait also ends on an error message, so a refused password fails quickly and the
            // assertion shows that message.
            waitUntil(() -> "500000".equals(balance.getText().toString()) || message().contains("错误"));
            assertEquals(message(), "500000", balance.getText().toString());
        } finally {
            PbMobileApplication.APP_STATUS = status;
            PbJYDataManager.getInstance().logoutAccount(cid);
        }
    }

    /** The 期货转银行 tab shows, as it opens, the funds that may be transferred out (可转资金). */
    @Test
    public void futuresToBankTabShowsTheTransferableFundsAsItOpens() throws Exception {
        PbMobileApplication.initApp(RuntimeEnvironment.getApplication());
        int cid = login("880001", "111111");
        int status = PbMobileApplication.APP_STATUS;
        PbMobileApplication.APP_STATUS = 1; // the galrero part has started
        try {
            PbTradeTransferActivity page = openTransferPage();
            findByText(page.findViewById(R.id.pb_trade_transfer_indicator), "期货转银行").performClick();
            ShadowLooper.idleMainLooper();
            View title = findByText(page.findViewById(R.id.pb_framelayout_trade_transfer), "可转资金");
            // The value is looked up beside its 可转资金 title, because the transfer-in tab also has a
            // tv_kzzj_value, and page.findViewById could return that one.
            TextView funds = ((View) title.getParent()).findViewById(R.id.tv_kzzj_value);
            // The value shows "----" until the answer arrives.
            waitUntil(() -> !"----".equals(funds.getText().toString()));
            assertEquals("1000000", funds.getText().toString());
        } finally {
            PbMobileApplication.APP_STATUS = status;
            PbJYDataManager.getInstance().logoutAccount(cid);
        }
    }

    /** 期货转银行 asks for the passwords of a transfer out (this bank: none), not those of a transfer in, and transfers. */
    @Test
    public void futuresToBankAsksForThePasswordsOfATransferOut() throws Exception {
        PbMobileApplication.initApp(RuntimeEnvironment.getApplication());
        int cid = login("880001", "111111");
        int status = PbMobileApplication.APP_STATUS;
        PbMobileApplication.APP_STATUS = 1; // the galrero part has started
        try {
            PbTradeTransferActivity page = openTransferPage();
            findByText(page.findViewById(R.id.pb_trade_transfer_indicator), "期货转银行").performClick();
            ShadowLooper.idleMainLooper();
            // Views are searched in the visible fragment only, because the hidden transfer-in
            // fragment has views with the same ids.
            View out = page.getSupportFragmentManager().getFragments().stream()
                    .filter(androidx.fragment.app.Fragment::isVisible).findFirst().get().getView();
            // A transfer out with this bank asks for no bank password, so that row is hidden.
            assertEquals(View.GONE, out.findViewById(R.id.rlayout_yinhang_mima).getVisibility());
            typeOnSecurityKeyboard(out.findViewById(R.id.pb_et_zhuan_ru_jin_e), "100");
            findByText(out, "确认转出").performClick();
            waitUntil(() -> message().contains("流水号"));
        } finally {
            PbMobileApplication.APP_STATUS = status;
            // Moves the 100 back so the account's funds are unchanged for later tests.
            PbJYDataManager.getInstance().Request_YZZZ_YZQ(-1, -1, cid, "", "", "", "123456", "", "0", "100", "");
            PbJYDataManager.getInstance().logoutAccount(cid);
        }
    }

    /** The bank transfer page (802020), opened as the trade menu opens it, once it shows the account's bank. */
    private static PbTradeTransferActivity openTransferPage() throws InterruptedException {
        // UI command 802020 is run from a plain host activity; the intent it starts is captured
        // and built into the real transfer page.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PbUIManager.getInstance().execUICommand(new PbUICommand(802020, host, new Intent(), false));
        ShadowLooper.idleMainLooper();
        PbTradeTransferActivity page = Robolectric.buildActivity(PbTradeTransferActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // The page is handed back only once the bank's name (工商银行) shows, which means the
        // account's bank answer has arrived.
        waitUntil(() -> page.findViewById(R.id.tv_select_bank_value) != null
                && "工商银行".equals(((TextView) page.findViewById(R.id.tv_select_bank_value)).getText().toString()));
        return page;
    }

    /**
     * Returns "" when there is no dialog or the dialog has no txt_msg view, so contains checks
     * inside waitUntil simply keep polling.
     */
    public static String message() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog == null ? null : dialog.findViewById(R.id.txt_msg);
        return text == null ? "" : text.getText().toString();
    }

    /**
     * Joins the text of every TextView under the row depth-first, each followed by a space, so a
     * single contains check covers all of its columns.
     */
    private static String rowText(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString() + " ";
        }
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                b.append(rowText(((ViewGroup) v).getChildAt(i)));
            }
        }
        return b.toString();
    }
}
