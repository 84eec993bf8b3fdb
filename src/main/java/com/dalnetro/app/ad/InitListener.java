package com.dalnetro.app.ad;

/**
 * Reports success only; there is no init-failure callback.
 */
interface InitListener {
    void onInitSuccess(String platform);
}
