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
    private int fillColor;
    private float strokeWidth;

    public Circle(String id, CircleOptions options, List<Object> overlays, View surface) {
        super(id, overlays, surface);
        this.center = options.getCenter();
        this.radius = options.getRadius();
        this.strokeColor = options.getStrokeColor();
        this.fillColor = options.getFillColor();
        this.strokeWidth = options.getStrokeWidth();
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
        changed();
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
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
