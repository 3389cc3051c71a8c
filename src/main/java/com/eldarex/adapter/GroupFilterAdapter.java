/*
 * Shows a checkable row for each shape key, taking its title from ShapeStore and its icon from
 * GroupRegistry by the shape's group. Selection state lives in this class's own FilterEntry list,
 * not in the superclass, which is why getCount is overridden. Checkbox clicks go through
 * toggleItem, which enforces the selection cap and unchecks the box again when it refuses.
 */
package com.eldarex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import com.eldarex.R;
import com.eldarex.geo.MapShape;
import com.eldarex.geo.ShapeStore;
import com.eldarex.groups.GroupRegistry;

import java.util.ArrayList;

/**
 * Lists shape keys from ShapeStore, each with a selected flag. Every entry starts unselected, and at
 * most 20 can be selected at once.
 */
public final class GroupFilterAdapter extends ArrayAdapter<Object> {

    Context context;
    int rowLayout;

    /**
     * Order matches the key list given to the constructor; a duplicate key yields a separate
     * entry.
     */
    public final ArrayList<FilterEntry> items;

    public GroupFilterAdapter(Context context, ArrayList<String> objects) {
        super(context, R.layout.group_manager_row);
        this.context = context;
        this.rowLayout = R.layout.group_manager_row;
        this.items = new ArrayList<FilterEntry>();
        for (String key : objects) {
            FilterEntry it = new FilterEntry();
            it.key = key;
            it.selected = false;
            items.add(it);
        }
    }

    /**
     * Flips the selection at a position and returns true, or returns false with no change when
     * selecting would go past the cap. Deselecting is never blocked; the count comes from scanning
     * every entry, so with 20 already selected a 21st click is refused.
     */
    private boolean toggleItem(int position) {
        if (items.get(position).selected == false) {
            int count = 0;
            for (FilterEntry it : items) {
                if (it.selected) count++;
            }
            // at most 20 entries can be selected
            if (count == 20) {
                Toast.makeText(context, R.string.navigation_max, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        items.get(position).selected = items.get(position).selected == false;
        return true;
    }

    /**
     * The count comes from items, because the superclass was built with no objects.
     */
    @Override
    public final int getCount() { return items.size(); }

    @Override
    public final View getView(final int position, View row, ViewGroup parent) {
        ViewHolder vh;

        if (row == null) {
            final LayoutInflater layoutInflater = LayoutInflater.from(context);
            row = layoutInflater.inflate(rowLayout, parent, false);

            vh = new ViewHolder();
            vh.checkBox = (CheckBox)row.findViewById(R.id.text_groupName);
            vh.iconView = (ImageView)row.findViewById(R.id.icon_groupManRow);
            row.setTag(vh);

        } else vh = (ViewHolder) row.getTag();

        final String itemKey = items.get(position).key;
        // Each key must be present in ShapeStore, because the shape's title and group fill the
        // row.
        final MapShape item = ShapeStore.INSTANCE.get(itemKey);

        vh.checkBox.setText(item.title);
        vh.checkBox.setChecked(items.get(position).selected);
        vh.iconView.setImageResource(GroupRegistry.INSTANCE.getIconResource(item.groupId));

        // A new listener is set on each bind because recycled rows change position; the captured
        // position ties the click to the entry the row shows now.
        vh.checkBox.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                // The checkbox has already toggled itself on screen, so a refused selection is
                // unchecked to match the unchanged entry.
                if (toggleItem(position) == false) {
                    ((CheckBox) v).setChecked(false);
                }
            }
        });

        return row;
    }

    static final class ViewHolder {
        ImageView iconView;
        CheckBox checkBox;
    }

    public final class FilterEntry {
        public String key;
        public boolean selected;
    }
}
