/*
 * Drives the favorites tab on the engine started in test mode. Each test first fills the shared
 * favorites singleton from contract codes. It then opens the tab either alone in a bare
 * FragmentActivity (open) or inside the app's main screen (MainActivityTest.open). It checks rows
 * and pushed ticks, the row Remove key, the Add key shown once the list is empty, reordering by
 * drag and clearing all. Row views are read through QuoteBaseViewHolder fields after idling the
 * main looper, so that posted updates have landed. Quotes are shared between tests, so a test that
 * pushes a tick pushes the old price back in finally.
 */
package com.zenbenia.ui.quote.favorite;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dradevik.hwqh.MainActivity;
import com.dradevik.hwqh.MainActivityTest;
import com.galrero.pbmobile.stockdetail.PbMarketDetailTest;
import com.star.mobile.StarApiAndroid;
import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.quote.bean.QuoteBetData;
import com.zenbenia.ui.R;
import com.zenbenia.ui.Zenbenia;
import com.zenbenia.ui.data.quote.EsFavoriteListData;
import com.zenbenia.ui.data.quote.EsQuoteListData;
import com.zenbenia.ui.quote.adapter.QuoteBaseViewHolder;
import com.zenbenia.ui.quote.funds.EsFundsFragment;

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

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The favorites tab: the favorite contracts with their quotes, removing one from its row menu, and
 * the add button (shown when none is left) opening the contract search; a row dragged to another place,
 * and all cleared.
 */
@RunWith(RobolectricTestRunner.class)
public class EsFavoriteFragmentTest {

    /**
     * Set only by open. It stays null in tests that go through the main screen instead, which is
     * why close checks it.
     */
    private ActivityController<FragmentActivity> host;

    /** Starts the engine and makes the given contracts the favorites. */
    private static void favorites(String... favorites) {
        Application app = RuntimeEnvironment.getApplication();
        Zenbenia.attachBaseContext(app);
        EsDataApi.initDataAPI(app, "test");
        EsDataApi.startUpDataAPI();
        // Idling lets the start-up work posted to the main looper finish before contracts are
        // looked up below.
        ShadowLooper.idleMainLooper();
        // init reads the favorites again from the application, as the drag test does later to see
        // what was kept; the given contracts are added after it.
        EsFavoriteListData.getInstance().init(app);
        // Contracts are added in the order given, and the drag test relies on that order for which
        // row is first.
        for (String contractNo : favorites) {
            EsFavoriteListData.getInstance().addFavoriteContract(EsDataApi.getContract(contractNo), false);
        }
    }

    /** Starts the engine, makes the given contracts the favorites and opens the favorites tab. */
    private EsFavoriteFragment open(String... favorites) {
        favorites(favorites);
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        EsFavoriteFragment fragment = new EsFavoriteFragment();
        // commitNow attaches the fragment at once, so its view exists when the caller reads it
        // right after.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
        return fragment;
    }

    @After
    public void close() {
        if (host != null) {
            host.destroy();
        }
        // Also tears down any main screen a test opened through MainActivityTest.open, which never
        // sets host.
        MainActivityTest.closeOpened();
    }

    @Test
    public void theTabShownAgainListsTheFavoritesChangedOnTheQuotesTab() {
        favorites("SHFE|F|CU|2501");
        MainActivity main = MainActivityTest.open();
        // Tab 6 is the one holding rv_favorite_list and tab 1 the one holding quote_recycle_view,
        // as the views read after each switch show.
        MainActivityTest.openTab(main, 6);
        RecyclerView list = main.findViewById(R.id.rv_favorite_list);
        assertEquals(1, list.getAdapter().getItemCount());

        // on the quotes, copper's row takes it off the favorites and the next row's contract goes on
        MainActivityTest.openTab(main, 1);
        RecyclerView quotes = main.findViewById(R.id.quote_recycle_view);
        ((QuoteBaseViewHolder) quotes.findViewHolderForAdapterPosition(0)).tv_add_favorite.performClick();
        ((QuoteBaseViewHolder) quotes.findViewHolderForAdapterPosition(1)).tv_add_favorite.performClick();
        // The first tap removes copper, which is at position 0 of the quotes, and the second adds
        // the contract at position 1.
        ShadowLooper.idleMainLooper();

        MainActivityTest.openTab(main, 6);
        // The list reference taken before the tab switch is still the shown list; it has one row
        // again, now for the other contract.
        assertEquals(1, list.getAdapter().getItemCount());
        // The row must show the code of the contract at position 1 of all quote contracts, the one
        // whose row was tapped second.
        assertEquals(EsDataApi.getContractCode(EsQuoteListData.getInstance().getAllContract().get(1).getContractNo()),
                ((QuoteBaseViewHolder) list.findViewHolderForAdapterPosition(0)).mTvContractNo.getText().toString());
    }

