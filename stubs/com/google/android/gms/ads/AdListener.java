/* Stand-in for the mobile-ads SDK (no network, no ads): see README.md. */
package com.google.android.gms.ads;

/** Banner events. */
public interface AdListener {
    void onAdLoaded();
    void onAdFailedToLoad(LoadAdError error);
    void onAdClicked();
    void onAdClosed();
    void onAdImpression();
    void onAdOpened();
}
