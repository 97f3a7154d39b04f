package com.zenbenia.ui.login;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradevik.hwqh.MainActivity;
import com.dradevik.hwqh.MainActivityTest;
import com.galrero.pbmobile.stockdetail.PbMarketDetailTest;
import com.star.mobile.StarApiAndroid;
import com.star.mobile.StarTrade;
import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.ui.R;
import com.zenbenia.ui.Zenbenia;
import com.zenbenia.ui.api.EsUIApi;
import com.zenbenia.ui.common.activity.EsDisclaimerActivity;
import com.zenbenia.ui.common.server.NetEventService;
import com.zenbenia.ui.common.setting.message.EsMessageActivity;
import com.zenbenia.ui.data.setting.EsLoginAccountData;
import com.zenbenia.ui.data.setting.EsMessageData;
import com.zenbenia.ui.quote.kline.KLineActivityTest;
import com.zenbenia.ui.quote.option.EsTacticOrderActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Logging in to a trading account: the company is chosen in the company list, the user and password are
 * typed, and the engine's answer makes the account the current one and closes the login; the account and
 * password it was asked to remember fill the login screen the next time. An account with an SMS check
 * logs in with the code sent to its phone, one with a settlement bill once the bill is confirmed, and the trade
 * tab then trades on it. The password's keyboard, the SMS check and the messages sent at login read in both skins.
 */
@RunWith(RobolectricTestRunner.class)
public class EsLoginActivityTest {

    private ActivityController<MainActivity> mMain;
    private ServiceController<NetEventService> mService;

    @After
    public void tearDown() {
        if (!mMain.get().isDestroyed()) { // a test in both skins closes its own
            mMain.destroy();
            mService.destroy();
        }
    }

    private ActivityController<EsLoginActivity> loginScreen() {
        return loginScreen(0);
    }

    /** The app's main screen; its settings tab's login key opens the login, on which the company is chosen. */
    private ActivityController<EsLoginActivity> loginScreen(int company) {
        Application app = RuntimeEnvironment.getApplication();
        Zenbenia.attachBaseContext(app);
        EsDataApi.initDataAPI(app, "test");
        EsDataApi.startUpDataAPI();
        EsUIApi.initConfiguration(app);
        // the connection service the start-up asks for, which tells the trade tab when an account's data are in
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        mService = Robolectric.buildService(NetEventService.class, shadowOf(app).getNextStartedService()).create();
        ShadowLooper.idleMainLooper();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowSettings.setCanDrawOverlays(true);

        mMain = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mMain.get();
        // the Options tab, seen before, goes on to its tactic order page only after a login it asked for
        MainActivityTest.openTab(main, 3);
        MainActivityTest.openTab(main, 7);
        main.findViewById(R.id.es_fragment_login_tv_login).performClick();
        Intent start = shadowOf(app).getNextStartedActivity();
        ActivityController<EsLoginActivity> controller = Robolectric.buildActivity(EsLoginActivity.class, start).setup().visible();
        EsLoginActivity login = controller.get();
        login.findViewById(R.id.rl_choose_site).performClick();
        Intent chooseCompany = shadowOf(login).getNextStartedActivityForResult().intent;
        EsCompanyListActivity companies = Robolectric.buildActivity(EsCompanyListActivity.class, chooseCompany).setup().get();
        RecyclerView list = companies.findViewById(R.id.es_activity_site_list_rv);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(company).itemView.performClick();
        shadowOf(login).receiveResult(chooseCompany, shadowOf(companies).getResultCode(),
                shadowOf(companies).getResultIntent());
        return controller;
    }

