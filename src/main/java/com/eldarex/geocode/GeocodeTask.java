/*
 * Reverse-geocodes a list of AddressQuery coordinates on a background thread and reports back to a
 * GeocodeCallback on the UI thread. doInBackground runs geocodeAll, which asks the platform
 * Geocoder for one address per query, keeps only the queries that got a hit and waits 200 ms
 * between requests. Normal completion and cancellation both end in deliver, which passes on either
 * the collected results or the stored error message.
 */
package com.eldarex.geocode;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Geocoder Hintergrundaufgabe
 */
public final class GeocodeTask extends AsyncTask<ArrayList<AddressQuery>, Void, ArrayList<GeocodeResult>> {
    public GeocodeCallback callback=null;
    private Context context;
    private AndroidHttpClient httpClient=null;
    private String errorMessage=null;

    public GeocodeTask(Context c, GeocodeCallback returnCallback) {
        this.context =c;
        this.callback =returnCallback;
    }

    private ArrayList<GeocodeResult> geocodeAll(ArrayList<AddressQuery>... params) {
        // Only the first list passed to execute is read.
        ArrayList<AddressQuery> queries = params[0];
        Geocoder geocoder=new Geocoder(this.context, Locale.getDefault()); //must have Lat+Lng values

        ArrayList<GeocodeResult> result = new ArrayList<>();
        String locationName;
        this.errorMessage=null;
        try {
            for (int i = 0; i < queries.size(); i++) {
                locationName=queries.get(i).label;
                List<Address> addressList = null;
                addressList = geocoder.getFromLocation(queries.get(i).latitude, queries.get(i).longitude, 1);
                // Queries without an address are dropped, so result positions need not match query
                // positions.
                if (addressList != null && addressList.size() > 0) {
                    result.add(new GeocodeResult(locationName, addressList.get(0)));
                }
                // A cancel returns what has been gathered so far, and onCancelled hands it on like
                // a finished result.
                if (this.isCancelled()) { //user interaction, then cancel
                    return result;
                }
                try {
                    Thread.sleep(200); //throttle geocoder requests
                } catch (InterruptedException ex) {
                }

            }
        } catch (IOException ex) {
            // The loop stops here, and deliver then reports only this message, not the partial
            // results.
            this.errorMessage = ex.getLocalizedMessage();
        }

        return result;
    }

    @Override
    protected final ArrayList<GeocodeResult> doInBackground(ArrayList<AddressQuery>... params) {
        return this.geocodeAll(params);
    }

    @Override
    protected final void onPostExecute(final ArrayList<GeocodeResult> addresses) {
        this.deliver(addresses);
    }

    @Override
    protected final void onCancelled(ArrayList<GeocodeResult> o) {
        this.deliver(o);
    }
    //Fehler oder Ergebnis übergeben
    private void deliver(ArrayList<GeocodeResult> results) {
        if(this.errorMessage==null) {
            this.callback.onResults(results);
        }
        else {
            this.callback.onError(this.errorMessage);
        }
    }

}
