/* Stand-in for the ad-consent SDK (no network, no form): see README.md. */
package c.a.a.b;

import android.content.Context;

/** Entry point of the consent SDK. */
public class f {

    /** The consent information of this app. */
    public static c_2 a(Context context) {
        return new c_2(context);
    }

    /** Loads the consent form: it always loads. */
    public static void b(Context context, b_2 onSuccess, a_2 onFailure) {
        onSuccess.a(new c.a.a.b.b_2());
    }

    public interface b_2 {
        void a(c.a.a.b.b_2 form);
    }

    public interface a_2 {
        void b(e error);
    }
}
