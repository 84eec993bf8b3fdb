package com.dalnetro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J3 the web screen: opened for a result by Lua or by the rabbit://webview link. */
@RunWith(RobolectricTestRunner.class)
public class WebScreenTest {
    private AppHost host;

    @Before
    public void setUp() {
        host = AppHost.launch();
    }

    private ActiveWebActivity open(Intent intent) {
        return Robolectric.buildActivity(ActiveWebActivity.class, intent).setup().get();
    }

    private static WebView webView(ActiveWebActivity screen) {
        return screen.findViewById(R.id.web_view);
    }

    @Test
    public void orderFromThePageGoesToLua() throws Exception {
        host.call("openActiveWebView", "https://pay.example/p", "a=1&b=2", "{\"token\":\"t1\"}", "en", "8");
        Intent intent = host.opened.get(0);
        assertEquals(ActiveWebActivity.class.getName(), intent.getComponent().getClassName());
        ActiveWebActivity screen = open(intent);
        WebView web = webView(screen);
        assertEquals("https://pay.example/p?a=1&b=2", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getWebChromeClient() instanceof ProgressWebChromeClient);
        String cookies = CookieManager.getInstance().getCookie("https://pay.example/p?a=1&b=2");
        assertTrue(cookies, cookies.contains("token=t1") && cookies.contains("language=en"));

        screen.finishOrder("A1");
        host.run();
        assertTrue(screen.isFinishing());
        assertEquals(50055, shadowOf(screen).getResultCode());
        shadowOf(host.activity()).receiveResult(intent, 50055, shadowOf(screen).getResultIntent());
        host.run();
        assertEquals(Arrays.asList("call 8 {\"content\":\"A1\"}", "release 8"), host.lua());
    }

    @Test
    public void rabbitLinkLoadsItsAddressAndLuaCallsItsScript() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("rabbit://webview?url=" + Uri.encode("http://example.com/a?b=1")));
        WebView web = webView(open(link));
        assertEquals("http://example.com/a?b=1", shadowOf(web).getLastLoadedUrl());
        host.call("luaCallApp", "{\"type\":\"lua_action_call_js\",\"method_name\":\"refreshOrders\"}", "9");
        assertEquals("refreshOrders()", shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void isopenUrlGoesToAnOutsideViewer() throws Exception {
        host.call("openActiveWebView", "https://promo.example/?isopen=1", "", "", "en", "10");
        Intent viewer = host.opened.get(0);
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("https://promo.example/?isopen=1", viewer.getDataString());
        assertEquals(Collections.emptyList(), host.lua());
    }
}
