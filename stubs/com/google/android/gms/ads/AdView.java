/* Stand-in for the mobile-ads SDK (no network, no ads): see README.md. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Banner view. No ad can be had here, so it stays empty and its calls do nothing. */
public class AdView extends FrameLayout {
    AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /** Called when the activity ends and when the banner is hidden for good. */
    public void destroy() {}

    /** There is no banner to load. */
    public void loadAd(AdRequest request) {}

    /** Called from the activity's onPause. */
    public void pause() {}

    /** Called from the activity's onResume. */
    public void resume() {}
}
