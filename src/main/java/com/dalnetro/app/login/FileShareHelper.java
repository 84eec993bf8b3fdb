/*
 * Shares a local file by building a send intent around its FileProvider content URI and starting
 * the system chooser for result under request 50056. The activity and the Lua handle are kept on
 * the singleton until the result comes back. onActivityResult is a plain method, not an Activity
 * callback, so it runs only when the host passes its results on. It then answers the Lua function
 * once on the GL thread with {"result": code} and releases the handle. Only one share is held at a
 * time, because shareFile overwrites the stored handle.
 */
package com.dalnetro.app.login;

import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;

/**
 * Shares a local file through the system share sheet and answers Lua once the sheet returns.
 */
public class FileShareHelper {
    public static final int REQUEST_SHARE_FILE = 50056;
    private static FileShareHelper instance;
    private Cocos2dxActivity activity;
    /**
     * Handle of the share in progress; 0 when none waits for an answer.
     */
    private int luaFuncId;

    public static synchronized FileShareHelper getInstance() {
        if (instance == null) {
            instance = new FileShareHelper();
        }
        return instance;
    }

    public void shareFile(Cocos2dxActivity activity, String path, int funcId) {
        File file = new File(path);
        // getUriForFile needs a FileProvider registered under this package-name authority whose
        // paths cover the file, or it throws.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        String type = URLConnection.guessContentTypeFromName(file.getName());
        Intent send = new Intent(Intent.ACTION_SEND);
        // guessContentTypeFromName gives null for an unknown extension such as "save.dat", and
        // then the wildcard type is used.
        send.setType(type == null ? "*/*" : type);
        send.putExtra(Intent.EXTRA_STREAM, uri);
        // The receiving app can open the content URI only with this read grant.
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        this.activity = activity;
        this.luaFuncId = funcId;
        activity.startActivityForResult(Intent.createChooser(send, null), REQUEST_SHARE_FILE);
    }

    public void onActivityResult(int requestCode, final int resultCode, Intent data) {
        // Results for other requests are ignored, and so is a result when no share is pending
        // (handle 0).
        if (requestCode != REQUEST_SHARE_FILE || luaFuncId == 0) {
            return;
        }
        final int funcId = luaFuncId;
        // The handle is cleared before posting, so a repeated result cannot answer or release it
        // twice.
        luaFuncId = 0;
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> kvs = new HashMap<>();
                kvs.put("result", String.valueOf(resultCode));
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(funcId, new JSONObject(kvs).toString());
                Cocos2dxLuaJavaBridge.releaseLuaFunction(funcId);
            }
        });
    }
}
