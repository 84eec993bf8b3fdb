package com.dalnetro.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dalnetro.app.login.CookieUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Web screen opened by AppActivity.openActiveWebView (request 50054) or by a rabbit://webview?url=
 * link. The page reports a paid order through window.android.finishOrder(orderId), which ends the
 * screen with result 50055 and the extra order_id.
 */
public class ActiveWebActivity extends Activity {
    public static final int RESULT_ORDER = 50055;
    /**
     * The screen that is open, for callJsMethod; null when none is.
     */
    private static ActiveWebActivity openScreen;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.active_web_activity);
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new ProgressWebChromeClient((ProgressBar) findViewById(R.id.web_progress), this));
        webView.addJavascriptInterface(this, "android");

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        Uri link = intent.getData();
        if (url == null && link != null) {
            url = link.getQueryParameter("url");
        }
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        String params = intent.getStringExtra("params");
        if (!TextUtils.isEmpty(params)) {
            url += (url.contains("?") ? "&" : "?") + params;
        }
        CookieUtils.syncCookies(webView, url, readCookies(intent.getStringExtra("ck"), intent.getStringExtra("language")));
        webView.loadUrl(url);
        openScreen = this;
    }

    /**
     * ck is a JSON object of cookie names and values; text that is not one gives no cookies of it.
     */
    private static HashMap<String, String> readCookies(String ck, String language) {
        HashMap<String, String> cookies = new HashMap<>();
        try {
            JSONObject ckObj = new JSONObject(ck);
            Iterator<String> keys = ckObj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                cookies.put(key, ckObj.optString(key));
            }
        } catch (Exception e) {
        }
        if (!TextUtils.isEmpty(language)) {
            cookies.put("language", language);
        }
        return cookies;
    }

    @JavascriptInterface
    public void finishOrder(final String orderId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setResult(RESULT_ORDER, new Intent().putExtra("order_id", orderId));
                finish();
            }
        });
    }

    /**
     * Calls the open page's global function methodName with no arguments.
     */
    public static void callJsMethod(String methodName) {
        if (openScreen != null && !TextUtils.isEmpty(methodName)) {
            openScreen.webView.evaluateJavascript(methodName + "()", null);
        }
    }

    @Override
    protected void onDestroy() {
        if (openScreen == this) {
            openScreen = null;
        }
        super.onDestroy();
    }
}
