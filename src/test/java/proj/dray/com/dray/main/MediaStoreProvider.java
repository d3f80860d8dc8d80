/*
 * Stands in for the device's MediaStore in Robolectric tests: every query returns a one-row cursor
 * whose only "_data" column holds sGalleryPath, and call turns its string argument into a file
 * Uri.
 */
package proj.dray.com.dray.main;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

/**
 * The device's MediaStore for tests (register it under "media"): a picked image's _data is
 * sGalleryPath, and a scanned file keeps its file Uri.
 */
public class MediaStoreProvider extends ContentProvider {
    /**
     * Static, so every instance reads the same value, and it is read again on each query; when it
     * is null, the row's "_data" is null.
     */
    static String sGalleryPath;

    @Override public boolean onCreate() { return true; }
    /**
     * Uri, projection, selection, arguments and sort order are all ignored, so each query returns
     * exactly one row with exactly one column.
     */
    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        MatrixCursor cursor = new MatrixCursor(new String[] {"_data"});
        cursor.addRow(new Object[] {sGalleryPath});
        return cursor;
    }
    /**
     * The method name and extras are ignored, and arg is used as a file path, so a null arg makes
     * new File throw NullPointerException.
     */
    @Override public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
        return out;
    }
    @Override public String getType(Uri uri) { return "image/jpeg"; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
