/* Stand-in for the mobile-ads SDK (no network, no ads): see README.md. */
package com.google.android.gms.ads;

/** Why a full-screen ad failed to show. */
public class AdError {}
