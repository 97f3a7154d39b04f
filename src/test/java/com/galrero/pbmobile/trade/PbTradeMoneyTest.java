package com.galrero.pbmobile.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.menu.PbMenuItemText;
import com.galrero.pbmobile.stockdetail.PbMarketDetailTest;
import com.galrero.pbmobile.trade.transfer.PbTradeTransferActivity;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/** J17: the funds page lists the futures account's money rows from the trade module; its button opens the transfer page. */
@RunWith(RobolectricTestRunner.class)
public class PbTradeMoneyTest {

    /** The value shown in the row titled title. */
    private static String row(View root, String title) {
        View v = PbBankTransferTest.findByText(root, title);
        while (v != null && !(v instanceof PbMenuItemText)) {
            v = (View) v.getParent();
        }
        StringBuilder b = new StringBuilder();
        texts(v, b);
        return b.toString().replace(title, "").trim();
    }

    private static void texts(View v, StringBuilder b) {
        if (v instanceof TextView) {
            b.append(((TextView) v).getText()).append(' ');
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), b);
            }
        }
    }

    @Test
    public void fundsPageShowsTheAccountsMoney() throws Exception {
        PbMobileApplication.initApp(RuntimeEnvironment.getApplication());
        int cid = PbBankTransferTest.login("880002", "222222");
        int status = PbMobileApplication.APP_STATUS;
        PbMobileApplication.APP_STATUS = 1; // the galrero part has started
        try {
            PbTradeMoneyActivity page = open("50000.00").get();
            View root = page.findViewById(R.id.fl_money_content);
            assertEquals("50000.00", row(root, "客户权益"));
            // its type "2" asks for the transferable funds in 95 (its answer may follow the account's money, which the page shows first)
            PbBankTransferTest.waitUntil(() -> row(root, "可转资金").equals("50000.00"));
            assertEquals("0.00", row(root, "浮动盈亏"));
            assertTrue(((TextView) page.findViewById(R.id.tv_title_account)).getText().toString().startsWith("(资金账号："));

            // the key and its outline in a colour that shows on the white page
            TextView transfer = (TextView) PbBankTransferTest.findByText(root, "银期转账");
            assertNotEquals(Color.WHITE, transfer.getCurrentTextColor());
            transfer.performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(PbTradeTransferActivity.class.getName(),
                    shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        } finally {
            PbMobileApplication.APP_STATUS = status;
            PbJYDataManager.getInstance().logoutAccount(cid);
        }
    }

    /** In the black theme the funds page's rows and its 银期转账 key read on the page's fill. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // in a sandbox of its own: the theme goes to every page that other tests leave open
    public void fundsPageReadsInTheBlackTheme() throws Exception {
        PbMobileApplication.initApp(RuntimeEnvironment.getApplication());
        int cid = PbBankTransferTest.login("880002", "222222");
        int status = PbMobileApplication.APP_STATUS;
        PbMobileApplication.APP_STATUS = 1; // the galrero part has started
        PbThemeManager.getInstance().changeTheme(PbThemeManager.THEME_BLACK);
        try {
            View root = open("50000.00").get().findViewById(R.id.fl_money_content);
            for (TextView text : PbTradeOrderPageTest.views(root, TextView.class, new ArrayList<>())) {
                if (text.isShown() && text.length() > 0) {
                    PbMarketDetailTest.assertReadsOnItsFill(text);
                }
            }
        } finally {
            PbThemeManager.getInstance().changeTheme(PbThemeManager.THEME_WHITE);
            ShadowLooper.idleMainLooper();
            PbMobileApplication.APP_STATUS = status;
            PbJYDataManager.getInstance().logoutAccount(cid);
        }
    }

    /** Back from 银期转账 after a transfer in, the funds page shows the money with the amount transferred. */
    @Test
    public void fundsPageFollowsATransferIn() throws Exception {
        PbMobileApplication.initApp(RuntimeEnvironment.getApplication());
        int cid = PbBankTransferTest.login("880001", "111111");
        int status = PbMobileApplication.APP_STATUS;
        PbMobileApplication.APP_STATUS = 1; // the galrero part has started
        try {
            ActivityController<PbTradeMoneyActivity> funds = open("1000000.00");
            View root = funds.get().findViewById(R.id.fl_money_content);
            PbBankTransferTest.findByText(root, "银期转账").performClick();
            ShadowLooper.idleMainLooper();
            funds.pause().stop();
            PbTradeTransferActivity page = Robolectric.buildActivity(PbTradeTransferActivity.class,
                    shadowOf(funds.get()).getNextStartedActivity()).setup().get();
            PbBankTransferTest.waitUntil(() -> PbBankTransferTest.findByText(page.getWindow().getDecorView(), "工商银行") != null);
            PbBankTransferTest.typeOnSecurityKeyboard(page.findViewById(R.id.pb_et_zhuan_ru_jin_e), "1000.50");
            PbBankTransferTest.typeOnSecurityKeyboard(page.findViewById(R.id.pb_et_yhmm), "123456");
            page.findViewById(R.id.btn_confirm_transfer).performClick();
            PbBankTransferTest.waitUntil(() -> PbBankTransferTest.message().contains("流水号"));
            page.finish();
            funds.restart().resume();
            PbBankTransferTest.waitUntil(() -> !row(root, "可用资金").equals("1000000.00"));
            assertEquals("1001000.50", row(root, "可用资金"));
            assertEquals("1001000.50", row(root, "可转资金"));
        } finally {
            PbMobileApplication.APP_STATUS = status;
            PbJYDataManager.getInstance().Request_YZZZ_QZY(-1, -1, cid, "", "", "", "", "", "0", "1000.50", "");
            PbJYDataManager.getInstance().logoutAccount(cid);
        }
    }

    /** The funds page (802010), opened as the trade menu opens it, once it shows the account's money (its available funds). */
    private static ActivityController<PbTradeMoneyActivity> open(String available) throws InterruptedException {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PbUIManager.getInstance().execUICommand(new PbUICommand(802010, host, new Intent(), false));
        ShadowLooper.idleMainLooper();
        ActivityController<PbTradeMoneyActivity> page = Robolectric.buildActivity(PbTradeMoneyActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        View root = page.get().findViewById(R.id.fl_money_content);
        PbBankTransferTest.waitUntil(() -> row(root, "可用资金").equals(available));
        return page;
    }
}
