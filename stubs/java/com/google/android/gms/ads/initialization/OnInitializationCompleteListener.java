// Stand-in for Google Mobile Ads' OnInitializationCompleteListener (play-services-ads is not on Maven Central); called members only.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {

    void onInitializationComplete(InitializationStatus status);
}
