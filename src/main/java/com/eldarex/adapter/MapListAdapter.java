/*
 * Binds stored map records to rows showing title, update time, description and author, and in
 * editable mode makes the row icon open an info dialog. That dialog offers deletion through
 * DeleteMapNeutralListener when the signed-in user wrote the map, the user is a guest, or the map
 * has no author id. The delete chain then works on this adapter's maps, openMap and context, and a
 * successful delete sets the static listChanged flag that construction clears.
 */
package com.eldarex.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldarex.AppUtils;
import com.eldarex.R;
import com.eldarex.api.LicenseManager;
import com.eldarex.api.LicenseState;
import com.eldarex.database.ItemRecord;
import com.eldarex.marker.TextMarker;
import com.eldarex.model.TimeRange;

import java.util.ArrayList;

/** Backs the chooser {@link android.widget.ListView} on the map list screen. */
public final class MapListAdapter extends ArrayAdapter<TextMarker> {

    /**
     * Static, so every instance shares it; creating a new adapter resets it to false.
     */
    public static boolean listChanged = false;

    /**
     * Provides the id of the open map, which the delete step refuses to remove, and the sign-in
     * value checked before deletion is offered.
     */
    TimeRange openMap;

    /** In read-only mode the author is not shown and the info icon
     * gets no listener. */
    private final boolean readOnly;

    /**
     * Held by reference and shared with the delete listeners, which remove entries from it
     * directly.
     */
    ArrayList<ItemRecord> maps;
    Context context;
    int rowLayout;

    public MapListAdapter(Context context, ArrayList<ItemRecord> maps, TimeRange openMap, boolean readOnly) {
        super(context, R.layout.map_list_row2);
        this.context = context;
        this.rowLayout = R.layout.map_list_row2;
        this.maps = maps;
        this.openMap = openMap;
        this.readOnly = readOnly;
        listChanged = false;
    }

    /**
     * The count comes from maps because the superclass was built without items.
     */
    @Override
    public final int getCount() { return maps.size(); }

    @Override
    public final View getView(final int position, View row, ViewGroup parent) {

        ViewHolder viewHolder;

        // inflate or cast view
        if (row == null) {
            // create ViewHolder
            final LayoutInflater layoutInflater = LayoutInflater.from(context);
            row = layoutInflater.inflate(rowLayout, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.titleView = (TextView)row.findViewById(R.id.mlr_title);
            viewHolder.updatedAtView = (TextView)row.findViewById(R.id.mlr_updatedAt);
            viewHolder.descView = (TextView)row.findViewById(R.id.mlr_desc);
            viewHolder.authorView = (TextView)row.findViewById(R.id.mlr_author);

            row.setTag(viewHolder);
        } else viewHolder = (ViewHolder) row.getTag();

        final ItemRecord map = maps.get(position);

        viewHolder.titleView.setText(map.title);
        // A null update time clears the field so a recycled row does not keep another map's value.
        if (map.updatedAt == null) viewHolder.updatedAtView.setText("");
        else viewHolder.updatedAtView.setText(map.updatedAt.toString());
        viewHolder.descView.setText(map.description);
        // Read-only mode skips the author text and the icon listener; readOnly is fixed at
        // construction, so every row of one adapter is treated alike.
        if (!readOnly) {
            viewHolder.authorView.setText(map.author);

            final ImageView v = (ImageView) row.findViewById(R.id.mlr_imgIcon);
            // A fresh listener is attached on each bind so the captured position matches the row's
            // current record.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                LayoutInflater inflater = LayoutInflater.from(context);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setView(inflater.inflate(R.layout.mapinfo, null));
                builder.setPositiveButton(android.R.string.ok, new MapInfoOkListener(MapListAdapter.this));

                final TimeRange range = openMap;
                // Either of the two checks below can set this to true, and neither sets it back to
                // false.
                boolean bActionAllowed = false;
                // The record is read again by position at click time rather than reusing the one
                // bound to the row.
                ItemRecord map = MapListAdapter.this.maps.get(position);

                // deletion is offered for a map of the signed-in user
                if ((range.loggedIn > 0L) &&
                    (LicenseState.INSTANCE.getUserId() != -1) &&
                    (map.authorId == LicenseState.INSTANCE.getUserId())) bActionAllowed = true;

                // ... and for guests or maps without an author id
                if (LicenseManager.isGuest() || (map.authorId == -1L)) bActionAllowed = true;

                if (bActionAllowed) {
                    builder.setNeutralButton(R.string.button_delete_map, new DeleteMapNeutralListener(MapListAdapter.this, position));
                }

                // The dialog is shown before the field lookups below, which search the inflated
                // mapinfo views through the dialog.
                final Dialog dialog = builder.create();
                dialog.show();

                ((TextView) dialog.findViewById(R.id.mi_title)).setText(map.title);
                ((TextView) dialog.findViewById(R.id.mi_desc)).setText(map.description);
                ((TextView) dialog.findViewById(R.id.mi_author)).setText(map.author);
                ((TextView) dialog.findViewById(R.id.mi_updated)).setText(AppUtils.formatDate(map.updatedAt));
                ((TextView) dialog.findViewById(R.id.mi_updated_by)).setText(map.lastModifier);
                ((TextView) dialog.findViewById(R.id.mi_created)).setText(AppUtils.formatDate(map.createdAt));
                }
            });
        }

        // return row view
        return row;
    }

    static final class ViewHolder {
        TextView titleView;
        TextView updatedAtView;
        TextView descView;
        TextView authorView;
    }
}
