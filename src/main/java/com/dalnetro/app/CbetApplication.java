/*
 * Keeps the application context in a static field for code without a Context of its own, then
 * configures Umeng analytics and hands off to the shared AppInitializer. getAppContext returns
 * null until onCreate has run.
 */
package com.dalnetro.app;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import com.dalnetro.app.init.AppInitializer;
import com.dalnetro.app.login.ChannelUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class CbetApplication extends MultiDexApplication {
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so anything reached from the SDK setup or from AppInitializer can
        // already call getAppContext.
        appContext = getApplicationContext();
        UMConfigure.init(appContext, "YOUR_UMENG_APP_KEY", ChannelUtils.getChannelId(appContext), UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        UMConfigure.setLogEnabled(false);
        UMConfigure.setProcessEvent(true);
        initBootstrap();
    }

    private void initBootstrap() {
        AppInitializer.getInstance().init(this);
    }
}
