/*
 * Shared base for map items such as notes, events, tasks, photos and contacts; public fields hold
 * message, owner, change flag and ids, and equality and hashing rest on uid, fuid and message.
 */
package com.eldarex.client.model;

import java.util.Arrays;

/**
 * Class that implements common map item details.
 */
public class BaseItem {
    public String message;
    public int userid;
    public int ch;
    public String uid;

    public String fuid;

    // Metadata
    public String created_at;
    public String updated_at;

    // Compares two millisecond times at second precision
    boolean compareTimesMs2(long millis1, long millis2) {
        // Integer division drops the milliseconds, so 1500 and 1999 match (both give 1) while 1999
        // and 2000 do not.
        return (millis1 / 1000l) == (millis2 / 1000l);
    }

    @Override
    public boolean equals(Object object) {
        boolean ret = true;
        if (this == object) {
            ret = true;
        } else if (object == null) {
            ret = false;
        } else if (getClass() != object.getClass()) {
            ret = false;
        } else {
            BaseItem item = (BaseItem) object;
            if (uid.equals(item.uid) && fuid.equals(item.fuid) && message.equals(item.message)) {
                ret = true;
            } else {
                ret = false;
            }
        }
        return ret;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[] {uid, fuid, message});
    }

    @Override
    public String toString() {
        return String.format("Note: %s", uid);
    }

    public BaseItem() {}
}
