/*
 * Turns a picked image Uri into a file path by asking the content resolver for MediaStore's data
 * column, and falls back to the Uri's own path.
 */
package com.prinetec.phototouchpass_hi.other;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class ImageManager {

    private final Context context;

    private ImageManager(Context context) {
        this.context = context;
    }

    public static ImageManager getInstance(Context context) {
        return new ImageManager(context);
    }

    /**
     * The file path behind a content Uri (MediaStore's data column), else the Uri's own path, so a
     * bare path or a file Uri comes back as that path.
     */
    public String getRealPathFromURI(Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            // Only the first row is read; an empty cursor or a null column gives null and leads to
            // the fallback below.
            String path = cursor.moveToFirst() ? cursor.getString(0) : null;
            cursor.close();
            if (path != null) {
                return path;
            }
        }
        return uri.getPath();
    }
}
