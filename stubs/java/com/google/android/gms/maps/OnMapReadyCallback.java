// Stand-in for Google Maps' OnMapReadyCallback (the real maps need the Play services app to draw).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
