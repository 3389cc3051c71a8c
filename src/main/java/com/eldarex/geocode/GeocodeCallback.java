package com.eldarex.geocode;

import java.util.ArrayList;

/**
 * Geocode callback
 */
public interface GeocodeCallback {
    //Suchergebnis übergeben
    void onResults(final ArrayList<GeocodeResult> results);
    //Fehlermeldung übergeben
    void onError(String errorMessage);
}
