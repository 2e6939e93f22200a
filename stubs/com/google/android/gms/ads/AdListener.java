// Stand-in, not the real ad library: the callback the app overrides. The stand-in InterstitialAd
// never calls it, since no ad ever loads.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
