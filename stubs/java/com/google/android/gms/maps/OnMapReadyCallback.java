// Stand-in for Google Maps' OnMapReadyCallback (play-services-maps is not on Maven Central and needs a maps key); called members only.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap map);
}
