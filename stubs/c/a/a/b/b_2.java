/* Stand-in for the ad-consent SDK (no network, no form): see README.md. */
package c.a.a.b;

import android.app.Activity;

/** The consent form. */
public class b_2 {

    /** Shows the form: there is none to show, so it is dismissed at once, with no error. */
    public void a(Activity activity, a_2 listener) {
        listener.a(null);
    }

    /** Told when the form is dismissed; the error is null when there was none. */
    public interface a_2 {
        void a(e error);
    }
}
