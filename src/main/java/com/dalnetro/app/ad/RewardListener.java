package com.dalnetro.app.ad;

/**
 * isClick tells whether the ad was clicked before the reward fired.
 */
interface RewardListener {
    void onRewarded(String platform, boolean isClick);


}
