/* Stand-in for the ad-consent SDK (no network, no form): see README.md. */
package c.a.a.b;

/** Parameters of a consent information update. */
public class d {
    final boolean underAgeOfConsent;

    d(boolean underAgeOfConsent) {
        this.underAgeOfConsent = underAgeOfConsent;
    }

    public static class a_2 {
        boolean underAgeOfConsent;

        public a_2 b(boolean underAgeOfConsent) {
            this.underAgeOfConsent = underAgeOfConsent;
            return this;
        }

        public d a() {
            return new d(underAgeOfConsent);
        }
    }
}
