package com.galrero.pbmobile.hq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.PopupWindow;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.menu.PbMenuItemText;
import com.galrero.pbmobile.home.PbBaseMainActivity;
import com.galrero.pbmobile.settings.PbWaiPanHQSettingActivity;
import com.galrero.pbmobile.trade.PbBankTransferTest;
import com.galrero.pbmobile.trade.login.PbTradeLoginUIController;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.uicontroll.PbUIManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J4: the mine tab's quote-account row opens the quote login page, which logs the typed account in at the quote engine (a wrong password is refused), keeps it for the run and closes; the row then shows it. */
@RunWith(RobolectricTestRunner.class)
public class PbHQLoginTest {

    private PbGlobalData gd;
    private boolean accLogin;
    private boolean save;
    private String account;
    private String pwd;
    private int top;
    private int status;
    private ActivityController<PbHQLoginActivity> login;
    private ActivityController<PbBaseMainActivity> mine;

    /** The mine tab of the started part, its quote account not logged in yet. */
    @Before
    public void openTheMineTab() {
        PbMobileApplication.initApp(RuntimeEnvironment.getApplication());
        gd = PbGlobalData.getInstance();
        accLogin = gd.isHQAccLogin();
        save = gd.isSaveLoginHQInfo();
        account = gd.getJGAccount();
        pwd = gd.getJGPwd();
        top = PbUIManager.getInstance().getTopPageId();
        status = PbMobileApplication.APP_STATUS;
        PbMobileApplication.APP_STATUS = 1; // started
        gd.setHQAccLogin(false);
        mine = Robolectric.buildActivity(PbBaseMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PbBaseMainActivity.class).putExtra("pageId", 805001)).setup();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void restore() {
        if (login != null) {
            login.pause().stop().destroy(); // off the app's activity stack
        }
        // destroying the main page would exit the app: it only leaves the page stack
        mine.pause().stop();
        PbTradeLoginUIController.getInstance().removeListener(mine.get());
        PbActivityStack.getInstance().removeActivity(mine.get());
        PbMobileApplication.APP_STATUS = status;
        gd.setHQAccLogin(accLogin);
        gd.setIsSaveLoginHQInfo(save);
        gd.setIsAutoLoginHQ(false);
        gd.saveJGAccInfoToFile(account, pwd);
        PbUIManager.getInstance().getUIListener(801704).unRegHandler();
        PbUIManager.getInstance().registerTop(top);
    }

    /** Taps the mine tab's quote-account row (the row that shows this text); returns the page it opened. */
    private Intent tapAccountRow(String shown) {
        View row = PbBankTransferTest.findByText(mine.get().getWindow().getDecorView(), shown);
        while (!(row instanceof PbMenuItemText)) {
            row = (View) row.getParent();
        }
        row.performClick();
        return shadowOf(mine.get()).getNextStartedActivity();
    }

