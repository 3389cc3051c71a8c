/*
 * Lists every group in GroupRegistry with a checkbox, its item count and its icon, fetching each
 * group by row position on every bind. The superclass holds no items, so getCount reports the
 * registry's group count. A checkbox click writes a checked state back into the registry entry for
 * that group.
 */
package com.eldarex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldarex.R;
import com.eldarex.groups.GroupItem;
import com.eldarex.groups.GroupRegistry;
import com.eldarex.marker.TextMarker;

public final class GroupManagerAdapter extends ArrayAdapter<TextMarker> {

    Context context;
    int rowLayout;

    public GroupManagerAdapter(Context context) {
        super(context, R.layout.group_manager_row);
        this.context = context;
        this.rowLayout = R.layout.group_manager_row;
    }

    /**
     * Row count comes from the registry map, not the superclass, which was built with no items.
     */
    @Override
    public final int getCount() { return GroupRegistry.INSTANCE.groupsById.size(); }

    @Override
    public final View getView(final int position, View row, ViewGroup parent) {
        ViewHolder vh;

        if (row == null) {
            final LayoutInflater layoutInflater = LayoutInflater.from(context);
            row = layoutInflater.inflate(rowLayout, parent, false);

            vh = new ViewHolder();
            vh.nameCheck = (CheckBox)row.findViewById(R.id.text_groupName);
            vh.countView = (TextView)row.findViewById(R.id.text_groupCount);
            vh.iconView = (ImageView) row.findViewById(R.id.icon_groupManRow);
            row.setTag(vh);

        } else vh = (ViewHolder) row.getTag();

        final GroupItem g = GroupRegistry.INSTANCE.getByPosition(position);
        vh.nameCheck.setText(g.name);
        vh.nameCheck.setChecked(g.isChecked());
        vh.countView.setText(Integer.toString(g.count));
        vh.iconView.setImageResource(GroupRegistry.INSTANCE.getIconResource(g.id));

        // The listener fetches the group by position again at click time instead of capturing g,
        // so it acts on whatever group sits at that position then.
        vh.nameCheck.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                GroupItem group = GroupRegistry.INSTANCE.getByPosition(position);
                boolean checked = group.isChecked();
                // The new state is taken from the group's own isChecked() value, not from the
                // clicked checkbox: 1 when it reports checked, 0 otherwise.
                if (checked) group.checkedState = 1; else group.checkedState = 0;
                // Writes the group back into the registry map under its id, replacing the entry
                // with that key.
                GroupRegistry.INSTANCE.groupsById.put(group.id, group);
            }
        });

        return row;
    }

    static final class ViewHolder {
        ImageView iconView;
        CheckBox nameCheck;
        TextView countView;
    }
}
