package com.galrero.pbmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.galrero.pbkit.PbKitMain;
import com.galrero.pbmobile.customui.render.trendview.PbFFTrendView;
import com.galrero.pbmobile.customui.render.wudangview.PbFFWuDangView;
import com.galrero.pbmobile.sdk.PbMobileController;
import com.galrero.pbmobile.stockdetail.PbMarketDetailActivity;
import com.galrero.pbmobile.trade.PbBankTransferTest;
import com.galrero.pbmobile.trade.PbTradeOrderPageTest;
import com.galrero.uimanager.data.theme.PbThemeChangeReceiver;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * J28: the host switches the theme; listeners are told once per change, unknown themes are ignored;
 * a contract's detail page shows on the chosen theme's colours.
 */
@RunWith(RobolectricTestRunner.class)
public class PbThemeSwitchTest {

    @Test
    public void hostThemeSwitchNotifiesListeners() {
        PbKitMain.getInstance().init(RuntimeEnvironment.getApplication());
        PbMobileController controller = new PbMobileController();
        controller.setThemeId(PbMobileController.PB_THEME_ID_WHITE);
        AtomicInteger changes = new AtomicInteger();
        PbThemeChangeReceiver receiver = controller.registerThemeListener(changes::incrementAndGet);

        controller.setThemeId(PbMobileController.PB_THEME_ID_BLACK);
        ShadowLooper.idleMainLooper();
        assertEquals(PbMobileController.PB_THEME_ID_BLACK, controller.getThemeId());
        assertEquals(1, changes.get());

        controller.setThemeId("Theme_Pink");
        controller.setThemeId(PbMobileController.PB_THEME_ID_BLACK);
        ShadowLooper.idleMainLooper();
        assertEquals(PbMobileController.PB_THEME_ID_BLACK, controller.getThemeId());
        assertEquals(1, changes.get());
        controller.unRegisterThemeListener(receiver);
    }

    private int status;
    private int top;
    private ActivityController<PbMarketDetailActivity> detail;

    /** The quote part started as the app starts it; the page status and top page are put back after. */
    private void startQuotes() {
        PbMobileApplication.initApp(RuntimeEnvironment.getApplication());
        PbKitMain.getInstance().startHQ();
        status = PbMobileApplication.APP_STATUS;
        top = PbUIManager.getInstance().getTopPageId();
        PbMobileApplication.APP_STATUS = 1;
    }

    @After
    public void tearDown() {
        if (detail != null) {
            PbThemeManager.getInstance().changeTheme(PbThemeManager.THEME_WHITE);
            detail.pause().stop().destroy();
            PbMobileApplication.APP_STATUS = status;
            PbUIManager.getInstance().registerTop(top);
        }
    }

    /**
     * A contract's detail page in the white theme, then 黑色主题 from its drawer, then the page
     * opened anew in that theme: each time its title, price head, chart and tick column lie on the
     * theme's page colour (the heads lightly tinted) under texts that stand out from it; so does
     * the head's more panel (盘口), opened before the switch and again after it.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the order book drawn as shown
    public void detailPageShowsOnTheThemesPageColour() throws Exception {
        startQuotes();
        detail = openContract((short) 2000, "rb2701");
        showsOnThePageColour(detail.get(), FUTURES_HEAD);
        detail.get().findViewById(R.id.iv_detail_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pb_hq_detail_more_close).performClick();
        chooseBlackTheme(detail.get());
        showsOnThePageColour(detail.get(), FUTURES_HEAD);
        morePanelShowsOnThePageColour(detail.get());
        detail.pause().stop().destroy();
        detail = openContract((short) 2000, "rb2701");
        showsOnThePageColour(detail.get(), FUTURES_HEAD);
    }

    /**
     * A stock's (600000) and a futures option's (cu2701C72000) detail pages, 黑色主题 chosen from
     * each one's drawer: the stock's head labels, and each page's chart, tick column and trend
     * tabs, lie on the black theme's page colour under texts that stand out from it.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void otherMarketsDetailPagesShowOnTheBlackThemesPageColour() throws Exception {
        startQuotes();
        detail = openContract((short) 1000, "600000");
        chooseBlackTheme(detail.get());
        showsOnThePageColour(detail.get(), new int[0], "最高", "换手率");
        PbThemeManager.getInstance().changeTheme(PbThemeManager.THEME_WHITE);
        detail.pause().stop().destroy();
        detail = openContract((short) 2100, "cu2701C72000");
        chooseBlackTheme(detail.get());
        showsOnThePageColour(detail.get(), FUTURES_HEAD);
    }

    /** The futures head's labels and a volume (the title's texts are checked on every page). */
    private static final int[] FUTURES_HEAD = {R.id.tv_detail_qhxh_selljia_name, R.id.tv_detail_qhxh_sell_liang,
            R.id.tv_detail_qhxh_buyjia_name, R.id.tv_detail_qhxh_ccl_name};

