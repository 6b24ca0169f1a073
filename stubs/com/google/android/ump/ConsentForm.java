/* Stand-in for the ad-consent SDK (no network, no form): see README.md. */
package com.google.android.ump;

import android.app.Activity;

/** The consent form. */
public class ConsentForm {

    /** Shows the form: there is none to show, so it is dismissed at once, with no error. */
    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(null);
    }

    /** Told when the form is dismissed; the error is null when there was none. */
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
