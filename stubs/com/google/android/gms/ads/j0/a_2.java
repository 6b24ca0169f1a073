/* Stand-in for the mobile-ads SDK (no network, no ads): see README.md. */
package com.google.android.gms.ads.j0;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.f;
import com.google.android.gms.ads.k;
import com.google.android.gms.ads.p;

/** An interstitial ad. None can be loaded here. */
public abstract class a_2 {

    /** Loads an interstitial: there is no ad, so every load fails. */
    public static void b(Context context, String adUnitId, f request, b_2 callback) {
        callback.a(new com.google.android.gms.ads.l("No ad to show."));
    }

    public abstract void c(k callback);

    public abstract void d(Activity activity, p rewardListener);
}
