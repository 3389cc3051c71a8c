package com.google.android.gms.b;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

/**
 * Stand-in for Play services' sign-in client (not available here; there is no sign-in service
 * to talk to): the client that SignIn's builders make. It does nothing.
 */
public class SignInClientImpl implements com.google.android.gms.common.api.Api.Client {

    public SignInClientImpl(Context context, Looper looper, com.google.android.gms.common.internal.ClientSettings settings, com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks callbacks, com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener listener) {
    }

    public SignInClientImpl(Context context, Looper looper, boolean flag, com.google.android.gms.common.internal.ClientSettings settings, Bundle options, com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks callbacks, com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener listener) {
    }
}
