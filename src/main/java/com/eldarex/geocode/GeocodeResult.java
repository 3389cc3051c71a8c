/*
 * Pairs a query's label with the first Address the geocoder found for its coordinates.
 */
package com.eldarex.geocode;

import android.location.Address;

/**
 * Geocode ergebnis
 */
public final class GeocodeResult {
    public String label;
    public Address address;
    //Konstruktor
    GeocodeResult(final String label, final Address address) {
        this.label = label;
        this.address = address;
    }

}
