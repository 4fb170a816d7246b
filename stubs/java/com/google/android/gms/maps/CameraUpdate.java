// Stand-in for Google Maps' CameraUpdate (play-services-maps is not on Maven Central and needs a maps key); called members only.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * A camera move: the centre and zoom level it goes to.
 */
public final class CameraUpdate {

    public final LatLng target;
    public final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
