/* Stand-in for the mobile-ads SDK (no network, no ads): see README.md. */
package com.google.android.gms.ads.initialization;

/** The state of the SDK after initialisation. */
public class InitializationStatus {}
