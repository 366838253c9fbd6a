// Stand-in for the ad SDK's publisher ad request under its shrunk name: a request that carries
// nothing; d.a is its builder.
package com.google.android.gms.ads.a;

public class d {
    public static class a {
        public d a() {
            return new d();
        }
    }
}
