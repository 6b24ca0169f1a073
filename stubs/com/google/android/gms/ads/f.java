/* Stand-in for the mobile-ads SDK (no network, no ads): see README.md. */
package com.google.android.gms.ads;

/** An ad request; its builder's c() makes one. */
public class f {
    public static class a_2 {
        public f c() {
            return new f();
        }
    }
}
