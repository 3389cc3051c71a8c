/*
 * Positive-button handler of the delete prompt. It refuses to delete the map the adapter marks as
 * open and shows a warning dialog instead. Otherwise it deletes the project from storage and, only
 * if that succeeds, removes it from the adapter's list. A toast built from the map title reports
 * success or failure.
 */
package com.eldarex.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.eldarex.R;
import com.eldarex.database.ItemRecord;
import com.eldarex.database.ProjectStore;
import com.eldarex.model.TimeRange;

final class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    final MapListAdapter adapter;
    final int position;
    final ItemRecord map;

    ConfirmDeleteListener(final MapListAdapter adapter, final int position, final ItemRecord map) {
        this.adapter = adapter;
        this.position = position;
        this.map = map;
    }

    public final void onClick(DialogInterface dialog, int which) {
        final TimeRange range = adapter.openMap;

        // The map that is open is refused with a warning, and
        // nothing is deleted.
        if (range.mapId == map.id) {
            final String title   = adapter.context.getString(R.string.warning);
            final String message = adapter.context.getString(R.string.action_cant_be_completed);
            AlertDialog.Builder alert = new AlertDialog.Builder(adapter.context);
            alert.setMessage(message).setTitle(title).setPositiveButton(android.R.string.ok, new DismissDialogListener(adapter));
            alert.create().show();
        } else {
            // Storage is deleted first and the in-memory list changes only on success, so a failed
            // delete leaves the row in place.
            if (ProjectStore.deleteProject(adapter.context, map.id)) {
                String message = String.format(adapter.context.getString(R.string.map__pr_deleted), map.title);
                Toast.makeText(adapter.context, message, Toast.LENGTH_SHORT).show();

                // Removes by the position captured when the prompt was built, so the list must not
                // have changed since then.
                adapter.maps.remove(position);
                // Static flag shared by all MapListAdapter instances and reset to false by its
                // constructor.
                MapListAdapter.listChanged = true;
                adapter.notifyDataSetChanged(); // implies immediate refresh
            } else {
                String message = String.format(adapter.context.getString(R.string.cant_delete_map), map.title);
                Toast.makeText(adapter.context, message, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
