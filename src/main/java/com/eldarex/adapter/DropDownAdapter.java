/*
 * Spinner adapter whose drop-down rows ignore the item array and take their name and color from
 * GroupRegistry by position, adding extra vertical padding measured once.
 */
package com.eldarex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.eldarex.groups.GroupItem;
import com.eldarex.groups.GroupRegistry;

/** Used for hooking up drop down entries of the groups. */
public final class DropDownAdapter<T> extends ArrayAdapter<T> {

    /**
     * -1 means not yet measured; the first drop-down call fixes both paddings for every later row.
     */
    private int topPadding     = -1;
    private int bottomPadding  = -1;

    public DropDownAdapter(Context context, T[] objects) {
        super(context, android.R.layout.simple_spinner_item, objects);
    }

    @Override
    public final View getDropDownView(int position, View convertView, ViewGroup parent) {

        final View row = super.getView(position, convertView, parent);

        TextView t = (TextView) row.findViewById(android.R.id.text1);

        // XXX Access group codes by position only

        final GroupItem g = GroupRegistry.INSTANCE.getByPosition(position);
        // Drop-down text comes from the registry group at the same position, so the array passed
        // in only sets how many rows exist.
        t.setText(g.name);
        t.setTextColor(GroupRegistry.INSTANCE.getColor(g.id));
        t.setIncludeFontPadding(true);

        // Set drop-down paddings on first call.
        if (bottomPadding == -1) bottomPadding = t.getPaddingBottom() + 10;
        // The cached values keep a recycled row from gaining another 10 pixels each time it is
        // reused.
        if (topPadding == -1)    topPadding    = t.getPaddingTop()    + 10;
        t.setPadding(t.getPaddingLeft(), topPadding, t.getPaddingRight(), bottomPadding);

        return row;
    }
}
