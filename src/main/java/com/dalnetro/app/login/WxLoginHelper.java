/*
 * Starts a WeChat login through the open SDK. The constructor creates the API object, registers
 * the app, and stores the object in the shared StoragePaths.wxApi field, so a helper must be built
 * before login or openWeChat is called. When WeChat is installed, login sends an auth request with
 * scope snsapi_userinfo. Otherwise login starts AppActivity with type "wxlogin", code "-101" and
 * an empty token.
 */
package com.dalnetro.app.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.dalnetro.app.storage.StoragePaths;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.cocos2dx.lua.AppActivity;

public class WxLoginHelper {

    private Activity activity;

    public WxLoginHelper(Activity activity) {
        this.activity = activity;
        // 生成IWXAPI 实例
        StoragePaths.wxApi = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", false);
        // 注册到微信
        StoragePaths.wxApi.registerApp("YOUR_WECHAT_APP_ID");
        Log.e("WeiXinQuickLoginUtil", "created --------");
    }

    public void login() {
        if (StoragePaths.wxApi.isWXAppInstalled()) {
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            StoragePaths.wxApi.sendReq(req);
        } else {
            Intent intent = new Intent(activity, AppActivity.class);
            intent.putExtra("type", "wxlogin").putExtra("code", "-101").putExtra("_wxapi_sendauth_resp_token", "").putExtra("msg", "您未安装微信，请先下载安装。");
            activity.startActivity(intent);
        }
    }

    /**
     * Returns whether WeChat was opened. When WeChat is not installed, it shows a toast and
     * returns false.
     */
    public boolean openWeChat() {
        if (StoragePaths.wxApi.isWXAppInstalled()) {
            return StoragePaths.wxApi.openWXApp();
        } else {
            Toast.makeText(activity, "您未安装微信，请先下载安装！", Toast.LENGTH_SHORT).show();
        }
        return false;
    }
}
