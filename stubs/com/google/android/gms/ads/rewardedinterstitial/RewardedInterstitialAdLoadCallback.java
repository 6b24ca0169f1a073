/* Stand-in for the mobile-ads SDK (no network, no ads): see README.md. */
package com.google.android.gms.ads.rewardedinterstitial;

import com.google.android.gms.ads.LoadAdError;

/** Told whether an ad failed to load or loaded. */
public interface RewardedInterstitialAdLoadCallback {
    void onAdFailedToLoad(LoadAdError loadAdError);
    void onAdLoaded(RewardedInterstitialAd ad);
}
