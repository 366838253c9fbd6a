// Stand-in for the ad SDK's publisher interstitial under its shrunk name: no ad network is here,
// so nothing ever loads or shows.
package com.google.android.gms.ads.a;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

public class f extends InterstitialAd {
    public f(Context context) {
        super(context);
    }

    /** Sets the ad unit id. */
    public void a(String adUnitId) {
    }

    /** Loads an ad. */
    public void a(d request) {
    }

    /** Sets the listener. */
    public void a(AdListener listener) {
    }
}
