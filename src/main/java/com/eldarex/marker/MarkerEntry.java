/*
 * Holds one marker colour: an id, a name and a hue in degrees. Only hue is visible to other
 * classes in the package, and ColorSwatchAdapter reads it.
 */
package com.eldarex.marker;

/**
 * Hue - category. Equivalent of color marker: Hue, Name
 */
public final class MarkerEntry {

	private int id;

	private int state;
	private String name;

	float hue = 0f;
	private int iconWidth = 16;
	private int iconHeight = 16;

    public MarkerEntry(int id, float hue, String name) {
        this.hue = hue;
        this.name = name;

        this.state = 1;

        this.id = id;
    }
}
