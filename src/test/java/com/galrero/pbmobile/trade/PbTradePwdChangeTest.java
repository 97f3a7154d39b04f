/*
 * Drives the trade-password change page through its own on-screen keyboard under Robolectric,
 * logged in to account 880002 through the helpers of PbBankTransferTest. open() starts the page
 * the way the UI manager's command 802004 does. type() clears one field and fills it by clicking
 * keyboard keys, and change() fills the old, new and confirm fields in that order and presses the
 * change button. Each test sets the application status to 1 and restores it in finally. The
 * finally block also sends request 6023 with Pw3333 and 222222 and logs in with 222222 again, so
 * later tests find the account with its usual password.
 */
package com.galrero.pbmobile.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import net.minidev.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** J22: a wrong old password is refused with the module's text; the right one changes the trade password (to one with a capital). */
@RunWith(RobolectricTestRunner.class)
public class PbTradePwdChangeTest {

    /**
     * The field must be touched first, because the ACTION_UP touch opens the keyboard popup and
     * the application's latest popup window is then taken to be that keyboard. Existing text is
     * removed one 删除 click at a time until the field is empty, so any earlier content is replaced
     * rather than appended to. The popup is dismissed at the end, before the next field is
     * touched.
     */
    private static void type(Activity page, int field, String text) {
        long t = SystemClock.uptimeMillis();
        EditText edit = page.findViewById(field);
        edit.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        PopupWindow keyboard = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        while (edit.length() > 0) {
            PbBankTransferTest.findByText(keyboard.getContentView(), "删除").performClick();
        }
        // Each character is entered by clicking the key whose text equals it. "Pw3333", for
        // example, takes nine clicks: 大写, P, 小写, w, then 3 four times.
        for (char c : text.toCharArray()) {
            if (Character.isUpperCase(c)) { // a capital: 大写, the letter, then back to 小写
                PbBankTransferTest.findByText(keyboard.getContentView(), "大写").performClick();
                PbBankTransferTest.findByText(keyboard.getContentView(), String.valueOf(c)).performClick();
                PbBankTransferTest.findByText(keyboard.getContentView(), "小写").performClick();
            } else {
                PbBankTransferTest.findByText(keyboard.getContentView(), String.valueOf(c)).performClick();
            }
        }
        keyboard.dismiss();
    }

    /**
     * The trade side answers the change button later, through a dialog message, so callers wait on
     * PbBankTransferTest.message() rather than reading it right after this returns.
     */
    private static void change(Activity page, String oldPwd, String newPwd) {
        type(page, R.id.edit_mima_old, oldPwd);
        type(page, R.id.edit_mima, newPwd);
        type(page, R.id.edit_mima2, newPwd);
        page.findViewById(R.id.btn_trade_mima_change).performClick();
    }

    /** The page as the trade menu's 修改密码 opens it (802004). */
    private static PbTradePwdChangeActivity open() {
        // A plain host activity is built because the UI command starts the page from it. Idling
        // the main looper lets the command run, and the Intent it started is then used to build
        // and set up the real page.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PbUIManager.getInstance().execUICommand(new PbUICommand(802004, host, new Intent(), false));
        ShadowLooper.idleMainLooper();
        return Robolectric.buildActivity(PbTradePwdChangeActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    /** A confirmation that differs from the new password in a capital is refused, and nothing is changed. */
    @Test
    public void confirmationDifferingInACapitalIsRefused() throws Exception {
        // The mismatch is reported right after the click, so the message is asserted at once, with
        // no wait.
        PbMobileApplication.initApp(RuntimeEnvironment.getApplication());
        int cid = PbBankTransferTest.login("880002", "222222");
        int status = PbMobileApplication.APP_STATUS;
        PbMobileApplication.APP_STATUS = 1; // the galrero part has started
        try {
            PbTradePwdChangeActivity page = open();
            type(page, R.id.edit_mima_old, "222222");
            type(page, R.id.edit_mima, "Pw3333");
            type(page, R.id.edit_mima2, "pw3333");
            page.findViewById(R.id.btn_trade_mima_change).performClick();
            assertEquals("两次输入密码不一致,请重新输入!", PbBankTransferTest.message());
        } finally {
            PbMobileApplication.APP_STATUS = status;
            JSONObject back = new JSONObject(); // had it been changed
            back.put("253", "Pw3333");
            back.put("166", "222222");
            com.galrero.pbkit.trade.PbTradeController.getInstance().WTRequest(-1, -1, cid, 6023, back.toJSONString());
            cid = PbBankTransferTest.login("880002", "222222"); // one trade thread answers in order: the put-back's reply is in before this test ends
            // Logs out the cid of the login just made, not the one from the start of the test.
            PbJYDataManager.getInstance().logoutAccount(cid);
        }
    }

    @Test
    public void tradePasswordIsChangedOnlyWithTheRightOldOne() throws Exception {
        PbMobileApplication.initApp(RuntimeEnvironment.getApplication());
        int cid = PbBankTransferTest.login("880002", "222222");
        int status = PbMobileApplication.APP_STATUS;
        PbMobileApplication.APP_STATUS = 1; // the galrero part has started
        // Set only once the success message has been seen, so the finally block sends the put-back
        // only when the password has really become Pw3333.
        boolean changed = false;
        try {
            PbTradePwdChangeActivity page = open();
            // The title and hint are checked before any typing, to make sure the opened page is
            // the change page.
            assertEquals("交易密码修改", ((TextView) page.findViewById(R.id.tv_public_head_middle_name)).getText().toString());
            assertEquals("请输入原交易密码", ((EditText) page.findViewById(R.id.edit_mima_old)).getHint().toString());

            // The wrong old password comes first. Its error dialog has to be closed with its
            // positive button before the second attempt can show its own message.
            change(page, "111111", "Pw3333");
            PbBankTransferTest.waitUntil(() -> PbBankTransferTest.message().equals("原密码错误"));
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();

            change(page, "222222", "Pw3333"); // a capital, typed with 大写
            PbBankTransferTest.waitUntil(() -> PbBankTransferTest.message().equals("密码修改成功"));
            changed = true;
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
            // Confirming the success dialog finishes the page.
            assertTrue(page.isFinishing());

            // Logging out and back in with Pw3333 shows the change took effect on the trade side.
            // cid is reassigned so the finally block works on this new session.
            PbJYDataManager.getInstance().logoutAccount(cid);
            cid = PbBankTransferTest.login("880002", "Pw3333");
            assertEquals("880002", PbJYDataManager.getInstance().getUserByCid(cid).getAccount());
        } finally {
            PbMobileApplication.APP_STATUS = status;
            if (changed) {
                JSONObject back = new JSONObject();
                back.put("253", "Pw3333");
                back.put("166", "222222");
                com.galrero.pbkit.trade.PbTradeController.getInstance().WTRequest(-1, -1, cid, 6023, back.toJSONString());
                cid = PbBankTransferTest.login("880002", "222222"); // as above
            }
            // Runs in both outcomes: it logs out either the session from the start of the test or
            // the one from the put-back login.
            PbJYDataManager.getInstance().logoutAccount(cid);
        }
    }
}
