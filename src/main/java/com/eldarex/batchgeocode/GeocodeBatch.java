/*
 * Holds one batch for geocoding: a title and description, GeocodeEntry objects under markers and
 * GeocodeGroup objects under figures (both keyed by id, in insertion order), and a list of rows.
 */
package com.eldarex.batchgeocode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class GeocodeBatch {

    public String title;
    public String description;

    public Map<Integer, GeocodeEntry> markers;
    public Map<Integer, GeocodeGroup> figures;

    public ArrayList<GeocodeRow> groups;

    public GeocodeBatch(){
        this.markers = new LinkedHashMap<>();
        this.figures = new LinkedHashMap<>();
        this.groups = new ArrayList<>();
    }

}
