/*
 * Receives WeChat's callbacks. Each intent that starts or re-enters the activity goes to the
 * shared WeChat API, which calls back onReq or onResp, and the activity finishes after either. It
 * finishes at once when no API is set or the API does not handle the intent. A login response is
 * copied into extras and forwarded to AppActivity.
 */
package com.dalnetro.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalnetro.app.storage.StoragePaths;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.cocos2dx.lua.AppActivity;

/**
 * WeChat answers the app here; a login answer goes on to AppActivity as a "wxlogin" intent.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest delivery.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (StoragePaths.wxApi == null || !StoragePaths.wxApi.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            Bundle bundle = new Bundle();
            // toBundle carries the response's fields, so AppActivity can read them as extras.
            resp.toBundle(bundle);
            Intent intent = new Intent(this, AppActivity.class);
            intent.putExtras(bundle);
            // These extras are put after the bundle, so they replace any key of the same name from
            // it; errCode 0 becomes "code" "0".
            intent.putExtra("type", "wxlogin").putExtra("code", String.valueOf(resp.errCode)).putExtra("msg", resp.errStr);
            startActivity(intent);
        }
        finish();
    }
}
