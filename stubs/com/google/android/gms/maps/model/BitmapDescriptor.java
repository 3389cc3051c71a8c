package com.google.android.gms.maps.model;

import android.graphics.Color;

/**
 * Stand-in for Google Maps' BitmapDescriptor (not available here): a marker image, here the
 * color of the dot the stand-in map draws for a marker.
 */
public final class BitmapDescriptor {
    private final int color;

    BitmapDescriptor(float hue) {
        this.color = Color.HSVToColor(new float[] {hue, 1f, 1f});
    }

    /** The marker's color as ARGB. */
    public int getColor() {
        return color;
    }
}
