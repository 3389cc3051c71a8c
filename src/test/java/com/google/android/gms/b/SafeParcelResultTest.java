package com.google.android.gms.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Parcel;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.b;
import com.google.android.gms.common.internal.safeparcel.c;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** y in the safe-parcel format: written by z, read back by y.CREATOR. */
@RunWith(RobolectricTestRunner.class)
public class SafeParcelResultTest {

    private final Parcel parcel = Parcel.obtain();

    @Test
    public void resultKeepsVersionStatusAndIntent() {
        new y(3, 5, new Intent("com.example.SIGNED_IN").putExtra("n", 7)).writeToParcel(parcel, 0);
        parcel.writeInt(99);
        parcel.setDataPosition(0);

        y back = y.CREATOR.createFromParcel(parcel);
        assertEquals(3, back.a);
        assertEquals(5, back.b);
        assertEquals(Status.e, back.a());
        assertEquals("com.example.SIGNED_IN", back.c.getAction());
        assertEquals(7, back.c.getIntExtra("n", 0));
        assertEquals(99, parcel.readInt());
    }

    @Test
    public void unknownFieldIsSkipped() {
        int start = c.a(parcel, 20293);
        c.b(parcel, 1, 2);
        c.a(parcel, 9, new Intent("unknown"), 0);
        c.b(parcel, 2, 0);
        c.b(parcel, start);
        parcel.setDataPosition(0);

        y back = y.CREATOR.createFromParcel(parcel);
        assertEquals(2, back.a);
        assertEquals(Status.a, back.a());
        assertNull(back.c);
    }

    @Test(expected = b.a_2.class)
    public void fieldReachingPastTheObjectIsAnError() {
        parcel.writeInt(0xffff0000 | 20293);
        parcel.writeInt(4);
        c.b(parcel, 1, 2);
        parcel.setDataPosition(0);
        y.CREATOR.createFromParcel(parcel);
    }
}
