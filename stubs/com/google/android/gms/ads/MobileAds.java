/* Stand-in for the mobile-ads SDK (no network, no ads): see README.md. */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;

public class MobileAds {
    static RequestConfiguration configuration = new RequestConfiguration(new ArrayList<>());

    /** The request settings in force. */
    public static RequestConfiguration getRequestConfiguration() {
        return configuration;
    }

    /** Initialises the SDK: nothing to set up here, so it reports completion at once. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        listener.onInitializationComplete(new InitializationStatus());
    }

    /** Replaces the request settings. */
    public static void setRequestConfiguration(RequestConfiguration requestConfiguration) {
        configuration = requestConfiguration;
    }
}
