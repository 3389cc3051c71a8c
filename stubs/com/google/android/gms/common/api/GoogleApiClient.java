package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' API client (not available here): only its two listener types are
 * named, as parameters of the client builders in com.google.android.gms.b.SignIn.
 */
public abstract class GoogleApiClient {

    /** Told when the client connects or its connection is suspended. */
    public interface ConnectionCallbacks {
    }

    /** Told when the client fails to connect. */
    public interface OnConnectionFailedListener {
    }
}
