/*
 * Shows Marker2 notes with their title and creation timestamp, newest first, by reading the list
 * from its end, and recycles rows through a ViewHolder kept in the view tag.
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
import com.eldarex.marker.Marker2;

import java.util.ArrayList;

/** Backs the note {@link android.widget.ListView}. */
public final class NoteListAdapter extends ArrayAdapter<Marker2> {

    Context context;
    int rowLayout;
    /**
     * The superclass counts this same list, so every position maps to a valid mirrored index.
     */
    ArrayList<Marker2> notes = null;

    public NoteListAdapter(Context context, ArrayList<Marker2> arraylist) {
        super(context, R.layout.note_row, arraylist);
        this.context = context;
        this.rowLayout = R.layout.note_row;
        this.notes = arraylist;
    }

    @Override
    public final View getView(int position, View row, ViewGroup parent) {

        ViewHolder viewHolder;

        // Inflate a row and cache its child views only when there is no row to recycle.
        if (row == null) {

            final LayoutInflater layoutInflater = LayoutInflater.from(context);
            row = layoutInflater.inflate(rowLayout, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.noteText = (TextView)row.findViewById(R.id.txtTextNote);
            viewHolder.timestampView = (TextView)row.findViewById(R.id.txtinfoRightSmallTimestampNote);

            row.setTag(viewHolder);

        } else viewHolder = (ViewHolder) row.getTag();

        // newest entry first
        final Marker2 marker2 = notes.get(notes.size() - position - 1);

        // With 4 notes, position 0 shows index 3 and position 3 shows index 0.
        viewHolder.noteText.setText(marker2.title);
        // createdAt must be non-null, since its millisecond time is formatted directly.
        viewHolder.timestampView.setText(AppUtils.formatTimestamp(marker2.createdAt.getTime()));

        return row;
    }

    static final class ViewHolder {
        TextView noteText;
        TextView timestampView;
    }
}
