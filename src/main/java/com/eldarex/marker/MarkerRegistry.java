/*
 * Lazily created singleton that holds the marker colour entries keyed by int id, together with a
 * fixed table of default hues.
 */
package com.eldarex.marker;

import android.graphics.Color;
import android.util.SparseArray;

/**
 * Application level helper methods for retrieving or setting marker icons
 *
 */
public class MarkerRegistry {

	private static MarkerRegistry instance = null;

	// Marker hues in degrees
	public static final float[] HUES = {
			0.0F,
			30.0F,
			240.0F,
			180.0F,
			120.0F,
			300.0F,
			60.0F,
			210.0F,
			330.0F,
			270.0F};

	/**
	 * Turns a hue index into a full-saturation colour; for example, index 2 is 240 degrees, which
	 * gives pure blue, and index HUES.length or above gives dark grey.
	 */
	public static int hueColor(int hueIndex) {
		int color = Color.DKGRAY;

		if (HUES.length > hueIndex) {
			final float[] hsv = {
					0,
					1f,
					1f
			};
			hsv[0] = HUES[hueIndex];
			color = Color.HSVToColor(hsv);
		}
		return color;
	}

	public SparseArray<MarkerEntry> entries = new SparseArray<MarkerEntry>(100);
	public boolean dirty = false;

	private MarkerRegistry() {
	}

	public  static MarkerRegistry getInstance() {

		// The lock covers only creation, so concurrent first calls still build a single instance.
		synchronized (MarkerRegistry.class) {
			if (instance == null) {
				instance = new MarkerRegistry();
			}
		}
		return instance;
	}

	public static int getEntryCount() {
		return getInstance().entries.size();
	}

	public static int getHueCount() {
		// This call only makes sure the singleton exists; the count itself is the length of the
		// static table.
		getInstance();
		return MarkerRegistry.HUES.length;
	}

}
