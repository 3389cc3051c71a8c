/*
 * Round-trips SafeParcelResult through a Parcel in the safe-parcel format, in three cases. The
 * first parcel is written by the class's own writeToParcel and read back by CREATOR. The second is
 * built by hand with an extra field that the reader must skip. The third declares a size too small
 * for the field it holds.
 */
package com.google.android.gms.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Parcel;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SafeParcelResult in the safe-parcel format: written by its creator, read back by CREATOR. */
@RunWith(RobolectricTestRunner.class)
public class SafeParcelResultTest {

    /**
     * JUnit makes a new instance for each test, so each test writes into a fresh parcel;
     * setDataPosition(0) rewinds it before reading.
     */
    private final Parcel parcel = Parcel.obtain();

    @Test
    public void resultKeepsVersionStatusAndIntent() {
        new SafeParcelResult(3, 5, new Intent("com.example.SIGNED_IN").putExtra("n", 7)).writeToParcel(parcel, 0);
        // Written after the object; reading 99 back at the end proves the reader stopped exactly
        // at the object's end.
        parcel.writeInt(99);
        parcel.setDataPosition(0);

        SafeParcelResult back = SafeParcelResult.CREATOR.createFromParcel(parcel);
        assertEquals(3, back.versionCode);
        assertEquals(5, back.statusCode);
        // statusCode 5 gives RESULT_ERROR, while the next test's 0 gives RESULT_SUCCESS.
        assertEquals(Status.RESULT_ERROR, back.getStatus());
        assertEquals("com.example.SIGNED_IN", back.data.getAction());
        assertEquals(7, back.data.getIntExtra("n", 0));
        assertEquals(99, parcel.readInt());
    }

    @Test
    public void unknownFieldIsSkipped() {
        int start = SafeParcelWriter.beginObjectHeader(parcel, 20293);
        SafeParcelWriter.writeInt(parcel, 1, 2);
        // The reader skips field 9 by its size, so field 2 after it is still read.
        SafeParcelWriter.writeParcelable(parcel, 9, new Intent("unknown"), 0);
        SafeParcelWriter.writeInt(parcel, 2, 0);
        SafeParcelWriter.finishObjectHeader(parcel, start);
        parcel.setDataPosition(0);

        SafeParcelResult back = SafeParcelResult.CREATOR.createFromParcel(parcel);
        assertEquals(2, back.versionCode);
        assertEquals(Status.RESULT_SUCCESS, back.getStatus());
        assertNull(back.data);
    }

    @Test(expected = SafeParcelReader.ParseException.class)
    public void fieldReachingPastTheObjectIsAnError() {
        // A high half of 0xffff says the object's size follows as its own int, here 4 bytes. The
        // int field written next takes 8 bytes (header and value), so it reaches past the object.
        parcel.writeInt(0xffff0000 | 20293);
        parcel.writeInt(4);
        SafeParcelWriter.writeInt(parcel, 1, 2);
        parcel.setDataPosition(0);
        SafeParcelResult.CREATOR.createFromParcel(parcel);
    }
}
