/* Stand-in for the mobile-ads SDK (no network, no ads): see README.md. */
package com.google.android.gms.ads.rewarded;

/** A reward earned by watching an ad. */
public interface RewardItem {}
