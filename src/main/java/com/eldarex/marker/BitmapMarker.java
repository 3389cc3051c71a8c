/*
 * Marker2 variant that carries a full image and a thumbnail bitmap, both left null by the
 * constructors.
 */
package com.eldarex.marker;

import android.graphics.Bitmap;

public final class BitmapMarker extends Marker2 {

	public Bitmap image;
	public Bitmap thumbnail;

    public BitmapMarker() {
    }

	public BitmapMarker(String markerLid) {
		super(markerLid);
	}
}
