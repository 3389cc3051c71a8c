package com.google.android.gms.maps.model;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps' Polygon (not available here): a closed area on the map. Made by
 * GoogleMap.addPolygon.
 */
public final class Polygon extends Overlay {
    private List<LatLng> points;
    private int strokeColor;

    public Polygon(String id, PolygonOptions options, List<Object> overlays, View surface) {
        super(id, overlays, surface);
        this.points = new ArrayList<>(options.getPoints());
        this.strokeColor = options.getStrokeColor();
    }

    /** A copy of the corners. */
    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public int getStrokeColor() {
        return strokeColor;
    }
}
