package com.galrero.pbmobile.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.home.PbBaseMainActivity;
import com.galrero.pbmobile.stockdetail.PbMarketDetailTest;
import com.galrero.pbmobile.trade.home.PbTradeHomeFragment;
import com.galrero.pbmobile.trade.login.PbTradeLoginFragment;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/**
 * J15: the trade tab asks for a login; the account type chosen in the type list is the one logged in, and
 * 切换账户's 添加账户 logs a further account in beside the first; left without a login, it gives the first back.
 */
@RunWith(RobolectricTestRunner.class)
public class PbTradeLoginTest {

    private final PbJYDataManager jy = PbJYDataManager.getInstance();
    private final ArrayList<Integer> cids = new ArrayList<>();
    private int earlierCid;
    private int status;
    private ActivityController<PbBaseMainActivity> page;
    private PbBaseMainActivity main;

    /** Opens the trade tab through its page command with no trade account logged in. */
    @Before
    public void openTradeTab() {
        PbMobileApplication.initApp(RuntimeEnvironment.getApplication());
        earlierCid = jy.getCurrentCid();
        status = PbMobileApplication.APP_STATUS;
        PbMobileApplication.APP_STATUS = 1; // the galrero part has started, with its tabs
        com.galrero.uimanager.data.PbGlobalData.getInstance().initNavigatorFromAppCfg(false);
        jy.clearCurrentCid(); // no trade account logged in
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Intent tab = new Intent();
        tab.putExtra("pageId", 802000);
        PbUIManager.getInstance().execUICommand(new PbUICommand(802000, host, tab, false));
        ShadowLooper.idleMainLooper();
        page = Robolectric.buildActivity(PbBaseMainActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        main = page.get();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void close() {
        // destroying the main page would exit the app: it leaves the page stack and stops
        // listening to trade logins
        page.pause().stop();
        com.galrero.pbmobile.trade.login.PbTradeLoginUIController.getInstance().removeListener(main);
        com.galrero.pbmobile.PbActivityStack.getInstance().removeActivity(main);
        PbMobileApplication.APP_STATUS = status;
        for (int cid : cids) {
            jy.logoutAccount(cid);
        }
        jy.setLoginType("8");
        jy.resetGotoLoginType();
        jy.setCurrentCid(earlierCid);
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(com.galrero.pbmobile.R.id.flayout_content_main);
    }

    /** Types the account and password on the login page and taps 登录; waits for the trade page it opens. */
    private void login(String account, String password, Class<? extends Fragment> tradePage) throws InterruptedException {
        ArrayList<EditText> fields = new ArrayList<>();
        collectEdits(main.getWindow().getDecorView(), fields);
        fields.get(0).setText(account);
        fields.get(1).setText(password);
        PbBankTransferTest.findByText(main.getWindow().getDecorView(), "登录").performClick();
        PbBankTransferTest.waitUntil(() -> tradePage.isInstance(shown()));
        cids.add(jy.getCurrentCid());
    }

    /** Taps the trade home's account key; returns the list of 切换账户, its page shown over the paused main page. */
    private ListView openAccounts() {
        main.findViewById(com.galrero.pbmobile.R.id.img_public_head_right_user).performClick();
        page.pause();
        Activity accounts = Robolectric.buildActivity(PbTradeAccountSwitchActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        return (ListView) ((android.view.ViewGroup) ((android.view.ViewGroup) accounts.findViewById(android.R.id.content))
                .getChildAt(0)).getChildAt(1);
    }

    /** 切换账户's 添加账户 tapped, back on the main page. */
    private void addAccount() {
        PbBankTransferTest.findByText(openAccounts().getRootView(), "添加账户").performClick();
        page.resume();
        ShadowLooper.idleMainLooper();
    }

    /** Picks the account type (its login type) in the login page's type list. */
    private void chooseType(String loginType) {
        PbBankTransferTest.findByText(main.getWindow().getDecorView(), "账户类型：期货交易 ▼").performClick();
        Intent choose = shadowOf(main).getNextStartedActivityForResult().intent;
        ArrayList<String> types = (ArrayList<String>) choose.getSerializableExtra("LoginTypeList");
        int row = types.indexOf(loginType);
        PbTradeLeiXingActivity typeList = Robolectric.buildActivity(PbTradeLeiXingActivity.class, choose).setup().get();
        ListView rows = typeList.findViewById(com.galrero.pbmobile.R.id.lv_jy_type);
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        assertTrue(typeList.isFinishing());
        shadowOf(main).receiveResult(choose, shadowOf(typeList).getResultCode(), shadowOf(typeList).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** In the black theme the type list's names, the chosen one and the others, read on its fill. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // in a sandbox of its own: the theme goes to every page that other tests leave open
    public void typeListReadsInTheBlackTheme() {
        PbThemeManager.getInstance().changeTheme(PbThemeManager.THEME_BLACK);
        try {
            PbBankTransferTest.findByText(main.getWindow().getDecorView(), "账户类型：期货交易 ▼").performClick();
            Intent choose = shadowOf(main).getNextStartedActivityForResult().intent;
            ListView rows = Robolectric.buildActivity(PbTradeLeiXingActivity.class, choose).setup().visible().get()
                    .findViewById(com.galrero.pbmobile.R.id.lv_jy_type);
            assertEquals(3, rows.getChildCount()); // 期货交易 (chosen), 证券交易, 黄金交易
            for (int i = 0; i < rows.getChildCount(); i++) {
                PbMarketDetailTest.assertReadsOnItsFill((TextView) rows.getChildAt(i));
            }
        } finally {
            PbThemeManager.getInstance().changeTheme(PbThemeManager.THEME_WHITE);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The login fields' names (资金账号, 交易密码), their placeholders, read on the page's fill. */
    @Test
    public void loginFieldNamesReadOnThePage() {
        ArrayList<EditText> fields = new ArrayList<>();
        collectEdits(main.getWindow().getDecorView(), fields);
        assertEquals("资金账号", fields.get(0).getHint().toString());
        for (EditText field : fields) {
            assertTrue(field.getHint() + " readable", PbMarketDetailTest.contrast(field.getCurrentHintTextColor(), PbMarketDetailTest.behind(field)) >= 4.5);
        }
    }

    @Test
    public void loginWithTheChosenAccountTypeShowsThatTypesTradePage() throws Exception {
        chooseType("7");
        assertTrue(PbBankTransferTest.findByText(main.getWindow().getDecorView(), "账户类型：黄金交易 ▼").isShown());
        login("880002", "222222", PbTradeGuideFragment.class);

        PbTradeData data = jy.getCurrentTradeData();
        assertEquals("880002", data.getZjzh());
        assertEquals("7", data.mLoginType);
    }

    /**
     * A gold account's trade tab (the guide) offers no 个人信息 (its page handles the replies of stock and option accounts
     * only), and opens its type's order page from 委托下单.
     */
    @Test
    public void guideTabOffersNoPersonalInfoToAGoldAccountAndOpensTheOrderPageOfItsAccountType() throws Exception {
        chooseType("7");
        login("880002", "222222", PbTradeGuideFragment.class);
        assertTrue(PbBankTransferTest.findByText(main.getWindow().getDecorView(), "委托下单").isShown());
        android.view.View info = PbBankTransferTest.findByText(main.getWindow().getDecorView(), "个人信息");
        assertTrue(info == null || !info.isShown());
        shadowOf(main).clearNextStartedActivities(); // the type list
        PbBankTransferTest.findByText(main.getWindow().getDecorView(), "委托下单").performClick();
        Intent[] started = new Intent[1];
        PbBankTransferTest.waitUntil(() -> (started[0] = shadowOf(main).peekNextStartedActivity()) != null);
        assertEquals(com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals(802601, started[0].getIntExtra("pageId", 0));
    }

    /** A stock account's trade tab offers no 期权行权: its page serves option accounts only. */
    @Test
    public void guideTabOffersNoExerciseToAStockAccount() throws Exception {
        chooseType("0");
        login("880001", "111111", PbTradeGuideFragment.class);
        assertTrue(PbBankTransferTest.findByText(main.getWindow().getDecorView(), "委托下单").isShown());
        android.view.View exercise = PbBankTransferTest.findByText(main.getWindow().getDecorView(), "期权行权");
        assertTrue(exercise == null || !exercise.isShown());
    }

    /**
     * A stock account's trade tab offers no 资金查询: its page serves types 8 and 9 only; and it names its bank transfer as
     * the page it opens does: 银证转账, not the futures' 银期转账.
     */
    @Test
    public void guideTabOffersNoFundsToAStockAccountAndNamesItsBankTransfer() throws Exception {
        chooseType("0");
        login("880001", "111111", PbTradeGuideFragment.class);
        android.view.View funds = PbBankTransferTest.findByText(main.getWindow().getDecorView(), "资金查询");
        assertTrue(funds == null || !funds.isShown());
        android.view.View transfer = PbBankTransferTest.findByText(main.getWindow().getDecorView(), "银证转账");
        assertTrue(transfer != null && transfer.isShown());
        assertEquals(null, PbBankTransferTest.findByText(main.getWindow().getDecorView(), "银期转账"));
    }

    @Test
    public void addAccountLogsASecondAccountInBesideTheFirstAndEachCanBePicked() throws Exception {
        login("880003", "333333", PbTradeHomeFragment.class);
        addAccount();
        assertTrue(shown() instanceof PbTradeLoginFragment);
        login("880004", "444444", PbTradeHomeFragment.class);

        ListView accounts = openAccounts();
        assertEquals(2, accounts.getCount());
        assertEquals("期货交易  880003", accounts.getItemAtPosition(0));
        assertEquals("期货交易  880004  (当前)", accounts.getItemAtPosition(1));
        accounts.performItemClick(accounts.getChildAt(0), 0, 0);
        page.resume();
        assertEquals("880003", jy.getCurrentUser().getAccount());
        assertTrue(shown() instanceof PbTradeHomeFragment);
    }

    @Test
    public void addAccountLeftWithoutLoginBringsBackTheFirstAccountWhichLogsInAgainOnce() throws Exception {
        login("880003", "333333", PbTradeHomeFragment.class);
        addAccount();
        android.view.View tabs = main.findViewById(com.galrero.pbmobile.R.id.pb_main_bottom_menu);
        PbBankTransferTest.findByText(tabs, "行情").performClick();
        ShadowLooper.idleMainLooper();
        PbBankTransferTest.findByText(tabs, "交易").performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shown() instanceof PbTradeHomeFragment);
        assertEquals("880003", jy.getCurrentUser().getAccount());

        addAccount();
        login("880003", "333333", PbTradeHomeFragment.class);
        ListView accounts = openAccounts();
        assertEquals(1, accounts.getCount());
        assertEquals("期货交易  880003  (当前)", accounts.getItemAtPosition(0));
    }

    private static void collectEdits(android.view.View v, ArrayList<EditText> out) {
        if (v instanceof EditText && v.isShown()) {
            out.add((EditText) v);
        } else if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collectEdits(((android.view.ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
