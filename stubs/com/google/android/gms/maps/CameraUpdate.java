// Stand-in for Google Maps CameraUpdate: what the camera was asked to do (a target, a zoom, or
// bounds with padding).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdate {
    public final LatLng target;
    public final Float zoom;
    public final LatLngBounds bounds;
    public final int padding;

    CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }
}
