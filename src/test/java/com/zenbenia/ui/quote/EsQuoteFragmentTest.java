package com.zenbenia.ui.quote;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dradevik.hwqh.MainActivity;
import com.dradevik.hwqh.MainActivityTest;
import com.galrero.pbmobile.stockdetail.PbMarketDetailTest;
import com.star.mobile.StarApiAndroid;
import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.quote.bean.QuoteBetData;
import com.zenbenia.data.api.event.EsEventMessage;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.quote.bean.Plate;
import com.zenbenia.ui.R;
import com.zenbenia.ui.Zenbenia;
import com.zenbenia.ui.api.EsUIApi;
import com.zenbenia.ui.data.quote.EsQuoteListData;
import com.zenbenia.ui.util.EstarFieldTransformation;
import com.zenbenia.ui.quote.adapter.QuoteBaseViewHolder;
import com.zenbenia.ui.view.EsBadgeView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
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
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The quote tab on the engine stand-in: the rows of the first plate, a pushed trade reaching its
 * row, a row opening the K-line and its trade button asking for the trade tab; the plates key
 * switching the list to another plate.
 */
@RunWith(RobolectricTestRunner.class)
public class EsQuoteFragmentTest {

    private final List<EsEventMessage> mMessages = new ArrayList<>();

    @Subscribe
    public void onMessage(EsEventMessage message) {
        mMessages.add(message);
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        Zenbenia.attachBaseContext(app);
        EsDataApi.initDataAPI(app, "test");
        EsDataApi.startUpDataAPI();
        ShadowLooper.idleMainLooper();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void listsThePlateAndFollowsTheQuotes() {
        double last = new QuoteBetData(EsDataApi.getQuoteContract("SHFE|F|CU|2501")).getLastPrice();
        try {
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            EsQuoteFragment fragment = new EsQuoteFragment();
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            ShadowLooper.idleMainLooper();

            List<Contract> contracts = EsQuoteListData.getInstance().getAllContract();
            RecyclerView list = fragment.getView().findViewById(R.id.quote_recycle_view);
            assertEquals(contracts.size(), list.getAdapter().getItemCount());
            Contract cu = contracts.get(0);
            assertEquals("SHFE|F|CU|2501", cu.getContractNo());

            // a trade at 73990 moves the first row's price and its change against the 73800 settle
            StarApiAndroid.S_PushTick(cu.getContractNo(), 20241226093000000L, 73990, 4);
            ShadowLooper.idleMainLooper();
            QuoteBaseViewHolder row = (QuoteBaseViewHolder) list.findViewHolderForAdapterPosition(0);
            assertNotNull(row);
            assertEquals("73990", row.mTvLastPrice.getText().toString());
            assertEquals("190", row.mTvPriceChange.getText().toString().replace("+", ""));

            // the row opens the K-line of the quote list, its trade button asks for the trade tab
            row.itemView.findViewById(R.id.es_quote_item_ll_content).performClick();
            Intent kline = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("com.zenbenia.ui.quote.kline.KLineActivity", kline.getComponent().getClassName());
            assertEquals(0, kline.getIntExtra("position", -1));
            mMessages.clear();
            row.tv_trade.performClick();
            EsEventMessage trade = null;
            for (EsEventMessage message : mMessages) {
                if (message.getAction() == 3) {
                    trade = message;
                }
            }
            assertEquals(cu.getContractNo(), trade.getContent());
        } finally {
            // the quote is shared by later tests: leave it as found, also when the test fails
            StarApiAndroid.S_PushTick("SHFE|F|CU|2501", 20241226093000000L, last, 4);
            ShadowLooper.idleMainLooper();
        }
    }
    @Test
    public void thePlatesKeySwitchesTheListToAChosenPlate() {
        double last = new QuoteBetData(EsDataApi.getQuoteContract("COMEX|F|GC|2502")).getLastPrice();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Plate first = null;
        try {
            MainActivity main = controller.get();
            MainActivityTest.openTab(main, 1);
            first = EsQuoteListData.getInstance().getCurrentPlate();
            EsQuoteFragment fragment = (EsQuoteFragment) main.getSupportFragmentManager()
                    .findFragmentByTag(EsQuoteFragment.class.getName());
            // the plates that hold contracts, by name; the foreign plate is chosen
            pickPlate(fragment, "外盘");

            RecyclerView list = fragment.getView().findViewById(R.id.quote_recycle_view);
            assertEquals(1, list.getAdapter().getItemCount());
            assertEquals("COMEX|F|GC|2502", EsQuoteListData.getInstance().getAllContract().get(0).getContractNo());
            assertEquals("外盘", ((TextView) fragment.getView().findViewById(R.id.toolbar_title)).getText().toString());
            // its row follows the trades
            StarApiAndroid.S_PushTick("COMEX|F|GC|2502", 20241226093000000L, 2650.5, 4);
            ShadowLooper.idleMainLooper();
            assertEquals("2650.5", ((QuoteBaseViewHolder) list.findViewHolderForAdapterPosition(0)).mTvLastPrice.getText().toString());
        } finally {
            // the plate and the quote are shared by later tests
            StarApiAndroid.S_PushTick("COMEX|F|GC|2502", 20241226093000000L, last, 4);
            EsQuoteListData.getInstance().setPlate(first);
            controller.destroy();
        }
    }

    /** Taps the tab's Plates key and, in the list of plates that hold contracts, the plate of that name. */
    private static void pickPlate(EsQuoteFragment fragment, String name) {
        fragment.getView().findViewById(R.id.toolbar_left_first).performClick();
        ShadowLooper.idleMainLooper();
        ListView plates = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < plates.getAdapter().getCount(); i++) {
            if (name.equals(plates.getAdapter().getItem(i).toString())) {
                shadowOf(plates).performItemClick(i);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * The spread plate picked from the tab's own Plates key: the header and the rows show the bid over the ask,
     * the bid in the colour of its change on the settle (沪铜2501-2502, -90 on -100); an ordinary plate picked after
     * it brings back the last price over the settle.
     */
    @Test
    public void theSpreadPlateShowsBidAndAskUntilAnOrdinaryPlateIsPicked() {
        MainActivity main = MainActivityTest.open();
        Plate first = null;
        try {
            MainActivityTest.openTab(main, 1);
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            first = EsQuoteListData.getInstance().getCurrentPlate();
            EsQuoteFragment fragment = (EsQuoteFragment) main.getSupportFragmentManager()
                    .findFragmentByTag(EsQuoteFragment.class.getName());
            TextView title = fragment.getView().findViewById(R.id.tv_last);
            RecyclerView list = fragment.getView().findViewById(R.id.quote_recycle_view);

            pickPlate(fragment, "价差");
            assertEquals("Bid/Ask", title.getText().toString());
            QuoteBaseViewHolder row = (QuoteBaseViewHolder) list.findViewHolderForAdapterPosition(0);
            assertEquals("-90/-80", row.mTvLastPrice.getText() + "/" + row.mTvPreSettlePrice.getText());
            assertEquals(main.getColor(R.color.es_priceUpColor), row.mTvLastPrice.getCurrentTextColor());

            pickPlate(fragment, "外盘");
            assertEquals("Last/Pre settle", title.getText().toString());
            QuoteBetData gold = new QuoteBetData(EsQuoteListData.getInstance().getAllContract().get(0));
            row = (QuoteBaseViewHolder) list.findViewHolderForAdapterPosition(0);
            assertEquals(gold.getLastPriceString() + "/" + gold.getPreSettlePriceString(),
                    row.mTvLastPrice.getText() + "/" + row.mTvPreSettlePrice.getText());
        } finally {
            // the plate is shared by later tests
            EsQuoteListData.getInstance().setPlate(first);
            MainActivityTest.closeOpened();
        }
    }

    /** A row's last price takes the colour of its change, as the change beside it does (copper, up 80 on its settle). */
    @Test
    public void aRowsLastPriceTakesTheColourOfItsChange() {
        MainActivity main = MainActivityTest.open();
        try {
            MainActivityTest.openTab(main, 1);
            RecyclerView list = main.findViewById(R.id.quote_recycle_view);
            QuoteBaseViewHolder row = (QuoteBaseViewHolder) list.findViewHolderForAdapterPosition(0);
            assertEquals(main.getColor(R.color.es_priceUpColor), row.mTvPriceChange.getCurrentTextColor());
            assertEquals(main.getColor(R.color.es_priceUpColor), row.mTvLastPrice.getCurrentTextColor());
        } finally {
            MainActivityTest.closeOpened();
        }
    }

    /** The two-line header, as the tab opens, names its change column as the rows fill it: the change over its percent. */
    @Test
    public void theTwoLineHeaderNamesTheChangeOverItsPercent() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            MainActivity main = controller.get();
            MainActivityTest.openTab(main, 1);
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            View root = main.getSupportFragmentManager().findFragmentByTag(EsQuoteFragment.class.getName()).getView();
            assertEquals("Change/Change %", ((TextView) root.findViewById(R.id.es_quote_fragment_header_tv_change_double)).getText().toString());
            QuoteBetData first = new QuoteBetData(EsQuoteListData.getInstance().getAllContract().get(0));
            QuoteBaseViewHolder row = (QuoteBaseViewHolder) ((RecyclerView) root.findViewById(R.id.quote_recycle_view))
                    .findViewHolderForAdapterPosition(0);
            assertEquals(first.getPriceChangeString().replace("+", ""), row.mTvPriceChange.getText().toString().replace("+", ""));
            assertEquals(first.getPriceChangePercentageString(), row.mTvChangePercent.getText().toString() + row.mTvPrecentSignDiff.getText());
        } finally {
            controller.destroy();
        }
    }

    /** The Set key's new-item dot, as the tab opens on a first start: it stands out on the toolbar, and its "0" reads on it, whole. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theSetKeysNewItemDotReadsOnTheToolbar() {
        EsUIApi.initConfiguration(RuntimeEnvironment.getApplication());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            MainActivityTest.openTab(controller.get(), 1);
            ViewGroup key = (ViewGroup) controller.get().getSupportFragmentManager().findFragmentByTag(EsQuoteFragment.class.getName())
                    .getView().findViewById(R.id.toolbar_right_first).getParent();
            TextView dot = null;
            for (int i = 0; i < key.getChildCount(); i++) {
                if (key.getChildAt(i) instanceof EsBadgeView && key.getChildAt(i).isShown()) {
                    dot = (TextView) key.getChildAt(i);
                }
            }
            int fill = ((GradientDrawable) dot.getBackground()).getColor().getDefaultColor();
            assertTrue(PbMarketDetailTest.contrast(fill, PbMarketDetailTest.behind(key)) >= 3);
            assertTrue(PbMarketDetailTest.contrast(dot.getCurrentTextColor(), fill) >= 4.5);
            assertTrue(dot.getHeight() >= dot.getLineHeight());
            assertTrue(dot.getWidth() >= dot.getPaint().measureText(dot.getText().toString()));
        } finally {
            controller.destroy();
        }
    }

    /**
     * The two-line header, as the tab opens: a tap on its change column switches the column to the buy and
     * sell prices, the rows with it.
     */
    @Test
    public void theTwoLineHeadersChangeColumnSwitchesToBuyAndSellPrices() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            MainActivity main = controller.get();
            MainActivityTest.openTab(main, 1);
            // the header is laid out once the list is
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            View root = main.getSupportFragmentManager().findFragmentByTag(EsQuoteFragment.class.getName()).getView();
            TextView change = root.findViewById(R.id.es_quote_fragment_header_tv_change_double);
            assertEquals(View.VISIBLE, root.findViewById(R.id.es_quote_fragment_header_double).getVisibility());

            ((View) change.getParent()).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(EstarFieldTransformation.getActivityDoubleQuoteTitle(main, "buyPrice-sellPrice"),
                    change.getText().toString());
            RecyclerView list = root.findViewById(R.id.quote_recycle_view);
            Contract first = EsQuoteListData.getInstance().getAllContract().get(0);
            assertEquals(new QuoteBetData(first).getBuyPriceString(),
                    ((QuoteBaseViewHolder) list.findViewHolderForAdapterPosition(0)).mTvPriceChange.getText().toString());
        } finally {
            controller.destroy();
        }
    }
}

