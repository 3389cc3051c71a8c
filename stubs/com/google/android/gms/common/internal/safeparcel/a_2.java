package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcelable;

/**
 * Stand-in for Play services' safe-parcelable base class (not available here): a Parcelable
 * written in the safe-parcel format by its subclass (see c and b), with no special contents.
 */
public abstract class a_2 implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }
}
