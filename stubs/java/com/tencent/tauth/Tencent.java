package com.tencent.tauth;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

/**
 * Stand-in for the QQ sign-in SDK (not served; sign-in services are not rebuilt). login starts QQ's
 * sign-in screen for REQUEST_LOGIN, or reports an error for a destroyed activity, which would get
 * no answer; QQ answers in the activity's onActivityResult, whose data is turned into a listener
 * call by onActivityResultData. It keeps no session.
 */
public class Tencent {
    public static final int REQUEST_LOGIN = 11101;
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    /** The extra of QQ's answer that holds the response as JSON text. */
    public static final String KEY_RESPONSE = "key_response";

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public boolean isSessionValid() {
        return false;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        if (activity.isDestroyed()) {
            listener.onError(new UiError(-1, "the activity is destroyed", null));
            return -1;
        }
        Intent intent = new Intent().setComponent(new ComponentName(QQ_PACKAGE, "com.tencent.open.agent.AgentActivity"));
        intent.putExtra("client_id", appId).putExtra("scope", scope);
        activity.startActivityForResult(intent, REQUEST_LOGIN);
        return 0;
    }

    public void logout(Context context) {
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN || listener == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
            return true;
        }
        String response = data == null ? null : data.getStringExtra(KEY_RESPONSE);
        if (resultCode == Activity.RESULT_OK && response != null) {
            try {
                listener.onComplete(new JSONObject(response));
                return true;
            } catch (Exception e) {
                listener.onError(new UiError(-4, "response is not JSON", response));
                return true;
            }
        }
        listener.onError(new UiError(resultCode, "sign-in failed", response));
        return true;
    }
}
