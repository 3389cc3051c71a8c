/*
 * Fills contact rows from a list of TextMarker entries in reverse order, so the last element
 * appears at the top. Rows are recycled through a ViewHolder kept in the view tag, so the three
 * text views are looked up only when a row is first inflated.
 */
package com.eldarex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.eldarex.R;
import com.eldarex.marker.TextMarker;

import java.util.ArrayList;

/** Backs the contact {@link android.widget.ListView}. */
public final class ContactListAdapter extends ArrayAdapter<TextMarker> {

    Context context;
    int rowLayout;
    /**
     * The same list is given to the superclass, so the adapter's count follows its size and the
     * mirrored index stays in range.
     */
    ArrayList<TextMarker> contacts = null;

    public ContactListAdapter(Context context, ArrayList<TextMarker> arraylist) {
        super(context, R.layout.contact_row, arraylist);
        this.context = context;
        this.rowLayout = R.layout.contact_row;
        this.contacts = arraylist;
    }

    @Override
    public final View getView(int position, View row, ViewGroup parent) {

        ViewHolder viewHolder;

        // A null row means there is no view to recycle: inflate one and cache its text views in
        // the tag; otherwise reuse the cached holder.
        if (row == null) {

            final LayoutInflater layoutInflater = LayoutInflater.from(context);
            row = layoutInflater.inflate(rowLayout, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.nameView = (TextView)row.findViewById(R.id.txtTextContactName);
            viewHolder.phoneView = (TextView)row.findViewById(R.id.txtTextContactPhone1);
            viewHolder.emailView = (TextView)row.findViewById(R.id.txtTextContactEmail);
            row.setTag(viewHolder);

        } else viewHolder = (ViewHolder) row.getTag();

        // newest entry first
        final TextMarker contact = contacts.get(contacts.size() - position - 1);
        // The position is mirrored: with 5 contacts, position 0 shows index 4 and position 4 shows
        // index 0.
        viewHolder.nameView.setText(contact.name);
        viewHolder.phoneView.setText(contact.phone);
        viewHolder.emailView.setText(contact.email);

        return row;
    }

    /**
     * Caches a row's child views so rebinding a recycled row skips repeated findViewById calls.
     */
    static final class ViewHolder {
        TextView nameView;
        TextView phoneView;
        TextView emailView;
    }
}