    /** 黑色主题 tapped in the detail page's drawer. */
    private static void chooseBlackTheme(Activity page) {
        page.findViewById(R.id.img_public_head_right_menu).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS); // the drawer opened
        PbBankTransferTest.findByText(page.findViewById(R.id.menu_ui_theme), "黑色主题").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(PbThemeManager.THEME_BLACK, PbThemeManager.getInstance().getCurrentThemeId());
    }

    /** The contract tapped in a quote list (page 801001), its detail shown with its trend. */
    private static ActivityController<PbMarketDetailActivity> openContract(short market, String code) throws Exception {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = new Intent().putExtra("market", market).putExtra("code", code).putExtra("groupflag", (short) 0);
        PbUIManager.getInstance().execUICommand(new PbUICommand(801001, list, intent, false));
        ShadowLooper.idleMainLooper();
        ActivityController<PbMarketDetailActivity> detail =
                Robolectric.buildActivity(PbMarketDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().visible();
        View shown = detail.get().getWindow().getDecorView();
        PbBankTransferTest.waitUntil(() -> !trend(shown).mTrendDataFiveArray.isEmpty());
        return detail;
    }

    private static PbFFTrendView trend(View shown) {
        return PbTradeOrderPageTest.views(shown, PbFFTrendView.class, new ArrayList<>()).get(0);
    }

    private static void showsOnThePageColour(Activity page, int[] ids, String... labels) {
        int colour = PbThemeManager.getInstance().getColorById("c_4_1");
        View shown = page.getWindow().getDecorView();
        ArrayList<TextView> texts = new ArrayList<>();
        for (int id : ids) {
            texts.add(page.findViewById(id));
        }
        for (String label : labels) {
            texts.add((TextView) PbBankTransferTest.findByText(shown, label));
        }
        texts.add(page.findViewById(R.id.tv_llayout_middle_up));
        texts.add(page.findViewById(R.id.tv_title_code));
        for (TextView text : texts) {
            int behind = behind(text);
            assertEquals(text.getText() + " opaque", 0xFF, Color.alpha(behind));
            assertTrue(text.getText() + " near the page colour", contrast(behind, colour) < 1.3);
            assertTrue(text.getText() + " readable", contrast(text.getCurrentTextColor(), behind) >= 4.5);
        }
        assertEquals(colour, behind(trend(shown)));
        assertEquals(colour, behind((View) page.findViewById(R.id.rg_trend_kline).getParent())); // the trend tabs
        PbFFWuDangView ticks = PbTradeOrderPageTest.views(shown, PbFFWuDangView.class, new ArrayList<>()).get(0);
        assertEquals(colour, behind(ticks));
        // the order book's volumes (the column's right quarter, its first ten rows) drawn readable on it
        Bitmap drawn = Bitmap.createBitmap(ticks.getWidth(), ticks.getHeight(), Bitmap.Config.ARGB_8888);
        drawn.eraseColor(colour);
        ticks.draw(new Canvas(drawn));
        double best = 0;
        for (int x = drawn.getWidth() * 3 / 4; x < drawn.getWidth(); x++) {
            for (int y = 0; y < PbViewTools.dip2px(16) * 10; y++) {
                best = Math.max(best, contrast(drawn.getPixel(x, y), colour));
            }
        }
        assertTrue("volumes readable", best >= 4.5);
    }

    /** The head's more panel (盘口) tapped open: its labels and values lie on c_4_1 and read on it. */
    private static void morePanelShowsOnThePageColour(Activity page) {
        page.findViewById(R.id.iv_detail_more).performClick();
        ShadowLooper.idleMainLooper();
        Dialog more = ShadowDialog.getLatestDialog();
        int colour = PbThemeManager.getInstance().getColorById("c_4_1");
        ArrayList<TextView> texts = PbTradeOrderPageTest.views(more.findViewById(R.id.pb_qq_xd_flipper), TextView.class, new ArrayList<>());
        texts.add(more.findViewById(R.id.pb_hq_detail_more_close));
        assertTrue("values labelled", texts.contains(PbBankTransferTest.findByText(more.getWindow().getDecorView(), "买量")));
        for (TextView text : texts) {
            assertEquals(text.getText() + " on the page colour", colour, behind(text));
            assertTrue(text.getText() + " readable", contrast(text.getCurrentTextColor(), colour) >= 4.5);
        }
        more.findViewById(R.id.pb_hq_detail_more_close).performClick();
    }

    /** The colour that the view or its nearest painted parent fills it with; 0 for none (the window's). */
    private static int behind(View v) {
        for (Object p = v; p instanceof View; p = ((View) p).getParent()) {
            if (((View) p).getBackground() instanceof ColorDrawable) {
                return ((ColorDrawable) ((View) p).getBackground()).getColor();
            }
        }
        return 0;
    }

    private static double contrast(int a, int b) {
        double la = Color.luminance(a) + 0.05;
        double lb = Color.luminance(b) + 0.05;
        return Math.max(la, lb) / Math.min(la, lb);
    }
}
