// Stand-in for Google Maps GoogleMap (obfuscated member names used by the app): nothing is rendered;
// it keeps the markers, polylines, camera updates and listeners the code set. clickMarker(marker)
// is a tap on a marker: the click listener runs, and unless it consumes the tap the info window
// opens and the camera moves to the marker. The open info window's View is in `infoWindow`.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.i_2;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    /** InfoWindowAdapter: h = getInfoWindow, l = getInfoContents. */
    public interface a_2 {
        View h(Marker marker);

        View l(Marker marker);
    }

    /** OnMarkerClickListener under its obfuscated name: i = onMarkerClick. */
    public interface b_2 {
        boolean i(Marker marker);
    }

    public interface InfoWindowAdapter extends a_2 {
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public final List<Marker> markers = new ArrayList<>();
    public final List<i_2> polylines = new ArrayList<>();
    public final List<CameraUpdate> cameraUpdates = new ArrayList<>();
    public final UiSettings uiSettings = new UiSettings();
    public a_2 infoWindowAdapter;
    public b_2 markerClickListener;
    public OnMarkerClickListener onMarkerClickListener;
    public Marker infoWindowMarker;
    public View infoWindow;

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    /** moveCamera */
    public void d(CameraUpdate update) {
        cameraUpdates.add(update);
    }

    /** setInfoWindowAdapter */
    public void e(a_2 adapter) {
        infoWindowAdapter = adapter;
    }

    /** setOnMarkerClickListener */
    public void f(b_2 listener) {
        markerClickListener = listener;
    }

    /** setOnMarkerClickListener */
    public void f(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    /** getUiSettings */
    public UiSettings c() {
        return uiSettings;
    }

    /** addPolyline */
    public void b(i_2 options) {
        polylines.add(options);
    }

    public boolean clickMarker(Marker marker) {
        boolean consumed = false;
        if (markerClickListener != null) {
            consumed = markerClickListener.i(marker);
        } else if (onMarkerClickListener != null) {
            consumed = onMarkerClickListener.onMarkerClick(marker);
        }
        if (!consumed) {
            showInfoWindow(marker);
            d(CameraUpdateFactory.newLatLng(marker.a()));
        }
        return consumed;
    }

    public void showInfoWindow(Marker marker) {
        View view = null;
        if (infoWindowAdapter != null) {
            view = infoWindowAdapter.h(marker);
            if (view == null) {
                view = infoWindowAdapter.l(marker);
            }
        }
        infoWindowMarker = marker;
        infoWindow = view;
    }

    public void removeMarker(Marker marker) {
        markers.remove(marker);
        if (infoWindowMarker == marker) {
            infoWindowMarker = null;
            infoWindow = null;
        }
    }
}
