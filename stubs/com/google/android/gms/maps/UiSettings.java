// Stand-in for Google Maps UiSettings: keeps the two switches the app sets (a, b; roles guessed:
// map toolbar, zoom controls).
package com.google.android.gms.maps;

public class UiSettings {
    public boolean mapToolbarEnabled = true;
    public boolean zoomControlsEnabled = false;

    public void a(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public void b(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
