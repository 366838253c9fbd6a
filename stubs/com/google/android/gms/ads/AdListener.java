// Stand-in for the ad SDK's AdListener (no ad network is here, so no listener is ever called).
package com.google.android.gms.ads;

public class AdListener {
    /** An ad has loaded. */
    public void a() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    /** An ad has closed. */
    public void b() {
    }
}
