/*
 * Writes a bitmap into the external MediaStore images table and adds a small thumbnail row for it.
 * insertImage inserts the metadata row, streams the JPEG into the returned content URI, fetches
 * the MINI_KIND thumbnail made for that image id, and passes it to insertThumbnail.
 * insertThumbnail scales it and stores it as a MICRO_KIND thumbnail linked by IMAGE_ID.
 * insertImage returns the image URI as a string, or null when the source is null or any step
 * throws; in that case the inserted row is deleted.
 */
package com.eldarex.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Saves bitmaps to the external media store.
 *
 * Methods implemented here copy the following MediaStore methods
 * MediaStore.Images.Media - insertImage()
 * MediaStore.Images.Thumbnails - insertThumbnail()
 *
 */
public final class MediaSaver {

    /**
     * A copy of the Android internals insertThumbnail method, it used with some
     * modifications from insertImage to create the thumbnail for the "Images"
     */
    private static final Bitmap insertThumbnail(ContentResolver cr,
            Bitmap source, long id) {

        final Matrix matrix = new Matrix();

        // Width and height are scaled separately to 50 px each, so a 512x384 thumbnail becomes
        // 50x50 and the aspect ratio is not kept.
        final float scale = 50f / source.getWidth();

        matrix.setScale(scale, 50f / source.getHeight());
        final Bitmap bitmap = Bitmap.createBitmap(source, 0, 0,
                source.getWidth(), source.getHeight(), matrix, true);

        final ContentValues values = new ContentValues(4);
        values.put(MediaStore.Images.Thumbnails.KIND,
                MediaStore.Images.Thumbnails.MICRO_KIND);
        // Links the thumbnail to the image row; the long id is cast to int here.
        values.put(MediaStore.Images.Thumbnails.IMAGE_ID, (int) id);
        values.put(MediaStore.Images.Thumbnails.HEIGHT, bitmap.getHeight());
        values.put(MediaStore.Images.Thumbnails.WIDTH, bitmap.getWidth());

        final Uri uri = cr.insert(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                values);

        try {
            final OutputStream thumbOut = cr.openOutputStream(uri);
            // Quality 100 for the small thumbnail; failing to open or write the stream makes the
            // method return null.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, thumbOut);
            thumbOut.close();
            return bitmap;
        } catch (FileNotFoundException ex) {
            return null;
        } catch (IOException ex) {
            return null;
        }
    }

    /**
     * A copy of the Android internals insertImage method, this method populates
     * the
     * corresponding thumbnail.
     *
     */
    public static final String insertImage(ContentResolver cr,
            Bitmap source, String title, String description) {

    	final ContentValues values = new ContentValues();

        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, title);
        values.put(MediaStore.Images.Media.DESCRIPTION, description);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

        // Add the date meta data to ensure the image is added at the front of
        // the gallery
        values.put(MediaStore.Images.Media.DATE_ADDED,
                (long) (System.currentTimeMillis() / 1000));

        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());

        Uri url = null;

        try {

            url = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            // Without a bitmap, the row just inserted is deleted and null is returned, so no empty
            // entry is left behind.
            if (source != null) {

                final OutputStream imageOut = cr.openOutputStream(url);

                try {
                	// Quality 50; the stream is closed in finally even if compress throws.
                	source.compress(Bitmap.CompressFormat.JPEG, 50, imageOut);

                } finally {
                    imageOut.close();
                }

                // The row id is the last path segment of the content URI and is the key for the
                // thumbnail lookup.
                final long id = ContentUris.parseId(url);

                // Wait until MINI_KIND thumbnail is generated.
                final Bitmap miniThumb = MediaStore.Images.Thumbnails
                        .getThumbnail(cr, id, MediaStore.Images.Thumbnails.MINI_KIND, null);

                // The returned bitmap is not used, so a null result here does not stop the image
                // URI from being returned.
                insertThumbnail(cr, miniThumb, id);

            } else {

                cr.delete(url, null, null);
                url = null;

            }

        } catch (Exception e) {

            // Any failure removes the partly written row, so the caller gets null instead of a URI
            // to an incomplete image.
            if (url != null) {
                cr.delete(url, null, null);
                url = null;
            }
        }

        return url != null ? url.toString() : null;
    }

}
