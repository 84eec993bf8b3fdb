/*
 * Checks that WeChat and QQ login calls from Lua end in a reply on their callback id. Each test
 * sends luaCallApp with a login type, then completes the login as the other app would. For WeChat
 * that is through WXEntryActivity; for QQ it is by delivering an activity result for the intent
 * the call opened. Replies are read with host.reply after host.run.
 */
package com.dalnetro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dalnetro.app.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.Collections;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J5 WeChat and J6 QQ logins, answered through AppActivity's intents. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private AppHost host;

    @Before
    public void setUp() {
        host = AppHost.launch();
    }

    @Test
    public void wechatAnswersWithItsToken() throws Exception {
        host.call("luaCallApp", "{\"type\":\"lua_action_login_wx\"}", "20");
        // Without WeChat installed, the reply comes at once with result -101 and the login type as
        // authtype.
        JSONObject missing = host.reply(20);
        assertEquals("lua_action_login_wx", missing.getString("authtype"));
        assertEquals("-101", missing.getString("result"));

        // Installed, WeChat answers the app's entry activity instead.
        AppActivity.luaFuncCallBack = 21;
        // The entry activity answers whichever callback id AppActivity.luaFuncCallBack holds, set
        // to 21 just before. The response code becomes the token in a reply with result 0, and the
        // entry finishes itself.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-code-1";
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
        host.run();
        JSONObject answer = host.reply(21);
        assertEquals("0", answer.getString("result"));
        assertEquals("wx-code-1", answer.getString("token"));
    }

    @Test
    public void qqAnswersWithTokensOrFailure() throws Exception {
        host.call("luaCallApp", "{\"type\":\"lua_action_login_qq\"}", "22");
        Intent qq = host.opened.get(0);
        String response = "{\"access_token\":\"AT1\",\"openid\":\"OID1\",\"pay_token\":\"PT1\"}";
        // QQ answers in key_response, a JSON string. Its access_token, openid and pay_token are
        // copied into a reply with result 100.
        shadowOf(host.activity()).receiveResult(qq, Activity.RESULT_OK, new Intent().putExtra("key_response", response));
        host.run();
        JSONObject answer = host.reply(22);
        assertEquals("100", answer.getString("result"));
        assertEquals("AT1", answer.getString("token"));
        assertEquals("OID1", answer.getString("openid"));
        assertEquals("PT1", answer.getString("pay_token"));

        host.call("luaCallApp", "{\"type\":\"lua_action_login_qq\"}", "23");
        // A canceled result gives -100. opened.get(1) is the intent the second call started.
        shadowOf(host.activity()).receiveResult(host.opened.get(1), Activity.RESULT_CANCELED, new Intent());
        host.run();
        assertEquals("-100", host.reply(23).getString("result"));

        // A token without its openid is a failure too.
        host.call("luaCallApp", "{\"type\":\"lua_action_login_qq\"}", "24");
        shadowOf(host.activity()).receiveResult(host.opened.get(2), Activity.RESULT_OK, new Intent().putExtra("key_response", "{\"access_token\":\"AT2\"}"));
        host.run();
        assertEquals("-100", host.reply(24).getString("result"));

        // After the activity is recreated, QQ's sign-in starts from the new one.
        host.controller.recreate();
        // After recreate, the call adds a fourth opened intent and sends Lua nothing yet.
        host.call("luaCallApp", "{\"type\":\"lua_action_login_qq\"}", "25");
        assertEquals(Collections.emptyList(), host.lua());
        assertEquals(4, host.opened.size());
    }
}
