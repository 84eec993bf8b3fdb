/*
 * Drives the splash and manual-address screens under Robolectric and checks which activity each
 * path starts. Splash tests first set the storage permission state. They then build SplashActivity
 * and either answer its permission request, confirm its dialog or return from settings.
 * nextStarted advances the main looper 200 ms, so starts posted with a delay become visible. The
 * manual test presses ManualActivity's buttons and checks the toast, the link it starts and
 * finishing. Before each test, AppHost.prepareDevice sets up the device state.
 */
package com.dalnetro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import java.time.Duration;

import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J1 the launch through the splash, and J2 the manual address screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * A fresh host per test. Its app field is the application whose package manager and
     * permissions the tests change.
     */
    private final AppHost host = new AppHost();

    @Before
    public void setUp() {
        AppHost.prepareDevice();
    }

    private Intent nextStarted(Activity activity) {
        // Idling 200 ms of looper time releases work the splash posted with a delay. Before this
        // call nothing has started, as the granted test checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Builds a splash whose storage request is refused. shouldShowRequestPermissionRationale is
     * set to the given value for each permission, so callers reach either the ask-again branch or
     * the settings branch.
     */
    private SplashActivity deniedSplash(boolean rationale) {
        for (String permission : AppHost.STORAGE) {
            shadowOf(host.app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, rationale);
        }
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Setup records the permission request as an activity started for result. Taking it here
        // leaves that queue empty for later checks.
        shadowOf(splash).getNextStartedActivityForResult();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // -1 is PackageManager.PERMISSION_DENIED, one entry for each of the two requested
        // permissions.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1, -1});
        return splash;
    }

    /**
     * Presses the positive button of the newest dialog, which must be showing. It then idles the
     * looper so the click's follow-up, a new request or the settings screen, is recorded.
     */
    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void grantedLaunchOpensTheGameAndFinishesTheSplash() {
        shadowOf(host.app).grantPermissions(AppHost.STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull(CbetApplication.getAppContext());
        // Nothing has started once setup ends; the game opens only after the delay that
        // nextStarted waits out.
        assertNull(shadowOf(splash).getNextStartedActivity());
        Intent next = nextStarted(splash);
        assertEquals(AppActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void grantingBothInThePromptOpensTheGameOnce() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // Drops the permission-request intent that setup recorded, so the next started activity is
        // the one the grant triggers.
        shadowOf(splash).getNextStartedActivity();
        shadowOf(host.app).grantPermissions(AppHost.STORAGE);
        // 0 is PERMISSION_GRANTED for both. Granting in the shadow first makes a later permission
        // check agree with this array.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0});
        assertEquals(AppActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        // A second start here would mean the grant opened the game twice.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void deniedWithRationaleAsksAgainOnConfirm() {
        SplashActivity splash = deniedSplash(true);
        ShadowActivity.PermissionsRequest first = shadowOf(splash).getLastRequestedPermission();
        confirm();
        // Confirming the rationale dialog issues a new request object with request code 100. Its
        // intent carries the platform's permission-request action.
        assertNotSame(first, shadowOf(splash).getLastRequestedPermission());
        assertEquals(100, shadowOf(splash).getLastRequestedPermission().requestCode);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted(splash).getAction());
    }

    @Test
    public void deniedForGoodOpensSettingsAndChecksOnReturn() {
        SplashActivity splash = deniedSplash(false);
        confirm();
        // Without a rationale, confirming opens this app's details page in system settings for
        // result. It uses request code 2 and a package: URI that names the app.
        ShadowActivity.IntentForResult settings = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(2, settings.requestCode);
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.intent.getAction());
        assertEquals(Uri.parse("package:com.dalnetro.app"), settings.intent.getData());

        // RESULT_CANCELED is what backing out of settings returns. The game still opens because
        // the permissions are granted by then.
        shadowOf(host.app).grantPermissions(AppHost.STORAGE);
        shadowOf(splash).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(AppActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void manualAddressOpensTheWebLink() {
        ManualActivity manual = Robolectric.buildActivity(ManualActivity.class).setup().get();
        EditText edit = manual.findViewById(R.id.manual_edit);
        manual.findViewById(R.id.confirm_button).performClick();
        // An empty field shows the edit_empty toast and starts nothing.
        assertEquals(manual.getString(R.string.edit_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(manual).getNextStartedActivity());

        edit.setText(" example.com/pay?a=1 ");
        manual.findViewById(R.id.confirm_button).performClick();
        Intent link = shadowOf(manual).getNextStartedActivity();
        assertEquals("rabbit://webview?url=" + Uri.encode("http://example.com/pay?a=1"), link.getDataString());
        assertEquals(ActiveWebActivity.class.getName(), host.app.getPackageManager().resolveActivity(link, 0).activityInfo.name);

        // Cancel finishes the screen.
        manual.findViewById(R.id.cancel_button).performClick();
        assertTrue(manual.isFinishing());
    }
}
