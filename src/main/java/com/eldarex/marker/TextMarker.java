package com.eldarex.marker;

public final class TextMarker extends Marker2 {

	public String note;
	public String colorName;
	public String tag;
	public String label;

	public TextMarker() {
	}

    public TextMarker(String markerLid) {
        super(markerLid);
    }
}
