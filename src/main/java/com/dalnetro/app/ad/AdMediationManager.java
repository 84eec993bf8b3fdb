/*
 * Bridges a rewarded-video ad provider to Lua scripts. Lua passes a callback id with each of
 * initAd, loadAd and showAd. The manager stores the id and forwards the request to the provider.
 * The provider answers through three listeners that initMediation installs, and each listener
 * turns its result into a string map for callLua. callLua runs the matching Lua function on the GL
 * thread with the map as JSON, then releases that function. initMediation must run first, because
 * the other three calls use the provider it sets.
 */
package com.dalnetro.app.ad;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;

import com.dalnetro.app.login.LogUtils;

public class AdMediationManager {
    /**
     * volatile makes the double-checked locking in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile AdMediationManager instance = null;
    private Activity activity;
    private AdProvider provider;
    /**
     * Each callback id holds only the latest request of its kind, and a new request overwrites the
     * old one. A listener reads the id when it fires, and an id of zero makes callLua skip the
     * call.
     */
    private int initCallbackId;
    private int loadCallbackId;
    private int rewardCallbackId;

    public static AdMediationManager getInstance() {

        if (instance == null) {
            synchronized (AdMediationManager.class) {
                if (instance == null) {
                    instance = new AdMediationManager();
                }
            }
        }
        return instance;
    }

    /**
     * An init result carries only the platform name, because InitListener has no failure method.
     */
    private void setupInitListener() {
        this.provider.setInitListener(new InitListener() {
            @Override
            public void onInitSuccess(String platform) {
                LogUtils.logError("AdMediationManager", "init mediation Success.");
                Map<String, String> data = new HashMap<>();
                data.put("platform", platform);
                callLua(data, initCallbackId, true);
            }
        });
    }

    private void setupLoadListener() {
        this.provider.setLoadListener(new LoadListener() {
            @Override
            public void onLoaded(String platform) {
                LogUtils.logError("AdMediationManager", "loaded mediation Success.");
                Map<String, String> data = new HashMap<>();
                data.put("platform", platform);
                data.put("status", "0");
                callLua(data, loadCallbackId, true);
            }

            @Override
            public void onLoadError(String platform, int errorCode, String errorMessage) {
                LogUtils.logError("AdMediationManager", "loaded mediation error.");
                callLuaError(platform, errorCode, errorMessage, loadCallbackId);
            }
        });

    }
    private void setupRewardListener() {
        this.provider.setRewardListener(new RewardListener() {
            @Override
            public void onRewarded(String platform, boolean isClick) {
                LogUtils.logError("AdMediationManager", "show mediation Success.");
                Map<String, String> data = new HashMap<>();
                data.put("platform", platform);
                // is_click is "1" or "-1", never "0". Status "1" marks a reward, "0" a load and
                // "-1" a load or show error.
                data.put("is_click", isClick ? "1" : "-1");
                data.put("status", "1");
                callLua(data, rewardCallbackId, true);
            }

            @Override
            public void onRewardError(String platform, int errorCode, String errorMessage) {
                LogUtils.logError("AdMediationManager", "show mediation error.");
                callLuaError(platform, errorCode, errorMessage, rewardCallbackId);
            }
        });
    }

    /**
     * Listeners are stored on the provider object itself. AdProviderFactory returns a singleton,
     * so calling this again re-registers on the same object and replaces the earlier listeners.
     */
    public void initMediation(Activity activity) {
        this.activity = activity;
        this.provider = AdProviderFactory.getProvider();
        this.setupInitListener();
        this.setupLoadListener();
        this.setupRewardListener();
    }
    public void initAd(Integer callbackId) {
        this.initCallbackId = callbackId;
        // Uses the activity stored by initMediation, which the provider keeps for its later
        // loadAd.
        this.provider.init(this.activity);
    }

    public void loadAd(Integer callbackId) {
        this.loadCallbackId = callbackId;
        this.provider.loadAd();
    }

    public void showAd(Integer callbackId) {
        this.rewardCallbackId = callbackId;
        this.provider.show(this.activity);
    }

    /**
     * A load or show error, as status "-1" with its code and message.
     */
    private void callLuaError(String platform, int errorCode, String errorMessage, int callbackId) {
        Map<String, String> data = new HashMap<>();
        data.put("platform", platform);
        data.put("message", errorMessage);
        data.put("error_code", Integer.toString(errorCode));
        data.put("status", "-1");
        callLua(data, callbackId, true);
    }

    /**
     * Drops the result without any call when callbackId is 0, no activity is set, or the activity
     * is not an AppActivity. A successful load, for example, reaches Lua as
     * {"platform":"gdtmob","status":"0"}.
     */
    private void callLua(Map<String, String> params, int callbackId, boolean isRecycle) {
        LogUtils.logError("AdMediationManager", "CallLuaFunc:" + callbackId);
        if (callbackId != 0 && this.activity != null && this.activity instanceof AppActivity) {
            ((AppActivity)this.activity).runOnGLThread(new Runnable() {
                public void run() {
                    LogUtils.logError("AdMediationManager", "CallLuaFunc:" + callbackId);
                    JSONObject json = new JSONObject(params);
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callbackId, json.toString());
                    // Every caller in this class passes true, so each Lua function is released
                    // right after its one call.
                    if (isRecycle) {
                        Cocos2dxLuaJavaBridge.releaseLuaFunction(callbackId);
                    }

                }
            });
        }

    }
}
