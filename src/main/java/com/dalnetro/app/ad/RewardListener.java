package com.dalnetro.app.ad;

/**
 * isClick tells whether the ad was clicked before the reward fired. A show that fails reports
 * onRewardError instead.
 */
interface RewardListener {
    void onRewarded(String platform, boolean isClick);
    void onRewardError(String platform, int code, String error);


}
