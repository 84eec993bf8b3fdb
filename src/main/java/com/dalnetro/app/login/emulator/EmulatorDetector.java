/*
 * Holds constant lists of values marked in the source as emulator traits: phone numbers, device
 * ids, IMSI values, device file paths, hardware names and system property name/value pairs. It
 * also reads CPU description lines from /proc/cpuinfo once and caches them in the static cpuInfo.
 */
package com.dalnetro.app.login.emulator;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class EmulatorDetector {
    /**
     * Cache for readCpuInfo; while it stays empty, whether because of a failed read or no matching
     * lines, each call runs the read again.
     */
    public static String cpuInfo = "";

    //模拟器基本的特征值
    public static final String[] phoneNumbers = {"15555215554", "15555215556", "15555215558", "15555215560", "15555215562", "15555215564", "15555215566", "15555215568", "15555215570", "15555215572", "15555215574", "15555215576", "15555215578", "15555215580", "15555215582", "15555215584",};
    public static final String[] deviceIds = {"000000000000000", "e21833235b6eef10", "012345678912345"};
    public static final String[] imsiIds = {"310260000000000"};
    public static final String[] qemuDrivers = {"/dev/socket/qemud", "/dev/qemu_pipe"};
    public static final String[] qemuFiles = {"/system/lib/libc_malloc_debug_qemu.so", "/sys/qemu_trace", "/system/bin/qemu-props"};
    public static final String[] genymotionFiles = {"/dev/socket/genyd", "/dev/socket/baseband_genyd"};
    public static final String[] hardwareNames = {"goldfish"};

    /**
     * Each entry pairs a system property name with a value, and several values are null.
     */
    public static final EmulatorProperty[] properties = {
                new EmulatorProperty("init.svc.qemud", null),
                new EmulatorProperty("init.svc.qemu-props", null),
                new EmulatorProperty("qemu.hw.mainkeys", null),
                new EmulatorProperty("qemu.sf.fake_camera", null),
                new EmulatorProperty("qemu.sf.lcd_density", null),
                new EmulatorProperty("ro.bootloader", "unknown"),
                new EmulatorProperty("ro.bootmode", "unknown"),
                new EmulatorProperty("ro.hardware", "goldfish"),
                new EmulatorProperty("ro.kernel.android.qemud", null),
                new EmulatorProperty("ro.kernel.qemu.gles", null),
                new EmulatorProperty("ro.kernel.qemu", "1"),
                new EmulatorProperty("ro.product.device", "generic"),
                new EmulatorProperty("ro.product.model", "sdk"),
                new EmulatorProperty("ro.product.name", "sdk"),
                new EmulatorProperty("ro.serialno", null),};

    /**
     * Runs cat through the shell, keeps lines containing "Processor", "vendor_id" or "model name",
     * and joins them with "|"; lines "Processor : A" and "model name : B" give "Processor :
     * A|model name : B".
     */
    public static String readCpuInfo() {

        if (TextUtils.isEmpty(cpuInfo)) {


            String result = "";

            InputStream is = null;
            InputStreamReader ir = null;
            BufferedReader br = null;

            try {
                is = Runtime.getRuntime().exec("cat /proc/cpuinfo").getInputStream();
                ir = new InputStreamReader(is);
                br = new BufferedReader(ir);

                String line = "";
                while ((line = br.readLine()) != null) {
                    // The matches are case-sensitive, so a line starting with lowercase
                    // "processor" is not kept.
                    if ((line.indexOf("Processor") != -1) || (line.indexOf("vendor_id") != -1) || (line.indexOf("model name") != -1)) {
                        if (TextUtils.isEmpty(result)) {
                            result = line;
                        } else {
                            result += "|" + line;
                        }
                    }
                }
                // Assigned only after the whole stream is read; an exception leaves the cache
                // unchanged.
                cpuInfo = result;
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // Each stream is closed in its own try so that one failed close does not skip the
                // others.
                if (br != null) {
                    try {
                        br.close();
                    } catch (Exception ex) {
                    }
                }
                if (ir != null) {
                    try {
                        ir.close();
                    } catch (Exception ex) {
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception ex) {
                    }
                }
            }
        }
        return cpuInfo;
    }
}
