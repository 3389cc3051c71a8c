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
    private int fillColor;
    private float strokeWidth;

    public Polygon(String id, PolygonOptions options, List<Object> overlays, View surface) {
        super(id, overlays, surface);
        this.points = new ArrayList<>(options.getPoints());
        this.strokeColor = options.getStrokeColor();
        this.fillColor = options.getFillColor();
        this.strokeWidth = options.getStrokeWidth();
    }

    /** A copy of the corners. */
    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
        changed();
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int color) {
        this.strokeColor = color;
        changed();
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int color) {
        this.fillColor = color;
        changed();
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }
}
