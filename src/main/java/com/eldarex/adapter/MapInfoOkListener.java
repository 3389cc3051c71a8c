/*
 * OK-button handler for the map info dialog; its click body is empty, and it keeps a reference to
 * the owning adapter.
 */
package com.eldarex.adapter;

import android.content.DialogInterface;

final class MapInfoOkListener implements DialogInterface.OnClickListener {
    final MapListAdapter adapter;

    MapInfoOkListener(final MapListAdapter adapter) {
        this.adapter = adapter;
    }

    public final void onClick(final DialogInterface dialog, int which) {
    }
}
