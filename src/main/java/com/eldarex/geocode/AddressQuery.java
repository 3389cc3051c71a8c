/*
 * Holds one coordinate pair to reverse-geocode, a place label passed on to the result, and a
 * resolved text that starts as null. kind is SINGLE after this constructor.
 */
package com.eldarex.geocode;

/**
 * Geocode anfrage
 */
public final class AddressQuery {
    public double latitude;
    public double longitude;
    public String label; //OrtsName
    int kind; //SINGLE/BATCH
    public String resolved;
    public AddressQuery(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.resolved=null;
        this.kind=QueryKind.SINGLE;
    }

    static final class QueryKind {
        protected QueryKind() {};
        public static final int SINGLE = 1;
        public static final int BATCH= 2;
        private static final int[] VALUES = { SINGLE, BATCH };
    }
}
