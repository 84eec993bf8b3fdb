/*
 * Process-wide singleton that reports phone shakes to one listener. register binds the
 * accelerometer at game rate. onSensorChanged samples at most once per 50 ms, divides the size of
 * the change since the last sample by the time elapsed, and calls the listener once this passes a
 * threshold. onShake is called without a null check, so a listener has to be set before shaking is
 * possible.
 */
package com.dalnetro.app.login;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeDetector implements SensorEventListener {

    private static ShakeDetector instance;

    private SensorManager sensorManager;
    private Sensor accelerometer;

    private float lastX;
    private float lastY;
    private float lastZ;
    private long lastTime;

    private OnShakeListener listener;

    /**
     * Double-checked locking, so the lock is only taken while the instance is still null.
     */
    public static ShakeDetector getInstance() {
        if (instance == null) {
            synchronized (ShakeDetector.class) {
                if (instance == null) {
                    instance = new ShakeDetector();
                }
            }
        }
        return instance;
    }

    public void register(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long currentTime = System.currentTimeMillis();
        // On the first event lastTime is 0, so timeDiff is huge and the speed tiny, and that
        // sample only seeds lastX, lastY and lastZ.
        long timeDiff = currentTime - lastTime;

        if (timeDiff < 50) {
            return;
        }

        lastTime = currentTime;

        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        float deltaX = x - lastX;
        float deltaY = y - lastY;
        float deltaZ = z - lastZ;

        lastX = x;
        lastY = y;
        lastZ = z;

        // Example: a change of (3, 4, 0), magnitude 5, over 50 ms gives 5/50*10000 = 1000, below
        // the threshold. Within 50 ms the magnitude must reach 25.
        double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeDiff * 10000;

        if (speed >= 5000) {
            listener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Expects register to have run, since sensorManager is set only there.
     */
    public void unregister() {
        sensorManager.unregisterListener(this);
    }

    public void setListener(OnShakeListener listener) {
        this.listener = listener;
    }

    public interface OnShakeListener {
        void onShake();
    }
}
