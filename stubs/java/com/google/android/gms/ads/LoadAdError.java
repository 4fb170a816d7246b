// Stand-in for Google Mobile Ads' LoadAdError (play-services-ads is not on Maven Central); called members only.
package com.google.android.gms.ads;

/**
 * Why an ad did not load.
 */
public class LoadAdError {

    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
