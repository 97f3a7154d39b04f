/*
 * Keeps track of the alerts started through PbRingUtils and stops all of them together once the
 * device moves or the screen changes state. Each added alert records its id. If the listeners are
 * not yet registered, adding an alert registers an accelerometer listener and a screen listener on
 * the application context. An orientation callback, or the screen switching away from the state it
 * had at registration, calls clearAllPopWindowAlerts. That call cancels every recorded id, empties
 * the list and unregisters the listeners, so the next alert registers them again.
 */
package com.galrero.pbmobile.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.PowerManager;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.broadcast.PbOrientationListener;
import com.galrero.pbmobile.broadcast.PbScreenListener;

import java.util.ArrayList;

public class PbRingAlertManager {
    private PbOrientationListener orientationListener;
    private static PbRingAlertManager instance;
    private ArrayList<AlertIncome> alerts;
    private PbScreenListener screenListener;
    private SensorManager sensorManager;
    /**
     * Guards against registering twice. It is set only after both listeners are started and reset
     * in removeSensorListeners.
     */
    boolean sensorRegistered = false;

    /**
     * Lazy singleton; synchronized so two threads cannot each build an instance.
     */
    public static synchronized PbRingAlertManager getInstance() {
        if (instance == null) {
            instance = new PbRingAlertManager();
        }
        return instance;
    }

    private PbRingAlertManager() {
        sensorManager = (SensorManager) PbMobileApplication.getInstance().getSystemService(Context.SENSOR_SERVICE);
        alerts = new ArrayList<>();
    }

    /**
     * Returns early while the listeners are live, so any number of alerts share one accelerometer
     * and one screen registration.
     */
    private void addSensorListeners() {
        if (sensorRegistered) {
            PbLog.d("PbOrientation", " sensor is already added ");
            return;
        }
        if (orientationListener == null) {
            orientationListener = createOrientationListener();
        }
        sensorManager.registerListener(orientationListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        PbLog.d("NORMALALERT", "add sensor register listener");
        if (screenListener == null) {
            screenListener = new PbScreenListener();
        }
        // The screen state is captured once at registration. Registered with the screen on, only
        // turning it off clears the alerts; registered with it off, only turning it on does.
        final boolean screenOn = isScreenOn();
        screenListener.begin(PbMobileApplication.getInstance(), new PbScreenListener.ScreenStateListener() {
            @Override
            public void onScreenOn() {
                PbLog.d("PbOrientation", " screen on");
                if (!screenOn) {
                    clearAllPopWindowAlerts();
                }
            }

            @Override
            public void onScreenOff() {
                PbLog.d("PbOrientation", " screen off ");
                if (screenOn) {
                    clearAllPopWindowAlerts();
                }
            }

            @Override
            public void onUserPresent() {
                PbLog.d("PbOrientation", " use present");
            }
        });
        sensorRegistered = true;
        PbLog.d("PbOrientation", " add sensor ");
        PbLog.d("PbOrientation", " add screen monitor ");

    }


    private boolean isScreenOn() {
        PowerManager pm = (PowerManager) PbMobileApplication.getInstance().getSystemService(Context.POWER_SERVICE);
        return pm.isScreenOn();
    }

    /**
     * 创建默认的监听器
     */
    private PbOrientationListener createOrientationListener() {
        // Any orientation callback clears every alert; the orientation value itself is ignored.
        return new PbOrientationListener((orientation) -> onOrientationChanged(orientation));
    }

    private void onOrientationChanged(int orientation) {
        PbLog.d("PbOrientation", " create default orientation listener");
        PbLog.d("NORMALALERT", " on orientation changed");
        clearAllPopWindowAlerts();
    }

    private void removeSensorListeners() {
        // Keyed on orientationListener, so once it is null a second call unregisters nothing.
        if (sensorManager != null && orientationListener != null) {
            sensorManager.unregisterListener(orientationListener);
            // Nulled so the next addSensorListeners builds a fresh listener; screenListener is
            // kept and only unregistered.
            orientationListener = null;
            if (screenListener != null) {
                screenListener.unregisterListener(PbMobileApplication.getInstance());
                PbLog.d("PbOrientation", " remove screen monitor ");
            }
            sensorRegistered = false;
            PbLog.d("PbOrientation", " remove sensor");
        }
    }

    /**
     * 添加通知
     *
     * @param alertType 1205委托返还 1206成交返还 1207可撤单返还 1208预警 1209网络 1210条件单
     */
    public void addPopWindowAlerts(Context context, int alertType) {
        // Sound and vibration start inside this call; the returned id is what cancelAlert needs
        // later.
        int alertId = PbRingUtils.getInstance().alert(context, alertType);
        addAlert(alertId, alertType);
        PbLog.d("PbOrientation", " add new pop window alert, type:" + alertType);
    }


    public void clearAllPopWindowAlerts() {
        // With no recorded alerts this does nothing at all, and the listeners are left as they
        // are.
        if (alerts != null && alerts.size() > 0) {
            for (AlertIncome alertIncome : alerts) {
                PbRingUtils.getInstance().cancelAlert(alertIncome.alertId);
            }
            alerts.clear();
            PbLog.d("PbOrientation", " clear all alert window");
            // Listeners go only after every alert is cancelled; the next addAlert registers them
            // again.
            removeSensorListeners();
        }
    }

    public void addNormalAlert(Context context, int alertType) {
        addPopWindowAlerts(context, alertType);
    }

    /**
     * Cancels every recorded alert, not only the most recent one.
     */
    public void cancelLastAlert() {
        clearAllPopWindowAlerts();
    }

    private void addAlert(int alertId, int alertType) {
        if (alerts == null) {
            alerts = new ArrayList<>();
        }
        alerts.add(new AlertIncome(alertId, alertType));
        // Runs on every add, but the sensorRegistered flag makes all but the first add since the
        // last clear return at once.
        addSensorListeners();
    }

    public class AlertIncome {
        int alertId;
        int alertType;

        public AlertIncome(int alertId, int alertType) {
            this.alertId = alertId;
            this.alertType = alertType;
        }
    }
}
