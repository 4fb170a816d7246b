// Stand-in for Google Maps' LatLng (play-services-maps is not on Maven Central and needs a maps key); called members only.
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
