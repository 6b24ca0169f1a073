/* Stand-in for the mobile-ads SDK (no network, no ads): see README.md. */
package com.google.android.gms.ads;

/** Full-screen ad events: dismissed, failed to show, shown. */
public interface FullScreenContentCallback {
    void onAdDismissedFullScreenContent();
    void onAdFailedToShowFullScreenContent(AdError error);
    void onAdShowedFullScreenContent();
}
