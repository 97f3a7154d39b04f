/*
 * Drives EsSearchActivity under Robolectric against the test data engine. Each test types into the
 * search box, waits for the results list to fill, then reads the contract names in its rows or
 * clicks one. setUp starts the engine and registers this test on the default EventBus, so
 * onMessage collects each EsEventMessage posted while a test runs; tearDown unregisters it.
 * Answers come from a background subscriber and reach the list only through the main looper, so
 * the waits sleep and idle that looper for up to 200 tries of 10 ms. The public static search
 * helper is also called from EsTradeFragmentTest.
 */
package com.zenbenia.ui.quote.search;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.api.event.EsEventMessage;
import com.zenbenia.ui.R;
import com.zenbenia.ui.Zenbenia;

import com.dradevik.hwqh.MainActivity;
import com.dradevik.hwqh.MainActivityTest;
import com.zenbenia.ui.quote.favorite.EsFavoriteFragment;
import com.zenbenia.ui.quote.kline.KLineActivityTest;
import com.galrero.pbmobile.stockdetail.PbMarketDetailTest;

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
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Searching a commodity's name on the engine stand-in's code table (saved under the English name column
 * outside zh-CN, as on this test's system) and picking a result for the K-line page; searching a code as
 * a user types it, from the favorites tab's search key.
 */
@RunWith(RobolectricTestRunner.class)
public class EsSearchActivityTest {

    /**
     * Messages in arrival order; the pick test reads only the last one.
     */
    private final List<EsEventMessage> mMessages = new ArrayList<>();

    @Subscribe
    public void onMessage(EsEventMessage message) {
        mMessages.add(message);
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        Zenbenia.attachBaseContext(app);
        // The engine must be initialised before it is started.
        EsDataApi.initDataAPI(app, "test");
        EsDataApi.startUpDataAPI();
        // Runs what startup posted to the main looper before a page is built.
        ShadowLooper.idleMainLooper();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Without this, the shared default bus would keep delivering to this instance in later
        // tests.
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void findsTheContractsByNameAndHandsThePickBack() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EsSearchActivity.class);
        // The pick hands this value back as the message's data.
        intent.putExtra("Source", "KLine");
        EsSearchActivity activity = Robolectric.buildActivity(EsSearchActivity.class, intent).setup().get();

        ((EditText) activity.findViewById(R.id.es_search_activity_et_search)).setText("豆粕");
        RecyclerView list = activity.findViewById(R.id.es_search_activity_rv_result);
        // the answer comes through a background subscriber, then the main looper
        for (int i = 0; i < 200 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }

        int count = list.getAdapter().getItemCount();
        assertTrue(count > 0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Measured and laid out 5000 px tall so that row i has a bound holder;
            // findViewHolderForAdapterPosition gives null for an unbound row.
            list.measure(0, 0);
            list.layout(0, 0, 1080, 5000);
            TextView name = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_search_contractNo);
            names.add(name.getText().toString());
        }
        assertTrue(names.contains("豆粕2505"));
        for (String name : names) {
            assertTrue(name, name.startsWith("豆粕"));
        }

        // The click on the first row must post the pick on the bus and finish the page.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_search_main).performClick();
        EsEventMessage picked = mMessages.get(mMessages.size() - 1);
        assertEquals(6, picked.getSender());
        assertEquals(10, picked.getAction());
        assertEquals("KLine", picked.getData());
        assertTrue(picked.getContent().startsWith("DCE|"));
        assertTrue(activity.isFinishing());
    }

    /** The box cleared while the answer to the old key waits for the main looper: the list stays empty. */
    @Test
    public void aClearedBoxIsNotFilledByTheAnswerToTheOldKey() throws InterruptedException {
        // No Source extra is given here.
        EsSearchActivity activity = Robolectric.buildActivity(EsSearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EsSearchActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        EditText box = activity.findViewById(R.id.es_search_activity_et_search);
        box.setText("豆粕");
        // the background subscriber has handed the answer to the main looper
        for (int i = 0; i < 200 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        box.setText("");
        // The stale answer runs now, after the clear, and must not fill the list.
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.findViewById(R.id.es_search_activity_rv_result);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /** The names of the results once the engine's answer to what was typed has reached the list. */
    public static List<String> search(EsSearchActivity activity, String typed) throws InterruptedException {
        EditText box = activity.findViewById(R.id.es_search_activity_et_search);
        // Clearing first empties the list, so the wait below ends only on the answer to the new
        // key, even when it repeats or extends the last one; a key with no results gives an empty
        // list after about 2 s.
        box.setText("");
        box.setText(typed);
        RecyclerView list = activity.findViewById(R.id.es_search_activity_rv_result);
        for (int i = 0; i < 200 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // One tall layout binds every row before the names are read.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView
                    .findViewById(R.id.tv_search_contractNo)).getText().toString());
        }
        return names;
    }

    @Test
    public void findsTheContractsByTheCodeAsTheAppShowsItInEitherCaseAndByItsStart() throws InterruptedException {
        // The page is opened as a user reaches it, and the main screen is destroyed even when an
        // assertion fails.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            // the search key of the favorites tab
            MainActivityTest.openTab(main.get(), 6);
            main.get().getSupportFragmentManager().findFragmentByTag(EsFavoriteFragment.class.getName())
                    .getView().findViewById(R.id.toolbar_right_first).performClick();
            // The page is built from the intent that the favorites key started.
            EsSearchActivity activity = Robolectric.buildActivity(EsSearchActivity.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
            // Upper and lower case find the same rows, and a code's start is enough; subList keeps
            // the first two because a prefix can match more rows.
            assertEquals(List.of("沪铜2501", "沪铜2501-2502"), search(activity, "CU2501"));
            assertEquals(List.of("沪铜2501", "沪铜2502"), search(activity, "cu25").subList(0, 2));
            assertEquals(List.of("白糖505", "白糖505-509"), search(activity, "sr505"));
            assertEquals(List.of("豆粕2505"), search(activity, "m25"));
        } finally {
            main.destroy();
        }
    }

    /** The search box keeps its white in the night skin too: the code typed and the hint read on it in both skins. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theSearchBoxReadsInBothSkins() {
        KLineActivityTest.inBothSkins(() -> {
            ActivityController<EsSearchActivity> page = Robolectric.buildActivity(EsSearchActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), EsSearchActivity.class)).setup();
            EditText box = page.get().findViewById(R.id.es_search_activity_et_search);
            // Checked before any text is typed, while the hint is what shows; 4.5 is the least
            // contrast taken.
            assertTrue(PbMarketDetailTest.contrast(box.getCurrentHintTextColor(), PbMarketDetailTest.behind(box)) >= 4.5);
            try {
                // Wrapped because the lambda cannot throw the checked exception.
                search(page.get(), "cu");
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // The typed code must read on the box's fill too.
            PbMarketDetailTest.assertReadsOnItsFill(box);
            // Destroyed at the end of each run of the block.
            page.destroy();
        });
    }
}
