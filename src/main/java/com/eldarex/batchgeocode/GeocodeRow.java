/*
 * Plain holder whose constructor copies its six arguments into public fields, storing gid as id
 * and desc as description.
 */
package com.eldarex.batchgeocode;

/**
 * A marker group read from the batch-geocode app, exported as one server group.
 */
public final class GeocodeRow {

    public int id;
    public String name;
    public String description;
    public int iconId;
    public String value;
    public int flag;

    public GeocodeRow(int gid, String name, String desc, int iconId, String value, int flag) {
        this.id = gid;
        this.name = name;
        this.description = desc;
        this.iconId = iconId;
        this.value = value;
        this.flag = flag;
    }
}
