package com.google.android.gms.maps.model;

import android.view.View;

import java.util.List;

/**
 * Stand-in for what Google Maps' markers and shapes share (not available here): each is made by
 * GoogleMap, which lists it among the things it draws on its surface view.
 */
abstract class Overlay {
    private final String id;
    private final List<Object> overlays;
    private final View surface;

    Overlay(String id, List<Object> overlays, View surface) {
        this.id = id;
        this.overlays = overlays;
        this.surface = surface;
    }

    /** Unique on its map, e.g. "m3" for a marker. */
    public String getId() {
        return id;
    }

    /** Takes it off the map. */
    public void remove() {
        overlays.remove(this);
        surface.invalidate();
    }
}
