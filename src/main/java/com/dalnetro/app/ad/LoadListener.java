package com.dalnetro.app.ad;

/**
 * Exactly one of these reports each load outcome, tagged with the platform name.
 */
interface LoadListener {
    void onLoaded(String platform);
    void onLoadError(String platform, int code, String error);


}
