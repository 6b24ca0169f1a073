/* Stand-in for the mobile-ads SDK (no network, no ads): see README.md. */
package com.google.android.gms.ads;

/** Why an ad failed to load. */
public class LoadAdError {
    final String message;

    public LoadAdError(String message) {
        this.message = message;
    }
}
