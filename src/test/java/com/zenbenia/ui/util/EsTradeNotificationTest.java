package com.zenbenia.ui.util;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrero.pbmobile.stockdetail.PbMarketDetailTest;
import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.api.event.TradeEvent;
import com.zenbenia.data.trade.bean.MatchData;
import com.zenbenia.data.trade.bean.OrderData;
import com.zenbenia.ui.R;
import com.zenbenia.ui.Zenbenia;
import com.zenbenia.ui.api.EsUIApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.math.BigInteger;

import static org.junit.Assert.assertTrue;

/**
 * Trade notices: a rejected order and a fill are shown in the top window, their line whole, with the contract name
 * and the reason or the fill price.
 */
@RunWith(RobolectricTestRunner.class)
public class EsTradeNotificationTest {

    @Test
    public void showsRejectAndFill() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Zenbenia.attachBaseContext(app);
        EsDataApi.initDataAPI(app, "test");
        EsDataApi.startUpDataAPI();
        ShadowSettings.setCanDrawOverlays(true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        EsUIApi.IsBackground = false;

        Field instance = EsTradeNotification.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        EsTradeNotification notification = EsTradeNotification.getInstance(app);
        Field viewField = EsTradeNotification.class.getDeclaredField("mView");
        viewField.setAccessible(true);
        View view = (View) viewField.get(notification);
        TextView text = view.findViewById(R.id.view_trade_notification_feedback);

        OrderData rejected = new OrderData();
        rejected.setContractNo("CFFEX|F|IF|2501");
        rejected.setErrorText("资金不足");
        TradeEvent reject = new TradeEvent(99, rejected);
        reject.setSrvError(1, "资金不足");
        reject.setAccount("ZB", "T25", "ZB01");
        notification.tradeEvent(reject);
        ShadowLooper.idleMainLooper();
        String shown = text.getText().toString();
        assertTrue(shown, shown.startsWith(app.getString(R.string.es_tradeNotify_order_failed)));
        assertTrue(shown, shown.contains(EsDataApi.getContractName("CFFEX|F|IF|2501")));
        assertTrue(shown, shown.contains("资金不足"));
        // the top window shows its line whole, within the screen
        assertTrue(text.getHeight() >= text.getLineHeight());
        assertTrue(view.getWidth() <= app.getResources().getDisplayMetrics().widthPixels);
        // the notice has a fill of its own, on which its mark, its line and its close key read wherever it shows
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            PbMarketDetailTest.assertReadsOnItsFill((TextView) ((ViewGroup) view).getChildAt(i));
        }

        MatchData match = new MatchData();
        match.setContractNo("CFFEX|F|IF|2501");
        match.setMatchNo("T25-" + System.nanoTime());
        match.setMatchPrice(3992.0);
        match.setDirect('B');
        match.setOffset('O');
        match.setMatchQty(BigInteger.valueOf(2));
        TradeEvent fill = new TradeEvent(100, match);
        fill.setAccount("ZB", "T25", "ZB01");
        notification.tradeEvent(fill);
        ShadowLooper.idleMainLooper();
        shown = text.getText().toString();
        assertTrue(shown, shown.startsWith(app.getString(R.string.es_tradeNotify_match)));
        assertTrue(shown, shown.contains("3992"));
        assertTrue(shown, shown.contains(" 2 " + app.getString(R.string.es_tradeNotify_qty)));

        EsWindowManagerHelper.getInstance(app, 0, 0, 0).removeTopWindow();
        instance.set(null, null);
    }
}