    /** Taps 登录 on the login page until it closes. */
    private static void logIn(PbHQLoginActivity page) throws InterruptedException {
        page.findViewById(R.id.btn_trade_login).performClick();
        for (int i = 0; i < 500 && !page.isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    @Test
    public void loginPageLogsTheAccountInAndCloses() throws Exception {
        // the mine tab's quote-account row, not logged in yet
        Intent started = tapAccountRow("未登录");
        assertEquals(PbHQLoginActivity.class.getName(), started.getComponent().getClassName());
        login = Robolectric.buildActivity(PbHQLoginActivity.class, started).setup();
        PbHQLoginActivity page = login.get();

        type(page.findViewById(R.id.edit_zhanghu), "880001");
        // a wrong password: the quote engine refuses the account with its reason
        type(page.findViewById(R.id.edit_mima), "222222");
        page.findViewById(R.id.btn_trade_login).performClick();
        for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // the engine's reason, or (once quotes were connected before, when the app reconnects) its own
        String refused = ShadowToast.getTextOfLatestToast();
        assertTrue(refused, refused.equals("行情账号或密码错误!") || refused.equals("登录失败!"));
        assertTrue(!page.isFinishing() && !gd.isHQAccLogin());

        type(page.findViewById(R.id.edit_mima), "删除删除删除删除删除删除111111");
        // not kept on the device (保存账号 off): the account still serves this run
        ((CheckBox) page.findViewById(R.id.cb_save_zhanghu)).setChecked(false);
        logIn(page);
        assertTrue(page.isFinishing());
        assertEquals(PbHQLoginFragment.RESULT_OK, shadowOf(page).getResultCode());
        assertTrue(gd.isHQAccLogin());
        assertEquals("880001", gd.getJGAccount());
        assertEquals("111111", gd.getJGPwd());
        // back on the mine tab, its row shows the logged-in account
        mine.pause().resume();
        ShadowLooper.idleMainLooper();
        assertTrue(PbBankTransferTest.findByText(mine.get().getWindow().getDecorView(), "880001") != null);
    }

    /** After a refused password, ✕ empties the password field: the password typed next is the one sent. */
    @Test
    public void clearedPasswordIsNotSentWithTheNextOne() throws Exception {
        login = Robolectric.buildActivity(PbHQLoginActivity.class, tapAccountRow("未登录")).setup();
        PbHQLoginActivity page = login.get();
        type(page.findViewById(R.id.edit_zhanghu), "880001");
        type(page.findViewById(R.id.edit_mima), "222222");
        page.findViewById(R.id.iv_mima_clear).performClick();
        type(page.findViewById(R.id.edit_mima), "111111");
        assertEquals(6, ((android.widget.EditText) page.findViewById(R.id.edit_mima)).getText().length());
        logIn(page);
        assertEquals("111111", gd.getJGPwd());
    }

    /** The logged-in account's row opens its page, which shows the account and logs it out (forgetting it on the device); the row then offers the login again. */
    @Test
    public void accountPageLogsTheAccountOut() throws Exception {
        login = Robolectric.buildActivity(PbHQLoginActivity.class, tapAccountRow("未登录")).setup();
        type(login.get().findViewById(R.id.edit_zhanghu), "880001");
        type(login.get().findViewById(R.id.edit_mima), "111111");
        ((CheckBox) login.get().findViewById(R.id.cb_save_zhanghu)).setChecked(true);
        logIn(login.get());
        mine.pause().resume();
        ShadowLooper.idleMainLooper();

        Intent started = tapAccountRow("880001");
        assertEquals(PbWaiPanHQSettingActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<PbWaiPanHQSettingActivity> account = Robolectric.buildActivity(PbWaiPanHQSettingActivity.class, started).setup();
        View page = account.get().getWindow().getDecorView();
        assertTrue(PbBankTransferTest.findByText(page, "行情账号：880001") != null);
        PbBankTransferTest.findByText(page, "退出登录").performClick();
        assertTrue(account.get().isFinishing());
        account.pause().stop().destroy();
        assertFalse(gd.isHQAccLogin());
        assertEquals("", PbPreferenceEngine.getInstance().getString("com.galrero.preference.application", "jgAccount", "?"));

        mine.pause().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(PbHQLoginActivity.class.getName(), tapAccountRow("未登录").getComponent().getClassName());
    }

    /** Taps the field, which opens the security keyboard, and presses its keys (digits, 删除 deletes one). */
    private static void type(View field, String text) {
        long now = SystemClock.uptimeMillis();
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        PopupWindow keyboard = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        for (String key : text.split("(?<=删除)|(?<=\\d)")) {
            press((ViewGroup) keyboard.getContentView(), key);
        }
    }

    private static void press(ViewGroup keys, String key) {
        for (int i = 0; i < keys.getChildCount(); i++) {
            View v = keys.getChildAt(i);
            if (v instanceof Button && key.contentEquals(((Button) v).getText())) {
                v.performClick();
            } else if (v instanceof ViewGroup) {
                press((ViewGroup) v, key);
            }
        }
    }
}
