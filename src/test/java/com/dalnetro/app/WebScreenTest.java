package com.dalnetro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ProgressBar;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J3 the web screen: opened for a result by Lua or by the rabbit://webview link. */
@RunWith(RobolectricTestRunner.class)
public class WebScreenTest {
    private AppHost host;

    @Before
    public void setUp() {
        host = AppHost.launch();
    }

    /**
     * Builds the screen for the given intent and runs it through setup.
     */
    private ActiveWebActivity open(Intent intent) {
        return Robolectric.buildActivity(ActiveWebActivity.class, intent).setup().get();
    }

    private static WebView webView(ActiveWebActivity screen) {
        return screen.findViewById(R.id.web_view);
    }

    @Test
    public void orderFromThePageGoesToLua() throws Exception {
        // The arguments are URL, query string, cookie JSON, language and callback id. The query is
        // appended after a ?.
        host.call("openActiveWebView", "https://pay.example/p", "a=1&b=2", "{\"token\":\"t1\"}", "en", "8");
        Intent intent = host.opened.get(0);
        assertEquals(ActiveWebActivity.class.getName(), intent.getComponent().getClassName());
        ActiveWebActivity screen = open(intent);
        WebView web = webView(screen);
        assertEquals("https://pay.example/p?a=1&b=2", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getWebChromeClient() instanceof ProgressWebChromeClient);
        // The token from the JSON and the language are both stored as cookies for the loaded URL.
        String cookies = CookieManager.getInstance().getCookie("https://pay.example/p?a=1&b=2");
        assertTrue(cookies, cookies.contains("token=t1") && cookies.contains("language=en"));

        screen.finishOrder("A1");
        host.run();
        assertTrue(screen.isFinishing());
        // finishOrder closes the screen with result code 50055. Handing that result back to the
        // host activity answers callback 8 with the order id as content.
        assertEquals(50055, shadowOf(screen).getResultCode());
        shadowOf(host.activity()).receiveResult(intent, 50055, shadowOf(screen).getResultIntent());
        host.run();
        assertEquals(Arrays.asList("call 8 {\"content\":\"A1\"}", "release 8"), host.lua());
    }

    @Test
    public void rabbitLinkLoadsItsAddressAndLuaCallsItsScript() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("rabbit://webview?url=" + Uri.encode("http://example.com/a?b=1")));
        WebView web = webView(open(link));
        // The link's url parameter is decoded and loaded as given.
        assertEquals("http://example.com/a?b=1", shadowOf(web).getLastLoadedUrl());
        host.call("luaCallApp", "{\"type\":\"lua_action_call_js\",\"method_name\":\"refreshOrders\"}", "9");
        // lua_action_call_js runs method_name, with empty parentheses added, in the open web view.
        assertEquals("refreshOrders()", shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void pageProgressAndScriptDialogs() {
        WebView web = webView(open(new Intent().putExtra("url", "https://pay.example/")));
        ProgressWebChromeClient chrome = (ProgressWebChromeClient) shadowOf(web).getWebChromeClient();
        ProgressBar bar = ((View) web.getParent()).findViewById(R.id.web_progress);
        chrome.onProgressChanged(web, 60);
        // Progress values reach the bar directly. At 100, once posted work has run, the bar is
        // hidden.
        assertEquals(60, bar.getProgress());
        chrome.onProgressChanged(web, 100);
        host.run();
        assertEquals(100, bar.getProgress());
        assertEquals(View.GONE, bar.getVisibility());

        boolean[] answers = new boolean[2];
        // The alert's positive button confirms its JsResult and the confirm dialog's negative
        // button cancels it, so the recorded results are true and false.
        chrome.onJsAlert(web, "https://pay.example/", "Paid", new JsResult(r -> answers[0] = r.getResult()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        chrome.onJsConfirm(web, "https://pay.example/", "Cancel order?", new JsResult(r -> answers[1] = r.getResult()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.run();
        assertTrue(answers[0]);
        assertFalse(answers[1]);
    }

    @Test
    public void isopenUrlGoesToAnOutsideViewer() throws Exception {
        // A URL with isopen=1 goes to an outside viewer through ACTION_VIEW, and Lua gets no
        // reply.
        host.call("openActiveWebView", "https://promo.example/?isopen=1", "", "", "en", "10");
        Intent viewer = host.opened.get(0);
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("https://promo.example/?isopen=1", viewer.getDataString());
        assertEquals(Collections.emptyList(), host.lua());
    }
}
