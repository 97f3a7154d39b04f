package com.zenbenia.ui.common.setting.pricewarning;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.star.mobile.StarApiAndroid;
import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.common.bean.MonitorOrder;
import com.zenbenia.data.quote.bean.QuoteBetData;
import com.zenbenia.ui.R;
import com.zenbenia.ui.Zenbenia;
import com.zenbenia.ui.api.EsUIApi;
import com.zenbenia.ui.common.activity.EsPriceWarningMessageActivity;
import com.zenbenia.ui.common.server.NetEventService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A price warning: set on a contract, listed while it waits, and listed among the reached ones once the
 * price gets there, when the alarm's notice names what was reached.
 */
@RunWith(RobolectricTestRunner.class)
public class EsPriceWarningActivityTest {

    @Test
    public void setsListsAndReachesAWarning() {
        Application app = RuntimeEnvironment.getApplication();
        Zenbenia.attachBaseContext(app);
        EsDataApi.initDataAPI(app, "test");
        EsDataApi.startUpDataAPI();
        EsUIApi.initConfiguration(app);
        // the notices service the app starts; the alarm's ring is a sound the player takes as given
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ServiceController<NetEventService> service =
                Robolectric.buildService(NetEventService.class, shadowOf(app).getNextStartedService()).create();
        EsDataApi.priceLogin();
        ShadowLooper.idleMainLooper();

        List<MonitorOrder> before = EsDataApi.getMonitorOrderData();
        double last = new QuoteBetData(EsDataApi.getQuoteContract("CFFEX|F|IF|2501")).getLastPrice();
        try {
            Intent edit = new Intent(app, EsPriceWarnEditActivity.class);
            edit.putExtra("contractNo", "CFFEX|F|IF|2501");
            ActivityController<EsPriceWarnEditActivity> editor = Robolectric.buildActivity(EsPriceWarnEditActivity.class, edit).setup();
            ((EditText) editor.get().findViewById(R.id.es_activity_price_warn_edit_et_max)).setText("4000");
            editor.get().findViewById(R.id.es_activity_price_warn_edit_tv_save).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.ed_base_custom_dialog_setting).performClick();
            ShadowLooper.idleMainLooper();

            ActivityController<EsPriceWarningActivity> waiting = Robolectric.buildActivity(EsPriceWarningActivity.class).setup();
            ListView list = waiting.get().findViewById(R.id.es_activity_price_warn_lv);
            assertEquals(1, list.getAdapter().getCount());

            StarApiAndroid.S_PushTick("CFFEX|F|IF|2501", 20241226093000000L, 4001, 1);
            ShadowLooper.idleMainLooper();
            assertEquals(0, list.getAdapter().getCount());
            ActivityController<EsTriggeredPriceWarningActivity> reached =
                    Robolectric.buildActivity(EsTriggeredPriceWarningActivity.class).setup();
            ListView reachedList = reached.get().findViewById(R.id.es_activity_simple_list_lv);
            assertEquals(1, reachedList.getAdapter().getCount());
            // the alarm's notice lists the reached condition and its price
            Intent alarm = shadowOf(app).getNextStartedActivity();
            ActivityController<EsPriceWarningMessageActivity> notice = Robolectric.buildActivity(EsPriceWarningMessageActivity.class, alarm).setup().visible();
            ShadowLooper.idleMainLooper();
            RecyclerView rows = ShadowDialog.getLatestDialog().findViewById(R.id.es_price_warning_notice_rv);
            View row = rows.findViewHolderForAdapterPosition(0).itemView;
            TextView value = row.findViewById(R.id.es_price_warning_notice_item_tv_value);
            assertEquals("Price rose to", ((TextView) row.findViewById(R.id.es_price_warning_notice_item_tv_type)).getText().toString());
            assertEquals("4001.0", value.getText().toString());
            // on a panel of its own, wide enough for the row to be read
            assertNotNull(((View) rows.getParent()).getBackground());
            assertTrue(value.getWidth() > 0 && value.getPaint().measureText("4001.0") <= value.getWidth());
            notice.destroy();

            editor.destroy();
            waiting.destroy();
            reached.destroy();
        } finally {
            // the quote and the warnings are shared by later tests: leave them as found, also when the test fails
            StarApiAndroid.S_PushTick("CFFEX|F|IF|2501", 20241226093000000L, last, 1);
            for (MonitorOrder m : EsDataApi.getMonitorOrderData()) {
                if (!before.contains(m)) {
                    EsDataApi.deleteMonitorOrder(m.getOrderNo());
                }
            }
            ShadowLooper.idleMainLooper();
            service.destroy();
        }
    }
}
