/* Stand-in for the mobile-ads SDK (no network, no ads): see README.md. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Banner view. No ad can be had here, so it stays empty and its calls do nothing. */
public class AdView extends FrameLayout {
    c_2 adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(c_2 listener) {
        adListener = listener;
    }

    /** Destroy: called when the activity ends and when the banner is hidden for good. */
    public void a() {}

    /** Load a banner: there is none to load. */
    public void b(f request) {}

    /** Pause: called from the activity's onPause. */
    public void c() {}

    /** Resume: called from the activity's onResume. */
    public void d() {}
}
