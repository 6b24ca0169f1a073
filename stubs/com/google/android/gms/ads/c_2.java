/* Stand-in for the mobile-ads SDK (no network, no ads): see README.md. */
package com.google.android.gms.ads;

/** Banner events. */
public interface c_2 {
    void i();
    void f(l error);
    void P();
    void e();
    void h();
    void n();
}
