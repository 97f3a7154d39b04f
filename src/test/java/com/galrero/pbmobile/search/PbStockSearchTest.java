/*
 * A Robolectric test that boots the app and quote engine and opens the main page with a page id
 * extra. It waits for the background search list to fill, then taps the search icon and builds the
 * search activity from the intent that tap started. Typing "rb" must leave one result row, and
 * tapping that row must start the market detail activity for rb2701. APP_STATUS and the top page
 * id are global, so they are saved first and put back in the finally block.
 */
package com.galrero.pbmobile.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrero.pbkit.PbKitMain;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbBaseMainActivity;
import com.galrero.pbmobile.hq.myhq.data.PbMineHQDataManager;
import com.galrero.pbmobile.stockdetail.PbMarketDetailActivity;
import com.galrero.uimanager.data.tools.PbSearchManager;
import com.galrero.uimanager.uicontroll.PbUIManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** J6: the quote page's search finds contracts by code among the engine's name tables and opens the one tapped. */
@RunWith(RobolectricTestRunner.class)
public class PbStockSearchTest {

    @Test
    public void searchFromTheQuotePageOpensTheContractFound() throws Exception {
        PbMobileApplication.initApp(RuntimeEnvironment.getApplication());
        PbKitMain.getInstance().startHQ();
        PbMineHQDataManager.getInstance().setContextAndData(RuntimeEnvironment.getApplication());
        // Both values are process-wide, so they are kept here and restored in finally; otherwise
        // later tests would see status 1 and this test's page as the top page.
        int status = PbMobileApplication.APP_STATUS;
        int top = PbUIManager.getInstance().getTopPageId();
        PbMobileApplication.APP_STATUS = 1; // started
        ActivityController<PbBaseMainActivity> page = null;
        try {
            Intent quotes = new Intent().putExtra("pageId", 801000);
            // setup() runs create, start and resume, and visible() attaches the window so that
            // performClick on its views behaves as on screen.
            page = Robolectric.buildActivity(PbBaseMainActivity.class, quotes).setup().visible();
            PbBaseMainActivity main = page.get();
            // the main page builds the search list in the background
            for (int i = 0; i < 500 && PbSearchManager.getInstance().getSearchList().isEmpty(); i++) {
                // This polls at most 500 times at 10 ms each, about 5 seconds. If the list stays
                // empty the loop just ends, and the count assertion below fails.
                Thread.sleep(10);
            }
            main.findViewById(R.id.img_public_head_right_search).performClick();
            // Robolectric records the started intent without launching it, so the search page is
            // built by hand from that intent and receives whatever extras the main page set.
            Intent search = shadowOf(main).getNextStartedActivity();
            PbStockSearchActivity searchPage = Robolectric.buildActivity(PbStockSearchActivity.class, search).setup().get();
            // The search page is reached by position: child 0 of the content root is the
            // LinearLayout, whose child 0 is the input field and child 1 the result list.
            LinearLayout content = (LinearLayout) ((ViewGroup) searchPage.findViewById(android.R.id.content)).getChildAt(0);
            ((EditText) content.getChildAt(0)).setText("rb");
            ListView list = (ListView) content.getChildAt(1);
            assertEquals(1, list.getAdapter().getCount());
            assertEquals("rb2701  螺纹2701", list.getAdapter().getItem(0));

            // The row view, position 0 and id 0 are passed to the click, and idling the main
            // looper runs posted work so that the detail activity's start is recorded before it is
            // read.
            list.performItemClick(list.getChildAt(0), 0, 0);
            ShadowLooper.idleMainLooper();
            Intent detail = shadowOf(searchPage).getNextStartedActivity();
            assertEquals(PbMarketDetailActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals("rb2701", detail.getStringExtra("code"));
        } finally {
            if (page != null) {
                // off the app's activity stack (closing the main page would exit the app)
                PbActivityStack.getInstance().removeActivity(page.get());
            }
            PbMobileApplication.APP_STATUS = status;
            PbUIManager.getInstance().registerTop(top);
        }
    }
}
