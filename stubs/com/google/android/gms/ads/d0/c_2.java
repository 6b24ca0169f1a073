/* Stand-in for the mobile-ads SDK (no network, no ads): see README.md. */
package com.google.android.gms.ads.d0;

/** Told when initialisation is complete. */
public interface c_2 {
    void a(b_2 initializationStatus);
}
