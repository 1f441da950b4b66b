// Stand-in for Google Maps PolylineOptions (obfuscated name used by the app): G = addAll,
// E0 = width, K = color, M = geodesic.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public class i_2 {
    public final List<LatLng> points = new ArrayList<>();
    public float width = 10;
    public int color = 0xff000000;
    public boolean geodesic;

    public i_2 G(Iterable<LatLng> points) {
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }

    public i_2 E0(float width) {
        this.width = width;
        return this;
    }

    public i_2 K(int color) {
        this.color = color;
        return this;
    }

    public i_2 M(boolean geodesic) {
        this.geodesic = geodesic;
        return this;
    }
}
