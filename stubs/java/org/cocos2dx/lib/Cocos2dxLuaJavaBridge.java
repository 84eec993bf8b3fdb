package org.cocos2dx.lib;

import android.util.Log;

/**
 * Stand-in for the Cocos2d-x Lua bridge, which is not part of this repository. There is no Lua VM
 * here: each call logs what the Lua side would receive under the tag TAG, one line a call.
 */
public class Cocos2dxLuaJavaBridge {
    public static final String TAG = "Cocos2dxLuaJavaBridge";

    public static void callLuaFunctionWithString(int luaFunctionId, String value) {
        Log.i(TAG, "call " + luaFunctionId + " " + value);
    }

    public static void callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        Log.i(TAG, "global " + luaFunctionName + " " + value);
    }

    public static void releaseLuaFunction(int luaFunctionId) {
        Log.i(TAG, "release " + luaFunctionId);
    }
}
