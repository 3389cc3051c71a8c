/*
 * Marker2 variant holding a single date, which stays null until it is assigned.
 */
package com.eldarex.marker;

import java.util.Date;

public final class DateMarker extends Marker2 {
	public Date date;

	public DateMarker() {
	}

    public DateMarker(String markerLid) {
        super(markerLid);
    }
}
