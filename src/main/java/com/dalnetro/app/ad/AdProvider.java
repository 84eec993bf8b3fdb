/*
 * Base class for ad networks. Subclasses implement init, loadAd and show, and report results
 * through the three public listener fields that the setters fill. GdtRewardVideoAd skips any
 * listener that is left null.
 */
package com.dalnetro.app.ad;

import android.app.Activity;

public abstract class AdProvider implements AdNetwork {

    public InitListener initListener;
    public LoadListener loadListener;
    public RewardListener rewardListener;

    public abstract void init(Activity activity);
    public abstract void loadAd();
    public abstract void show(Activity activity);

    public void setInitListener(InitListener initListener) {
        this.initListener = initListener;
    }

    public void setLoadListener(LoadListener loadListener){
        this.loadListener = loadListener;
    }

    public void setRewardListener(RewardListener rewardListener) {
        this.rewardListener = rewardListener;
    }



}
