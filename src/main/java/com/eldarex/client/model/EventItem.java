/*
 * Event entry on a map, equal to another event when the base fields match and both dates agree
 * after normalisation.
 */
package com.eldarex.client.model;

import com.eldarex.util.DateUtils;

/**
 * Information about an event:
 * message and date-time.
 */
@SuppressWarnings("unused")
public final class EventItem extends BaseItem {
    public String when;

    @Override
    public final boolean equals(Object object) {
        boolean ret = false;
        if (super.equals(object)) {
            EventItem item = (EventItem) object;
            // Both when strings pass through DateUtils.normalizeDate first, so differently written
            // forms of one date can compare equal.
            ret = DateUtils.normalizeDate(when).equals(DateUtils.normalizeDate(item.when));
        }
        return ret;
    }

    @Override
    public final String toString() {
        return String.format("Event: %s, %s", message, when);
    }

    public EventItem() {}
}
