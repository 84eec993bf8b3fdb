/*
 * Sends plain text straight to WhatsApp by pinning the send intent to its package, after checking
 * that the package is installed.
 */
package com.dalnetro.app.login;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

public class WhatsAppHelper {
    public static final String WHATSAPP_PACKAGE = "com.whatsapp";

    /**
     * Hands the text to WhatsApp; without WhatsApp a toast says so instead.
     */
    public static void shareText(Activity activity, String text) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, so the toast
            // is shown in place of starting an intent no app would take.
            activity.getPackageManager().getPackageInfo(WHATSAPP_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(activity, "WhatsApp is not installed", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(WHATSAPP_PACKAGE);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(intent);
    }
}
