/*
 * Photo attached to a map item, equal to another photo when the base fields and both the photo and
 * thumbnail strings match.
 */
package com.eldarex.client.model;

/**
 * Photo item, extends base class.
 */
public final class PhotoItem extends BaseItem {
    public String photo;
    public String photoThumb;

    @Override
    public final boolean equals(Object object) {
        boolean ret = false;
        if (super.equals(object)) {
            PhotoItem item = (PhotoItem) object;
            if (uid.equals(item.uid) && fuid.equals(item.fuid) && message.equals(item.message)) {
                // Both strings are compared with equals, so a changed thumbnail alone makes two
                // photos unequal.
                ret = this.photo.equals(item.photo) && this.photoThumb.equals(item.photoThumb);
            }
        }
        return ret;
    }

    @Override
    public final String toString() {
        return String.format("Phone: %s", uid);
    }

    public PhotoItem() {};
}
