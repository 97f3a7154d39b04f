/*
 * Opens the capital flow fragment in a bare FragmentActivity on the test engine and checks what it
 * shows. It checks which plates the six tiles name and how the main contracts are ordered by flow
 * after pushed ticks, then reversed by the header. It checks which index contract each commodity
 * bar opens in the K-line screen, whether texts contrast with their fills, and whether the plate
 * key hands a plate to the quotes tab. The texts helper lays a list out before reading one view
 * per row. Prices and the quotes tab's current plate are shared, so tests that change them restore
 * them in finally.
 */
package com.zenbenia.ui.quote.funds;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dradevik.hwqh.MainActivity;
import com.dradevik.hwqh.MainActivityTest;
import com.galrero.pbmobile.stockdetail.PbMarketDetailTest;
import com.star.mobile.StarApiAndroid;
import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.quote.bean.Plate;
import com.zenbenia.data.quote.bean.QuoteBetData;
import com.zenbenia.ui.R;
import com.zenbenia.ui.Zenbenia;
import com.zenbenia.ui.data.quote.EsQuoteListData;
import com.zenbenia.ui.quote.EsQuoteFragment;
import com.zenbenia.ui.quote.kline.KLineActivity;
import com.zenbenia.ui.quote.kline.view.EsKLineDayView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The capital flow tab: the engine's six plates on their tiles, the commodities' inflow and outflow
 * charts and the main contracts ranked by their flow (turnover signed by the day's change), ranked
 * again as trades move the flows, from the other end after a tap on the header; a tap on a commodity's
 * bar opens the K-line of its index.
 */
@RunWith(RobolectricTestRunner.class)
public class EsFundsFragmentTest {

    /**
     * Lays the list out at 1080 by 2000, then reads the given text view from every position. Every
     * row must be bound within that frame, or findViewHolderForAdapterPosition returns null and
     * the cast fails.
     */
    private static List<String> texts(RecyclerView list, int id) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * Each tile is found by its own id, and its name is found under it by the es_plate_name id
     * shared by all tiles.
     */
    private static String plate(View root, int id) {
        return ((TextView) root.findViewById(id).findViewById(R.id.es_plate_name)).getText().toString();
    }

    /** The funds tab as the quote page shows it, on the engine started as the app starts it. */
    private static View openTab() {
        Application app = RuntimeEnvironment.getApplication();
        Zenbenia.attachBaseContext(app);
        EsDataApi.initDataAPI(app, "test");
        EsDataApi.startUpDataAPI();
        ShadowLooper.idleMainLooper();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        EsFundsFragment fragment = new EsFundsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Idling lets the fragment's posted loading finish before its view is handed back.
        ShadowLooper.idleMainLooper();
        return fragment.getView();
    }

    /**
     * Depth-first search for the first EsKLineDayView under a view, returning null if there is
     * none. The loop tests instanceof before casting, so a plain View ends the loop at once.
     */
    private static EsKLineDayView dayView(View view) {
        if (view instanceof EsKLineDayView) {
            return (EsKLineDayView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EsKLineDayView day = dayView(((ViewGroup) view).getChildAt(i));
            if (day != null) {
                return day;
            }
        }
        return null;
    }

    @Test
    public void ranksThePlatesCommoditiesAndContractsByTheirFlow() {
        // Both prices are read before anything changes them, so that finally can push them back.
        double m = new QuoteBetData(EsDataApi.getQuoteContract("DCE|F|M|2505")).getLastPrice();
        double stockIndex = new QuoteBetData(EsDataApi.getQuoteContract("CFFEX|F|IF|2501")).getLastPrice();
        try {
            View root = openTab();
            List<String> plates = new ArrayList<>();
            for (int id : new int[]{R.id.es_funds_plate1, R.id.es_funds_plate2, R.id.es_funds_plate3,
                    R.id.es_funds_plate4, R.id.es_funds_plate5, R.id.es_funds_plate6}) {
                plates.add(plate(root, id));
            }
            // Compared as sets, because the tiles' order follows the flows, as the checks on tiles
            // 1 and 4 show later.
            assertEquals(new HashSet<>(Arrays.asList("上期所", "大商所", "中金所", "郑商所", "外盘", "主力合约")), new HashSet<>(plates));

            // soybean meal trades well above its settle, the stock index below it
            StarApiAndroid.S_PushTick("DCE|F|M|2505", 20241226093200000L, 2790, 20000);
            StarApiAndroid.S_PushTick("CFFEX|F|IF|2501", 20241226093200000L, 3970.0, 10);
            ShadowLooper.idleMainLooper();

            RecyclerView contracts = root.findViewById(R.id.rv_quote_list);
            List<String> names = texts(contracts, R.id.es_funds_item_tv_name);
            // One row for each contract the engine lists as a main funds contract.
            assertEquals(EsDataApi.getAllMainFundsContract().length, names.size());
            assertEquals("豆粕2505", names.get(0));
            assertEquals("沪深300 2501", names.get(names.size() - 1));
            // Each flow is shown as text that must parse as a number, and no flow may be larger
            // than the one above it.
            List<String> flows = texts(contracts, R.id.es_funds_item_tv_funds);
            for (int i = 1; i < flows.size(); i++) {
                assertTrue(Double.parseDouble(flows.get(i)) <= Double.parseDouble(flows.get(i - 1)));
            }
            assertEquals("豆粕", texts(root.findViewById(R.id.es_funds_commodity_in_chart), R.id.es_funds_commodity_tv_name).get(0));
            assertEquals("沪深300", texts(root.findViewById(R.id.es_funds_commodity_out_chart), R.id.es_funds_commodity_tv_name).get(0));
            // The tiles are reordered by the new flows too, with the plate of the meal contract
            // first.
            assertEquals("大商所", plate(root, R.id.es_funds_plate1));
            assertEquals("中金所", plate(root, R.id.es_funds_plate4));

            // outflow: the same ranking from the other end
            root.findViewById(R.id.es_funds_fragment_contract_header_rl_up_and_down).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals("沪深300 2501", texts(contracts, R.id.es_funds_item_tv_name).get(0));
        } finally {
            // the quotes are shared by later tests: leave their prices as found
            StarApiAndroid.S_PushTick("DCE|F|M|2505", 20241226093200000L, m, 1);
            StarApiAndroid.S_PushTick("CFFEX|F|IF|2501", 20241226093200000L, stockIndex, 1);
            // Idling applies both restoring ticks before the next test reads the quotes.
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void eachCommodityBarOfBothChartsOpensTheKLineOfItsIndex() {
        View root = openTab();
        // Both the inflow and the outflow chart are checked in the same way.
        for (int chart : new int[]{R.id.es_funds_commodity_in_chart, R.id.es_funds_commodity_out_chart}) {
            RecyclerView bars = root.findViewById(chart);
            bars.measure(0, 0);
            bars.layout(0, 0, 1080, 2000);
            List<String> opened = new ArrayList<>();
            for (int i = 0; i < bars.getAdapter().getItemCount(); i++) {
                bars.findViewHolderForAdapterPosition(i).itemView.performClick();
                // The started intent is read from the application's shadow; a bar that starts
                // nothing leaves null, and the message names the bar's index.
                Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                assertTrue("bar " + i + " opened nothing", intent != null);
                opened.add(intent.getStringExtra("contract"));
                // The K-line screen is built from the very intent the bar started.
                ActivityController<KLineActivity> kline = Robolectric.buildActivity(KLineActivity.class, intent).setup();
                ShadowLooper.idleMainLooper();
                // Switches to the K-line view, then idles so that its data can load.
                kline.get().findViewById(R.id.es_kline_nav_button_kline).performClick();
                ShadowLooper.idleMainLooper();
                View decor = kline.get().getWindow().getDecorView();
                // The whole window is drawn into a bitmap before the day view's data is checked.
                decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
                // The message names the contract whose day view has no data at index 0.
                assertTrue(intent.getStringExtra("contract"), dayView(decor).getAdapterHisQuoteData(0) != null);
                // Each screen is destroyed before the next bar is tapped, so only one K-line
                // activity lives at a time.
                kline.pause().stop().destroy();
            }
            // Compared as a set for each chart, so the order of bars and any repeats do not
            // matter; each chart must open these five index contracts.
            assertEquals(new HashSet<>(Arrays.asList("SHFE|Z|CU|INDEX", "DCE|Z|M|INDEX", "CFFEX|Z|IF|INDEX",
                    "COMEX|Z|GC|INDEX", "ZCE|Z|SR|INDEX")), new HashSet<>(opened));
        }
    }

    /** The tiles' flows and main contracts, the inflow chart's figures and a contract's swiped Trade key read on their colours. */
    @Test
    public void theTilesTheChartAndTheTradeKeyReadOnTheirColours() {
        View root = openTab();
        List<TextView> texts = new ArrayList<>();
        for (int id : new int[]{R.id.es_funds_plate1, R.id.es_funds_plate2, R.id.es_funds_plate3,
                R.id.es_funds_plate4, R.id.es_funds_plate5, R.id.es_funds_plate6}) {
            // Three texts for each of the six tiles, 18 in all.
            for (int text : new int[]{R.id.es_plate_funds_num, R.id.es_plate_main_contract_name, R.id.es_plate_main_contract_funds_num}) {
                texts.add(root.findViewById(id).findViewById(text));
            }
        }
        RecyclerView chart = root.findViewById(R.id.es_funds_commodity_in_chart);
        // Called only for its layout, so that the chart's first holder is bound before it is read.
        texts(chart, R.id.es_funds_commodity_tv_funds);
        texts.add(chart.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.es_funds_commodity_tv_funds));
        RecyclerView contracts = root.findViewById(R.id.rv_quote_list);
        // Likewise run for its layout, so that the first contract row's Trade key can be fetched.
        texts(contracts, R.id.es_funds_item_tv_name);
        texts.add(contracts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.es_funds_item_tv_trade));
        for (TextView text : texts) {
            // the text's own fill or its nearest painted parent's; the window's white under none
            int behind = PbMarketDetailTest.behind(text);
            behind = behind == 0 ? 0xFFFFFFFF : behind;
            // 4.5 is the WCAG AA minimum contrast for normal text, and an empty text fails the
            // check as well.
            assertTrue(text.getText() + " readable", text.length() > 0 && ColorUtils.calculateContrast(text.getCurrentTextColor(), behind) >= 4.5);
        }
    }

    /** The plates key of the tab opens the plate list; the plate picked there is listed on the quotes tab. */
    @Test
    public void aPlatePickedFromThePlatesKeyIsListedOnTheQuotesTab() {
        // Opened alone first so the engine is started before the main screen opens.
        openTab();
        // Declared outside try so that finally can put back whatever plate was read.
        Plate first = null;
        try {
            MainActivity main = MainActivityTest.open();
            // the plate the quotes tab shows before any is picked, put back at the end
            MainActivityTest.openTab(main, 1);
            first = EsQuoteListData.getInstance().getCurrentPlate();
            MainActivityTest.openTab(main, 2);
            // The funds fragment is found by its class-name tag; its toolbar's left key opens a
            // dialog listing the plates.
            main.getSupportFragmentManager().findFragmentByTag(EsFundsFragment.class.getName()).getView()
                    .findViewById(R.id.toolbar_left_first).performClick();
            ListView plates = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            // Every entry whose label, as the adapter item's toString, matches is clicked.
            for (int i = 0; i < plates.getAdapter().getCount(); i++) {
                if ("外盘".equals(plates.getAdapter().getItem(i).toString())) {
                    shadowOf(plates).performItemClick(i);
                }
            }
            ShadowLooper.idleMainLooper();
            Fragment quotes = main.getSupportFragmentManager().findFragmentByTag(EsQuoteFragment.class.getName());
            // Picking a plate must switch to the quotes tab, whose title then names the plate.
            assertTrue("the quotes tab is not shown", quotes != null && quotes.isVisible());
            assertEquals("外盘", ((TextView) quotes.getView().findViewById(R.id.toolbar_title)).getText().toString());
        } finally {
            // the plate is shared by later tests
            EsQuoteListData.getInstance().setPlate(first);
            MainActivityTest.closeOpened();
        }
    }
}
