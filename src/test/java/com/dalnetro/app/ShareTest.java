/*
 * Checks the invite and file-share calls. Each test sends luaCallApp, then inspects the intents in
 * host.opened, the latest toast and what Lua receives. WhatsApp counts as present once a package
 * record named com.whatsapp is installed in the shadow package manager.
 */
package com.dalnetro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J14 invites through WhatsApp and J15 files through the system share sheet. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * An invite with spaces around its content.
     */
    private static final String INVITE = "{\"type\":\"lua_action_invite\",\"platform\":\"whatsapp\",\"content\":\"  join me  \"}";
    private AppHost host;

    @Before
    public void setUp() {
        host = AppHost.launch();
    }

    @Test
    public void inviteGoesToWhatsAppWhenItIsThere() throws Exception {
        host.call("luaCallApp", INVITE, "30");
        // Without the com.whatsapp package, only a toast appears and nothing opens.
        assertEquals("WhatsApp is not installed", ShadowToast.getTextOfLatestToast());
        assertTrue(host.opened.isEmpty());

        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(host.app.getPackageManager()).installPackage(whatsApp);
        host.call("luaCallApp", INVITE, "31");
        // Once the package is installed, the invite is an ACTION_SEND aimed at it, with the
        // content trimmed.
        Intent send = host.opened.get(0);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals("join me", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void fileGoesToTheShareSheetAndLuaHearsOnce() throws Exception {
        // An empty file name opens nothing.
        host.call("luaCallApp", "{\"type\":\"lua_action_system_share_file\",\"name\":\"\"}", "32");
        assertTrue(host.opened.isEmpty());

        File file = new File(host.app.getExternalCacheDir(), "dalneTro/image/shot.png");
        file.getParentFile().mkdirs();
        file.createNewFile();
        host.call("luaCallApp", "{\"type\":\"lua_action_system_share_file\",\"name\":\"" + file.getPath() + "\"}", "33");
        Intent chooser = host.opened.get(0);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI from the app's file provider: its root path followed by the
        // file's canonical path.
        assertEquals("content://com.dalnetro.app.fileprovider/root" + file.getCanonicalPath(), uri.toString());
        // No reply is sent while the share sheet is open.
        assertEquals(Collections.emptyList(), host.lua());

        // The result arrives twice but Lua gets one call. Its result "-1" is the value of
        // Activity.RESULT_OK.
        shadowOf(host.activity()).receiveResult(chooser, Activity.RESULT_OK, null);
        shadowOf(host.activity()).receiveResult(chooser, Activity.RESULT_OK, null);
        host.run();
        assertEquals(Arrays.asList("call 33 {\"result\":\"-1\"}", "release 33"), host.lua());
    }
}
