package com.eldarex.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

public final class NavigationHelper {

    private NavigationHelper() {
    }

    /** Hands the point to a map or navigation app as a "geo:lat,lng?q=lat,lng" view intent. */
    public static void startNavigation(Activity activity, LatLng point) {
        Uri uri = Uri.parse(String.format(Locale.US, "geo:%f,%f?q=%f,%f",
                point.latitude, point.longitude, point.latitude, point.longitude));
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