    @Test
    public void logsInToTheAccountOfTheChosenCompany() {
        ActivityController<EsLoginActivity> controller = loginScreen();
        EsLoginActivity login = controller.get();
        Intent start = login.getIntent();
        try {
            ((EditText) login.findViewById(R.id.et_login_user_no)).setText("10001");
            ((EditText) login.findViewById(R.id.et_login_password)).setText("111111");
            // the remember marks start off; remembering the password remembers the account too
            TextView rememberAccount = login.findViewById(R.id.itv_login_rember_account);
            assertEquals(login.getString(R.string.es_icon_keyboard_uncheck), rememberAccount.getText().toString());
            login.findViewById(R.id.itv_login_rember_password).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(login.getString(R.string.es_icon_keyboard_check), rememberAccount.getText().toString());
            // the statement is agreed to
            login.findViewById(R.id.ll_notice_check).performClick();
            ShadowLooper.idleMainLooper();
            login.findViewById(R.id.tv_login).performClick();
            ShadowLooper.idleMainLooper();

            EsLoginAccountData.LoginAccount current = EsLoginAccountData.getInstance().getCurrentAccount();
            assertEquals("ZB", current.getCompanyNo());
            assertEquals("10001", current.getUserNo());
            assertTrue(login.isFinishing());
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                assertNotEquals(EsTacticOrderActivity.class.getName(), next.getComponent().getClassName());
            }
            // the login screen opens again on the remembered account, its company and its password
            ActivityController<EsLoginActivity> again = Robolectric.buildActivity(EsLoginActivity.class, start).setup();
            assertEquals("正本期货 主站", ((EditText) again.get().findViewById(R.id.et_login_company)).getText().toString());
            assertEquals("10001", ((EditText) again.get().findViewById(R.id.et_login_user_no)).getText().toString());
            assertEquals("111111", ((EditText) again.get().findViewById(R.id.et_login_password)).getText().toString());
            again.destroy();
        } finally {
            // the login is shared by later tests: leave it as found, also when the test fails
            controller.destroy();
            EsDataApi.tradeLogout("ZB01", "ZB", "10001");
            EsLoginAccountData.getInstance().removeAccount("ZB", "10001", "ZB01");
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * At the company served by the Dipper trade API, Forgot password refuses an account without a phone on file with its
     * message; one with a phone proves itself with the code sent there and sets a new password, which then logs it in
     * (with the code of its login check) while the old one is refused.
     */
    @Test
    public void aForgottenPasswordIsResetWithTheCodeSentToThePhone() {
        ActivityController<EsLoginActivity> controller = loginScreen(2);
        EsLoginActivity login = controller.get();
        EditText user = login.findViewById(R.id.et_login_user_no);
        EditText password = login.findViewById(R.id.et_login_password);
        View forget = login.findViewById(R.id.tv_login_forget_password);
        try {
            assertTrue(forget.isShown());
            user.setText("30002");
            forget.performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(login.getString(R.string.es_authentication_activity_error_10067), ShadowToast.getTextOfLatestToast());

            user.setText("30001");
            forget.performClick();
            ShadowLooper.idleMainLooper();
            ActivityController<EsAuthenticationActivity> auth = Robolectric.buildActivity(EsAuthenticationActivity.class,
                    shadowOf(login).getNextStartedActivity()).setup();
            controller.pause().stop();
            auth.get().findViewById(R.id.es_activity_authentication_tv_get_code).performClick();
            ShadowLooper.idleMainLooper();
            ((EditText) auth.get().findViewById(R.id.es_activity_authentication_et_code))
                    .setText(StarApiAndroid.S_LastSmsCode("DP", "30001"));
            auth.get().findViewById(R.id.es_activity_authentication_tv_confirm).performClick();
            ShadowLooper.idleMainLooper();
            ActivityController<EsRestPasswordActivity> reset = Robolectric.buildActivity(EsRestPasswordActivity.class,
                    shadowOf(auth.get()).getNextStartedActivity()).setup();
            ((EditText) reset.get().findViewById(R.id.es_activity_password_et_new)).setText("135790");
            ((EditText) reset.get().findViewById(R.id.es_activity_password_et_repeat)).setText("135790");
            reset.get().findViewById(R.id.es_activity_password_tv_confirm).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(reset.get().isFinishing());
            auth.destroy();
            reset.destroy();
            controller.restart().resume();

            password.setText("777777");
            login.findViewById(R.id.ll_notice_check).performClick();
            ShadowLooper.idleMainLooper();
            login.findViewById(R.id.tv_login).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.es_custom_toast_dialog_tv_content))
                    .getText().toString().contains("10002"));
            password.setText("135790");
            login.findViewById(R.id.tv_login).performClick();
            ShadowLooper.idleMainLooper();
            Dialog sms = ShadowDialog.getLatestDialog();
            sms.findViewById(R.id.es_login_sms_tv_verified_code).performClick();
            ShadowLooper.idleMainLooper();
            ((EditText) sms.findViewById(R.id.es_login_sms_et_verified_code)).setText(StarApiAndroid.S_LastSmsCode("DP", "30001"));
            sms.findViewById(R.id.es_login_sms_tv_confirm).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals("30001", EsLoginAccountData.getInstance().getCurrentAccount().getUserNo());
        } finally {
            // the password is the data file's again for later tests
            EsDataApi.forceChangePassword("DP", "30001", "DIPPER01", "777777");
            controller.destroy();
            EsDataApi.tradeLogout("DIPPER01", "DP", "30001");
            EsLoginAccountData.getInstance().removeAccount("DP", "30001", "DIPPER01");
            ShadowLooper.idleMainLooper();
        }
    }

    /** The account and password typed on the login, the statement agreed to, and Log in tapped. */
    private static void agreeAndLogIn(EsLoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.et_login_user_no)).setText(user);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        login.findViewById(R.id.ll_notice_check).performClick();
        ShadowLooper.idleMainLooper();
        login.findViewById(R.id.tv_login).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The key's text reads on the colour of its shape (4.5:1). */
    private static void assertReadable(TextView key) {
        double contrast = PbMarketDetailTest.contrast(key.getCurrentTextColor(),
                ((GradientDrawable) key.getBackground()).getColor().getDefaultColor());
        assertTrue(key.getText() + " " + contrast, contrast >= 4.5);
    }

    /**
     * The settings' Log in several accounts lists an account whose password the login remembered, under its toolbar;
     * the Log in keys of both pages read on their fill, the multi-login's also once its account is checked and unchecked.
     */
    @Test
    public void aRememberedAccountIsListedUnderTheMultiLoginToolbar() {
        ActivityController<EsLoginActivity> controller = loginScreen();
        EsLoginActivity login = controller.get();
        try {
            assertReadable(login.findViewById(R.id.tv_login));
            ((EditText) login.findViewById(R.id.et_login_user_no)).setText("10001");
            ((EditText) login.findViewById(R.id.et_login_password)).setText("111111");
            // the password remembered: ticked, unless an earlier login of the account left it ticked
            TextView rememberPassword = login.findViewById(R.id.itv_login_rember_password);
            if (login.getString(R.string.es_icon_keyboard_uncheck).contentEquals(rememberPassword.getText())) {
                rememberPassword.performClick();
                ShadowLooper.idleMainLooper();
            }
            login.findViewById(R.id.ll_notice_check).performClick();
            ShadowLooper.idleMainLooper();
            login.findViewById(R.id.tv_login).performClick();
            ShadowLooper.idleMainLooper();
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

            mMain.get().findViewById(R.id.es_fragment_login_rl_trade_login).performClick();
            ActivityController<EsMultiLoginActivity> multi = Robolectric.buildActivity(EsMultiLoginActivity.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().visible();
            RecyclerView accounts = multi.get().findViewById(R.id.es_activity_multi_login_rv_account_list);
            assertTrue(accounts.getAdapter().getItemCount() > 0);
            assertTrue(accounts.getTop() >= multi.get().findViewById(R.id.es_activity_multi_login_toolbar).getBottom());
            View check = accounts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.es_item_multi_login_cb);
            for (int i = 0; i < 2; i++) {
                check.performClick();
                assertReadable(multi.get().findViewById(R.id.es_activity_multi_login_tv_login));
            }
            multi.destroy();
        } finally {
            controller.destroy();
            EsDataApi.tradeLogout("ZB01", "ZB", "10001");
            EsLoginAccountData.getInstance().removeAccount("ZB", "10001", "ZB01");
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void logsInWithTheCodeSentToTheAccountsPhone() throws InterruptedException {
        ActivityController<EsLoginActivity> controller = loginScreen();
        EsLoginActivity login = controller.get();
        try {
            agreeAndLogIn(login, "10002", "333333");

            // the account's check asks for a code sent by SMS to its phone, on a panel with a Get code key
            Dialog sms = ShadowDialog.getLatestDialog();
            assertEquals(login.getString(R.string.es_data_confirm_sms),
                    ((TextView) sms.findViewById(R.id.es_login_sms_send_type_tv)).getText().toString());
            TextView getCode = sms.findViewById(R.id.es_login_sms_tv_verified_code);
            assertEquals(login.getString(R.string.es_login_sms_dialog_get_code), getCode.getText().toString());
            assertTrue(getCode.getWidth() > 0 && getCode.getHeight() > 0);
            assertNotNull(((View) sms.findViewById(R.id.es_login_sms_dialog_fl_main).getParent()).getBackground());
            getCode.performClick();
            ShadowLooper.idleMainLooper();
            ((EditText) sms.findViewById(R.id.es_login_sms_et_verified_code))
                    .setText(StarApiAndroid.S_LastSmsCode("ZB", "10002"));
            sms.findViewById(R.id.es_login_sms_tv_confirm).performClick();
            ShadowLooper.idleMainLooper();

            assertEquals("10002", EsLoginAccountData.getInstance().getCurrentAccount().getUserNo());
            assertTrue(login.isFinishing());
            assertTheTradeTabTradesOn("10002");
        } finally {
            controller.destroy();
            EsDataApi.tradeLogout("ZB01", "ZB", "10002");
            EsLoginAccountData.getInstance().removeAccount("ZB", "10002", "ZB01");
            ShadowLooper.idleMainLooper();
        }
    }

    /** A password typed on the password's keyboard, then its Done: the field holds the password alone, and the keyboard closes. */
    @Test
    public void thePasswordKeyboardsDoneFinishesTheInput() {
        ActivityController<EsLoginActivity> controller = loginScreen();
        EsLoginActivity login = controller.get();
        try {
            EditText password = login.findViewById(R.id.et_login_password);
            password.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
            PopupWindow keyboard = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            ViewGroup digits = keyboard.getContentView().findViewById(R.id.es_safe_keyboard_number);
            for (char digit : "111111".toCharArray()) {
                for (int i = 0; i < digits.getChildCount(); i++) {
                    if (digits.getChildAt(i) instanceof TextView
                            && String.valueOf(digit).contentEquals(((TextView) digits.getChildAt(i)).getText())) {
                        digits.getChildAt(i).performClick();
                    }
                }
            }
            keyboard.getContentView().findViewById(R.id.es_safe_keyboard_tv_finish).performClick();
            assertEquals("111111", password.getText().toString());
            assertFalse(keyboard.isShowing());
        } finally {
            controller.destroy();
        }
    }

    /**
     * In the day and the night skin, what the login shows on its light fills reads there: the password's keyboard, the SMS
     * check of ZB 10002 and, once ZB 10001 is logged in, a message that its server sent, opened from the settings tab.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theKeyboardTheSmsCheckAndAMessageReadInBothSkins() {
        KLineActivityTest.inBothSkins(() -> {
            ActivityController<EsLoginActivity> controller = loginScreen();
            EsLoginActivity login = controller.get();
            Application app = RuntimeEnvironment.getApplication();
            try {
                login.findViewById(R.id.et_login_password).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
                View keyboard = shadowOf(app).getLatestPopupWindow().getContentView();
                for (TextView key : new TextView[]{keyboard.findViewById(R.id.es_safe_keyboard_tv_change),
                        keyboard.findViewById(R.id.es_safe_keyboard_tv_space), keyboard.findViewById(R.id.es_safe_keyboard_tv_finish),
                        (TextView) ((ViewGroup) keyboard.findViewById(R.id.es_safe_keyboard_rl_back)).getChildAt(0)}) {
                    PbMarketDetailTest.assertReadsOnItsFill(key);
                }
                agreeAndLogIn(login, "10002", "333333");
                Dialog sms = ShadowDialog.getLatestDialog();
                for (int text : new int[]{R.id.es_login_sms_tv_account, R.id.es_login_sms_send_type_tv,
                        R.id.es_login_sms_et_verified_code, R.id.es_login_sms_tv_cancel, R.id.es_login_sms_tv_confirm}) {
                    PbMarketDetailTest.assertReadsOnItsFill(sms.findViewById(text));
                }
                sms.findViewById(R.id.es_login_sms_tv_cancel).performClick();
                ((EditText) login.findViewById(R.id.et_login_user_no)).setText("10001");
                ((EditText) login.findViewById(R.id.et_login_password)).setText("111111");
                login.findViewById(R.id.tv_login).performClick();
                for (int i = 0; i < 100 && EsMessageData.getInstance().getData("10001#ZB#ZB01").isEmpty(); i++) {
                    ShadowLooper.idleMainLooper();
                    Thread.sleep(20);
                }
                mMain.get().findViewById(R.id.es_fragment_login_rl_message).performClick();
                ActivityController<EsMessageActivity> messages = Robolectric.buildActivity(EsMessageActivity.class,
                        shadowOf(app).getNextStartedActivity()).setup();
                ((ListView) messages.get().findViewById(R.id.es_activity_simple_list_lv)).performItemClick(null, 0, 0);
                Dialog message = ShadowDialog.getLatestDialog();
                for (int text : new int[]{R.id.es_custom_message_dialog_tv_title, R.id.es_custom_message_dialog_tv_content,
                        R.id.es_custom_message_dialog_cancel, R.id.es_custom_message_dialog_tv_next_center}) {
                    PbMarketDetailTest.assertReadsOnItsFill(message.findViewById(text));
                }
                messages.destroy();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            } finally {
                controller.destroy();
                mMain.destroy();
                mService.destroy();
                EsDataApi.tradeLogout("ZB01", "ZB", "10002");
                EsDataApi.tradeLogout("ZB01", "ZB", "10001");
                EsLoginAccountData.getInstance().removeAccount("ZB", "10001", "ZB01");
                ShadowLooper.idleMainLooper();
            }
        });
    }

    @Test
    public void logsInOnceTheAccountsBillIsConfirmed() throws Exception {
        ActivityController<EsLoginActivity> controller = loginScreen();
        EsLoginActivity login = controller.get();
        try {
            agreeAndLogIn(login, "10003", "444444");

            // the account's settlement bill is shown to be confirmed
            Intent billPage = shadowOf(login).getNextStartedActivityForResult().intent;
            ActivityController<EsDisclaimerActivity> bill = Robolectric.buildActivity(EsDisclaimerActivity.class, billPage).setup();
            bill.get().findViewById(R.id.es_activity_disclaimer_tv_confirm).performClick();
            shadowOf(login).receiveResult(billPage, shadowOf(bill.get()).getResultCode(), shadowOf(bill.get()).getResultIntent());
            bill.destroy();
            ShadowLooper.idleMainLooper();

            assertEquals("10003", EsLoginAccountData.getInstance().getCurrentAccount().getUserNo());
            assertTheTradeTabTradesOn("10003");
        } finally {
            controller.destroy();
            EsDataApi.tradeLogout("ZB01", "ZB", "10003");
            EsLoginAccountData.getInstance().removeAccount("ZB", "10003", "ZB01");
            // the bill waits to be confirmed again in later tests
            Field confirmed = StarTrade.class.getDeclaredField("billConfirmed");
            confirmed.setAccessible(true);
            ((Set<?>) confirmed.get(null)).remove("ZB/10003");
            ShadowLooper.idleMainLooper();
        }
    }

    /** On the default screen the Log in key shows whole, its word within its padding, once the page is scrolled to it. */
    @Test
    public void theLogInKeyShowsWholeOnceScrolledTo() {
        ActivityController<EsLoginActivity> controller = loginScreen();
        try {
            TextView key = controller.get().findViewById(R.id.tv_login);
            key.requestRectangleOnScreen(new Rect(0, 0, key.getWidth(), key.getHeight()), true);
            Rect shown = new Rect();
            assertTrue(key.getGlobalVisibleRect(shown) && shown.height() == key.getHeight()
                    && key.getHeight() >= key.getPaddingTop() + key.getLineHeight() + key.getPaddingBottom());
        } finally {
            controller.destroy();
        }
    }

    /** A saved account is no longer saved once its delete key in the login's account list is tapped and agreed to. */
    @Test
    public void aSavedAccountIsDeletedFromTheAccountList() {
        ActivityController<EsLoginActivity> controller = loginScreen();
        EsLoginActivity login = controller.get();
        EsLoginAccountData.LoginAccount saved = new EsLoginAccountData.LoginAccount();
        saved.setCompanyNo("ZB");
        saved.setUserNo("10005");
        saved.setAddrTypeNo("ZB01");
        EsLoginAccountData.getInstance().addNewSavedAccount(saved);
        try {
            int count = EsLoginAccountData.getInstance().getmListSavedLoginData().size();
            login.findViewById(R.id.rl_switch_account).performClick();
            ShadowLooper.idleMainLooper();
            RecyclerView rows = ShadowDialog.getLatestDialog().findViewById(R.id.es_new_custom_list_dialog_rv_list);
            View delete = rows.findViewHolderForAdapterPosition(0).itemView
                    .findViewById(R.id.es_new_custom_list_dialog_item_tv_delete);
            assertEquals(View.VISIBLE, delete.getVisibility());
            delete.performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.ed_base_custom_dialog_setting).performClick();
            assertEquals(count - 1, EsLoginAccountData.getInstance().getmListSavedLoginData().size());
            assertNull(EsLoginAccountData.getInstance().getLoginDataInSp("10005", "ZB", "ZB01"));
        } finally {
            EsLoginAccountData.getInstance().removeSavedAccount(saved);
            controller.destroy();
        }
    }

    /**
     * Deleting the account in the form fills it from the first account left; one remembered without its password
     * leaves the password empty, not its stored mark, which a login would send as the password.
     */
    @Test
    public void deletingTheFormsAccountFillsTheNextOneWithoutAStoredPassword() {
        ActivityController<EsLoginActivity> controller = loginScreen();
        EsLoginActivity login = controller.get();
        EsLoginAccountData.LoginAccount[] saved = new EsLoginAccountData.LoginAccount[2];
        String[][] accounts = {{"10004", "&"}, {"10005", "666666"}};
        for (int i = 0; i < 2; i++) {
            saved[i] = new EsLoginAccountData.LoginAccount();
            saved[i].setCompanyNo("ZB");
            saved[i].setCompanyName("正本期货");
            saved[i].setAddrTypeNo("ZB01");
            saved[i].setAddrTypeName("主站");
            saved[i].setTradeApi("DaystarApi");
            saved[i].setUserNo(accounts[i][0]);
            saved[i].setPassword(accounts[i][1]);
            EsLoginAccountData.getInstance().addNewSavedAccount(saved[i]);
        }
        try {
            ((EditText) login.findViewById(R.id.et_login_user_no)).setText("10005");
            login.findViewById(R.id.rl_switch_account).performClick();
            ShadowLooper.idleMainLooper();
            RecyclerView rows = ShadowDialog.getLatestDialog().findViewById(R.id.es_new_custom_list_dialog_rv_list);
            rows.findViewHolderForAdapterPosition(0).itemView
                    .findViewById(R.id.es_new_custom_list_dialog_item_tv_delete).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.ed_base_custom_dialog_setting).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals("10004", ((EditText) login.findViewById(R.id.et_login_user_no)).getText().toString());
            assertEquals("", ((EditText) login.findViewById(R.id.et_login_password)).getText().toString());
        } finally {
            for (EsLoginAccountData.LoginAccount account : saved) {
                EsLoginAccountData.getInstance().removeSavedAccount(account);
            }
            EsLoginAccountData.getInstance().setSavedData();
            controller.destroy();
        }
    }

    /** A touch on the company field opens the company list; a typed user number or password shows its clear key. */
    @Test
    public void companyFieldOpensTheListAndTypingShowsTheClearKeys() {
        ActivityController<EsLoginActivity> controller = loginScreen();
        EsLoginActivity login = controller.get();
        try {
            View company = login.findViewById(R.id.et_login_company);
            company.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
            company.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
            assertEquals(EsCompanyListActivity.class.getName(),
                    shadowOf(login).getNextStartedActivityForResult().intent.getComponent().getClassName());

            for (int[] field : new int[][]{{R.id.et_login_user_no, R.id.rl_clear_info}, {R.id.et_login_password, R.id.rl_clear_psd}}) {
                EditText edit = login.findViewById(field[0]);
                edit.setText("");
                edit.requestFocus();
                assertEquals(View.GONE, login.findViewById(field[1]).getVisibility());
                edit.setText("10004");
                assertEquals(View.VISIBLE, login.findViewById(field[1]).getVisibility());
            }
        } finally {
            controller.destroy();
        }
    }

    /** The trade tab trades on the account once the service has heard its data are in: it no longer asks to log in. */
    private void assertTheTradeTabTradesOn(String userNo) throws InterruptedException {
        for (int i = 0; i < 100 && !EsLoginAccountData.getInstance().isTradeDataCompleted("ZB", "ZB01", userNo); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        MainActivityTest.openTab(mMain.get(), 4);
        assertEquals(View.GONE, mMain.get().findViewById(R.id.es_trade_loading_login_init).getVisibility());
    }
}
