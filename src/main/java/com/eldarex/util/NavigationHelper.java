/*
 * Hands points to whichever app handles an ACTION_VIEW intent: one point as a geo URI, several as
 * a directions URL whose last point is the destination.
 */
package com.eldarex.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class NavigationHelper {

    private NavigationHelper() {
    }

    /** Hands the point to a map or navigation app as a "geo:lat,lng?q=lat,lng" view intent. */
    public static void startNavigation(Activity activity, LatLng point) {
        // Locale.US keeps a dot as the decimal separator, and %f prints six decimals.
        Uri uri = Uri.parse(String.format(Locale.US, "geo:%f,%f?q=%f,%f",
                point.latitude, point.longitude, point.latitude, point.longitude));
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * Hands a trip to a map or navigation app as one directions view intent: the last point is its
     * destination and the others, in order, its waypoints.
     */
    public static void startNavigation(Activity activity, List<LatLng> points) {
        // Expects at least one point; ShowMapActivity calls it only with a non-empty trip.
        ArrayList<String> places = new ArrayList<>();
        for (LatLng p : points) places.add(String.format(Locale.US, "%f,%f", p.latitude, p.longitude));
        // Removing the last entry both yields the destination and leaves only the waypoints:
        // points A, B and C give destination C and waypoints "A|B".
        Uri.Builder uri = Uri.parse("https://www.google.com/maps/dir/?api=1").buildUpon()
                .appendQueryParameter("destination", places.remove(places.size() - 1));
        // A single point sends no waypoints parameter; appendQueryParameter encodes the "|"
        // separators.
        if (!places.isEmpty()) uri.appendQueryParameter("waypoints", TextUtils.join("|", places));
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri.build()));
    }
}
