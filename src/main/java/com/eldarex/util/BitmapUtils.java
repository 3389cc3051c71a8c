/*
 * Encodes a bitmap to PNG bytes held entirely in memory.
 */
package com.eldarex.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public final class BitmapUtils {

    private BitmapUtils() {
    }

    /** The bitmap as PNG bytes, for a BLOB that BitmapFactory.decodeByteArray reads back. */
    public static byte[] bytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
