// Stand-in for play-services-base's ConnectionResult (Google Maven only, not served here): the codes the app compares.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    private ConnectionResult() {
    }
}
