package com.zallalio.liardice.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Turns accelerometer readings into shakes. A reading counts when its total acceleration is more
 * than SHAKE_THRESHOLD g (about 1 g at rest). After a shake, readings are ignored until
 * SHAKE_PAUSE_NS has passed by the events' own timestamps, so one shake gives one onShake call.
 */
public class ShakeSensorManager {
    private static final float SHAKE_THRESHOLD = 2.7f;
    private static final long SHAKE_PAUSE_NS = 500000000L;
    private SensorManager sensorManager;
    private OnShakeListener onShakeListener;
    /**
     * Starts one pause before 0, so the first qualifying reading fires even at timestamp 0.
     */
    private long lastShakeTime = -SHAKE_PAUSE_NS;
    private final SensorEventListener sensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            double gForce = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
            if (gForce > SHAKE_THRESHOLD && event.timestamp - lastShakeTime >= SHAKE_PAUSE_NS) {
                lastShakeTime = event.timestamp;
                if (onShakeListener != null) {
                    onShakeListener.onShake();
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public interface OnShakeListener {
        void onShake();
    }

    public ShakeSensorManager(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setOnShakeListener(OnShakeListener onShakeListener) {
        this.onShakeListener = onShakeListener;
    }

    /**
     * Does nothing on a device without an accelerometer.
     */
    public void start() {
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            sensorManager.registerListener(sensorEventListener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void stop() {
        sensorManager.unregisterListener(sensorEventListener);
    }
}
