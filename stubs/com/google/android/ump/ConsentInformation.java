/* Stand-in for the ad-consent SDK (no network, no form): see README.md. */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

/** What is known of the user's consent. */
public class ConsentInformation {
    final Context context;

    ConsentInformation(Context context) {
        this.context = context;
    }

    /** Whether a consent form can be shown. */
    public boolean isConsentFormAvailable() {
        return true;
    }

    /** Updates the consent information: nothing to fetch, so it succeeds at once. */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        onSuccess.onConsentInfoUpdateSuccess();
    }

    /** OBTAINED once choices are stored under the IABTCF keys, else REQUIRED. */
    public int getConsentStatus() {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .contains("IABTCF_PurposeConsents") ? ConsentStatus.OBTAINED : ConsentStatus.REQUIRED;
    }

    public interface ConsentStatus {
        int UNKNOWN = 0;
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }
}
