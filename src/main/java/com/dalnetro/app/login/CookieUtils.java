/*
 * Loads name/value pairs as cookies for one URL into the shared WebView cookie store after wiping
 * every existing cookie, and can also clear the store on its own.
 */
package com.dalnetro.app.login;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class CookieUtils {

    /**
     * The store is emptied even when url or map is empty, so a call with no data still logs
     * everything out. From API 21 the flush writes the changes to storage.
     */
    public static void syncCookies(WebView view, String url, HashMap<String, String> map){
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().removeAllCookie();
        if (Build.VERSION.SDK_INT >= 21) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(view, true);
        }
        if (!TextUtils.isEmpty(url)){
            if (map != null && map.size() > 0) {
                Set<String> keyset = map.keySet();
                Iterator<String> it = keyset.iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    // Each pair becomes "name=value", e.g. {"token":"abc"} gives "token=abc"; a
                    // null value is appended as the text "null".
                    StringBuffer cookieStr = new StringBuffer();
                    cookieStr.append(key);
                    cookieStr.append("=");
                    cookieStr.append(map.get(key));
                    CookieManager.getInstance().setCookie(url, cookieStr.toString());
                }
            }
        }
        if (Build.VERSION.SDK_INT >= 21) {
            CookieManager.getInstance().flush();
        }
    }

    public static void clearCookies(){
        CookieManager.getInstance().removeAllCookie();
    }
}
