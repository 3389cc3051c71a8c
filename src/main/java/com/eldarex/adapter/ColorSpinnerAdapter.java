/*
 * Spinner adapter that shows its items as text and colors each drop-down row by position from a
 * fixed ten-entry table, adding extra vertical padding.
 */
package com.eldarex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public final class ColorSpinnerAdapter<T> extends ArrayAdapter<T> {

    /**
     * Indexed by row position, so positions 0 through 9 each get a color and items beyond the
     * tenth have no entry.
     */
    private static final String[] COLORS = {
            "#0000ff",
            "#0044ff",
            "#00c4ff",
            "#00ffa8",
            "#17ff00",
            "#b0ff00",
            "#FFd200",
            "#FF9600",
            "#FF5a00",
            "#FF0010"
    };

    /**
     * -1 marks a padding not yet measured; the first drop-down row fixes both values for every
     * later row.
     */
    private int topPadding     = -1;
    private int bottomPadding  = -1;

    private final T[] items;

    public ColorSpinnerAdapter(Context context, T[] objects) {
        super(context, android.R.layout.simple_spinner_item, objects);
        items = objects;
    }

    @Override
    public final View getDropDownView(int position, View convertView, ViewGroup parent) {

        final View row = super.getView(position, convertView, parent);

        TextView t = (TextView) row.findViewById(android.R.id.text1);

        // Items are cast to String for display, so T must be String at runtime.
        t.setText((String) items[position]);
        t.setTextColor(Color.parseColor(COLORS[position]));
        t.setIncludeFontPadding(true);

        // Set drop-down paddings on first call.
        if (bottomPadding == -1) bottomPadding = t.getPaddingBottom() + 10;
        // Padding is measured once from the default row and cached, because a recycled row already
        // carries the extra space and would gain 10 more on each reuse; a default top of 8 gives
        // 18 on every row.
        if (topPadding == -1)    topPadding    = t.getPaddingTop()    + 10;
        t.setPadding(t.getPaddingLeft(), topPadding, t.getPaddingRight(), bottomPadding);

        return row;
    }
}
