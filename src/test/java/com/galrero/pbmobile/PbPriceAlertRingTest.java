package com.galrero.pbmobile;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;

import com.galrero.pbkit.PbKitMain;
import com.galrero.pbmobile.utils.PbRingAlertManager;
import com.galrero.pbmobile.utils.PbRingUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowLooper;

/** J30: a price alert vibrates until the phone is turned. */
@RunWith(RobolectricTestRunner.class)
public class PbPriceAlertRingTest {

    @Test
    public void priceAlertVibratesUntilThePhoneIsTurned() {
        Application app = RuntimeEnvironment.getApplication();
        PbKitMain.getInstance().init(app);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager).addSensor(accelerometer);

        PbRingAlertManager.getInstance().addPopWindowAlerts(app, PbRingUtils.ALERT.PRICE_WARNING);
        assertTrue(shadowOf(vibrator).isVibrating());

        // held upright, then turned on its side
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0f, 9.8f, 0f}).build());
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(vibrator).isVibrating());
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{9.8f, 0f, 0f}).build());
        ShadowLooper.idleMainLooper();
        assertFalse(shadowOf(vibrator).isVibrating());
    }
}
