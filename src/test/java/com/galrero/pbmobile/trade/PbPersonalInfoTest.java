/*
 * Robolectric tests that open a stock account's personal info page from the trade tab, check its
 * fields, and change the mobile number through the page's verify-then-save flow. openInfo sets the
 * login type to "0", logs in, raises APP_STATUS, builds the main page at the trade tab and taps
 * 个人信息. It stores the cid, the old status and the main page controller in fields, which the @After
 * method uses to undo it. Tests that change the number send a trade-module request holding
 * 13800000004 in finally, the number the tests expect before any change.
 */
package com.galrero.pbmobile.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbBaseMainActivity;
import com.galrero.pbmobile.trade.personalinfo.PbPersonalInfoActivity;
import com.galrero.uimanager.data.PbJYDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J23: a stock account's personal info is shown from the trade module, and the holder changes the mobile number. */
@RunWith(RobolectricTestRunner.class)
public class PbPersonalInfoTest {

    private final PbJYDataManager jy = PbJYDataManager.getInstance();
    /**
     * Set by openInfo; logout passes it to logoutAccount after every test.
     */
    private int cid;
    private int status;
    /**
     * Built by openInfo and handed to PbTradeOrderPageTest.close after each test.
     */
    private ActivityController<PbBaseMainActivity> page;

