package com.dalnetro.app.login.emulator;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.dalnetro.app.login.ChannelUtils;

import java.io.File;
import java.util.Arrays;

/**
 * Tells an emulator from a real device by the signs that EmulatorDetector lists.
 */
public class EmulatorChecker {
    /**
     * How many of EmulatorDetector.properties must match before the properties alone mean an
     * emulator.
     */
    private static final int MIN_PROPERTIES_THRESHOLD = 5;

    public static boolean isEmulator(Context context) {
        return hasKnownTelephonyIds(context)
                || anyFileExists(EmulatorDetector.qemuDrivers)
                || anyFileExists(EmulatorDetector.qemuFiles)
                || anyFileExists(EmulatorDetector.genymotionFiles)
                || Arrays.asList(EmulatorDetector.hardwareNames).contains(Build.HARDWARE)
                || countMatchingProperties() >= MIN_PROPERTIES_THRESHOLD;
    }

    /**
     * The phone number, device id and IMSI are read only with READ_PHONE_STATE; a read that the
     * system refuses ends the check with no match.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    private static boolean hasKnownTelephonyIds(Context context) {
        if (!ChannelUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            return false;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return false;
        }
        try {
            return Arrays.asList(EmulatorDetector.phoneNumbers).contains(tm.getLine1Number())
                    || Arrays.asList(EmulatorDetector.deviceIds).contains(tm.getDeviceId())
                    || Arrays.asList(EmulatorDetector.imsiIds).contains(tm.getSubscriberId());
        } catch (SecurityException e) {
            return false;
        }
    }

    private static boolean anyFileExists(String[] paths) {
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A property with no expected value matches when it is set at all; otherwise its value must
     * contain the expected one.
     */
    private static int countMatchingProperties() {
        int count = 0;
        for (EmulatorProperty property : EmulatorDetector.properties) {
            String value = getSystemProperty(property.name);
            if (property.value == null && value != null && !value.isEmpty()) {
                count++;
            } else if (property.value != null && value != null && value.contains(property.value)) {
                count++;
            }
        }
        return count;
    }

    private static String getSystemProperty(String name) {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            return (String) systemProperties.getMethod("get", String.class).invoke(null, name);
        } catch (Exception e) {
            return null;
        }
    }
}
