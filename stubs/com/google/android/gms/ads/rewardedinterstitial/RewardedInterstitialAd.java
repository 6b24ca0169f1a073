/* Stand-in for the mobile-ads SDK (no network, no ads): see README.md. */
package com.google.android.gms.ads.rewardedinterstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

/** An interstitial ad with a reward. None can be loaded here. */
public abstract class RewardedInterstitialAd {

    /** Loads an ad: there is none, so every load fails. */
    public static void load(Context context, String adUnitId, AdRequest request,
            RewardedInterstitialAdLoadCallback callback) {
        callback.onAdFailedToLoad(new LoadAdError("No ad to show."));
    }

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void show(Activity activity, OnUserEarnedRewardListener rewardListener);
}
