/*
 * Takes a one-shot device orientation reading and hands it to a Lua callback. startListening
 * stores the Lua handler, clears old values and registers for accelerometer and magnetometer
 * events. onSensorChanged keeps the latest of each, and once both exist updateOrientation builds
 * the rotation matrix, unregisters, and posts pitch, roll and yaw in degrees as JSON to the GL
 * thread. The handler is released after that one call, so each reading needs a new startListening
 * with a fresh handler.
 */
package com.dalnetro.app.login;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;

public class OrientationSensor implements SensorEventListener {
    private SensorManager sensorManager;

    // 用于存储重力和磁场传感器的数据
    private float[] gravity;
    private float[] geomagnetic;
    private Sensor accelerometer;
    private Sensor magnetometer;

    /**
     * Lua function handle, where 0 means no callback is sent.
     */
    private int luaHandler;

    private Context context;

    public OrientationSensor(Context context) {
        this.context = context;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    /**
     * getOrientation fills values with azimuth, pitch and roll in radians; the inclination matrix
     * is not needed, so null is passed.
     */
    private void updateOrientation() {
        float[] values = new float[3];
        float[] R = new float[9];
        SensorManager.getRotationMatrix(R, null, gravity, geomagnetic);
        SensorManager.getOrientation(R, values);

        // 取得一次方向后停止监听
        stopListening();
        // Listening stops first, so events already queued do not start a second callback with a
        // released handler.
        callLuaWithOrientation(values);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            gravity = event.values;
        }
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            geomagnetic = event.values;
        }
        // Both readings must be present, because the rotation matrix needs gravity and the
        // magnetic field together.
        if (gravity != null && geomagnetic != null) {
            // 收集到重力和磁场数据后，更新设备的方向信息
            updateOrientation();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // 忽略传感器精度变化
    }

    public void startListening(int handler) {
        luaHandler = handler;
        // A new reading pairs only values that arrive after this call.
        gravity = null;
        geomagnetic = null;
        // Both sensors report to this listener, and onSensorChanged tells them apart by sensor
        // type.
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_FASTEST);
        sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_FASTEST);
    }

    public void stopListening() {
        sensorManager.unregisterListener(this);
    }

    private void callLuaWithOrientation(final float[] values) {
        // Without a handler the reading is dropped, although listening has already stopped.
        if (luaHandler == 0) {
            return;
        }
        // Only an AppActivity has the GL thread that Lua runs on; any other context drops the
        // reading.
        if (context instanceof AppActivity) {
            ((AppActivity) context).runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    double[] rotationValues = {
                            Math.toDegrees(values[1]), // pitch
                            Math.toDegrees(values[2]), // roll
                            Math.toDegrees(values[0])  // yaw
                    };
                    // Locale.US keeps a dot as the decimal mark for Lua. Example: radians {0.5,
                    // -0.1, 0.2} give "-5.730,11.459,28.648" as pitch, roll, yaw.
                    String pitch = String.format(Locale.US, "%.3f", rotationValues[0]);
                    String roll = String.format(Locale.US, "%.3f", rotationValues[1]);
                    String yaw = String.format(Locale.US, "%.3f", rotationValues[2]);
                    Map map = new HashMap();
                    map.put("orientation", pitch +","+roll+","+yaw);
                    final JSONObject response = new JSONObject(map);
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaHandler,response.toString());
                    // The Lua function is freed right after its single call, so this handler
                    // cannot be used again.
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(luaHandler);
                }
            });
        }
    }
}
