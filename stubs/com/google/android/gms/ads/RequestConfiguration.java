/* Stand-in for the mobile-ads SDK (no network, no ads): see README.md. */
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

/** Request settings held by MobileAds: the test device ids. */
public class RequestConfiguration {
    final List<String> testDeviceIds;

    RequestConfiguration(List<String> testDeviceIds) {
        this.testDeviceIds = testDeviceIds;
    }

    /** A builder that starts from these settings. */
    public Builder toBuilder() {
        return new Builder(testDeviceIds);
    }

    public static class Builder {
        List<String> testDeviceIds;

        Builder(List<String> testDeviceIds) {
            this.testDeviceIds = testDeviceIds;
        }

        public Builder setTestDeviceIds(List<String> ids) {
            testDeviceIds = new ArrayList<>(ids);
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(testDeviceIds);
        }
    }
}
