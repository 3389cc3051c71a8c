package com.eldarex.batchgeocode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class GeocodeBatch {

    public String title;
    public String description;

    public Map<Integer, GeocodeEntry> entries;
    public Map<Integer, GeocodeGroup> groups;

    public ArrayList<GeocodeRow> rows;

    public GeocodeBatch(){
        // Both maps are LinkedHashMap, so iteration follows insertion order.
        this.entries = new LinkedHashMap<>();
        this.groups = new LinkedHashMap<>();
        this.rows = new ArrayList<>();
    }

}
