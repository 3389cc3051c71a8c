/*
 * Shows DateMarker entries as event rows, newest first, by reading the list from its end. Each row
 * shows the title, a creation timestamp and an optional date. Rows are recycled through a
 * ViewHolder kept in the view tag.
 */
package com.eldarex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.eldarex.AppUtils;
import com.eldarex.R;
import com.eldarex.marker.DateMarker;

import java.util.ArrayList;

/** Backs the event list {@link android.widget.ListView}. */
public final class EventListAdapter extends ArrayAdapter<DateMarker> {

    Context context;
    int rowLayout;
    /**
     * The same list backs the superclass count, so every position maps to a valid mirrored index.
     */
    ArrayList<DateMarker> events = null;

    public EventListAdapter(Context context, ArrayList<DateMarker> arraylist)
    {
        super(context, R.layout.eventlistview_item_row, arraylist);

        this.context = context;
        this.rowLayout = R.layout.eventlistview_item_row;
        this.events = arraylist;
    }

    @Override
    public final View getView(int position, View row, ViewGroup parent) {

        final ViewHolder viewHolder;

        // inflate or cast view
        if (row == null) {
            // create ViewHolder
            final LayoutInflater layoutInflater = LayoutInflater.from(context);
            row = layoutInflater.inflate(rowLayout, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.eventText = (TextView)row.findViewById(R.id.txtEventText);
            viewHolder.timestampView = (TextView)row.findViewById(R.id.txtinfoRightSmallTimestamp);
            viewHolder.whenView = (TextView)row.findViewById(R.id.txtinfoRightSmallWhen);

            row.setTag(viewHolder);
        } else viewHolder = (ViewHolder) row.getTag();

        // newest entry first
        final DateMarker dateMarker = events.get(events.size() - position - 1);

        // Position is mirrored: with 3 events, position 0 reads index 2 and position 2 reads index
        // 0.
        viewHolder.eventText.setText(dateMarker.title);
        // createdAt must be non-null, because its millisecond value is passed straight to
        // formatTimestamp.
        viewHolder.timestampView.setText(AppUtils.formatTimestamp(dateMarker.createdAt.getTime()));
        // A missing date clears the field explicitly, since a recycled row would otherwise still
        // show the previous event's date.
        if (dateMarker.date == null)  {
            viewHolder.whenView.setText("");
        } else {
            viewHolder.whenView.setText(AppUtils.formatDate(dateMarker.date));
        }

        // return row view
        return row;
    }

    static final class ViewHolder {
        TextView eventText;
        TextView timestampView;
        TextView whenView;
    }
}
