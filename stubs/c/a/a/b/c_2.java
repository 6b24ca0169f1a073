/* Stand-in for the ad-consent SDK (no network, no form): see README.md. */
package c.a.a.b;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

/** What is known of the user's consent. */
public class c_2 {
    final Context context;

    c_2(Context context) {
        this.context = context;
    }

    /** Whether a consent form can be shown. */
    public boolean a() {
        return true;
    }

    /** Updates the consent information: nothing to fetch, so it succeeds at once. */
    public void b(Activity activity, d params, b_2 onSuccess, a_2 onFailure) {
        onSuccess.a();
    }

    /** 3 (obtained) once choices are stored under the IABTCF keys, else 2 (required). */
    public int c() {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .contains("IABTCF_PurposeConsents") ? 3 : 2;
    }

    public interface b_2 {
        void a();
    }

    public interface a_2 {
        void a(e error);
    }
}
