package com.qq.e.ads.rewardvideo;

import com.qq.e.comm.util.AdError;

/**
 * Stand-in for the GDT ad SDK's reward video listener (the ad SDK is not served).
 */
public interface RewardVideoADListener {
    void onADLoad();

    void onVideoCached();

    void onADShow();

    void onADExpose();

    void onReward();

    void onADClick();

    void onVideoComplete();

    void onADClose();

    void onError(AdError adError);
}
