package com.google.android.gms.maps.model;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps' Polyline (not available here): a line through points on the map.
 * Made by GoogleMap.addPolyline.
 */
public final class Polyline extends Overlay {
    private List<LatLng> points;
    private int color;

    public Polyline(String id, PolylineOptions options, List<Object> overlays, View surface) {
        super(id, overlays, surface);
        this.points = new ArrayList<>(options.getPoints());
        this.color = options.getColor();
    }

    /** A copy of the points. */
    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public int getColor() {
        return color;
    }
}
