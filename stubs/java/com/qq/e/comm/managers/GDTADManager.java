package com.qq.e.comm.managers;

import android.content.Context;

/**
 * Stand-in for the GDT ad SDK's manager (ad services are not rebuilt): it remembers the app id
 * that initWith was given, which ads need before they load.
 */
public class GDTADManager {
    private static final GDTADManager INSTANCE = new GDTADManager();
    private String appId;

    public static GDTADManager getInstance() {
        return INSTANCE;
    }

    public boolean initWith(Context context, String appId) {
        this.appId = appId;
        return true;
    }

    public boolean isInitialized() {
        return appId != null;
    }
}
