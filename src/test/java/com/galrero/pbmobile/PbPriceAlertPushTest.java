package com.galrero.pbmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.widget.EditText;

import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.home.PbBaseMainActivity;
import com.galrero.pbmobile.settings.PbAlertSettingActivity;
import com.galrero.pbmobile.trade.PbBankTransferTest;
import com.galrero.pbmobile.trade.PbTradeOrderPageTest;
import com.galrero.pbmobile.utils.PbRingAlertManager;
import com.galrero.pbmobile.ytz.pbytzui.PbYTZUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** J30: a price alert set on a contract pops up over the page in front, vibrating, once a trade reaches its price. */
@RunWith(RobolectricTestRunner.class)
public class PbPriceAlertPushTest {

    @Test
    public void alertSetOnAContractPopsUpWhenThePriceReachesIt() throws Exception {
        PbMobileApplication.initApp(RuntimeEnvironment.getApplication());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PbYTZUtils.startAlertSettingActivity(host, (short) 2001, "m2701");
        PbAlertSettingActivity setting = Robolectric.buildActivity(PbAlertSettingActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ((EditText) PbTradeOrderPageTest.views(setting.getWindow().getDecorView(), EditText.class, new java.util.ArrayList<>()).get(0))
                .setText("2950");
        PbBankTransferTest.findByText(setting.getWindow().getDecorView(), "设置预警").performClick();

        int status = PbMobileApplication.APP_STATUS;
        PbMobileApplication.APP_STATUS = 1;
        ActivityController<PbBaseMainActivity> page = Robolectric.buildActivity(PbBaseMainActivity.class,
                new Intent(host, PbBaseMainActivity.class).putExtra("pageId", 902000)).setup();
        try {
            PbHQService.pushTick((short) 2001, "m2701", 2940, 1);
            PbHQService.pushTick((short) 2001, "m2701", 2960, 1);
            PbBankTransferTest.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals("豆粕2701 最新价2960，已涨到预警价2950",
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            Vibrator vibrator = (Vibrator) host.getSystemService(Context.VIBRATOR_SERVICE);
            assertTrue(shadowOf(vibrator).isVibrating());
        } finally {
            PbRingAlertManager.getInstance().clearAllPopWindowAlerts();
            PbTradeOrderPageTest.close(page);
            PbMobileApplication.APP_STATUS = status;
        }
    }
}
