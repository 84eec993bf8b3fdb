package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Cocos2d-x engine's activity, which is not part of this repository. It keeps the
 * running activity for getContext() and runs GL-thread work on the main looper, since there is no
 * renderer here.
 */
public class Cocos2dxActivity extends Activity {
    private static Activity sContext;
    private final Handler glHandler = new Handler(Looper.getMainLooper());

    public static Activity getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
    }

    public void runOnGLThread(Runnable runnable) {
        glHandler.post(runnable);
    }
}
