/*
 * Drives price warnings on IF2501 through the edit page, the waiting list, the reached list and
 * the alarm's notice, all against the test data engine. Before each test the engine, the UI
 * configuration, the app's notices service and the price login are brought up, and the stored
 * warnings and the contract's last price are recorded. After it, that price is pushed back and
 * every warning not in the record is deleted. The save helper feeds setAndOpenFromItsRow, which
 * creates a warning at 4000 and reopens it from the list's first row. The listed helper reads a
 * freshly opened list page, so lines taken before and after an edit can be compared. Ticks pushed
 * through StarApiAndroid move the last price to reach a warning.
 */
package com.zenbenia.ui.common.setting.pricewarning;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.galrero.pbmobile.stockdetail.PbMarketDetailTest;
import com.star.mobile.StarApiAndroid;
import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.common.bean.MonitorOrder;
import com.zenbenia.data.quote.bean.QuoteBetData;
import com.zenbenia.ui.R;
import com.zenbenia.ui.Zenbenia;
import com.zenbenia.ui.api.EsUIApi;
import com.zenbenia.ui.common.activity.EsPriceWarningMessageActivity;
import com.zenbenia.ui.common.server.NetEventService;
import com.zenbenia.ui.quote.kline.KLineActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A price warning: set on a contract, listed while it waits, and listed among the reached ones once the
 * price gets there, when the alarm's notice names what was reached; a change to it is kept only once confirmed, and
 * an emptied one is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class EsPriceWarningActivityTest {

    private Application app;
    /**
     * Created in startEngine from the intent the app's startup queued, and destroyed in restore
     * once the cleanup has run.
     */
    private ServiceController<NetEventService> service;
    /**
     * Warnings stored when the test began; restore deletes only the ones missing from here.
     */
    private List<MonitorOrder> before;
    /**
     * IF2501's last price before the test, pushed back in restore.
     */
    private double last;

    @Before
    public void startEngine() {
        app = RuntimeEnvironment.getApplication();
        Zenbenia.attachBaseContext(app);
        EsDataApi.initDataAPI(app, "test");
        EsDataApi.startUpDataAPI();
        EsUIApi.initConfiguration(app);
        // the notices service the app starts; the alarm's ring is a sound the player takes as given
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // The service is built from the intent that the startup itself queued, so it runs with the
        // extras the app gave it. Only create is called on it.
        service = Robolectric.buildService(NetEventService.class, shadowOf(app).getNextStartedService()).create();
        EsDataApi.priceLogin();
        // Lets the login's callbacks run first, so warnings fetched at login are already in the
        // snapshot below and count as existing.
        ShadowLooper.idleMainLooper();
        before = EsDataApi.getMonitorOrderData();
        last = new QuoteBetData(EsDataApi.getQuoteContract("CFFEX|F|IF|2501")).getLastPrice();
    }

    @After
    public void restore() {
        // the quote and the warnings are shared by later tests: leave them as found, also when the test fails
        StarApiAndroid.S_PushTick("CFFEX|F|IF|2501", 20241226093000000L, last, 1);
        // List.contains compares warnings with equals, and each one not in the snapshot is deleted
        // by its order number.
        for (MonitorOrder m : EsDataApi.getMonitorOrderData()) {
            if (!before.contains(m)) {
                EsDataApi.deleteMonitorOrder(m.getOrderNo());
            }
        }
        // Runs the deletions' callbacks while the service still exists.
        ShadowLooper.idleMainLooper();
        service.destroy();
    }

    /** Types the upper price on the edit page, saves and taps the confirm's button. */
    private static void save(ActivityController<EsPriceWarnEditActivity> editor, String max, int button) {
        ((EditText) editor.get().findViewById(R.id.es_activity_price_warn_edit_et_max)).setText(max);
        editor.get().findViewById(R.id.es_activity_price_warn_edit_tv_save).performClick();
        // Save opens a confirm dialog. The button id picks the answer:
        // ed_base_custom_dialog_setting confirms and es_base_custom_dialog_cancel cancels, as the
        // tests use them.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The warnings that the list page shows when opened. */
    /** A warning at 4000 set on IF2501, then opened again from its row on the warnings' page (waiting). */
    private ActivityController<EsPriceWarnEditActivity> setAndOpenFromItsRow(ActivityController<EsPriceWarningActivity> waiting) {
        // Callers pass the list page built but not set up. Setting it up only after the save below
        // means its list already holds the new warning.
        Intent edit = new Intent(app, EsPriceWarnEditActivity.class);
        edit.putExtra("contractNo", "CFFEX|F|IF|2501");
        ActivityController<EsPriceWarnEditActivity> editor = Robolectric.buildActivity(EsPriceWarnEditActivity.class, edit).setup();
        save(editor, "4000", R.id.ed_base_custom_dialog_setting);
        editor.destroy();
        waiting.setup();
        // Drops intents queued earlier, so the next started activity is the one the row's tap
        // starts.
        shadowOf(app).clearNextStartedActivities();
        ((ListView) waiting.get().findViewById(R.id.es_activity_price_warn_lv)).performItemClick(null, 0, 0);
        return Robolectric.buildActivity(EsPriceWarnEditActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    private static List<String> listed() {
        // A new page each call, so the lines reflect the stored warnings at that moment and not an
        // adapter already on screen. Each item is cast to the String it shows.
        ActivityController<EsPriceWarningActivity> page = Robolectric.buildActivity(EsPriceWarningActivity.class).setup();
        ListView list = page.get().findViewById(R.id.es_activity_price_warn_lv);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            lines.add((String) list.getAdapter().getItem(i));
        }
        page.destroy();
        return lines;
    }

    @Test
    public void setsListsAndReachesAWarning() {
        Intent edit = new Intent(app, EsPriceWarnEditActivity.class);
        edit.putExtra("contractNo", "CFFEX|F|IF|2501");
        ActivityController<EsPriceWarnEditActivity> editor = Robolectric.buildActivity(EsPriceWarnEditActivity.class, edit).setup();
        // An upper price of 4000, confirmed.
        save(editor, "4000", R.id.ed_base_custom_dialog_setting);

        ActivityController<EsPriceWarningActivity> waiting = Robolectric.buildActivity(EsPriceWarningActivity.class).setup();
        ListView list = waiting.get().findViewById(R.id.es_activity_price_warn_lv);
        // Exactly one waiting line, the one just set, because restore removed any that earlier
        // tests added.
        assertEquals(1, list.getAdapter().getCount());

        // A last price of 4001 is above the upper price of 4000, so the warning is reached.
        StarApiAndroid.S_PushTick("CFFEX|F|IF|2501", 20241226093000000L, 4001, 1);
        ShadowLooper.idleMainLooper();
        // The page already open drops the warning on the tick, without being reopened.
        assertEquals(0, list.getAdapter().getCount());
        ActivityController<EsTriggeredPriceWarningActivity> reached =
                Robolectric.buildActivity(EsTriggeredPriceWarningActivity.class).setup();
        ListView reachedList = reached.get().findViewById(R.id.es_activity_simple_list_lv);
        assertEquals(1, reachedList.getAdapter().getCount());
        // the alarm's notice lists the reached condition and its price
        Intent alarm = shadowOf(app).getNextStartedActivity();
        ActivityController<EsPriceWarningMessageActivity> notice = Robolectric.buildActivity(EsPriceWarningMessageActivity.class, alarm).setup().visible();
        ShadowLooper.idleMainLooper();
        // The notice's rows sit in a dialog, so they are found through the latest dialog.
        RecyclerView rows = ShadowDialog.getLatestDialog().findViewById(R.id.es_price_warning_notice_rv);
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        TextView value = row.findViewById(R.id.es_price_warning_notice_item_tv_value);
        assertEquals("Price rose to", ((TextView) row.findViewById(R.id.es_price_warning_notice_item_tv_type)).getText().toString());
        // The reached price is shown as a double, so 4001 reads "4001.0".
        assertEquals("4001.0", value.getText().toString());
        // on a panel of its own, wide enough for the row to be read
        assertNotNull(((View) rows.getParent()).getBackground());
        // measureText checks that the whole value fits its view's width, with nothing cut off.
        assertTrue(value.getWidth() > 0 && value.getPaint().measureText("4001.0") <= value.getWidth());
        notice.destroy();

        editor.destroy();
        waiting.destroy();
        reached.destroy();
    }

    /** The notice of a reached warning reads on its white card in the day and the night skin: its title and its row. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theReachedWarningsNoticeReadsInBothSkins() {
        // The body runs once in each skin. Each run sets its own warning and pushes the price back
        // at its end, so the next run's tick at 4001 crosses 4000 again.
        KLineActivityTest.inBothSkins(() -> {
            Intent edit = new Intent(app, EsPriceWarnEditActivity.class);
            edit.putExtra("contractNo", "CFFEX|F|IF|2501");
            ActivityController<EsPriceWarnEditActivity> editor = Robolectric.buildActivity(EsPriceWarnEditActivity.class, edit).setup();
            save(editor, "4000", R.id.ed_base_custom_dialog_setting);
            StarApiAndroid.S_PushTick("CFFEX|F|IF|2501", 20241226093000000L, 4001, 1);
            ShadowLooper.idleMainLooper();
            ActivityController<EsPriceWarningMessageActivity> notice = Robolectric.buildActivity(EsPriceWarningMessageActivity.class,
                    shadowOf(app).getNextStartedActivity()).setup().visible();
            ShadowLooper.idleMainLooper();
            android.app.Dialog dialog = ShadowDialog.getLatestDialog();
            View row = ((RecyclerView) dialog.findViewById(R.id.es_price_warning_notice_rv)).findViewHolderForAdapterPosition(0).itemView;
            // The texts checked are the first child beside the close key, which is the notice's
            // title, and the row's name, type and value.
            for (View text : new View[]{((ViewGroup) dialog.findViewById(R.id.es_price_warning_notice_close).getParent()).getChildAt(0),
                    row.findViewById(R.id.es_price_warning_notice_item_tv_name), row.findViewById(R.id.es_price_warning_notice_item_tv_type),
                    row.findViewById(R.id.es_price_warning_notice_item_tv_value)}) {
                PbMarketDetailTest.assertReadsOnItsFill((TextView) text);
            }
            notice.destroy();
            editor.destroy();
            StarApiAndroid.S_PushTick("CFFEX|F|IF|2501", 20241226093000000L, last, 1);
            ShadowLooper.idleMainLooper();
        });
    }

    @Test
    public void aChangeCancelledAtItsConfirmKeepsTheWarning() {
        // Only built here. setAndOpenFromItsRow sets it up after the warning exists.
        ActivityController<EsPriceWarningActivity> waiting = Robolectric.buildActivity(EsPriceWarningActivity.class);
        ActivityController<EsPriceWarnEditActivity> change = setAndOpenFromItsRow(waiting);
        List<String> set = listed();
        // a change cancelled at its confirm leaves the warning, a confirmed one replaces it
        save(change, "4100", R.id.es_base_custom_dialog_cancel);
        assertEquals(set, listed());
        // The same edit page is still open after the cancel, so a second Save on it is confirmed
        // this time.
        save(change, "4100", R.id.ed_base_custom_dialog_setting);
        List<String> changed = listed();
        // Still a single line, so a confirmed change replaces the warning instead of adding one.
        assertEquals(1, changed.size());
        assertTrue(changed.get(0), changed.get(0).contains("4100"));
        change.destroy();
        waiting.destroy();
    }

    /** A warning whose every field is emptied is refused at Save, with the reason, and the old one stays listed. */
    @Test
    public void anEmptiedWarningIsRefusedAndTheOldOneKept() {
        ActivityController<EsPriceWarningActivity> waiting = Robolectric.buildActivity(EsPriceWarningActivity.class);
        ActivityController<EsPriceWarnEditActivity> change = setAndOpenFromItsRow(waiting);
        List<String> set = listed();
        // Empties the upper and lower prices and the upper and lower changes.
        for (int field : new int[]{R.id.es_activity_price_warn_edit_et_max, R.id.es_activity_price_warn_edit_et_min,
                R.id.es_activity_price_warn_edit_et_growth_max, R.id.es_activity_price_warn_edit_et_growth_min}) {
            ((EditText) change.get().findViewById(field)).setText("");
        }
        change.get().findViewById(R.id.es_activity_price_warn_edit_tv_save).performClick();
        ShadowLooper.idleMainLooper();
        // The toast gives the reason that no price was entered.
        assertEquals(app.getString(R.string.es_activity_price_warn_edit_insert_no_price), ShadowToast.getTextOfLatestToast());
        assertEquals(set, listed());
        change.destroy();
        waiting.destroy();
    }

    /** A lone "." in a price or "-" in a change, which the fields take, is refused at Save with a message, and the old one stays. */
    @Test
    public void aLonePointOrMinusIsRefusedAndTheOldOneKept() {
        ActivityController<EsPriceWarningActivity> waiting = Robolectric.buildActivity(EsPriceWarningActivity.class);
        ActivityController<EsPriceWarnEditActivity> change = setAndOpenFromItsRow(waiting);
        List<String> set = listed();
        EditText min = change.get().findViewById(R.id.es_activity_price_warn_edit_et_min);
        EditText growthMax = change.get().findViewById(R.id.es_activity_price_warn_edit_et_growth_max);
        // Two cases: a lone "." in the lower price with the change empty, then an empty price with
        // a lone "-" in the upper change.
        for (String[] lone : new String[][]{{".", ""}, {"", "-"}}) {
            min.setText(lone[0]);
            growthMax.setText(lone[1]);
            // Clears earlier toasts, so each case checks the toast its own Save raised.
            ShadowToast.reset();
            change.get().findViewById(R.id.es_activity_price_warn_edit_tv_save).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(app.getString(R.string.es_activity_price_warn_edit_insert_not_number), ShadowToast.getTextOfLatestToast());
        }
        // Neither refused Save touched the stored warning.
        assertEquals(set, listed());
        change.destroy();
        waiting.destroy();
    }
}
