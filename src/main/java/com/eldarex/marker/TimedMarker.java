/*
 * Marker2 variant adding a date with integer status and priority, which stay null and 0 until they
 * are set.
 */
package com.eldarex.marker;

import java.util.Date;

public final class TimedMarker extends Marker2 {

	public Date date;

	public int status;
	public int priority;

    public TimedMarker() {
    }

	public TimedMarker(String markerLid) {
		super(markerLid);
	}

}
