/*
 * Writes and reads SafeParcelResult in the safe-parcel layout, where every value sits under an int
 * header carrying its field id and an object header records where the data ends. createFromParcel
 * loops over the headers up to that end, fills locals by id and skips ids it does not know. It
 * builds the result only if it stopped exactly at the end.
 */
package com.google.android.gms.b;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

public final class SafeParcelResultCreator implements Parcelable.Creator {
    /**
     * Field ids 1, 2 and 3 must match the cases in createFromParcel.
     */
    static void writeToParcel(SafeParcelResult result, Parcel parcel, int flags) {
        // start is handed to the closing call after the last field, so the two calls must stay
        // paired around all writes.
        int start = com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.beginObjectHeader(parcel, 20293);
        // Each value is tagged with its id, so the reader's switch does not depend on the order
        // written here.
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeInt(parcel, 1, result.versionCode);
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeInt(parcel, 2, result.statusCode);
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeParcelable(parcel, 3, result.data, flags);
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.finishObjectHeader(parcel, start);
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // end is the end position of this object's data, and the loop stops there.
        int end = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.validateObjectHeader(parcel);
        // Fields missing from the parcel keep these values; a missing status code reads as 0,
        // which getStatus treats as success.
        int statusCode = 0;
        Intent intent = null;
        int versionCode = 0;
        while (parcel.dataPosition() < end) {
            // The full header is passed on to the reader calls so they can take the field's size
            // from it.
            int readInt = parcel.readInt();
            // The low 16 bits of each header select the field; any other id goes to the default
            // branch.
            switch (0xffff & readInt) {
                case 1:
                    versionCode = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readInt(parcel, readInt);
                    break;
                case 2:
                    statusCode = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readInt(parcel, readInt);
                    break;
                case 3:
                    intent = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.createParcelable(parcel, readInt, Intent.CREATOR);
                    break;
                default:
                    com.google.android.gms.common.internal.safeparcel.SafeParcelReader.skipUnknownField(parcel, readInt);
                    break;
            }
        }
        // Reading past the end is raised as an error rather than returning a partly read object.
        if (parcel.dataPosition() == end) {
            return new SafeParcelResult(versionCode, statusCode, intent);
        }
        throw new com.google.android.gms.common.internal.safeparcel.SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
    }

    @Override
    public final Object[] newArray(int i) {
        // Typed as SafeParcelResult[] so the platform can fill it with instances built by CREATOR.
        return new SafeParcelResult[i];
    }
}
