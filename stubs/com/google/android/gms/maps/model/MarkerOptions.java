// Stand-in for Google Maps MarkerOptions.
package com.google.android.gms.maps.model;

/**
 * Accepts a null position, where Google Maps throws.
 */
public class MarkerOptions {
    public LatLng position;
    public BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
