package com.eldarex;

import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.maps.model.LatLng;

/**
 * The main map screen (placeholder while the build is assembled; filled in by the lead).
 */
public class ShowMapActivity extends AppCompatActivity {

    public static final LatLng NEW_YORK = new LatLng(40.7128, -74.0060);

    public enum CoordinateField { LATITUDE, LONGITUDE }
}
