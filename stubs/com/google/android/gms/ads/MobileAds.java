/* Stand-in for the mobile-ads SDK (no network, no ads): see README.md. */
package com.google.android.gms.ads;

import android.content.Context;

import java.util.ArrayList;

public class MobileAds {
    static RequestConfiguration configuration = new RequestConfiguration(new ArrayList<>());

    /** The request settings in force. */
    public static RequestConfiguration a() {
        return configuration;
    }

    /** Initialises the SDK: nothing to set up here, so it reports completion at once. */
    public static void b(Context context, com.google.android.gms.ads.d0.c_2 listener) {
        listener.a(new com.google.android.gms.ads.d0.b_2());
    }

    /** Replaces the request settings. */
    public static void c(RequestConfiguration requestConfiguration) {
        configuration = requestConfiguration;
    }
}
