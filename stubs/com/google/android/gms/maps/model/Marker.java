// Stand-in for Google Maps Marker (obfuscated member names used by the app): a marker kept by its
// GoogleMap stand-in.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public class Marker {
    private final GoogleMap map;
    public final LatLng position;
    public final BitmapDescriptor icon;
    private Object tag;

    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        this.position = options.position;
        this.icon = options.icon;
    }

    /** getPosition */
    public LatLng a() {
        return position;
    }

    /** getTag */
    public Object b() {
        return tag;
    }

    /** remove */
    public void c() {
        map.removeMarker(this);
    }

    /** setTag */
    public void d(Object tag) {
        this.tag = tag;
    }

    /** showInfoWindow */
    public void e() {
        map.showInfoWindow(this);
    }
}
