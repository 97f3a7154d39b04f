package com.galrero.pbmobile.stockdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galrero.pbkit.PbKitMain;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.render.index.indexgraph.PbIndexManager;
import com.galrero.pbmobile.settings.PbIndicatorSettingActivity;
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

/** J9: the detail drawer's 技术指标 page edits the indicators' parameters, which the charts read. */
@RunWith(RobolectricTestRunner.class)
public class PbIndicatorSettingTest {

    @Test
    public void drawerIndicatorPageSavesTheParametersItEdits() {
        PbMobileApplication.initApp(RuntimeEnvironment.getApplication());
        PbKitMain.getInstance().startHQ();
        int status = PbMobileApplication.APP_STATUS;
        int top = PbUIManager.getInstance().getTopPageId();
        PbMobileApplication.APP_STATUS = 1;
        ArrayList<String> ma = new ArrayList<>(PbIndexManager.getInstance().getIndexBean("MA").UserParams);
        ActivityController<PbMarketDetailActivity> detail = null;
        try {
            Activity list = Robolectric.buildActivity(Activity.class).setup().get();
            Intent intent = new Intent();
            intent.putExtra("market", (short) 2000);
            intent.putExtra("code", "cu2701");
            intent.putExtra("groupflag", (short) 0);
            PbUIManager.getInstance().execUICommand(new PbUICommand(801001, list, intent, false));
            ShadowLooper.idleMainLooper();
            detail = Robolectric.buildActivity(PbMarketDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().visible();
            detail.get().findViewById(R.id.img_public_head_right_menu).performClick();
            ShadowLooper.idleMainLooper();
            detail.get().findViewById(R.id.menu_indicator_setting).performClick();
            Intent started = shadowOf(detail.get()).getNextStartedActivity();
            assertEquals(PbIndicatorSettingActivity.class.getName(), started.getComponent().getClassName());

            PbIndicatorSettingActivity page = Robolectric.buildActivity(PbIndicatorSettingActivity.class, started).setup().get();
            // a row per indicator: its name, then a field per parameter
            ViewGroup rows = (ViewGroup) ((ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
            for (int i = 1; i < rows.getChildCount(); i++) {
                ViewGroup row = (ViewGroup) rows.getChildAt(i);
                if ("MA".contentEquals(((TextView) row.getChildAt(0)).getText())) {
                    ((EditText) row.getChildAt(1)).setText("7");
                }
            }
            page.onBackPressed();
            assertEquals("7", PbIndexManager.getInstance().getIndexBean("MA").UserParams.get(0));
            assertTrue(shadowOf(page).getResultIntent().getBooleanExtra("indicator", false));
        } finally {
            PbIndexManager.getInstance().saveUserParams("MA", ma);
            if (detail != null) {
                detail.pause().stop().destroy();
            }
            PbMobileApplication.APP_STATUS = status;
            PbUIManager.getInstance().registerTop(top);
        }
    }
}
