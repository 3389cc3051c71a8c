package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for Play services' safe-parcel writer (not available here). An object is an object
 * header followed by its fields; each field starts with a header int whose low 16 bits are the
 * field id and whose high 16 bits are the size of the data that follows, or 0xffff when the size
 * follows as a separate int. The object header is field id 20293 in the long form, its size
 * covering all the fields. Readers (see SafeParcelReader) use the sizes to skip fields they do not know.
 */
public final class SafeParcelWriter {
    private SafeParcelWriter() {
    }

    /** Starts an object; returns the position that finishObjectHeader(parcel, start) needs. */
    public static int beginObjectHeader(Parcel parcel, int id) {
        return begin(parcel, id);
    }

    /** Finishes the object started at start, writing its size into its header. */
    public static void finishObjectHeader(Parcel parcel, int start) {
        end(parcel, start);
    }

    /** Writes an int field. */
    public static void writeInt(Parcel parcel, int id, int value) {
        parcel.writeInt((4 << 16) | id);
        parcel.writeInt(value);
    }

    /** Writes a Parcelable field; a null value is written as a field of size 0. */
    public static void writeParcelable(Parcel parcel, int id, Parcelable value, int flags) {
        if (value == null) {
            parcel.writeInt(id);
            return;
        }
        int start = begin(parcel, id);
        value.writeToParcel(parcel, flags);
        end(parcel, start);
    }

    private static int begin(Parcel parcel, int id) {
        parcel.writeInt(0xffff0000 | id);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    private static void end(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }
}
