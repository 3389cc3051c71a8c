package com.eldarex.batchgeocode;

import com.eldarex.marker.DateMarker;
import com.eldarex.marker.Marker2;
import com.eldarex.marker.TextMarker;
import com.eldarex.marker.TimedMarker;

import java.util.ArrayList;

public final class GeocodeEntry {

    public int id;
    /** _id of the batch-geocode provider row this entry was read from. */
    public int rowId;

    public String street;
    public String postcode;

    public long serverId;

    public int index = -1;

    public String error;

    public float accuracy = 0f;

    /**
     * DateMarker, TimedMarker etc models
     */
    public ArrayList<DateMarker> labels;
    public ArrayList<TimedMarker> markers;
    public ArrayList<Marker2> shapes;
    public ArrayList<TextMarker> fills;

    public String country;

    // 99999.12345 marks a position that is not yet known
    public double latitude;
    public double longitude;


    /**
     * A geocode entry.
     * @param id  id of the geocode entry
     * @param postcode  geocode entry postcode
     * @param index  index of row
     */
    public GeocodeEntry(int id, String street, String postcode, int index, String country) {
        // All four lists start empty, so they are never null after construction.
        this.labels = new ArrayList<>();
        this.markers = new ArrayList<>();
        this.shapes = new ArrayList<>();
        this.fills = new ArrayList<>();
        this.id = id;
        this.street = street;
        this.postcode = postcode;
        this.country = country;
        this.index = index;
        // The server id starts at -1 and the error starts at null.
        this.serverId = -1L;
        this.error = null;
        // 99999.12345 lies outside the latitude range of ±90 and the longitude range of ±180, so
        // it cannot collide with a real coordinate. Test for this exact value rather than for
        // zero.
        this.latitude = 99999.12345;
        this.longitude = 99999.12345;
    }

}
