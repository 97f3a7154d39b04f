/*
 * Holds three tests on the ring alert manager's price alerts. The first adds an accelerometer and
 * shows that vibration continues while the phone is held upright and stops once a reading puts it
 * on its side. DeviceSounds is a content provider that answers queries on internal media with one
 * sound, Chime, and queries on other paths with no rows. The other two tests register it under
 * "media", pick a ring on the settings page, close the page, then fire an alert and check which
 * source the media player was given.
 */
package com.galrero.pbmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;

import com.galrero.pbkit.PbKitMain;
import com.galrero.pbmobile.settings.PbAlertSettingActivity;
import com.galrero.pbmobile.trade.PbBankTransferTest;
import com.galrero.pbmobile.trade.PbTradeOrderPageTest;
import com.galrero.pbmobile.utils.PbRingAlertManager;
import com.galrero.pbmobile.utils.PbRingUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** J30: a price alert vibrates until the phone is turned. */
@RunWith(RobolectricTestRunner.class)
public class PbPriceAlertRingTest {

    @Test
    public void priceAlertVibratesUntilThePhoneIsTurned() {
        Application app = RuntimeEnvironment.getApplication();
        PbKitMain.getInstance().init(app);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Adding an accelerometer to the shadow sensor manager gives the alert manager a sensor to
        // listen to.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager).addSensor(accelerometer);

        // Adding the alert starts vibration at once, before any sensor event arrives.
        PbRingAlertManager.getInstance().addPopWindowAlerts(app, PbRingUtils.ALERT.PRICE_WARNING);
        assertTrue(shadowOf(vibrator).isVibrating());

        // held upright, then turned on its side
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0f, 9.8f, 0f}).build());
        // Gravity along y, the upright position, leaves the vibration on.
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(vibrator).isVibrating());
        // Gravity along x means the phone lies on its side, and this reading stops the vibration.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{9.8f, 0f, 0f}).build());
        ShadowLooper.idleMainLooper();
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    /** The device's notification sounds: one, Chime. */
    public static class DeviceSounds extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns are id, title, uri and title_key.
            MatrixCursor sounds = new MatrixCursor(new String[]{"_id", "title", "uri", "title_key"});
            // Only internal paths get the Chime row, and external queries return an empty cursor,
            // so Chime is listed once.
            if (uri.getPath().startsWith("/internal/")) {
                // The played uri expected later is this base followed by the id 7.
                sounds.addRow(new Object[]{7L, "Chime", "content://media/internal/audio/media", "chime"});
            }
            return sounds;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** 预警设置: the price alert rings Chime, picked among the device's sounds, once every 1 s in place of constantly. */
    @Test
    public void priceAlertRingsThePickedSoundAtTheSetInterval() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new PbStartupToMainTest().freshKit(); // the page and the ring read this application's settings
        PbMobileApplication.initApp(app);
        Robolectric.setupContentProvider(DeviceSounds.class, "media");
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
        List<DataSource> played = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            // Each clip reports a 100 ms duration and no preparation delay, so a play can finish
            // within a short looper advance.
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        // as the quote drawer's 预警设置 opens it
        ActivityController<PbAlertSettingActivity> page = Robolectric.buildActivity(PbAlertSettingActivity.class).setup();
        View form = page.get().getWindow().getDecorView();
        PbBankTransferTest.findByText(form, "预警响铃").performClick();
        PbBankTransferTest.findByText(form, "预警铃声：默认").performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3); // after 默认 and the app's two rings
        assertTrue(PbBankTransferTest.findByText(form, "预警铃声：Chime").isShown());
        // Turning continuous reminding off makes the alert repeat at an interval instead.
        PbBankTransferTest.findByText(form, "持续提醒（关闭则按间隔重复提醒）").performClick();
        ((EditText) PbTradeOrderPageTest.views(form, EditText.class, new ArrayList<>()).get(0)).setText("1");
        page.pause().stop().destroy();
        played.clear(); // the sounds' list read each one

        try {
            PbRingAlertManager.getInstance().addPopWindowAlerts(app, PbRingUtils.ALERT.PRICE_WARNING);
            Uri chime = Uri.parse("content://media/internal/audio/media/7");
            // The last source played is Chime's uri, with id 7 under the internal audio path.
            assertEquals(DataSource.toDataSource(app, chime), played.get(played.size() - 1));
            // A repeat index of -1 means the vibration pattern plays through once without looping.
            assertEquals(-1, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getRepeat()); // once
            int once = played.size();
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS); // the ring played out
            // Waiting 1.5 s of real time covers the 1 s interval, so a second play should have
            // been recorded.
            Thread.sleep(1500);
            assertTrue(played.size() > once); // and again
        } finally {
            // Clearing alerts in finally stops the repeating ring before later tests run.
            PbRingAlertManager.getInstance().clearAllPopWindowAlerts();
        }
    }

    /** 预警设置 lists the app's own rings first; the price alert plays the one picked, from the package. */
    @Test
    public void priceAlertPlaysTheAppsOwnRingPicked() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new PbStartupToMainTest().freshKit();
        PbMobileApplication.initApp(app);
        Robolectric.setupContentProvider(DeviceSounds.class, "media");
        // Packaged assets are opened by file descriptor, and the transform turns each one into "at
        // <offset>", so a played asset can be compared by its offset.
        DataSource.setFileDescriptorTransform((fd, offset) -> "at " + offset); // a packaged file, by its place
        List<DataSource> played = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        ActivityController<PbAlertSettingActivity> page = Robolectric.buildActivity(PbAlertSettingActivity.class).setup();
        View form = page.get().getWindow().getDecorView();
        PbBankTransferTest.findByText(form, "预警响铃").performClick();
        PbBankTransferTest.findByText(form, "预警铃声：默认").performClick();
        ShadowAlertDialog rings = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // After 默认, the app's two rings come before the device's sound.
        assertEquals(Arrays.asList("默认", "高音", "低音", "Chime"), Arrays.asList(rings.getItems()));
        // Item 1 is 高音, the first of the app's own rings.
        rings.clickOnItem(1);
        assertTrue(PbBankTransferTest.findByText(form, "预警铃声：高音").isShown());
        page.pause().stop().destroy();
        played.clear(); // the sounds' list read Chime
        try {
            PbRingAlertManager.getInstance().addPopWindowAlerts(app, PbRingUtils.ALERT.PRICE_WARNING);
            // The expected source is built from the offset of rings/high.wav in the package,
            // matching the transform above.
            long at = app.getAssets().openFd("rings/high.wav").getStartOffset();
            // Exactly one source was played, so Chime was not played after the picked ring.
            assertEquals(Collections.singletonList(DataSource.toDataSource("at " + at)), played);
        } finally {
            PbRingAlertManager.getInstance().clearAllPopWindowAlerts();
            // Resetting DataSource restores its default transform so later tests compare real
            // descriptors.
            DataSource.reset();
        }
    }
}
