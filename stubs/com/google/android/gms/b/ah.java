package com.google.android.gms.b;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

/**
 * Stand-in for Play services' sign-in client (not available here; there is no sign-in service
 * to talk to): the client that v's builders make. It does nothing.
 */
public class ah implements com.google.android.gms.common.api.a_2.f {

    public ah(Context context, Looper looper, com.google.android.gms.common.internal.n settings, com.google.android.gms.common.api.b.b_2 callbacks, com.google.android.gms.common.api.b.c listener) {
    }

    public ah(Context context, Looper looper, boolean flag, com.google.android.gms.common.internal.n settings, Bundle options, com.google.android.gms.common.api.b.b_2 callbacks, com.google.android.gms.common.api.b.c listener) {
    }
}
