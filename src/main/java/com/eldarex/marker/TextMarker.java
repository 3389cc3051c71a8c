/*
 * Marker2 variant holding contact details: a name, an email and two phone fields.
 */
package com.eldarex.marker;

public final class TextMarker extends Marker2 {

	public String phone;
	public String phone2;
	public String email;
	public String name;

	public TextMarker() {
	}

    public TextMarker(String markerLid) {
        super(markerLid);
    }
}
