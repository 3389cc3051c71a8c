package com.google.android.gms.b;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;

/**
 * Parcelable result holding a version code, a status code and an optional Intent.
 */
public final class y extends com.google.android.gms.common.internal.safeparcel.a_2 implements com.google.android.gms.common.api.e {
    public static final Parcelable.Creator<y> CREATOR = new z();
    Intent c;
    int b;
    final int a;

    public y() {
        this((byte) 0);
    }

    private y(byte ignored) {
        // Defaults are version 2, status 0 and no Intent.
        this(2, 0, null);
    }

    y(int versionCode, int statusCode, Intent data) {
        this.a = versionCode;
        this.b = statusCode;
        this.c = data;
    }

    @Override
    public final Status a() {
        // Only status code 0 maps to Status.a; every other value gives Status.e.
        return this.b == 0 ? Status.a : Status.e;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        z.a(this, dest, flags);
    }
}
