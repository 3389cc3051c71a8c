/*
 * Holds a table of ten hue values and a default-group method that returns null.
 */
package com.eldarex.batchgeocode;

public final class ColorPalette {

    public static final float [] HUES = new float[] {0, 30, 240, 180, 120, 300, 60, 210, 330, 270};
    
    public static GeocodeRow defaultGroup() {
        return null;
    }

}
