/*
 * Map figure exchanged with the server; MapSync builds one per changed Figure row for upload, and
 * equals compares it field by field.
 */
package com.eldarex.client.model;

import java.util.Arrays;

/**
 * Object that represents figure that
 * holds all its data.
 * It references certain figuregroup, contains information about figure
 * type, location and description.
 */
@SuppressWarnings("unused")
public final class FigureItem {
    public String uid;
    public String title;
    public String desc;
    public String short_info;
    public String address;
    public String line_color;
    public String additional_data;
    public int gid;
    /**
     * MapSync sets this to 1 on every figure it uploads.
     */
    public int ch;

    /**
     * MapSync replaces a stored 0 or -1 with the licensed user's id before upload.
     */
    public int userid;

    public int p2w;
    /**
     * One row per point, holding latitude at index 0 and longitude at index 1.
     */
    public double coordinates[][];

    // Metadata
    public String created_at;
    public String updated_at;

    /**
     * MapSync leaves figures of type 5 out of uploads.
     */
    public int type;

    public double radius;

    public FigureItem() {}

    // Compare two figure items.
    @Override
    public final boolean equals(Object object) {
        boolean ret = true;
        if (this == object)
            ret = true;
        else if (object == null)
            ret = false;
        else if (getClass() != object.getClass())
            ret = false;
        else {
            FigureItem item = (FigureItem) object;
            if (!(uid.equals(item.uid) && gid == item.gid && userid == item.userid)) {
                ret = false;
            } else if (!(title.equals(item.title) && desc.equals(item.desc))) {
                ret = false;
            } else if (!(short_info.equals(item.short_info) && address.equals(item.address))) {
                ret = false;
            } else if (!(line_color == null && item.line_color == null ? true
                    : line_color != null && item.line_color == null ? false
                    : line_color == null && item.line_color != null ? false
                    : line_color.equals(item.line_color))) {
                ret = false;
            } else if (!(type == item.type && Arrays.deepEquals(coordinates, item.coordinates))) {
                ret = false;
            }
        }
        return ret;
    }

    @Override
    public final int hashCode() {
        // Hashes only uid, gid, userid and type, all checked by equals, so equal figures share a
        // hash.
        return Arrays.hashCode(new Object[] {uid, gid, userid, type});
    }

    @Override
    public final String toString() {
        return String.format("%s,%s", uid, title);
    }
}
