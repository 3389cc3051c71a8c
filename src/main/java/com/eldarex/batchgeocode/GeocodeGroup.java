package com.eldarex.batchgeocode;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public final class GeocodeGroup {

    int state;
    int colorId;
    public int count;

    public int id;
    /** _id of the batch-geocode provider row this figure was read from. */
    public int rowId;

    public String title;
    public String description;

    public String shortInfo;
    public ArrayList<LatLng> points;

    /**
     * A figure read from the batch-geocode app.
     */
    public GeocodeGroup(int id, int colorId, String title, String description, String shortInfo) {
        // State starts at 1, and points is left null.
        this.id = id;
        this.state = 1;
        this.colorId = colorId;
        this.title = title;
        this.description = description;
        this.shortInfo = shortInfo;
    }
}
