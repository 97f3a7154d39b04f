/*
 * Drives the indicator settings end to end from the copper detail page. The test opens the drawer,
 * follows its 技术指标 entry into the settings page, sets MA's first parameter to 7 and leaves with
 * back. The saved parameter and the result flag are then checked. The result is handed back to the
 * detail page, which switches to the day K-line and must draw its average legend as MA7. The MA
 * parameters, the app status and the top page id are shared, so they are captured first and
 * restored in the finally block.
 */
package com.galrero.pbmobile.stockdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galrero.pbkit.PbKitMain;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.render.index.indexgraph.PbIndexManager;
import com.galrero.pbmobile.customui.render.klineview.PbFFKLineView;
import com.galrero.pbmobile.settings.PbIndicatorSettingActivity;
import com.galrero.pbmobile.trade.PbTradeOrderPageTest;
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

/** J9: the detail drawer's 技术指标 page edits the indicators' parameters, which the charts read and name their lines by. */
@RunWith(RobolectricTestRunner.class)
public class PbIndicatorSettingTest {

    /**
     * The test fails if the legend keeps the old period or the settings page fails to save what it
     * edits.
     */
    @Test
    public void drawerIndicatorPageSavesTheParametersItEdits() throws Exception {
        PbMobileApplication.initApp(RuntimeEnvironment.getApplication());
        PbKitMain.getInstance().startHQ();
        // The status and top page id are kept so the finally block can put them back after the UI
        // command changes them.
        int status = PbMobileApplication.APP_STATUS;
        int top = PbUIManager.getInstance().getTopPageId();
        PbMobileApplication.APP_STATUS = 1;
        // A copy of MA's current parameters, because editing the page replaces the list that the
        // manager holds.
        ArrayList<String> ma = new ArrayList<>(PbIndexManager.getInstance().getIndexBean("MA").UserParams);
        ActivityController<PbMarketDetailActivity> detail = null;
        try {
            // A plain Activity runs the UI command, so the detail page's intent can be read back
            // from its shadow.
            Activity list = Robolectric.buildActivity(Activity.class).setup().get();
            Intent intent = new Intent();
            intent.putExtra("market", (short) 2000);
            intent.putExtra("code", "cu2701");
            intent.putExtra("groupflag", (short) 0);
            PbUIManager.getInstance().execUICommand(new PbUICommand(801001, list, intent, false));
            // Lets the command's posted work run before the started intent is read.
            ShadowLooper.idleMainLooper();
            detail = Robolectric.buildActivity(PbMarketDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().visible();
            detail.get().findViewById(R.id.img_public_head_right_menu).performClick();
            ShadowLooper.idleMainLooper();
            // The menu entry must start the settings activity; the started intent is then checked
            // by class name.
            detail.get().findViewById(R.id.menu_indicator_setting).performClick();
            Intent started = shadowOf(detail.get()).getNextStartedActivity();
            assertEquals(PbIndicatorSettingActivity.class.getName(), started.getComponent().getClassName());

            PbIndicatorSettingActivity page = Robolectric.buildActivity(PbIndicatorSettingActivity.class, started).setup().get();
            // a row per indicator: its name, then a field per parameter
            ViewGroup rows = (ViewGroup) ((ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
            // Index 0 is skipped; in every later row, child 0 is the indicator name and child 1
            // the field for its first parameter.
            for (int i = 1; i < rows.getChildCount(); i++) {
                ViewGroup row = (ViewGroup) rows.getChildAt(i);
                if ("MA".contentEquals(((TextView) row.getChildAt(0)).getText())) {
                    ((EditText) row.getChildAt(1)).setText("7");
                }
            }
            // Leaving with back saves the edits: MA's first parameter becomes "7" and the result
            // carries indicator=true.
            page.onBackPressed();
            assertEquals("7", PbIndexManager.getInstance().getIndexBean("MA").UserParams.get(0));
            assertTrue(shadowOf(page).getResultIntent().getBooleanExtra("indicator", false));

            // back on the detail, the day K-line's first average is named by its new period
            shadowOf(detail.get()).receiveResult(started, Activity.RESULT_OK, shadowOf(page).getResultIntent());
            ((RadioGroup) detail.get().findViewById(R.id.rg_trend_kline)).getChildAt(1).performClick();
            PbFFKLineView kLine = null;
            // Up to 500 rounds of idling and sleeping 10 ms, about 5 s, until a K-line view exists
            // and m_iShowNum is nonzero.
            for (int i = 0; i < 500 && (kLine == null || kLine.m_iShowNum == 0); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
                ArrayList<PbFFKLineView> found = PbTradeOrderPageTest.views(detail.get().getWindow().getDecorView(), PbFFKLineView.class, new ArrayList<>());
                kLine = found.isEmpty() ? null : found.get(0);
            }
            // The K-line is drawn onto a bitmap-backed canvas whose shadow records each piece of
            // text drawn.
            Canvas canvas = new Canvas(Bitmap.createBitmap(kLine.getWidth(), kLine.getHeight(), Bitmap.Config.ARGB_8888));
            kLine.draw(canvas);
            StringBuilder drawn = new StringBuilder();
            // Each drawn text is followed by a space, so "MA7:-- " matches a whole label and
            // value.
            for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
                drawn.append(shadowOf(canvas).getDrawnTextEvent(i).text).append(' ');
            }
            assertTrue(drawn.toString(), drawn.toString().contains("MA7:"));
            // its few bars give no 7-day average yet, nor VOL's 5-day one
            assertTrue(drawn.toString(), drawn.toString().contains("MA7:-- ") && drawn.toString().contains("MA5:-- "));
        } finally {
            // Runs even if an assertion failed, so later tests see the MA parameters as they were.
            PbIndexManager.getInstance().saveUserParams("MA", ma);
            // detail is still null if the command or setup failed before the page was built.
            if (detail != null) {
                detail.pause().stop().destroy();
            }
            PbMobileApplication.APP_STATUS = status;
            PbUIManager.getInstance().registerTop(top);
        }
    }
}
