/* Stand-in for the mobile-ads SDK (no network, no ads): see README.md. */
package com.google.android.gms.ads;

/** Told when a reward is earned. */
public interface p {
    void a(com.google.android.gms.ads.i0.a_2 rewardItem);
}
