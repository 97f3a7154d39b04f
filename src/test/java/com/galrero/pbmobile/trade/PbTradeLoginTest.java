package com.galrero.pbmobile.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.home.PbBaseMainActivity;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/** J15: the trade tab asks for a login; the account type chosen in the type list is the one logged in. */
@RunWith(RobolectricTestRunner.class)
public class PbTradeLoginTest {

    @Test
    public void loginWithTheChosenAccountTypeShowsThatTypesTradePage() throws Exception {
        PbMobileApplication.initApp(RuntimeEnvironment.getApplication());
        PbJYDataManager jy = PbJYDataManager.getInstance();
        int earlierCid = jy.getCurrentCid();
        int status = PbMobileApplication.APP_STATUS;
        PbMobileApplication.APP_STATUS = 1; // the galrero part has started
        jy.clearCurrentCid(); // no trade account logged in
        int cid = -1;
        ActivityController<PbBaseMainActivity> page = null;
        try {
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            Intent tab = new Intent();
            tab.putExtra("pageId", 802000);
            PbUIManager.getInstance().execUICommand(new PbUICommand(802000, host, tab, false));
            ShadowLooper.idleMainLooper();
            Intent started = shadowOf(host).getNextStartedActivity();
            page = Robolectric.buildActivity(PbBaseMainActivity.class, started).setup();
            PbBaseMainActivity main = page.get();
            ShadowLooper.idleMainLooper();

            PbBankTransferTest.findByText(main.getWindow().getDecorView(), "账户类型：期货交易 ▼").performClick();
            Intent choose = shadowOf(main).getNextStartedActivityForResult().intent;
            ArrayList<String> types = (ArrayList<String>) choose.getSerializableExtra("LoginTypeList");
            int gold = types.indexOf("7");
            PbTradeLeiXingActivity typeList = Robolectric.buildActivity(PbTradeLeiXingActivity.class, choose).setup().get();
            ListView rows = typeList.findViewById(com.galrero.pbmobile.R.id.lv_jy_type);
            rows.performItemClick(rows.getAdapter().getView(gold, null, rows), gold, gold);
            assertTrue(typeList.isFinishing());
            shadowOf(main).receiveResult(choose, shadowOf(typeList).getResultCode(), shadowOf(typeList).getResultIntent());
            ShadowLooper.idleMainLooper();

            assertTrue(PbBankTransferTest.findByText(main.getWindow().getDecorView(), "账户类型：黄金交易 ▼").isShown());
            ArrayList<EditText> fields = new ArrayList<>();
            collectEdits(main.getWindow().getDecorView(), fields);
            fields.get(0).setText("880002");
            fields.get(1).setText("222222");
            PbBankTransferTest.findByText(main.getWindow().getDecorView(), "登录").performClick();
            PbBankTransferTest.waitUntil(() -> main.getSupportFragmentManager()
                    .findFragmentById(com.galrero.pbmobile.R.id.flayout_content_main) instanceof PbTradeGuideFragment);

            PbTradeData data = jy.getCurrentTradeData();
            cid = data.cid;
            assertEquals("880002", data.getZjzh());
            assertEquals("7", data.mLoginType);
        } finally {
            if (page != null) {
                // destroying the main page would exit the app: it leaves the page stack and stops
                // listening to trade logins
                page.pause().stop();
                com.galrero.pbmobile.trade.login.PbTradeLoginUIController.getInstance().removeListener(page.get());
                com.galrero.pbmobile.PbActivityStack.getInstance().removeActivity(page.get());
            }
            PbMobileApplication.APP_STATUS = status;
            if (cid >= 0) {
                jy.logoutAccount(cid);
            }
            jy.setLoginType("8");
            jy.resetGotoLoginType();
            jy.setCurrentCid(earlierCid);
        }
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
