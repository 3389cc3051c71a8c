package com.google.android.gms.b;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

public final class z implements Parcelable.Creator {
    /**
     * Field ids 1, 2 and 3 must match the cases in createFromParcel.
     */
    static void a(y result, Parcel parcel, int flags) {
        // start is handed to the closing call after the last field, so the two calls must stay
        // paired around all writes.
        int start = com.google.android.gms.common.internal.safeparcel.c.a(parcel, 20293);
        com.google.android.gms.common.internal.safeparcel.c.b(parcel, 1, result.a);
        com.google.android.gms.common.internal.safeparcel.c.b(parcel, 2, result.b);
        com.google.android.gms.common.internal.safeparcel.c.a(parcel, 3, result.c, flags);
        com.google.android.gms.common.internal.safeparcel.c.b(parcel, start);
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // a is the end position of this object's data, and the loop stops there.
        int a = com.google.android.gms.common.internal.safeparcel.b.a(parcel);
        int statusCode = 0;
        Intent intent = null;
        int versionCode = 0;
        while (parcel.dataPosition() < a) {
            int readInt = parcel.readInt();
            // The low 16 bits of each header select the field; any other id goes to the default
            // branch.
            switch (0xffff & readInt) {
                case 1:
                    versionCode = com.google.android.gms.common.internal.safeparcel.b.e(parcel, readInt);
                    break;
                case 2:
                    statusCode = com.google.android.gms.common.internal.safeparcel.b.e(parcel, readInt);
                    break;
                case 3:
                    intent = com.google.android.gms.common.internal.safeparcel.b.a(parcel, readInt, Intent.CREATOR);
                    break;
                default:
                    com.google.android.gms.common.internal.safeparcel.b.b(parcel, readInt);
                    break;
            }
        }
        // Reading past the end is raised as an error rather than returning a partly read object.
        if (parcel.dataPosition() == a) {
            return new y(versionCode, statusCode, intent);
        }
        throw new com.google.android.gms.common.internal.safeparcel.b.a_2("Overread allowed size end=" + a, parcel);
    }

    @Override
    public final Object[] newArray(int i) {
        return new y[i];
    }
}
