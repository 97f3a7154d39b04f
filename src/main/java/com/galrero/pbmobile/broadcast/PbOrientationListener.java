package com.galrero.pbmobile.broadcast;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Accelerometer listener that reports when the phone is turned: the first reading fixes the
 * orientation (0, 90, 180 or 270 degrees), and each change to another one is reported.
 */
public class PbOrientationListener implements SensorEventListener {

    public interface OnOrientationChangedListener {
        void onOrientationChanged(int orientation);
    }

    private final OnOrientationChangedListener listener;
    private int lastOrientation = -1;

    public PbOrientationListener(OnOrientationChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        if (x * x + y * y < 1f) {
            return; // lying flat: no orientation
        }
        int angle = (int) Math.round(Math.toDegrees(Math.atan2(x, y)));
        int orientation = ((angle + 45 + 360) % 360) / 90 * 90;
        if (lastOrientation == -1) {
            lastOrientation = orientation;
            return;
        }
        if (orientation != lastOrientation) {
            lastOrientation = orientation;
            listener.onOrientationChanged(orientation);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
