package com.dalnetro.app.storage;

import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.File;

public class StoragePaths {
    /**
     * Begins with the platform separator, giving "/dalneTro" on Android.
     */
    public static final String rootDir = File.separatorChar + "dalneTro";
    public static IWXAPI wxApi;
}
