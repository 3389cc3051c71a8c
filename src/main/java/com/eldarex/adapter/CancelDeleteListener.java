/*
 * Handles the cancel button of the map deletion prompt; its click body is empty, so nothing is
 * deleted.
 */
package com.eldarex.adapter;

import android.content.DialogInterface;

final class CancelDeleteListener implements DialogInterface.OnClickListener {
    final MapListAdapter adapter;

    CancelDeleteListener(final MapListAdapter adapter) {
        this.adapter = adapter;
    }

    public final void onClick(DialogInterface dialog, int which) {
    }
}
