package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcelable;

/**
 * Stand-in for Play services' safe-parcelable base class (not available here): a Parcelable
 * written in the safe-parcel format by its subclass (see SafeParcelWriter and SafeParcelReader), with no special contents.
 */
public abstract class AbstractSafeParcelable implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }
}
