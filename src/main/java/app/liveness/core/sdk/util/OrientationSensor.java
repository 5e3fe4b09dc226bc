/*
 * Registers itself for the accelerometer when built and keeps one flag, updated on each reading
 * and read through isReady(); volatile makes each new value visible to other threads.
 */
package app.liveness.core.sdk.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Tells from the accelerometer whether the phone is held upright: gravity mostly along its long
 * side. Without an accelerometer, or before its first reading, the phone counts as upright.
 */
public class OrientationSensor implements SensorEventListener {
    public SensorManager sensorManager;
    public Sensor sensor;
    private volatile boolean ready = true;

    public OrientationSensor(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        if (sensor != null) {
            // The public sensorManager and sensor fields let the owner unregister this listener.
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public boolean isReady() {
        return ready;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Upright while gravity along the long side is at least 60 % of g.
        ready = event.values[1] >= 0.6f * SensorManager.GRAVITY_EARTH;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
