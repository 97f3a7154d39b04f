/*
 * Holds two tests on the alert settings page. The first types a price and checks that the label
 * naming the field and its contract sits just above the field. The second signs in to the cloud
 * through the loopback server and sets a 2950 alert on m2701 with its ring on. It then finds the
 * alert in the quote drawer's alert list and marked on the self-stock row, and pushes two ticks
 * across the price. These raise a dialog that vibrates and plays the notification sound until its
 * positive button is tapped. The finally block undoes the alert, self-stock entry, fragments,
 * status and login held in shared singletons.
 */
package com.galrero.pbmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galrero.hqunit.PbHQService;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.loopback.PbLoopbackServer;
import com.galrero.pbkit.cloud.PbCloudCertifyManager;
import com.galrero.pbkit.selfstock.PbNewSelfDataManager;
import com.galrero.pbkit.selfstock.PbSelfGroup;
import com.galrero.pbmobile.home.PbBaseMainActivity;
import com.galrero.pbmobile.hq.PbStockAndOptionPagesTest;
import com.galrero.pbmobile.settings.PbAlertSettingActivity;
import com.galrero.pbmobile.trade.PbBankTransferTest;
import com.galrero.pbmobile.trade.PbTradeOrderPageTest;
import com.galrero.pbmobile.utils.PbRingAlertManager;
import com.galrero.pbmobile.ytz.pbytzui.PbAlertListActivity;
import com.galrero.pbmobile.ytz.pbytzui.PbYTZUtils;
import com.galrero.uimanager.data.PbGlobalData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * J30: a price alert set on a contract (a blank price is told) is listed by 行情's drawer's 预警 row and marked on its 自选 row, and pops up
 * over the page in front, vibrating and ringing the device's notification sound, once a trade reaches its price,
 * until its 确定 is tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class PbPriceAlertPushTest {

    /**
     * The quote page is the fragment held in the main activity's content frame.
     */
    private static Fragment quotePage(ActivityController<PbBaseMainActivity> page) {
        return page.get().getSupportFragmentManager().findFragmentById(R.id.flayout_content_main);
    }

    /** Opened on a contract (as its detail page's 预警设置 opens it), the page shows the price field's name, its contract's, over it once a price is typed. */
    @Test
    public void typedAlertPriceIsShownUnderItsName() throws Exception {
        PbMobileApplication.initApp(RuntimeEnvironment.getApplication());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Starting the settings page records its intent on the host, and the page is then built
        // from that intent.
        PbYTZUtils.startAlertSettingActivity(host, (short) 2001, "m2701");
        ActivityController<PbAlertSettingActivity> setting = Robolectric.buildActivity(PbAlertSettingActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().visible();
        View form = setting.get().getWindow().getDecorView();
        // The price field is the first EditText found under the decor view.
        EditText price = PbTradeOrderPageTest.views(form, EditText.class, new ArrayList<>()).get(0);
        price.setText("2950");
        ShadowLooper.idleMainLooper();
        // The label is looked up by its full text: the contract code followed by "预警价格".
        View name = PbBankTransferTest.findByText(form, "m2701 预警价格");
        assertTrue(name != null && name.isShown());
        int[] at = new int[2];
        int[] over = new int[2];
        price.getLocationInWindow(at);
        name.getLocationInWindow(over);
        // The gap is the space between the label's bottom and the field's top. With the field at y
        // 300 and a label at y 250 that is 40 high, it is 10, which passes because it is neither
        // negative nor as large as the field's height.
        int gap = at[1] - over[1] - name.getHeight();
        assertTrue("gap " + gap, gap >= 0 && gap < price.getHeight());
        setting.pause().stop().destroy();
    }

    @Test
    public void alertSetOnAContractIsListedAndPopsUpWhenThePriceReachesIt() throws Exception {
        // the app starts anew, so its settings pages and the ring read one application's settings
        new PbStartupToMainTest().freshKit();
        PbMobileApplication.initApp(RuntimeEnvironment.getApplication());
        // signed in to the cloud, whose user the alert is
        PbLoopbackServer.startFor(RuntimeEnvironment.getApplication());
        PbGlobalData gd = PbGlobalData.getInstance();
        // Stores the phone and password as the login info that the cloud sign-in below uses.
        gd.setLoginInfo("13800000000", 1, "pw1", false, false);
        PbCloudCertifyManager.getInstance().startLoginCloudCertify(null);
        // Sign-in completes asynchronously, and the wait ends once global data no longer reports a
        // guest login.
        PbBankTransferTest.waitUntil(() -> !gd.isGuestLogin());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PbYTZUtils.startAlertSettingActivity(host, (short) 2001, "m2701");
        PbAlertSettingActivity setting = Robolectric.buildActivity(PbAlertSettingActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().visible().get();
        View form = setting.getWindow().getDecorView();
        // a blank price is told, not set
        PbBankTransferTest.findByText(form, "设置预警").performClick();
        // Tapping set while the price is still blank only shows this toast.
        assertEquals("请输入预警价格", ShadowToast.getTextOfLatestToast());
        // the lowest switch scrolls into the default screen; the alert's ring is switched on
        View last = PbBankTransferTest.findByText(form, "条件单振动");
        // Scrolling the lowest switch on screen and then checking its bottom against the decor
        // height confirms that the whole switch list fits.
        last.requestRectangleOnScreen(new Rect(0, 0, last.getWidth(), last.getHeight()), true);
        int[] at = new int[2];
        last.getLocationInWindow(at);
        assertTrue(last.getHeight() > 0 && at[1] + last.getHeight() <= form.getHeight());
        PbBankTransferTest.findByText(form, "预警响铃").performClick();
        // the device's notification sound, its alarm volume up
        Uri sound = Uri.parse("content://media/internal/audio/media/1");
        // Setting the device's notification ringtone and raising the alarm stream volume gives the
        // ring a sound to play at a nonzero volume.
        RingtoneManager.setActualDefaultRingtoneUri(host, RingtoneManager.TYPE_NOTIFICATION, sound);
        ((AudioManager) host.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
        List<DataSource> played = new ArrayList<>();
        // Every source a media player is given is recorded, which later shows what the alert
        // played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo();
        });
        ((EditText) PbTradeOrderPageTest.views(form, EditText.class, new ArrayList<>()).get(0)).setText("2950");
        // With 2950 typed, the same button now sets the alert.
        PbBankTransferTest.findByText(form, "设置预警").performClick();

        // The status is saved here and restored in finally.
        int status = PbMobileApplication.APP_STATUS;
        PbCodeInfo meal = new PbCodeInfo(2001, "m2701");
        ActivityController<PbBaseMainActivity> page = PbStockAndOptionPagesTest.openQuotePage();
        try {
            // 行情's drawer: its 预警 row lists the alert, its contract and price
            View quotes = quotePage(page).getView();
            quotes.findViewById(R.id.img_public_head_right_myhq_setting).performClick();
            ((ViewGroup) quotes.findViewById(R.id.root_drawer_layout)).getChildAt(1).findViewById(R.id.pb_menu_yujing).performClick();
            // The drawer's alert row starts the alert list as a new activity instead of showing it
            // in place.
            Intent opened = shadowOf(page.get()).getNextStartedActivity();
            assertEquals(PbAlertListActivity.class.getName(), opened.getComponent().getClassName());
            Activity list = Robolectric.buildActivity(PbAlertListActivity.class, opened).setup().visible().get();
            // The row shows the contract's name and the alert price.
            assertTrue(PbBankTransferTest.findByText(list.getWindow().getDecorView(), "豆粕2701  预警价 2950").isShown());
            // and 自选 marks the contract's row
            PbNewSelfDataManager.getInstance().addToSelf(PbSelfGroup.PLATE_ID_DEFAULT_SELF, -1, null, new ArrayList<>(List.of(meal)));
            ((ViewGroup) page.get().findViewById(R.id.pb_main_bottom_menu)).getChildAt(2).performClick();
            // The one-element array lets the lambda keep the view it finds.
            TextView[] name = new TextView[1];
            // The row is found by its text with "[yj]" appended, and the next check finds exactly
            // one image span in it.
            PbBankTransferTest.waitUntil(() -> (name[0] = (TextView) PbBankTransferTest.findByText(page.get().getWindow().getDecorView(), "豆粕2701 [yj]")) != null);
            assertTrue(((Spanned) name[0].getText()).getSpans(0, name[0].length(), ImageSpan.class).length == 1);
            // A tick at 2940 stays below the 2950 price, and the one at 2960 passes it, which is
            // what raises the alert.
            PbHQService.pushTick((short) 2001, "m2701", 2940, 1);
            PbHQService.pushTick((short) 2001, "m2701", 2960, 1);
            // The dialog is not raised by the tick call itself, so the test polls for it.
            PbBankTransferTest.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals("豆粕2701 最新价2960，已涨到预警价2950",
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            Vibrator vibrator = (Vibrator) host.getSystemService(Context.VIBRATOR_SERVICE);
            assertTrue(shadowOf(vibrator).isVibrating());
            // Exactly one source was played, the notification sound set above, so no app ring and
            // no second play occurred.
            assertEquals(Collections.singletonList(DataSource.toDataSource(host, sound)), played);
            // 确定 ends its ring and vibration
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Running the looper lets the dismissal's posted work stop the vibration.
            ShadowLooper.idleMainLooper();
            assertFalse(shadowOf(vibrator).isVibrating());
        } finally {
            // Clearing every pop-up alert leaves nothing ringing for a later test.
            PbRingAlertManager.getInstance().clearAllPopWindowAlerts();
            PbNewSelfDataManager.getInstance().removeContractInGroup(meal, PbSelfGroup.PLATE_ID_DEFAULT_SELF);
            // the quote and self-stock pages leave, so no later test's theme change reaches them
            androidx.fragment.app.FragmentTransaction leave = page.get().getSupportFragmentManager().beginTransaction();
            // Removing all fragments in one commitNow transaction detaches the pages at once.
            page.get().getSupportFragmentManager().getFragments().forEach(leave::remove);
            leave.commitNow();
            PbTradeOrderPageTest.close(page);
            PbMobileApplication.APP_STATUS = status;
            // Clearing the cloud token and blanking the login info returns global data to a
            // signed-out state.
            gd.clearCloudCertifyTokenInfo();
            gd.setLoginInfo("", 0, "", false, false);
        }
    }
}
