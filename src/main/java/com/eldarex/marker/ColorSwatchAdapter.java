/*
 * Supplies a small coloured square for each marker colour, one ImageView per position, and
 * highlights the selected position. Colours come from the hues of MarkerEntry objects in the
 * MarkerRegistry singleton, looked up by index in key order.
 */
package com.eldarex.marker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.eldarex.R;

public final class ColorSwatchAdapter extends ArrayAdapter<String> {

	public int selectedPosition = -1;

	private Context context;
	/**
	 * Holds a colour resource id, which getView resolves to an actual colour.
	 */
	private int highlightColor = R.color.navy;

	private boolean showDefaults;

	public ColorSwatchAdapter(Context context) {
		super(context, R.layout.markerslistview_item_row);
		this.context = context;
		this.showDefaults = true;
	}

	@Override
	public int getCount() {
		// The constructor sets showDefaults to true, so the count is the length of
		// MarkerRegistry.HUES.
		return this.showDefaults ? MarkerRegistry.getHueCount() : MarkerRegistry.getEntryCount();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final MarkerRegistry entryStore = MarkerRegistry.getInstance();

		// A position of -1 is treated as the first entry.
		final int realPosition = position == -1 ? 0 : position;

		// keyAt walks the SparseArray in ascending key order, so position 0 is the entry with the
		// lowest key.
		final int entryKey = entryStore.entries.keyAt(realPosition);
		final MarkerEntry entryList = entryStore.entries.get(entryKey);

		final float[] hsv = {
				0,
				1f,
				1f
		};

		hsv[0] = entryList.hue;
		// Saturation and value are fixed at full, so only the entry's hue changes the colour; a
		// hue of 240 gives pure blue.
		final int color = Color.HSVToColor(hsv);

		// Create a bitmap with the defined color
		final Bitmap colorBitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);

		colorBitmap.eraseColor(color);

		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER);
		} else {
			imageView = (ImageView) convertView;
		}

		// selectedPosition starts at -1, so nothing is highlighted until a caller sets it.
		if (position == this.selectedPosition) {
			final int color2 = context.getResources().getColor(highlightColor);
			imageView.setBackgroundColor(color2);
		} else {
			imageView.setBackground(null);
		}

		imageView.setImageBitmap(colorBitmap);
		return imageView;
	}

}
