package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' OnMapReadyCallback (not available here): told when a MapFragment's
 * map can be used.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
