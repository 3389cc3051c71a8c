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

    public String title;
    public String description;

    public long serverId;

    public int groupId = -1;

    public String address;

    public float accuracy = 0f;

    /**
     * DateMarker, TimedMarker etc models
     */
    public ArrayList<DateMarker> events;
    public ArrayList<TimedMarker> tasks;
    public ArrayList<Marker2> notes;
    public ArrayList<TextMarker> contacts;

    public String shortInfo;

    // 99999.12345 marks a position that is not yet known
    public double latitude;
    public double longitude;


    /**
     * A geocode entry.
     * @param id  id of the geocode entry
     * @param description  geocode entry description
     * @param groupId  id of the entry's group
     */
    public GeocodeEntry(int id, String title, String description, int groupId, String shortInfo) {
        // All four lists start empty, so they are never null after construction.
        this.events = new ArrayList<>();
        this.tasks = new ArrayList<>();
        this.notes = new ArrayList<>();
        this.contacts = new ArrayList<>();
        this.id = id;
        this.title = title;
        this.description = description;
        this.shortInfo = shortInfo;
        this.groupId = groupId;
        // The server id starts at -1 and the address starts at null.
        this.serverId = -1L;
        this.address = null;
        // 99999.12345 lies outside the latitude range of ±90 and the longitude range of ±180, so
        // it cannot collide with a real coordinate. Test for this exact value rather than for
        // zero.
        this.latitude = 99999.12345;
        this.longitude = 99999.12345;
    }

}
