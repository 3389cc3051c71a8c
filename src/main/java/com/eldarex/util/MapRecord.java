/*
 * Plain map record with a position and a zoom level; an id of -1 marks a map that has not been
 * stored yet, which isNew reports.
 */
package com.eldarex.util;

/**
 * Map record
 *
 */
public final class MapRecord {

	/**
	 * @return is map new flag
	 */
	public final boolean isNew() {
        return this.id == -1L;
	}

	public long id = -1L;

	public String name;
	public String description;

	public float latitude;
	public float longitude;
	public float zoom;

}
