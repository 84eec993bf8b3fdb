/*
 * Runs a Tencent login and hands the outcome to AppActivity by starting it with an Intent. The
 * Intent's extras carry type "qqlogin", a code, a message and the tokens. getInstance keeps one
 * helper per process and refreshes its Activity on each call. login creates the Tencent instance
 * and, when no session is valid, starts the login with a listener that getListener can later
 * return. Each listener outcome goes through sendResult, which parses the token JSON on success.
 */
package com.dalnetro.app.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;

public class QqLoginHelper {
    private Activity activity;
    private IUiListener listener;

    private static QqLoginHelper instance;

    private static Tencent tencent;

    private QqLoginHelper(Activity activity) {
        this.activity = activity;
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public void login() {
        // The instance is recreated on every login and kept in a static field, which onComplete
        // reads to log out.
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity.getApplicationContext());
        Log.e("qq login", "start login");
        // Login starts only when no session is valid; with a valid session, nothing is sent to
        // AppActivity.
        if (!tencent.isSessionValid()) {
            Log.e("qq login", "SessionValid");
            listener = new IUiListener() {
                @Override
                public void onComplete(Object o) {
                    Log.d("TencentQuickLoginUtil", "mTencent login onComplete ");
                    // A null result sends nothing. Otherwise the tokens go to AppActivity and the
                    // session is logged out, so the next login again finds no valid session and
                    // runs the flow.
                    if (o != null) {
                        Log.d("TencentQuickLoginUtil", "mTencent login onComplete " + o.toString());
                        sendResult(true, o.toString());
                        // 退出登录
                        tencent.logout(activity);
                    }
                }

                @Override
                public void onError(UiError uiError) {
                    Log.d("TencentQuickLoginUtil", "mTencent login onError ");
                    sendResult(false, "登录失败");
                }

                @Override
                public void onCancel() {
                    Log.d("TencentQuickLoginUtil", "mTencent login onCancel ");
                    sendResult(false, "登录失败");
                }
            };
            tencent.login(activity, "all", listener);
        } else {
            Log.e("qq login", "mTencent login onError ");
        }
    }

    /**
     * One helper serves the process, and each call hands it the Activity that is current now.
     */
    public static QqLoginHelper getInstance(Activity activity) {
        if(instance == null) {
            instance = new QqLoginHelper(activity);
        }
        instance.activity = activity;
        return instance;
    }

    /**
     * Returns the listener of the last login that started a flow, or null before any such login.
     */
    public IUiListener getListener() {
        if(listener != null) {
            return listener;
        }
        return null;
    }



    /**
     * Code 100 means the success JSON held access_token, and openid and pay_token are read with
     * it. Every other case keeps -100, including an empty result or a JSON without access_token. A
     * success JSON holding only other keys, for example, gives -100 with empty tokens.
     */
    private void sendResult(boolean success, String result) {
        int code = -100;
        String msg = "";
        String authToken = "";
        String openId = "";
        String payToken = "";
        try {
            if (success) {
                if (!TextUtils.isEmpty(result)) {
                    JSONObject object = new JSONObject(result);
                    if (object.has("access_token")) {
                        authToken = object.getString("access_token");
                        // getString throws when openid or pay_token is missing, and the catch then
                        // resends the result as a failure.
                        openId = object.getString("openid");
                        payToken = object.getString("pay_token");
                        code = 100;
                    }
                }
            } else {
                msg = result;
            }
            Intent intent = new Intent(activity, AppActivity.class);
            // The code travels as a string, such as "100" or "-100".
            intent.putExtra("type", "qqlogin").putExtra("code", code + "").putExtra("authtoken", authToken).putExtra("msg", msg)
                    .putExtra("openid", openId).putExtra("pay_token", payToken);
            activity.startActivity(intent);
        } catch (Exception e) {
            // Any parse or launch failure is resent as a failure with code -100 and the same
            // message as the listener's error path.
            this.sendResult(false, "登录失败");
        }
    }

}
