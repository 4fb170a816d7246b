// Stand-in for Google Mobile Ads' AdListener (play-services-ads is not on Maven Central); called members only.
package com.google.android.gms.ads;

/**
 * Callbacks of an ad view. The stand-in loads no ads, so only a failure is ever reported.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
