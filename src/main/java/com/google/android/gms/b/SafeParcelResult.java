/*
 * Carries a result through a Parcel as a version code, a status code and an optional Intent, and
 * reports the status code as a Status. Serialization is shared with SafeParcelResultCreator:
 * writeToParcel hands off to its static writer and CREATOR reads back the same field ids, so both
 * sides must change together.
 */
package com.google.android.gms.b;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;

/**
 * Parcelable result holding a version code, a status code and an optional Intent.
 */
public final class SafeParcelResult extends com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable implements com.google.android.gms.common.api.Result {
    public static final Parcelable.Creator<SafeParcelResult> CREATOR = new SafeParcelResultCreator();
    Intent data;
    int statusCode;
    final int versionCode;

    public SafeParcelResult() {
        this((byte) 0);
    }

    private SafeParcelResult(byte ignored) {
        // Defaults are version 2, status 0 and no Intent.
        this(2, 0, null);
    }

    /**
     * Package-private so that the creator can rebuild an instance with whatever values the parcel
     * held.
     */
    SafeParcelResult(int versionCode, int statusCode, Intent data) {
        this.versionCode = versionCode;
        this.statusCode = statusCode;
        this.data = data;
    }

    @Override
    public final Status getStatus() {
        // Only status code 0 maps to Status.RESULT_SUCCESS; every other value gives
        // Status.RESULT_ERROR.
        return this.statusCode == 0 ? Status.RESULT_SUCCESS : Status.RESULT_ERROR;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        SafeParcelResultCreator.writeToParcel(this, dest, flags);
    }
}
