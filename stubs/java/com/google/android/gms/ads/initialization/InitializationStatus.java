// Stand-in for Google Mobile Ads' InitializationStatus (play-services-ads is not on Maven Central); called members only.
package com.google.android.gms.ads.initialization;

/**
 * The adapters' start-up states; the stand-in has none.
 */
public class InitializationStatus {
}
