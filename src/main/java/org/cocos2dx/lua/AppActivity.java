/*
 * Connects a Lua-scripted cocos2d-x game to Android features: Lua calls luaCallApp with a JSON
 * request and a Lua function handle, and the request's "type" picks a helper for login, ads,
 * sharing, clipboard, QR codes, images, sensors or device data. Replies go back as JSON strings
 * through Cocos2dxLuaJavaBridge on the GL thread, and most replies release the handle right after
 * calling it, so each handle answers once. Results that come back later, as new intents
 * (handIntent) or activity results, are answered through the handle kept in the static
 * luaFuncCallBack or luaPushCallBack. UI work is posted to the UI thread, and the activity also
 * keeps itself full-screen and tracks soft-keyboard height for the input dialog.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import device.info.DeviceInfoCollector;
import device.info.callback.CollectCallback;
import device.info.item.BasicInfoItem;
import device.info.item.BatteryInfoItem;
import device.info.item.SensorInfoItem;
import device.info.item.error.InfoError;

import com.dalnetro.app.ActiveWebActivity;
import com.dalnetro.app.JniInterface;
import com.dalnetro.app.dialog.InputDialog;
import com.dalnetro.app.login.BitmapUtils;
import com.dalnetro.app.login.ChannelUtils;
import com.dalnetro.app.login.FileShareHelper;
import com.dalnetro.app.login.LogUtils;
import com.dalnetro.app.login.OrientationSensor;
import com.dalnetro.app.login.QqLoginHelper;
import com.dalnetro.app.login.ShakeDetector;
import com.dalnetro.app.login.SimInfoItem;
import com.dalnetro.app.login.WhatsAppHelper;
import com.dalnetro.app.login.WxLoginHelper;
import com.dalnetro.app.ad.AdMediationManager;
import com.dalnetro.app.login.emulator.EmulatorChecker;
import com.dalnetro.app.login.emulator.EmulatorDetector;
import com.dalnetro.app.storage2.StorageUtils;
import com.dalnetro.app.qrcode.QRCodeEncoder;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static methods reach the running activity through Cocos2dxActivity.getContext() and cast it,
 * so they work only while this activity is the current cocos2d-x context.
 */
public class AppActivity extends Cocos2dxActivity {
    private static final String Tag = "AppActivity";
    /**
     * Shared by every instance because it is static; created lazily by
     * awakeKeyBoardAndGetInputContent, dismissed on pause and cleared on destroy.
     */
    private static InputDialog inputDialog;
    /**
     * Last text read from the clipboard by pasteStringFromPastBoard; starts as "" and is replaced,
     * possibly by null, on each read.
     */
    private static String clipBoardContent = "";
    /**
     * Holds the handle from the three push request types, so push replies do not overwrite the
     * handle used for logins, payments and the keyboard.
     */
    private static int luaPushCallBack = 0; // 用于标记lua push函数
    /**
     * Holds the handle from the most recent non-push luaCallApp request; 0 means none is stored.
     * Replies that arrive later (login intents, payment results, keyboard text) read this field
     * when they run, so they go to whichever handle the latest request left here.
     */
    public static int luaFuncCallBack = 0;
    /**
     * Created in onCreate; stays null until the first activity is created, which is why the
     * orientation request checks it.
     */
    public static OrientationSensor mOrientationHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.logError(Tag,"------------------游戏-----onCreate----->");
        // requestWindowFeature must run before the content view is set, and Cocos2dxActivity sets
        // its view inside super.onCreate, so this call has to come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN  );
        // These immersive flags hide the navigation bar while keeping the layout stable. The
        // system can clear them, so onWindowFocusChanged applies them again on each focus gain.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // Registers the keyboard-height listener once per activity, before any input dialog can be
        // shown.
        initInputView();

