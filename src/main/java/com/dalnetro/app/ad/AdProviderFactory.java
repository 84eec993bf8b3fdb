/*
 * Chooses the ad provider; it always returns the GdtRewardVideoAd singleton.
 */
package com.dalnetro.app.ad;

public class AdProviderFactory {

    public static AdProvider getProvider() {
        return GdtRewardVideoAd.getInstance();
    }
}
