package com.dalnetro.app;

import android.hardware.Sensor;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Android (Robolectric) starts the app and follows the splash to AppActivity; then each
 * line of standard input is one Lua call, method|arg|arg..., for example
 * luaCallApp|{"type":"lua_action_app_version"}|1, and what the Lua side receives is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class LuaConsole {
    public static void main(String[] args) {
        int failures = JUnitCore.runClasses(LuaConsole.class).getFailureCount();
        System.exit(failures == 0 ? 0 : 1);
    }

    @Test
    public void console() throws Exception {
        AppHost host = AppHost.launch();
        System.out.println("started " + host.activity().getClass().getName() + "; Lua calls, one a line:");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.trim().isEmpty()) {
                continue;
            }
            String[] parts = line.split("\\|", -1);
            String[] args = new String[parts.length - 1];
            System.arraycopy(parts, 1, args, 0, args.length);
            try {
                host.call(parts[0], args);
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
            // The device lies still: one reading for whoever listens.
            host.sense(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.81f);
            host.sense(Sensor.TYPE_MAGNETIC_FIELD, 0f, 30f, -40f);
            for (String received : host.lua()) {
                System.out.println("lua <- " + received);
            }
            while (!host.opened.isEmpty()) {
                System.out.println("opened " + host.opened.remove(0));
            }
        }
    }
}
