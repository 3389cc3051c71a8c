/*
 * Builds and shows a new AlertDialog on the given activity for each call, with the platform OK
 * button and no listener, so pressing OK just closes it. showMessage with a title hands over to
 * showDialog, and showAlert differs from it only by the alert icon.
 */
package com.eldarex.util;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Shows plain message dialogs with an OK button that closes them.
 */
public enum DialogHelper {
    INSTANCE;

    public final void showDialog(Activity activity, String title, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public final void showMessage(Activity activity, String message) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public final void showMessage(Activity activity, String title, String message) {
        showDialog(activity, title, message);
    }

    /**
     * Same as showDialog apart from the platform alert icon.
     */
    public final void showAlert(Activity activity, String title, String message) {
        new AlertDialog.Builder(activity)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
