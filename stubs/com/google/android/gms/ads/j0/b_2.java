/* Stand-in for the mobile-ads SDK (no network, no ads): see README.md. */
package com.google.android.gms.ads.j0;

import com.google.android.gms.ads.l;

/** Told whether an interstitial failed to load (a) or loaded (b). */
public interface b_2 {
    void a(l loadAdError);
    void b(a_2 ad);
}