    /** A favourite's row key, Remove from favorites, shows its words whole in the row at the default size. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aRowsRemoveKeyShowsItsWordsWhole() {
        favorites("SHFE|F|CU|2501");
        MainActivity main = MainActivityTest.open();
        MainActivityTest.openTab(main, 6);
        RecyclerView list = main.findViewById(R.id.rv_favorite_list);
        TextView remove = ((QuoteBaseViewHolder) list.findViewHolderForAdapterPosition(0)).tv_add_favorite;
        // The key reads as the remove string because the contract on the row is a favorite.
        assertEquals(main.getString(R.string.es_quote_remove_favorite), remove.getText().toString());
        // The laid-out text's height must fit the room left inside the key's padding; the message
        // gives both heights. Native graphics mode lets the text be measured as drawn.
        assertTrue(remove.getLayout().getHeight() + " in " + remove.getHeight(),
                remove.getLayout().getHeight() <= remove.getHeight() - remove.getTotalPaddingTop() - remove.getTotalPaddingBottom());
    }

    /**
     * At night a favourite's row Trade key, the Add key that the tab shows once none is left, and the Funds tab's
     * contracts' Trade key keep a fill that their white words read on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theTradeAndAddKeysReadInTheNightSkin() {
        // Night mode is global, so it is set before the main screen opens and put back in finally
        // even if an assertion fails.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        try {
            favorites("SHFE|F|CU|2501");
            MainActivity main = MainActivityTest.open();
            MainActivityTest.openTab(main, 6);
            QuoteBaseViewHolder row = (QuoteBaseViewHolder) ((RecyclerView) main.findViewById(R.id.rv_favorite_list)).findViewHolderForAdapterPosition(0);
            PbMarketDetailTest.assertReadsOnItsFill(row.tv_trade);
            // Removing the only favorite empties the list, which brings up the tab's Add key that
            // is checked next.
            row.tv_add_favorite.performClick();
            ShadowLooper.idleMainLooper();
            PbMarketDetailTest.assertReadsOnItsFill(main.findViewById(R.id.es_quote_fragment_favorite_tv_add_favorite));
            // Tab 2 holds the funds fragment, found below by its class-name tag.
            MainActivityTest.openTab(main, 2);
            RecyclerView contracts = main.getSupportFragmentManager().findFragmentByTag(EsFundsFragment.class.getName())
                    .getView().findViewById(R.id.rv_quote_list);
            // Laid out by hand at 1080 wide so that position 0 has a bound holder; without a
            // layout findViewHolderForAdapterPosition gives null.
            contracts.measure(0, 0);
            contracts.layout(0, 0, 1080, 2000);
            PbMarketDetailTest.assertReadsOnItsFill(contracts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.es_funds_item_tv_trade));
        } finally {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
    }

    @Test
    public void showsRemovesAndAddsFavorites() {
        // Copper lands on row 0 and soybean meal on row 1, in the order added.
        EsFavoriteFragment fragment = open("SHFE|F|CU|2501", "DCE|F|M|2505");
        Application app = RuntimeEnvironment.getApplication();
        EsFavoriteListData favorites = EsFavoriteListData.getInstance();
        // The meal's last price is read before any tick, so that finally can push it back.
        double last = new QuoteBetData(EsDataApi.getQuoteContract("DCE|F|M|2505")).getLastPrice();
        try {
            RecyclerView list = fragment.getView().findViewById(R.id.rv_favorite_list);
            assertEquals(2, list.getAdapter().getItemCount());

            // a trade on the soybean meal row shows there
            StarApiAndroid.S_PushTick("DCE|F|M|2505", 20241226093000000L, 2790, 5);
            ShadowLooper.idleMainLooper();
            QuoteBaseViewHolder meal = (QuoteBaseViewHolder) list.findViewHolderForAdapterPosition(1);
            assertEquals("2790", meal.mTvLastPrice.getText().toString());
            // With a last of 2790, the shown change of 30 means the row measures the change from
            // 2760 for this contract in the test data.
            assertEquals("30", meal.mTvPriceChange.getText().toString());

            // removing both rows leaves the add button, which opens the search
            meal.tv_add_favorite.performClick();
            ShadowLooper.idleMainLooper();
            // After idling one row is left, and the shared list no longer holds the meal contract.
            assertEquals(1, list.getAdapter().getItemCount());
            assertFalse(favorites.isFavoriteContract(EsDataApi.getContract("DCE|F|M|2505")));
            ((QuoteBaseViewHolder) list.findViewHolderForAdapterPosition(0)).tv_add_favorite.performClick();
            ShadowLooper.idleMainLooper();
            // The add layout becomes visible only once no favorite is left.
            View add = fragment.getView().findViewById(R.id.layout_add_contract);
            assertEquals(View.VISIBLE, add.getVisibility());
            fragment.getView().findViewById(R.id.es_quote_fragment_favorite_tv_add_favorite).performClick();
            // The started intent is read from the application's shadow and checked by its class
            // name alone.
            Intent search = shadowOf(app).getNextStartedActivity();
            assertEquals("com.zenbenia.ui.quote.search.EsSearchActivity", search.getComponent().getClassName());
        } finally {
            // the quote is shared by later tests: leave it as found, also when the test fails
            StarApiAndroid.S_PushTick("DCE|F|M|2505", 20241226093000000L, last, 5);
            // Idling applies the restoring tick before the next test reads the quote.
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void aRowDraggedByALongPressMovesItsFavoriteAndClearRemovesThemAll() {
        EsFavoriteFragment fragment = open("SHFE|F|CU|2501", "DCE|F|M|2505", "CFFEX|F|IF|2501");
        RecyclerView list = fragment.getView().findViewById(R.id.rv_favorite_list);
        // The touch starts at the centre of the first row, in the list's own coordinates.
        View first = list.getChildAt(0);
        float x = first.getWidth() / 2f;
        float y = first.getTop() + first.getHeight() / 2f;
        // Every event of the gesture carries this same down time.
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the looper past the long-press timeout, plus 100 ms, fires the long press that
        // starts the drag.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        // Ten moves of an eighth of a row each take the finger 1.25 rows down in small steps. The
        // first row passes the second but not the third.
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x, y + step * first.getHeight() / 8f, 0));
            ShadowLooper.idleMainLooper();
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                x, y + first.getHeight() * 1.25f, 0));
        // A second of looper time lets the drop finish before the order is read back.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // the order is kept: read again as at the next start
        EsFavoriteListData.getInstance().init(RuntimeEnvironment.getApplication());
        // The first two favorites are swapped and the third stays where it was.
        assertEquals(Arrays.asList("DCE|F|M|2505", "SHFE|F|CU|2501", "CFFEX|F|IF|2501"),
                EsFavoriteListData.getInstance().getFavoriteContractNoList());

        // The toolbar's second right key opens a dialog, and tapping its setting button clears the
        // favorites.
        fragment.getView().findViewById(R.id.toolbar_right_second).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ed_base_custom_dialog_setting).performClick();
        ShadowLooper.idleMainLooper();
        // With nothing left, the add layout shows, and after reading again the stored list is
        // empty.
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.layout_add_contract).getVisibility());
        EsFavoriteListData.getInstance().init(RuntimeEnvironment.getApplication());
        assertTrue(EsFavoriteListData.getInstance().isFavoriteEmpty());
    }
}
