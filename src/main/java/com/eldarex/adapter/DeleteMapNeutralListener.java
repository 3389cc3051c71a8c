/*
 * Opens the confirmation prompt for deleting one map, wiring OK to ConfirmDeleteListener and
 * Cancel to CancelDeleteListener.
 */
package com.eldarex.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.eldarex.R;
import com.eldarex.database.ItemRecord;

final class DeleteMapNeutralListener implements DialogInterface.OnClickListener {
    final MapListAdapter adapter;
    final int position;

    DeleteMapNeutralListener(final MapListAdapter adapter, final int position) {
        this.adapter = adapter;
        this.position = position;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // The record is read by position when the button is clicked and handed on, so the confirm
        // step deletes that same record.
        ItemRecord map = adapter.maps.get(position);

        AlertDialog.Builder b = new AlertDialog.Builder(adapter.context);
        // The title and a closing "'?" are appended to the resource text.
        b.setTitle(adapter.context.getString(R.string.do_you_want_to_delete_map) + map.title + "'?");

        b.setPositiveButton(android.R.string.ok, new ConfirmDeleteListener(adapter, position, map));
        b.setNegativeButton(android.R.string.cancel, new CancelDeleteListener(adapter));
        b.show();
    }
}