        AdMediationManager.getInstance().initMediation(this);
        // Each new activity replaces the static helper, so orientation requests use the sensor
        // bound to the newest activity.
        mOrientationHelper = new OrientationSensor(this);
    }


    @Override
    protected void onDestroy() {
        LogUtils.logError(Tag,"------------------游戏-----onDestroy----->");
        // The input dialog belongs to this activity's window, so a new activity builds its own.
        inputDialog = null;
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls return this intent rather than the one that first
        // started the activity, before handIntent acts on it.
        setIntent(intent);
        LogUtils.logError(Tag,"------------------游戏-----onNewIntent----->");
        super.onNewIntent(intent);
        handIntent(intent);
    }

    /**
     * Last visible window height seen by the layout listener; 0 means no layout pass has been
     * measured yet.
     */
    private int rootViewVisibleHeight = 0;

    // 添加判断输入框位置的逻辑 1 就是给dialog 设置一个 window 高度，2 屏幕高度

    private void initInputView() {
        final View decorView = getWindow().getDecorView();
        // The listener runs on every layout pass of the decor view. It acts only when the visible
        // height changes, which is how keyboard opening and closing is detected.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // 获取当前根视图在屏幕上显示的大小
                Rect r = new Rect();
                // The visible display frame leaves out the area the soft keyboard covers, so its
                // height shrinks while the keyboard is open.
                decorView.getWindowVisibleDisplayFrame(r);

                int visibleHeight = r.bottom - r.top;
                int rootHeight = decorView.getRootView().getHeight();

                // The first pass only records a baseline. With no earlier height there is nothing
                // to compare, so no keyboard state is reported.
                if (rootViewVisibleHeight == 0) {
                    rootViewVisibleHeight = visibleHeight;
                    return;
                }

                // 根视图显示高度没有变化，可以看作软键盘显示/隐藏状态没有改变
                if (rootViewVisibleHeight == visibleHeight) {
                    return;
                }

                // 根视图显示高度变小超过200，可以看作软键盘显示了
                int heightDiff = rootViewVisibleHeight - visibleHeight;
                // Example: the baseline is 1080. When the keyboard opens, the visible height
                // becomes 620, heightDiff is 460 (more than 200) and the keyboard counts as shown.
                // When it closes, the visible height goes from 620 back to 1080, heightDiff is
                // -460 and the keyboard counts as hidden. Small changes of 200 or less count as
                // hidden too.
                boolean keyboardShown = heightDiff > 200;
                {
                    if (inputDialog != null)
                    {
                        // Receives the raw difference, which is negative when the keyboard closes,
                        // together with the full root view height. The dialog exists only after
                        // Lua has asked for keyboard input.
                        inputDialog.adjustForKeyboard(keyboardShown, heightDiff, rootHeight);
                    }

                }

                // 更新当前根视图显示高度
                rootViewVisibleHeight = visibleHeight;
            }
        });
    }


    /**
     * Sends an incoming intent to the right reply by its "type" extra. Login types become a
     * handAutoLogin reply, "notify" calls a global Lua function with a URL, and any other type
     * sends all extras as a JSON map to a stored handle. Any exception in the branches is caught
     * and printed, and no reply is sent.
     */
    public void handIntent(Intent intent) {
        if (intent == null || !intent.hasExtra("type") ) {
            LogUtils.logError(Tag,"-------handIntent-----> no type");
            return;
        }

        try {
            final String o_type = intent.getStringExtra("type");
            LogUtils.logError(Tag,"------------------游戏-----handIntent-----> KEY_TYPE:" + o_type);

            if (o_type.equals("fblogin")) {
                String error_code = intent.getStringExtra("code");
                String authcode = intent.getStringExtra("authtoken");
                String msg = intent.getStringExtra("msg");
                 // Login of this type has no openid or pay token, so both fields go to Lua as
                 // empty strings.
                 handAutoLogin("lua_action_login_fb",error_code,authcode,msg,"","");
            } else if (o_type.equals("wxlogin")) {
                String error_code = intent.getStringExtra("code");
                String wxtoken = intent.getStringExtra("_wxapi_sendauth_resp_token");

                // A missing token becomes "", so the masked log line below can call isEmpty and
                // Lua receives an empty token instead of a missing one.
                if (wxtoken == null) {
                    wxtoken = "";
                }

                String msg = intent.getStringExtra("msg");
                LogUtils.logError("WX_LOGIN","code:" + error_code);
                // The token itself is never logged, only whether it is empty.
                LogUtils.logError("WX_LOGIN","wxtoken:" + (wxtoken.isEmpty() ? "empty" : "***"));
                LogUtils.logError("WX_LOGIN:","msg:" + msg);
                handAutoLogin("lua_action_login_wx",error_code,wxtoken,msg,"","");
            } else if (o_type.equals("qqlogin")) {
                String error_code = intent.getStringExtra("code");
                String authcode = intent.getStringExtra("authtoken");
                String msg = intent.getStringExtra("msg");

                String openid = intent.getStringExtra("openid");
                String pay_token = intent.getStringExtra("pay_token");

                LogUtils.logError("openid",openid);
                // The pay token is masked in the log like the other tokens, while openid is logged
                // as is.
                LogUtils.logError("pay_token",TextUtils.isEmpty(pay_token) ? "empty" : "***");
                handAutoLogin("lua_action_login_qq",error_code,authcode,msg,openid,pay_token);

            } else if (o_type.equals("notify")) {
                // 通知跳转
                try {
                    // The extra named here holds a JSON string. Its "url" member, or "" when it is
                    // absent (optString), is what reaches the global Lua function JPutilAppCall.
                    final String bundle = intent.getExtras().getString("cn.jpush.android.EXTRA");
                    final JSONObject bundleObj = new JSONObject(bundle);
                    LogUtils.logError("000000000000000", bundle + "44444444444 = " + bundleObj);
                    final String url = bundleObj.optString("url");
                    if (!TextUtils.isEmpty(bundle)) {
                        runOnGLThread(new Runnable() {
                            @Override
                            public void run() {

                                // This calls a global Lua function by name rather than a stored
                                // handle, so it needs no registered callback and releases nothing.
                                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("JPutilAppCall", url);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Picks which stored handle answers. The three push types use the handle saved by
                // the push requests in luaCallApp, and every other type uses the general one.
                int bridge_id = luaFuncCallBack;
                if (o_type.equals("lua_action_jpush_rgid") || o_type.equals("lua_action_jpush_alias") || o_type.equals("lua_action_jpush_tags") ) {
                    bridge_id = luaPushCallBack;
                }

                // The handle is copied when the runnable is posted, so a later luaCallApp that
                // changes the static fields does not redirect this reply.
                final int f_id = bridge_id;
                 //// 推送跳转   ////
                 runOnGLThread(new Runnable() {
                     @Override
                     public void run() {
                         Bundle bundle = intent.getExtras();
                         // Each extra is read with getString, so every value is taken as a string.
                         // The whole extras map, including the "type" key, is sent to Lua as one
                         // flat JSON object.
                         Set<String> keySet = intent.getExtras().keySet();
                         Map<String, String> kvs = new HashMap<>();

                         for (String key : keySet) {
                             String value = bundle.getString(key);
                             kvs.put(key, value);
                         }
                         JSONObject callData = new JSONObject(kvs);
                         Cocos2dxLuaJavaBridge.callLuaFunctionWithString(f_id, callData.toString());
                         // Releasing right after the call frees the Lua reference, so this handle
                         // cannot be answered again.
                         Cocos2dxLuaJavaBridge.releaseLuaFunction(f_id);
                     }
                 });

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only two request codes get special handling here. Code 50054 is the code
        // openActiveWebView uses to start ActiveWebActivity, and for that code only result code
        // 50055 produces a Lua reply.
        super.onActivityResult(requestCode, resultCode, data);

            if (requestCode == 50054) {
                if (resultCode == 50055) {
                    // The order id comes back in the "order_id" extra; an empty or missing id
                    // sends no reply.
                    final String orderId = data.getStringExtra("order_id");

                    if (!TextUtils.isEmpty(orderId)) {
                        if (luaFuncCallBack != 0) {
                            ///// 回调游戏 充值  ////
                            runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    Map<String, String> kvs = new HashMap<>();
                                    kvs.put("content", orderId);
                                    JSONObject callData = new JSONObject(kvs);
                                    // luaFuncCallBack is read when the GL thread runs this, so a
                                    // request made meanwhile changes which handle receives
                                    // {"content": orderId}.
                                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFuncCallBack, callData.toString());
                                    Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFuncCallBack);
                                }
                            });

                        }
                    }
                }
            } else if (data != null && requestCode == 11101) {
                // 如果requestCode并不确定是从调用QQ而返回的，这里可以不写判断
                Tencent.onActivityResultData(requestCode, resultCode, data,
                        QqLoginHelper.getInstance((Activity) getContext()).getListener());
            }

        // FileShareHelper sees every result, including the ones handled above, so it has to check
        // the request code itself.
        FileShareHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }



    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Reapplies the immersive flags each time the window regains focus, for example after
            // a dialog or another activity has cleared them.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        // The dialog is hidden and dismissed while the activity is paused but kept for reuse; the
        // next keyboard request configures and shows it again.
        if (inputDialog != null)
        {
            inputDialog.hideKeyboard();
            inputDialog.dismiss();
        }
    }

    public static void shareMethod(JSONObject shareInfo) {

    }

    public static void fbAuthLogin() {
    }

    public static void shareToQQ(final String shareType,final JSONObject shareInfo) {
    }

    public static void shareToWechat(final String shareType,final JSONObject shareInfo) {

    }

    public static void wechatAuthLogin() {
        // Lua must have called luaCallApp first, so that luaFuncCallBack holds the handle that
        // handIntent answers when an intent of type "wxlogin" arrives.
        LogUtils.logError(Tag,"------------------游戏-----wechatAuthLogin-----> func id:  "+luaFuncCallBack);
        // This runs on whatever thread luaCallApp was called on, and a new helper is built for
        // each login.
        WxLoginHelper wxLoginHelper = new WxLoginHelper((AppActivity) getContext());
        wxLoginHelper.login();
    }

    /**
     * The login is posted to the UI thread. Its outcome reaches the game through onActivityResult
     * with code 11101 and through handIntent for intents of type "qqlogin".
     */
    public static void qqAuthLogin() {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            public void run() {
                QqLoginHelper.getInstance((Activity) getContext()).login();
            }
        });
    }

    /**
     * The handle is stored on the UI thread, after this method has returned, and is later answered
     * with an order id from onActivityResult. A URL containing "isopen=1" opens in an external
     * viewer through ACTION_VIEW and never produces that result. Any other URL opens
     * ActiveWebActivity with the url, params, ck and language extras.
     */
    public static void openActiveWebView(final String url,final String params,final String ck,final String language,final int funcId) {

        ((Activity) getContext()).runOnUiThread(new Runnable() {
            public void run() {
                luaFuncCallBack = funcId;
               if (url.contains("isopen=1")) {
                   Uri uri = Uri.parse(url);
                   if (uri != null) {
                       Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                       getContext().startActivity(intent);
                   }
               } else {
                   Intent intent = new Intent(getContext(), ActiveWebActivity.class);
                   intent.putExtra("url", url);
                   intent.putExtra("params", params);
                   intent.putExtra("ck", ck);
                   intent.putExtra("language", language);
                   ((AppActivity)getContext()).startActivityForResult(intent, 50054);
               }

            }
        });

    }

    /**
     * Replies to a login result only if a handle is stored. It sends a flat JSON object with the
     * keys authtype, result, msg, token, openid and pay_token, and reads luaFuncCallBack when the
     * GL thread runs, not when the method is called.
     */
    private void handAutoLogin(final String type,final String code,final String token,final String msg,final String openid,final String paytoken) {
        if (luaFuncCallBack != 0) {
            LogUtils.logError("auto login","callback to lua -------");
            /// 回调

            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Map<String, String> kvs = new HashMap<>();
                    kvs.put("authtype", type);
                    kvs.put("result", code);

                    kvs.put("msg", msg);
                    kvs.put("token", token);
                    kvs.put("openid", openid);
                    kvs.put("pay_token", paytoken);

                    JSONObject callData = new JSONObject(kvs);
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFuncCallBack, callData.toString());
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFuncCallBack);
                }
            });
        }
    }

    ///// 增加友盟事件统计
    public static void uploadUmengEventObject(final  JSONObject reqobj) {
        //// 事件上报
        String eventid = reqobj.optString("eventid","");
        // event_params is optional. Each of its values is turned into a string with optString, so
        // a nested object or array is sent as its JSON text.
        JSONObject event_params = reqobj.optJSONObject("event_params");

        Map<String, String> kvs = new HashMap<>();

        if (event_params != null) {
            Iterator<String> iterator = event_params.keys();

            // iteration each key of params
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = event_params.optString(key,"");
                kvs.put(key,value);
            }
        }

        // If event_params is missing or empty, the event is sent without attributes. A missing
        // "eventid" is sent as "".
        if (kvs.isEmpty()) {
            MobclickAgent.onEvent(getContext(),eventid);
        } else {
            MobclickAgent.onEvent(getContext(),eventid,kvs);
        }
    }

    private static void firebaseMethod(final JSONObject reqobj) {
        if(reqobj!=null && reqobj.length()>0) {
            String eventId = reqobj.optString("eventid","unknown");
            JSONObject params = reqobj.optJSONObject("event_params");

            Bundle item = new Bundle();
            if (params != null) {
                Iterator<String> iterator = params.keys();

                // iteration each key of params
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = params.optString(key,"");
                    item.putString(key, value);
                }
            }
        }
    }

    /**
     * Entry point from Lua. request is a JSON object with a "type" and fields specific to
     * that type. The handle is stored before dispatch, even when the type is empty. A parse error
     * or any exception thrown below is swallowed, and no reply is sent.
     */
    public static void luaCallApp(final String request, final int funcId) {
        try {
            JSONObject jsonObject = new JSONObject(request);
            String o_type_str = jsonObject.optString("type");

            // Stores the handle before anything else. The push types keep their own slot, and
            // every other request, including unknown or empty types, overwrites the shared
            // luaFuncCallBack that later login, payment and keyboard replies read.
            if (o_type_str.equals("lua_action_jpush_rgid") || o_type_str.equals("lua_action_jpush_alias") || o_type_str.equals("lua_action_jpush_tags")) {
                luaPushCallBack = funcId;
            } else {
                luaFuncCallBack = funcId;
            }

            if (TextUtils.isEmpty(o_type_str)) {
                return;
            }

            // Unlike the login types, this request passes its handle straight to the helper
            // instead of relying on the stored field.
            if (o_type_str.equals("lua_action_app_version")) {
                getVersionInfo(funcId);
            }   else if (o_type_str.equals("lua_action_login_fb")) {
                fbAuthLogin();
            } else if (o_type_str.equals("lua_action_login_wx")) {
                wechatAuthLogin();
            } else if (o_type_str.equals("lua_action_login_qq")) {
                qqAuthLogin();
            } else if (o_type_str.equals("lua_action_logout")) {
                // 注销
            } else if (o_type_str.equals("lua_action_google_iab")) {

            } else if (o_type_str.equals("lua_action_google_consume")) {

            }  else if (o_type_str.equals("lua_action_google_get_purchase")) {

            } else if (o_type_str.equals("lua_qr_code")) {
                getQRCode(jsonObject, funcId);
            } else if (o_type_str.equals("lua_local_path")) {
                getLocalPath(jsonObject,funcId);
            }  else if (o_type_str.equals("lua_compress_image")) {
                compressImageBypath(jsonObject,funcId);
            }  else if (o_type_str.substring(0,12).equals("lua_firebase")) {
                firebaseMethod(jsonObject);
            } else if (o_type_str.equals("lua_um_event")) {
                uploadUmengEventObject(jsonObject);
            } else if (o_type_str.equals("lua_action_local_keyboard")) {
                // The dialog must be built and shown on the UI thread. Missing fields arrive as ""
                // through optString, and the typed text comes back later through
                // returnKeyBoardContent.
                LogUtils.logError("awakeKeyBoardAndGetInputContent","awakeKeyBoardAndGetInputContenttype");
                ((AppActivity)getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        awakeKeyBoardAndGetInputContent(jsonObject.optString("default"),jsonObject.optString("confirm"),jsonObject.optString("cancel"),jsonObject.optString("hint"),jsonObject.optString("maxLength"),jsonObject.optString("keyboardType"));
                    }
                });
            } else if (o_type_str.equals("lua_calculate_lq_min_max_prize")) {
                /// 计算最小最大奖金
                final String fileOrCode = jsonObject.optString("fileorcode");
                final String ggType = jsonObject.optString("ggtype");
                // golds is parsed as a double and truncated, so "12.9" becomes 12. A missing or
                // non-numeric value throws, which the outer catch swallows, and no reply is sent.
                final int golds = (int)Double.parseDouble(jsonObject.optString("golds"));

                if (funcId != 0) {
                    ((Cocos2dxActivity) getContext()).runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            // The native calculation runs on the GL thread, inside the posted
                            // runnable, and its string result is sent unchanged under the key
                            // "result".
                            String result = JniInterface.api_jclq_max_min_prizes(fileOrCode,ggType,golds,"\0");
                            LogUtils.logError("----------result","result:"+result);
                            Map<String,String> kvs = new HashMap<>();
                            kvs.put("result",result);
                            JSONObject callData = new JSONObject(kvs);
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(funcId, callData.toString());
                            Cocos2dxLuaJavaBridge.releaseLuaFunction(funcId);
                        }
                    });
                    }
            } else if (o_type_str.equals("lua_action_video_init")) {
                ((AppActivity) getContext()).runOnUiThread(new Runnable() {
                    public void run() {
                        // The ad requests pass the handle to AdMediationManager on the UI thread,
                        // and this method sends no reply of its own.
                        AdMediationManager.getInstance().initAd(funcId);
                    }
                });

            }else if (o_type_str.equals("lua_action_video_load")) {
                ((AppActivity) getContext()).runOnUiThread(new Runnable() {
                    public void run() {
                        AdMediationManager.getInstance().loadAd(funcId);
                    }
                });

            } else if (o_type_str.equals("lua_action_video_show")) {
                ((AppActivity) getContext()).runOnUiThread(new Runnable() {
                    public void run() {
                        AdMediationManager.getInstance().showAd(funcId);
                    }
                });

            } else if (o_type_str.equals("lua_action_interstitial_init")) {

            }  else if (o_type_str.equals("lua_action_interstitial_show")) {

            } else if (o_type_str.equals("lua_action_banner_init")) {

            } else if (o_type_str.equals("lua_action_banner_show")) {

            } else if (o_type_str.equals("lua_action_banner_hide")) {

            } else if (o_type_str.equals("lua_action_wall_init")) {

            } else if (o_type_str.equals("lua_action_wall_show")) {

            } else if (o_type_str.equals("lua_action_invite")) {
                String platform = jsonObject.optString("platform");
                String content = jsonObject.optString("content");

                // An empty platform does nothing, and only the value "whatsapp" leads to a call
                // here; its content is trimmed before sharing.
                if (!TextUtils.isEmpty(platform)) {
                    if ("facebook".equals(platform)) {

                    } else if ("whatsapp".equals(platform)) {
                        WhatsAppHelper.shareText((Cocos2dxActivity) getContext(),content.trim());
                    }
                }
            }   else if (o_type_str.equals("lua_action_system_share_file")) {
                String filename = jsonObject.optString("name");
                if (!TextUtils.isEmpty(filename)) {
                    // The file is named by "name" and an empty name does nothing. The handle goes
                    // to FileShareHelper, which also receives every activity result.
                    FileShareHelper.getInstance().shareFile((Cocos2dxActivity) getContext(),filename,funcId);
                }

            }  else if (o_type_str.equals("lua_action_call_js")) {
                ((AppActivity) getContext()).runOnUiThread(new Runnable() {
                    public void run() {
                        // The JavaScript call is posted to the UI thread, where web view calls
                        // have to run; a missing "method_name" is passed as "".
                        ActiveWebActivity.callJsMethod(jsonObject.optString("method_name"));
                    }
                });

            } else if(o_type_str.equals("lua_action_orientation")) {
                 ((AppActivity) getContext()).runOnUiThread(new Runnable() {
                     public void run() {
                         // The helper is set in onCreate, so the null check covers a request that
                         // arrives before any activity has been created.
                         if (AppActivity.mOrientationHelper != null) {
                             AppActivity.mOrientationHelper.startListening(funcId);
                         }
                     }
                 });

            } else if(o_type_str.equals("lua_action_get_device_info")) {
                getDeviceInfo(funcId);

            } else if (o_type_str.equals("lua_action_save_zhiwen")) {
                // The save runs on a new thread. The reply {"result":"100"} is posted only after
                // saveFingerprint returns, so Lua hears back once the save has finished.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ChannelUtils.saveFingerprint(getContext(),jsonObject.optString("zhiwen"));
                        ((Cocos2dxActivity) getContext()).runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Map<String, String> kvs = new HashMap<>();
                                kvs.put("result", "100");
                                JSONObject callData = new JSONObject(kvs);
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(funcId, callData.toString());
                                Cocos2dxLuaJavaBridge.releaseLuaFunction(funcId);
                            }
                        });
                    }
                }).start();
            } else if(o_type_str.equals("lua_action_clear_zhiwen")) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing sends no reply, and the handle stored for this request is not
                        // released here.
                        ChannelUtils.clearFingerprint(getContext());
                    }
                }).start();
            }  else if(o_type_str.equals("lua_action_platform_banner_cd")) {
            } else if(o_type_str.equals("lua_action_platform_interstitial_cd")) {
            } else if(o_type_str.equals("lua_action_sensor_start")) {
                ((AppActivity) getContext()).runOnUiThread(new Runnable() {
                    public void run() {
                        ShakeDetector shakeDetector = ShakeDetector.getInstance();
                        // The listener is set before register, so the first shake after
                        // registering is already delivered. Each shake calls the handle with an
                        // empty string.
                        shakeDetector.setListener(new ShakeDetector.OnShakeListener() {
                            public void onShake() {
                                ((Cocos2dxActivity) getContext()).runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(funcId, "");
                                        Cocos2dxLuaJavaBridge.releaseLuaFunction(funcId);
                                    }
                                });
                            }
                        });

                        shakeDetector.register(getContext());
                    }
                });


            } else if(o_type_str.equals("lua_action_sensor_stop")) {
                ((AppActivity) getContext()).runOnUiThread(new Runnable() {
                    public void run() {
                        // Stopping unregisters the shared singleton, so it ends whichever listener
                        // the last start request installed.
                        ShakeDetector.getInstance().unregister();
                    }
                });
            }

        } catch (Exception e) {
            // Any exception from parsing or from a branch that runs synchronously ends here, after
            // the handle has been stored, and no reply is sent.
            e.printStackTrace();
        }
    }

    /**
     * One static dialog is created lazily, bound to the activity current at that time, and
     * reconfigured on every request until that activity is destroyed.
     */
    private static void awakeKeyBoardAndGetInputContent(String defaultInput, String confirmText, String cancelText, String hint, String maxlength,String keyboardType) {
        if (inputDialog == null) {
            // The dialog is bound to the activity that was current at its creation; onDestroy
            // clears the field, so the next request binds a fresh dialog.
            inputDialog = new InputDialog((AppActivity)getContext());
        }

        // The settings are reapplied on every request, so a reused dialog never keeps the previous
        // hint or length; maxLength and keyboardType are passed as raw strings.
        inputDialog.configure(defaultInput,confirmText,cancelText, hint,maxlength,keyboardType);
        LogUtils.logError("awakeKeyBoardAndGetInputContent","awakeKeyBoardAndGetInputContent");
        inputDialog.showWithKeyboard();
    }


    /**
     * Sends the typed text as {"type":"lua_action_local_keyboard","content":...}. The handle is
     * read when the GL thread runs, so it is whatever luaFuncCallBack holds by then.
     */
    public static void returnKeyBoardContent(final String  result) {

        if (luaFuncCallBack != 0) {
            ((Cocos2dxActivity) getContext()).runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Map<String, String> kvs = new HashMap<>();
                    kvs.put("type", "lua_action_local_keyboard");
                    kvs.put("content", result);
                    JSONObject callData = new JSONObject(kvs);
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFuncCallBack, callData.toString());
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFuncCallBack);
                }
            });
        }


    }

    /**
     * Compression runs on the calling thread before any reply, and the reply gives the path of the
     * JPEG that it wrote.
     */
    private static void compressImageBypath(final JSONObject reqObj, final int funcId) {
        final String imagepath =  reqObj.optString("imgurl");
        // Compression runs synchronously on the calling thread, so the caller waits for it. The
        // reply, sent under "local_path", is the path of the JPEG the compressor returns.
        final String jpegPath = BitmapUtils.compressImageFile(imagepath);

        if (funcId != 0) {
            ((Cocos2dxActivity) getContext()).runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Map<String,String> kvs = new HashMap<>();
                    kvs.put("local_path",jpegPath);

                    JSONObject callData = new JSONObject(kvs);
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(funcId, callData.toString());
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(funcId);
                }
            });
        }
    }

    private static void getLocalPath(final JSONObject reqObj,final int funcId) {
        String fileName = reqObj.optString("fileName");
        // The path is built, not created. Example: fileName "a.png" gives the storage subdirectory
        // for "/image", followed by the separator and "a.png". A missing fileName leaves the path
        // ending in the separator.
        final String localPath = StorageUtils.getStorageSubDir(getContext(),File.separatorChar + "image") + File.separatorChar +fileName;
        if (funcId != 0) {
            ((Cocos2dxActivity) getContext()).runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Map<String,String> kvs = new HashMap<>();
                    kvs.put("local_path",localPath);

                    JSONObject callData = new JSONObject(kvs);
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(funcId, callData.toString());
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(funcId);
                }
            });
        }
    }

    /**
     * Returns the text stored by the last clipboard read, not the live clipboard.
     */
    public static String getClipBoardContent() {
        return clipBoardContent;
    }
    public static void setClipBoardContent(String clipBoardContent) {
        AppActivity.clipBoardContent = clipBoardContent;
    }

    /**
     * The sizes are read as strings. Both width and height select a sized encoder, and both logo
     * sizes as well select the logo-sized one. Example: {"width":"300","height":"300"} with no
     * hasLogo calls createQrImageSized(url,300,300,true). A non-numeric size throws and is
     * swallowed by luaCallApp, and no reply is sent.
     */
    private static void getQRCode(JSONObject reqobj,final int funcId) {
        String url = reqobj.optString("content");
        String w = reqobj.optString("width");
        String h = reqobj.optString("height");
        String logo_w = reqobj.optString("logoWidth");
        String logo_h = reqobj.optString("logoHeight");
        String is_logo = reqobj.optString("hasLogo");
        String qr_path;

        if (TextUtils.isEmpty(is_logo)) {
            // A missing hasLogo defaults to "1", and only the exact string "1" means true.
            is_logo = "1";
        }

        if(!TextUtils.isEmpty(w) && !TextUtils.isEmpty(h) ) {
            if (!TextUtils.isEmpty(logo_w) && !TextUtils.isEmpty(logo_h)) {
                qr_path = QRCodeEncoder.createQrImageWithLogo(url,Integer.parseInt(w),Integer.parseInt(h),Integer.parseInt(logo_w),Integer.parseInt(logo_h),"1".equals(is_logo));
            } else {
                qr_path = QRCodeEncoder.createQrImageSized(url, Integer.parseInt(w), Integer.parseInt(h), "1".equals(is_logo));
            }
        } else {
            qr_path = QRCodeEncoder.createQrImage(url, "1".equals(is_logo));
        }

        if (funcId != 0) {
            // The path is copied to a final local so the GL runnable can capture it, and it is
            // sent under "qrcode_path".
            final String path = qr_path;
            ((Cocos2dxActivity) getContext()).runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Map<String,String> kvs = new HashMap<>();
                    kvs.put("qrcode_path",path);

                    JSONObject callData = new JSONObject(kvs);
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(funcId, callData.toString());
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(funcId);
                }
            });
        }
    }

    public static void pasteStringFromPastBoard(String paramString,final int funcId) {
        // 粘贴板
        if (funcId != 0) {
            ((Cocos2dxActivity) getContext()).runOnUiThread(new Runnable() {
                public void run() {
                    // The clipboard is read on the UI thread. Objects.toString keeps null when the
                    // clipboard holds no text, and the result is stored in the static field that
                    // the reply reads.
                    ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(CLIPBOARD_SERVICE);
                    setClipBoardContent(Objects.toString(clipboardManager.getText(), null));

                    // Posted once the text is read, so the reply carries it.
                    ((Cocos2dxActivity) getContext()).runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(funcId, getClipBoardContent());
                            Cocos2dxLuaJavaBridge.releaseLuaFunction(funcId);
                        }
                    });
                }
            });
        }
    }

    public static void copyStringToPastBoard(final String paramString,final int funcId) {
        if (funcId != 0) {
            ((Cocos2dxActivity) getContext()).runOnUiThread(new Runnable() {
                public void run() {
                    ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(CLIPBOARD_SERVICE);
                    // The copied text is trimmed, so leading and trailing spaces never reach the
                    // clipboard.
                    clipboardManager.setText(paramString.trim());
                }
            });

            ((Cocos2dxActivity) getContext()).runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // The reply is the literal string "true" rather than a JSON object.
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(funcId, "true");
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(funcId);
                }
            });
        }
    }


    private boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            List<Integer> networkTypes = new ArrayList<>();

            networkTypes.add(ConnectivityManager.TYPE_WIFI);

            try {
                /// TYPE_ETHERNET非api类
                networkTypes.add(ConnectivityManager.class.getDeclaredField("TYPE_ETHERNET").getInt(null));
            } catch (NoSuchFieldException nfe) {
            } catch (IllegalAccessException iae) {
                throw new RuntimeException(iae);
            }

            return networkInfo != null && networkTypes.contains(networkInfo.getType());
        }

        return false;
    }

    /**
     * The whole lookup runs on the GL thread. If the package cannot be found, a placeholder with
     * versionCode 0 and versionName "0.0" is used, so a reply is still sent.
     */
    public static void getVersionInfo(final int funcId) {
        if (funcId != 0) {
            ((Cocos2dxActivity) getContext()).runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    PackageInfo info = null;
                    try {
                        info = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        info = new PackageInfo();

                        info.versionCode = 0;
                        info.versionName = "0.0";
                    }


                    Map<String,String> kvs = new HashMap<>();
                    kvs.put("code",String.valueOf(info.versionCode));
                    kvs.put("version",info.versionName);
                    kvs.put("channelId",ChannelUtils.getChannelId(getContext()));
                    kvs.put("os_brand", ChannelUtils.getDeviceModel());
                    // Besides the version, the reply carries the channel id, device model and OS
                    // version as strings.
                    kvs.put("os_version", ChannelUtils.getOsVersion());

                    /// 添加模拟器检测

                    String cpuInfo = EmulatorDetector.readCpuInfo();
                    boolean isEm = EmulatorChecker.isEmulator(getContext());

                    kvs.put("os_cpuinfo",cpuInfo);
                    // The emulator check is sent as the word "emulator" or "real", and the raw CPU
                    // info text is sent alongside it.
                    kvs.put("os_em",isEm?"emulator":"real");

                    /// 增加指纹
                    String fpTag = ChannelUtils.getFingerprint(getContext());
                    // The stored fingerprint goes under "zhiwen", the same key the save request
                    // reads when it stores one.
                    kvs.put("zhiwen",fpTag);

                    JSONObject callData = new JSONObject(kvs);
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(funcId, callData.toString());
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(funcId);
                }
            });
        }
    }

    /**
     * 获取设备的基本信息
     *
     * @param funcId 脚本持有的回调句柄ID
     */
    public static void getDeviceInfo(final int funcId){
        if(funcId != 0){
            // Four items are added with the names basic, sim, battery and sensor, and these names
            // appear as the top-level keys of the collector's result JSON read in onComplete.
            DeviceInfoCollector collector = DeviceInfoCollector.with(getContext());
            collector.addItem(new BasicInfoItem(getContext(),  "basic"));
            collector.addItem(new SimInfoItem(getContext(),  "sim"));
            collector.addItem(new BatteryInfoItem(getContext(),  "battery"));
            collector.addItem(new SensorInfoItem(getContext(),  "sensor"));
            collector.setEnabled(true);
            collector.setCallback(new CollectCallback() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onUpdate(DeviceInfoCollector deviceInfo) {

                        }

                        @Override
                        public void onComplete(DeviceInfoCollector deviceInfo) {
                            LogUtils.logError("getDeviceInfo", deviceInfo.getResult());
                            try {
                                // Only onComplete sends a reply. The result is split into "basic"
                                // and an "expand" object that holds the sim, battery and sensor
                                // entries.
                                JSONObject jsonObject = new JSONObject(deviceInfo.getResult());
                                //basic ，从库里面取出来就是最外面一层
                                final JSONObject basicInfo  = jsonObject.optJSONObject("basic");
                                //"sim" 里面
                                JSONObject sim = jsonObject.optJSONObject("sim");

                                //"battery"
                                JSONObject battery = jsonObject.optJSONObject("battery");
                                //"sensor"
                                JSONArray sensor = jsonObject.optJSONArray("sensor");

                                final JSONObject expandInfo = new JSONObject();
                                expandInfo.put("sim", sim);
                                expandInfo.put("battery", battery);
                                expandInfo.put("sensor", sensor);

                                ((Cocos2dxActivity) getContext()).runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Map<String,String> kvs = new HashMap<>();
                                        // Both parts are sent as lowercased JSON text, keys and
                                        // values alike, so "Pixel" arrives as "pixel".
                                        kvs.put("basic",basicInfo.toString().toLowerCase());
                                        kvs.put("expand",expandInfo.toString().toLowerCase());
                                        JSONObject callData = new JSONObject(kvs);
                                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(funcId, callData.toString());
                                        Cocos2dxLuaJavaBridge.releaseLuaFunction(funcId);
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // If parsing fails, the handle is released without a reply, so
                                // Lua's callback is never called.
                                Cocos2dxLuaJavaBridge.releaseLuaFunction(funcId);
                            }
                        }

                        @Override
                        public void onError(InfoError error) {

                        }

                        @Override
                        public void onErrorWithMessage(InfoError error, String message) {

                        }
                    });
            // Collection starts only after the items and the callback are set, so onComplete
            // always finds a callback to call.
            collector.start();
        }
    }
}
