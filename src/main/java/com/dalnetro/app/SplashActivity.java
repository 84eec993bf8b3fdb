/*
 * Splash screen that, on Android M and later, makes sure external storage read and write are
 * granted before launching AppActivity, and on older versions launches it after 500 ms. Denials
 * lead to explanation dialogs. One dialog re-requests the permissions; the other opens the app's
 * system settings page, and returning from that page triggers a fresh check. Launch always goes
 * through startMainActivity, which waits splashDelay and then finishes this screen.
 */
package com.dalnetro.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dalnetro.app.login.LogUtils;

import org.cocos2dx.lua.AppActivity;

public class SplashActivity extends AppCompatActivity {
    /**
     * Shared by every runtime request here; onRequestPermissionsResult ignores results that carry
     * any other code.
     */
    private static int permissionRequestCode = 100;
    private AlertDialog requestDialog;
    private AlertDialog settingsDialog;
    private String[] permissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * Milliseconds before AppActivity starts: 200 after the permissions pass, raised to 500 on
     * pre-M devices.
     */
    private int splashDelay = 200;
    private Handler handler = new Handler();

    /**
     * Posted on the handler rather than started at once; finish() removes the splash from the back
     * stack so Back does not return to it.
     */
    private void startMainActivity() {
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SplashActivity.this.startActivity(new Intent(SplashActivity.this, AppActivity.class));
                SplashActivity.this.finish();
            }
        }, this.splashDelay);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the app details settings screen
        if (requestCode == 2) {
            // The user may have changed permissions in settings, so the full check runs again and
            // either launches or requests anew.
            checkPermissions();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Clearing the window background before layout leaves the splash layout alone to paint the
        // screen.
        getWindow().setBackgroundDrawable(null);
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.activity_splash);
        // Runtime permission requests exist only from API 23 (M); earlier versions grant them at
        // install, so no check is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissions();
        } else {
            this.splashDelay = 500;
            startMainActivity();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Builds a pipe-joined list of the requested names for the log, e.g. "A|B|" with a
        // trailing separator.
        StringBuilder resultLine = new StringBuilder();
        for (int i = 0; i < permissions.length; i++) {
            resultLine.append(permissions[i]);
            resultLine.append("|");
        }
        LogUtils.logError("SplashActivity", "onRequestPermissionsResult----:" + resultLine);
        if (requestCode == permissionRequestCode) {
            for (int i2 = 0; i2 < permissions.length; i2++) {
                // Walks the results in order. On a granted entry, launch happens only if every
                // permission in the set is now held; otherwise the loop continues. Each denied
                // entry builds a dialog, and the dialog field keeps the latest one.
                if (grantResults[i2] == PackageManager.PERMISSION_GRANTED) {
                    if (hasAllPermissions(permissions)) {
                        startMainActivity();
                        return;
                    }
                } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i2])) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                    dialogBuilder.setMessage(" Dear user,\n\nYour authorisation will only be used for maintaining the normal operation of our games. You can cease the authorisation in Settings at any time.").setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (SplashActivity.this.settingsDialog != null && SplashActivity.this.settingsDialog.isShowing()) {
                                SplashActivity.this.settingsDialog.dismiss();
                            }
                            Intent appIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                            appIntent.setData(Uri.fromParts("package", SplashActivity.this.getPackageName(), null));
                            // Request code 2 is what onActivityResult checks to re-run the
                            // permission check on return.
                            SplashActivity.this.startActivityForResult(appIntent, 2);
                        }
                    });
                    this.settingsDialog = dialogBuilder.create();
                    this.settingsDialog.setCanceledOnTouchOutside(false);
                    this.settingsDialog.show();
                } else {
                    AlertDialog.Builder dialogBuilder2 = new AlertDialog.Builder(this);
                    dialogBuilder2.setMessage(" Dear user,\n\nYour authorisation will only be used for maintaining the normal operation of our games. You can cease the authorisation in Settings at any time.").setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (SplashActivity.this.requestDialog != null && SplashActivity.this.requestDialog.isShowing()) {
                                SplashActivity.this.requestDialog.dismiss();
                            }
                            // Uses the permissions array passed to this callback, declared final
                            // so the listener can capture it, with the same request code, so the
                            // result comes back through this method.
                            ActivityCompat.requestPermissions(SplashActivity.this, permissions, SplashActivity.permissionRequestCode);
                        }
                    });
                    this.requestDialog = dialogBuilder2.create();
                    this.requestDialog.setCanceledOnTouchOutside(false);
                    this.requestDialog.show();
                }
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Reapplied whenever focus returns, since dialogs and system UI can clear the
            // immersive flags set in onCreate.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    private boolean hasAllPermissions(String[] permissionsList) {
        for (String permission : permissionsList) {
            // Any result other than granted fails the whole set; an empty list returns true.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void checkPermissions() {
        if (!hasAllPermissions(this.permissions)) {
            ActivityCompat.requestPermissions(this, this.permissions, permissionRequestCode);
        } else {
            startMainActivity();
        }
    }
}
