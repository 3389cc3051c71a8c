package com.eldarex.batchgeocode;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public final class GeocodeGroup {

    int state;
    int zoom;
    public int count;

    public int type;
    /** _id of the batch-geocode provider row this figure was read from. */
    public int rowId;

    public String label;
    public String note;

    public String colour;
    public ArrayList<LatLng> points;

    /**
     * A grouping of geocode input entries.
     */
    public GeocodeGroup(int id, int key, String label, String note, String colour) {
        // The id is stored in type and the key in zoom. State starts at 1, and points is left
        // null.
        this.type = id;
        this.state = 1;
        this.zoom = key;
        getClass().getName();
        this.label = label;
        this.note = note;
        this.colour = colour;
    }
}
