package com.google.android.gms.maps.model;

import android.view.View;

import java.util.List;

/**
 * Stand-in for Google Maps' Marker (not available here): a point on the map, drawn as a dot in
 * its icon's color. Made by GoogleMap.addMarker.
 */
public final class Marker extends Overlay {
    private LatLng position;
    private BitmapDescriptor icon;
    private Object tag;

    public Marker(String id, MarkerOptions options, List<Object> overlays, View surface) {
        super(id, overlays, surface);
        // Only the position and icon are carried over here; the options' title is dropped, while a
        // real Marker keeps it for its info window.
        this.position = options.getPosition();
        this.icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
