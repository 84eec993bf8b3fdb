/*
 * Checks what luaCallApp gives Lua for the version action and the device-info action, on a device
 * prepared by AppHost. Each case changes one source, then reads the answer again. The sources are
 * manifest metadata, an APK entry, the static channel override, the telephony number, system
 * properties and Build hardware. Steps within a test stack on one another, so their order matters.
 */
package com.dalnetro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.dalnetro.app.login.ChannelUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

/** J4 version info with its channel and emulator check, and J17 device info. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    private AppHost host;

    @Before
    public void setUp() {
        host = AppHost.launch();
    }

    /**
     * Every call reuses handle 12, which is safe because reply looks only at lines since the last
     * look and needs exactly one call and its release.
     */
    private JSONObject reply(String type) throws Exception {
        host.call("luaCallApp", "{\"type\":\"" + type + "\"}", "12");
        return host.reply(12);
    }

    @Test
    public void versionInfoOnARealDevice() throws Exception {
        JSONObject info = reply("lua_action_app_version");
        assertEquals("1", info.getString("code"));
        assertEquals("1.0", info.getString("version"));
        // With the channel cache emptied by AppHost and no metadata or APK entry, the default
        // 10000 is given.
        assertEquals("10000", info.getString("channelId"));
        assertEquals("real", info.getString("os_em"));
        assertEquals(android.os.Build.BRAND + "_" + android.os.Build.MODEL, info.getString("os_brand"));
    }

    @Test
    public void channelComesFromTheManifestThenTheApkEntryThenTheOverride() throws Exception {
        Bundle metaData = new Bundle();
        metaData.putString("CHANNEL", "3003");
        // The metadata goes onto the package info that the PackageManager serves, so the app reads
        // CHANNEL 3003.
        shadowOf(host.app.getPackageManager()).getInternalMutablePackageInfo(host.app.getPackageName()).applicationInfo.metaData = metaData;
        assertEquals("3003", reply("lua_action_app_version").getString("channelId"));

        File apk = File.createTempFile("app", ".apk");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
        // An empty zip entry is enough: the text after "cbetchannel_", here "2001_b", becomes the
        // channel and outranks the metadata.
        zip.putNextEntry(new ZipEntry("META-INF/cbetchannel_2001_b"));
        zip.close();
        // sourceDir points the app at the temporary APK.
        host.activity().getApplicationInfo().sourceDir = apk.getPath();
        assertEquals("2001_b", reply("lua_action_app_version").getString("channelId"));
        // The static override outranks both the metadata and the APK entry.
        ChannelUtils.channel = "777";
        assertEquals("777", reply("lua_action_app_version").getString("channelId"));
    }

    @Test
    public void emulatorSigns() throws Exception {
        // The phone number is read only with READ_PHONE_STATE, so it is granted first.
        shadowOf(host.app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setLine1Number("15555215556");
        assertEquals("emulator", reply("lua_action_app_version").getString("os_em"));
        // A number not on the detector's list gives "real" again.
        shadowOf(tm).setLine1Number("13800138000");
        assertEquals("real", reply("lua_action_app_version").getString("os_em"));

        String[] names = {"init.svc.qemud", "qemu.hw.mainkeys", "ro.kernel.qemu", "ro.product.model", "ro.product.name"};
        String[] values = {"running", "0", "1", "sdk_gphone", "sdk_x86"};
        // Only the first four properties are set, which stays under the threshold of five; the
        // fifth one reaches it.
        for (int i = 0; i < 4; i++) {
            ShadowSystemProperties.override(names[i], values[i]);
        }
        assertEquals("real", reply("lua_action_app_version").getString("os_em"));
        ShadowSystemProperties.override(names[4], values[4]);
        assertEquals("emulator", reply("lua_action_app_version").getString("os_em"));
    }

    @Test
    public void goldfishHardwareIsAnEmulator() throws Exception {
        // A Build.HARDWARE found in the detector's hardware names is enough on its own.
        ShadowBuild.setHardware("goldfish");
        assertEquals("emulator", reply("lua_action_app_version").getString("os_em"));
    }

    @Test
    public void deviceInfoHasBasicAndExpand() throws Exception {
        shadowOf((TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperatorName("MyTel");
        JSONObject info = reply("lua_action_get_device_info");
        // basic and expand arrive as JSON text inside the answer, so each is parsed again.
        JSONObject basic = new JSONObject(info.getString("basic"));
        assertEquals(android.os.Build.MODEL.toLowerCase(), basic.getString("model"));
        JSONObject expand = new JSONObject(info.getString("expand"));
        // The answer lowercases values, so "MyTel" reads back as "mytel", just as the model is
        // lowercased.
        assertEquals("mytel", expand.getJSONObject("sim").getString("sim_operator_name"));
        // The level 80, out of scale 100, comes from AppHost's sticky battery broadcast, and the
        // two sensors from prepareDevice.
        assertEquals(80, expand.getJSONObject("battery").getInt("level"));
        assertEquals(2, expand.getJSONArray("sensor").length());
    }
}
