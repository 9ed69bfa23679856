/*
 * Maps a file category to its MediaStore external-storage table and returns an unfiltered query
 * over it. The query returns all columns and rows in the provider's default order.
 */
package com.ixvatia.fragment.adapter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Reads the phone's media of a category from MediaStore.
 */
public class FileCategoryHelper {
    private final Context mContext;

    public FileCategoryHelper(Context context) {
        mContext = context;
    }

    /**
     * The MediaStore cursor of the category's files, or null for a category it does not hold.
     */
    public Cursor query(FileCategory fc) {
        Uri uri;
        switch (fc) {
            case Music:
                uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                break;
            case Video:
                uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                break;
            case Picture:
                uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                break;
            // Other, Apk, Albums and PicBack have no table here, so callers must handle null.
            default:
                return null;
        }
        // The caller owns the returned cursor and must close it.
        return mContext.getContentResolver().query(uri, null, null, null, null);
    }
}
