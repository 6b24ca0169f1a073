/* Stand-in for the mobile-ads SDK (no network, no ads): see README.md. */
package com.google.android.gms.ads.d0;

/** The state of the SDK after initialisation. */
public class b_2 {}
