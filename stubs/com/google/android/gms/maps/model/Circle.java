package com.google.android.gms.maps.model;

import android.view.View;

import java.util.List;

/**
 * Stand-in for Google Maps' Circle (not available here): a circle on the map, its radius in
 * meters. Made by GoogleMap.addCircle.
 */
public final class Circle extends Overlay {
    private LatLng center;
    private double radius;
    private int strokeColor;

    public Circle(String id, CircleOptions options, List<Object> overlays, View surface) {
        super(id, overlays, surface);
        this.center = options.getCenter();
        this.radius = options.getRadius();
        this.strokeColor = options.getStrokeColor();
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public int getStrokeColor() {
        return strokeColor;
    }
}