    /** The stock account logged in, its trade tab's 个人信息 entry tapped: the page it opens. */
    private PbPersonalInfoActivity openInfo(String account, String password) throws Exception {
        PbMobileApplication.initApp(RuntimeEnvironment.getApplication());
        jy.setLoginType("0"); // a stock account, as the login page's type list sets it
        cid = PbBankTransferTest.login(account, password);
        // Saved before being set to 1, so logout can put back whatever the process had.
        status = PbMobileApplication.APP_STATUS;
        PbMobileApplication.APP_STATUS = 1;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PbBaseMainActivity.class).putExtra("pageId", 902000);
        page = Robolectric.buildActivity(PbBaseMainActivity.class, intent).setup();
        // Lets the trade tab finish loading so its 个人信息 entry is in the window before the text
        // search.
        ShadowLooper.idleMainLooper();
        PbBankTransferTest.findByText(page.get().getWindow().getDecorView(), "个人信息").performClick();
        // The info page is built from the intent the main page recorded as started; Robolectric
        // does not launch it by itself.
        return Robolectric.buildActivity(PbPersonalInfoActivity.class, shadowOf(page.get()).getNextStartedActivity()).setup().get();
    }

    /** The page's 修改, verified as the holder (赵六), its mobile field changed to the number and saved: that field on the page opened again. */
    private static EditText changeMobile(PbPersonalInfoActivity info, EditText mobile, String number) throws Exception {
        // 修改 shows a verify dialog, reached as the latest dialog shown.
        info.findViewById(R.id.btn_modify).performClick();
        Dialog verify = ShadowDialog.getLatestDialog();
        ((EditText) verify.findViewById(R.id.et_idcard_name)).setText("赵六");
        ((EditText) verify.findViewById(R.id.et_idcard_num)).setText("310101199004041234");
        verify.findViewById(R.id.btn_confirm).performClick();
        // The test waits until the mobile field becomes enabled, taken as the sign that
        // verification was accepted, before typing.
        PbBankTransferTest.waitUntil(mobile::isEnabled);
        mobile.setText(number);
        info.findViewById(R.id.btn_save).performClick();
        // The save counts as done once the 修改完成 toast appears.
        PbBankTransferTest.waitUntil(() -> "修改完成".equals(ShadowToast.getTextOfLatestToast()));
        // A new page built from the same intent loads the details again, so the returned field
        // shows the stored value rather than the text just typed.
        PbPersonalInfoActivity again = Robolectric.buildActivity(PbPersonalInfoActivity.class, info.getIntent()).setup().get();
        return again.findViewById(R.id.et_cellphone_number);
    }

    @org.junit.After
    public void logout() {
        // Undoes openInfo in reverse; the login type "0" it set is replaced by "8".
        PbTradeOrderPageTest.close(page);
        PbMobileApplication.APP_STATUS = status;
        jy.logoutAccount(cid);
        jy.setLoginType("8");
    }

    @Test
    public void eachAccountSeesItsOwnDetails() throws Exception {
        PbPersonalInfoActivity info = openInfo("880001", "111111");
        EditText mobile = info.findViewById(R.id.et_cellphone_number);
        // The details arrive after the page opens; waiting for this account's mobile both syncs
        // and checks, and only then are the other fields read.
        PbBankTransferTest.waitUntil(() -> "13800000001".equals(mobile.getText().toString()));
        assertEquals("880001", ((EditText) info.findViewById(R.id.et_customer_id)).getText().toString());
        assertEquals("北京市朝阳区建国路1号", ((EditText) info.findViewById(R.id.et_address)).getText().toString());
    }

    /** Each detail shows its name beside it once its field holds the account's value. */
    @Test
    public void eachDetailIsShownBesideItsName() throws Exception {
        PbPersonalInfoActivity info = openInfo("880001", "111111");
        EditText mobile = info.findViewById(R.id.et_cellphone_number);
        // Waits for any value. Then, for each field, it searches the field's parent for a view
        // whose text equals the field's hint and requires that view to be on screen.
        PbBankTransferTest.waitUntil(() -> mobile.length() > 0);
        for (int id : new int[]{R.id.et_customer_id, R.id.et_cellphone_number, R.id.et_tel, R.id.et_address, R.id.et_email, R.id.et_post_code}) {
            EditText field = info.findViewById(id);
            View name = PbBankTransferTest.findByText((View) field.getParent(), String.valueOf(field.getHint()));
            assertTrue(field.getHint() + " shown", name != null && name.isShown());
        }
    }

    @Test
    public void holderSeesAndChangesTheContactDetails() throws Exception {
        PbPersonalInfoActivity info = openInfo("880004", "444444");
        // The finally request runs even when the change fails, so later runs start from the first
        // number.
        try {
            EditText mobile = info.findViewById(R.id.et_cellphone_number);
            PbBankTransferTest.waitUntil(() -> "13800000004".equals(mobile.getText().toString()));
            assertEquals("880004", ((EditText) info.findViewById(R.id.et_customer_id)).getText().toString());
            assertEquals(View.VISIBLE, info.findViewById(R.id.btn_modify).getVisibility());
            // VISIBLE alone is not enough: isShown also needs every parent to be visible.
            assertEquals(true, info.findViewById(R.id.btn_modify).isShown());

            // the trade module keeps the new number: the page opened again shows it
            EditText shown = changeMobile(info, mobile, "13900000004");
            PbBankTransferTest.waitUntil(() -> "13900000004".equals(shown.getText().toString()));
        } finally {
            ((com.galrero.tradeModule.PbTradeRequestService) com.galrero.h5browser.engine.impl.PbH5Utils.queryModule("PbModuleTrade"))
                    .WTRequest(0, 0, cid, 20009, "{\"281\":\"13800000004\"}");
        }
    }

    /** A number saved with its country code's plus sign is kept as typed. */
    @Test
    public void mobileNumberKeepsItsPlusSign() throws Exception {
        PbPersonalInfoActivity info = openInfo("880004", "444444");
        try {
            EditText mobile = info.findViewById(R.id.et_cellphone_number);
            PbBankTransferTest.waitUntil(() -> "13800000004".equals(mobile.getText().toString()));
            EditText shown = changeMobile(info, mobile, "+8613900000004");
            // Waits for the reloaded field to fill before comparing, so a dropped plus sign fails
            // as a mismatch rather than a timeout.
            PbBankTransferTest.waitUntil(() -> shown.length() > 0);
            assertEquals("+8613900000004", shown.getText().toString());
        } finally {
            ((com.galrero.tradeModule.PbTradeRequestService) com.galrero.h5browser.engine.impl.PbH5Utils.queryModule("PbModuleTrade"))
                    .WTRequest(0, 0, cid, 20009, "{\"281\":\"13800000004\"}");
        }
    }
}
