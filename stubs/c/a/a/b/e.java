/* Stand-in for the ad-consent SDK (no network, no form): see README.md. */
package c.a.a.b;

/** An error of the consent SDK: its code (a) and message (b). */
public class e {
    final int code;
    final String message;

    public e(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int a() {
        return code;
    }

    public String b() {
        return message;
    }
}
