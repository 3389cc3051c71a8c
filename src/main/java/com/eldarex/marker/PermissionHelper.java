/*
 * Dialog button listener that, on any button, requests READ_EXTERNAL_STORAGE with request code 62.
 * The context passed in must be an Activity because it is cast to one, and the answer arrives in
 * that Activity's permission-result callback.
 */
package com.eldarex.marker;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

public final class PermissionHelper implements DialogInterface.OnClickListener {
	final Context context;

	PermissionHelper(Context context) {
		this.context = context;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		ActivityCompat.requestPermissions((Activity)context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 62);
	}
}
