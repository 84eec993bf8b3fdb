package com.dalnetro.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;

import com.dalnetro.app.login.ChannelUtils;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The host's part under Robolectric, for the tests and the start: the device, the launch from the
 * splash to AppActivity, intents to AppActivity delivered to onNewIntent as singleTask does, and
 * what the Lua side receives.
 */
public class AppHost {
    public static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public final Application app = RuntimeEnvironment.getApplication();
    /** Activities started for something other than AppActivity, oldest first. */
    public final List<Intent> opened = new ArrayList<>();
    public ActivityController<AppActivity> controller;
    private int luaSeen;

    /** A fresh process's caches; mounted external storage with free space, a battery and two sensors. */
    public static void prepareDevice() {
        ChannelUtils.channel = "";
        ChannelUtils.fingerprint = "";
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
    }

    /** One reading of the sensor of that type, to every listener that is registered for it. */
    public void sense(int type, float... values) {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensors.getDefaultSensor(type);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).setTimestamp(System.nanoTime()).build(), sensor);
        run();
    }

    /** Starts the launcher, lets the user grant what it asks, and follows it to AppActivity. */
    public static AppHost launch() {
        prepareDevice();
        AppHost host = new AppHost();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        shadowOf(host.app).grantPermissions(request.requestedPermissions);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        host.run();
        host.opened.clear();
        return host;
    }

    public AppActivity activity() {
        return controller.get();
    }

    /** Runs the main looper a second ahead and hands on the activities that were started. */
    public void run() {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                if (intent.getComponent() == null || !AppActivity.class.getName().equals(intent.getComponent().getClassName())) {
                    opened.add(intent);
                } else if (controller == null) {
                    controller = Robolectric.buildActivity(AppActivity.class, intent).setup();
                } else {
                    controller.newIntent(intent);
                }
            }
            sleep(30);
        }
    }

    /** Calls AppActivity's public static method of that name, as Lua does, and runs the loopers. */
    public void call(String method, String... args) throws Exception {
        for (Method m : AppActivity.class.getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    values[i] = m.getParameterTypes()[i] == int.class ? (Object) Integer.parseInt(args[i]) : args[i];
                }
                m.invoke(null, values);
                run();
                return;
            }
        }
        throw new NoSuchMethodException(method + " with " + args.length + " arguments");
    }

    /** What the Lua side received since the last look, one line a bridge call. */
    public List<String> lua() {
        List<String> lines = new ArrayList<>();
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag(Cocos2dxLuaJavaBridge.TAG);
        for (; luaSeen < items.size(); luaSeen++) {
            lines.add(items.get(luaSeen).msg);
        }
        return lines;
    }

    /** The one answer on funcId since the last look, as JSON; the handle must be released after it. */
    public JSONObject reply(int funcId) throws JSONException {
        List<String> lines = lua();
        String call = "call " + funcId + " ";
        if (lines.size() != 2 || !lines.get(0).startsWith(call) || !lines.get(1).equals("release " + funcId)) {
            throw new AssertionError("no single answer on " + funcId + ": " + lines);
        }
        return new JSONObject(lines.get(0).substring(call.length()));
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
