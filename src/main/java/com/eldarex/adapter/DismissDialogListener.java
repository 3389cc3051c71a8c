/*
 * Closes the dialog it is attached to; it serves as the OK button of the warning shown when a
 * deletion is refused.
 */
package com.eldarex.adapter;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
    final MapListAdapter adapter;

    DismissDialogListener(final MapListAdapter adapter) {
        this.adapter = adapter;
    }

    public final void onClick(DialogInterface dialog, int which) { dialog.dismiss(); }
}
